package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A lock held on a region of a file, as AbstractFileAccess.lockRegion returns it.
 */
public abstract class RegionLock {

  protected abstract void unlock() throws SQLException;

  /** Releases the lock; a null lock (none taken) is passed over. */
  public static void release(RegionLock lock) throws SQLException {
    if (lock != null) lock.unlock();
  }

  /** Releases every lock taken so far; the slots not yet taken are null. */
  public static void releaseAll(RegionLock[] locks) throws SQLException {
    if (locks == null) return;
    for (int i = 0; i < locks.length; i++) {
      if (locks[i] != null) {
        locks[i].unlock();
        locks[i] = null;
      }
    }
  }
}
