package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * A local file AccessFactory opens without NIO locks, on the VMs whose file channels can't be
 * trusted on shared folders (SQLState.hasLameNIO4Samba): read and written as a RandomFileAccess,
 * its regions locked in a table this VM keeps for the file, keyed by start offset as an in-memory
 * file's are.
 */
class LegacyFileAccess extends RandomFileAccess {

  private static final Map<String, RegionLockTable> LOCKS = new HashMap<String, RegionLockTable>();

  private final RegionLockTable regionLocks;

  LegacyFileAccess(File file, int mode, int defaultTimeout) throws SQLException {
    super(file, mode, defaultTimeout);
    synchronized (LOCKS) {
      String key = file.getAbsolutePath();
      RegionLockTable locks = LOCKS.get(key);
      if (locks == null)
        LOCKS.put(key, locks = new RegionLockTable());
      regionLocks = locks;
    }
  }

  @Override
  public RegionLock lockRegion(Object id, long offset, long len, boolean asynch, int timeout) throws SQLException {
    if (!regionLocks.tryLock(offset, timeout))
      throw SQLState.SQLException("Failed to lock the data region[" + offset + "," + (offset + len) + "] of " + fileName, 721152);
    return new MemoryRegionLock(id, this, offset, len, asynch);
  }

  @Override
  protected void unlockRegion(long offset, long len) throws SQLException {
    regionLocks.unlock(offset);
  }

  @Override
  public boolean testRegionLock(long offset, long len, boolean exclusive) throws SQLException {
    return regionLocks.isLocked(offset);
  }
}
