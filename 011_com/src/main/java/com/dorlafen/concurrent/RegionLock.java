/*
 * Records one locked byte range of a ChunkReader and frees it through unlockRegion at most once.
 */
package com.dorlafen.concurrent;

import java.sql.SQLException;

public class RegionLock extends RegionLockHandle
{
  private ChunkReader storage;
  private final long offset, length;
  private final boolean shared;
  private boolean active;

  protected RegionLock (Object target, ChunkReader storage, long offset, long length, boolean shared)
  {
    super (target);
    if (offset < 0)
      throw new IllegalArgumentException ("Negative position");
    if (length < 0)
      throw new IllegalArgumentException ("Negative size");
    // Catches overflow, e.g. offset Long.MAX_VALUE with length 1 wraps negative.
    if (offset + length < 0)
      throw new IllegalArgumentException ("Negative position + size");
    this.storage = storage;
    this.offset = offset;
    this.length = length;
    this.shared = shared;
    this.active = true;
  }

  public final long getOffset ()
  {
    return this.offset;
  }

  public final long getLength ()
  {
    return this.length;
  }

  protected synchronized void release () throws SQLException
  {
    // active is cleared only after unlockRegion returns, so a failed unlock leaves the lock active
    // for another release call; storage is dropped afterwards.
    if (active)
    {
      this.storage.unlockRegion (offset, getLength ());
      active = false;
      storage = null;
    }
  }

  /** {@inheritDoc} */
  @Override
  public final String toString ()
  {
    // Formats as offset:length, e.g. "100:50".
    StringBuffer sb = new StringBuffer ();
    sb.append (offset);
    sb.append (":");
    sb.append (length);
    return sb.toString ();
  }
}
