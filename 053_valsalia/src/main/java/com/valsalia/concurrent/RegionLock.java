package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A lock held on a region of a file, as AbstractFileAccess.lockRegion returns it.
 */
public abstract class RegionLock {

  public abstract void release() throws SQLException;

  /** Releases every lock taken so far; the slots not yet taken are null. */
  public static void releaseAll(RegionLock[] locks) throws SQLException {
    if (locks == null) return;
    for (int i = 0; i < locks.length; i++) {
      if (locks[i] != null) {
        locks[i].release();
        locks[i] = null;
      }
    }
  }
}
