package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A locked byte range of a file, as FileAccess.lockRange and lockRegion hand it out; release
 * unlocks the range in the file that locked it, once.
 */
public class LockRegion {

  private final FileAccess file;
  private final long position;
  private final long size;
  private final boolean shared;
  private boolean released = false;

  public LockRegion(FileAccess file, long position, long size, boolean shared) {
    this.file = file;
    this.position = position;
    this.size = size;
    this.shared = shared;
  }

  public synchronized boolean release() throws SQLException {
    if (released)
      return false;
    released = true;
    return file.unlockRange(position, size);
  }
}
