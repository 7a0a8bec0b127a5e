/*
 * Serves file access from a MemoryBuffer and keeps its own position, which readBytes and
 * writeBytes advance by the bytes they move. Region locks are kept in a LockTable keyed by region
 * start. A null buffer after releaseResources marks the file as closed for the lock methods.
 * Changing the access mode only records the new value between the before and after hooks; the
 * buffer itself stays as it is.
 */
package com.valsalia.storage;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * A file whose content is held in a memory buffer.
 */
class MemoryFile
    extends BaseFile {
  private MemoryBuffer storage = null;
  /**
   * Next offset for readBytes and writeBytes, set freely by setPosition.
   */
  private long position = 0;

  private LockTable locks = null;

  public MemoryFile(String fileName, MemoryBuffer buffer, int accessMode,
                    int timeout) throws SQLException {
    super(fileName, accessMode, timeout);
    this.storage = buffer;
    this.locks = new LockTable();
  }

  protected void releaseResources() throws SQLException {
    this.entry = null;
    this.locks = null;
    // A null storage is what the lock methods test for a closed file.
    this.storage = null;
  }

  public void setAccessMode(int mode) throws SQLException {
    if (this.accessMode != mode) {
      beforeAccessModeChange();
      this.accessMode = mode;
      afterAccessModeChange();
    }
  }

  public void setPosition(long position) throws SQLException {
    this.position = position;
  }

  public int readBytes(byte[] b, int offset, int
                       length) throws SQLException {
    int n = this.storage.readAt(this.position, b, offset, length);
    // A result of 0 or -1 leaves the position where it was.
    if (n > 0) {
      this.position += n;
    }
    return n;
  }

  public void writeBytes(byte[] b, int offset, int
                         length) throws SQLException {
    this.storage.writeAt(this.position, b, offset, length);
    // Advanced by the full length, since writeAt returns no count.
    this.position += length;
  }

  public void setLength(long size) throws SQLException {
    this.storage.setLength(size);
  }

  protected long fileLength() throws SQLException {
    return this.storage.length();
  }

  /**
   * Locks a region of the file.
   * @param owner the lock owner
   * @param startRegion long
   * @param length long
   * @param shared whether the lock is shared
   * @param timeout int
   * @return FileLock
   */
  public FileLock lockRegion(Object owner, long startRegion, long length,
                             boolean shared, int timeout) throws
      SQLException {
    synchronized (this.lockObject) {
      if (this.storage == null) {
        throw SQLState.SQLException("Failed to access file " + this.fileName +
                                    " for it has been closed.",
                                    393216);
      }
    }
    try {
      // Only startRegion keys the lock, e.g. regions [0,100) and [0,50) map to the same entry.
      if (!this.locks.tryLock(startRegion, timeout)) {
        throw SQLState.SQLException(
            "Failed to lock the data region[" + startRegion + "," +
            (startRegion + length) +
            "] of " + this.fileName, 721152);
      }
      return new RegionLock(owner, this, startRegion, length, shared);
    }
    catch (NullPointerException ex) {
      // the file has been closed concurrently
      throw SQLState.SQLException("Failed to access file " + this.fileName +
                                  " for it has been closed.",
                                  393216);
    }
  }

  protected void unlockRegion(long startRegion, long length) throws SQLException {
    synchronized (this.lockObject) {
      if (this.storage == null) {
        throw SQLState.SQLException("Failed to access file " + this.fileName +
                                    " for it has been closed.",
                                    393216);
      }
      this.locks.unlock(startRegion);
    }
  }

  public boolean isLocked(long startRegion, long length,
                          boolean shared) throws SQLException {
    synchronized (this.lockObject) {
      if (this.storage == null) {
        throw SQLState.SQLException("Failed to access file " + this.fileName +
                                    " for it has been closed.",
                                    393216);
      }
      return this.locks.isHeld(startRegion);
    }
  }
}
