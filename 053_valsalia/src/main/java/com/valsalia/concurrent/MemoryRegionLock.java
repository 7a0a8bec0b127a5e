package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A region lock kept in the VM (an in-memory file's, a legacy access's): releasing it unlocks the
 * region in its access.
 */
class MemoryRegionLock extends RegionLock
{
  private final Object id;
  private AbstractFileAccess access;
  private final long offset, length;
  private final boolean shared;

  MemoryRegionLock(Object id, AbstractFileAccess access, long offset, long length, boolean shared)
  {
    this.id = id;
    this.access = access;
    this.offset = offset;
    this.length = length;
    this.shared = shared;
  }

  @Override
  protected void unlock() throws SQLException
  {
    if(access == null) return;
    try { access.unlockRegion(offset, length); } finally { access = null; }
  }
}
