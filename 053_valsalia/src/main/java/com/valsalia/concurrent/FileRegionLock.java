package com.valsalia.concurrent;

import java.io.IOException;
import java.nio.channels.FileLock;
import java.sql.SQLException;

/**
 * A region lock held as a FileChannel lock (RandomFileAccess).
 */
class FileRegionLock extends RegionLock
{
  private final Object id;
  private FileLock lock;

  FileRegionLock(Object id, FileLock lock) { this.id = id; this.lock = lock; }

  @Override
  protected void unlock() throws SQLException
  {
    if(lock == null) return;
    try { lock.release(); }
    catch(IOException e) { throw com.valsalia.global.SQLState.SQLException("Failed to unlock " + id, e, 393216); }
    finally { lock = null; }
  }
}
