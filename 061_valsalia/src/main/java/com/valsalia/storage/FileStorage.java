/*
 * Backs a database file with a java.io.RandomAccessFile opened read-write or read-only according
 * to the access mode, and adds per-region locks kept in a LockTable. Seeks, reads and writes go
 * straight to the RandomAccessFile's file pointer, and IOExceptions are wrapped as SQLExceptions.
 * setAccessMode reopens the file in the new mode between the beforeAccessModeChange and
 * afterAccessModeChange hooks. releaseResources closes the file and drops the file, entry and lock
 * table. The lock methods treat a null file as closed, and lockRegion also maps a
 * NullPointerException from a lock table dropped concurrently to that same closed-file error.
 */
package com.valsalia.storage;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/**
 * A file accessed through a RandomAccessFile.
 */
class FileStorage
    extends BaseFile {
  private File file = null;
  private RandomAccessFile randomAccessFile = null;
  private LockTable locks = null;

  /**
   * Modes 0 through 3 open the file as "rw"; every other mode opens it as "r", which fails if the
   * file does not exist.
   */
  private static String getFileMode(int mode) {
    switch (mode) {
      case 0:
      case 1:
      case 2:
      case 3:
        return "rw";
      default:
        return "r";
    }
  }

  public FileStorage(File file, int accessMode, int timeout) throws
      SQLException {
    super(file.getName(), accessMode, timeout);
    this.file = file;
    try {
      this.randomAccessFile = new RandomAccessFile(file, getFileMode(accessMode));
      this.locks = new LockTable();
    }
    catch (IOException ex) {
      throw wrapException(ex);
    }
  }

  protected void releaseResources() throws SQLException {
    try {
      // Closing and nulling under lockObject means the lock methods, which check randomAccessFile
      // under the same monitor, see either an open file or null.
      synchronized (this.lockObject) {
        if (this.randomAccessFile != null) {
          try {
            this.randomAccessFile.close();
          }
          finally {
            this.randomAccessFile = null;
          }
        }
      }
    }
    catch (IOException ex) {
      throw wrapException(ex);
    }
    finally {
      // The finally drops the remaining references even when close throws.
      this.file = null;
      this.entry = null;
      this.locks = null;
    }
  }

  public void setAccessMode(int mode) throws SQLException {
    // Returning early avoids closing and reopening the file when the mode is unchanged.
    if (this.accessMode == mode) {
      return;
    }
    beforeAccessModeChange();
    try {
      synchronized (this.lockObject) {
        this.randomAccessFile.close();
        this.randomAccessFile = null;
        this.randomAccessFile = new RandomAccessFile(this.file, getFileMode(mode));
      }
      // accessMode is changed only after the reopen succeeds.
      this.accessMode = mode;
    }
    catch (IOException ex) {
      throw wrapException(ex);
    }
    afterAccessModeChange();
  }

  public void setPosition(long position) throws SQLException {
    try {
      this.randomAccessFile.seek(position);
    }
    catch (IOException ex) {
      throw wrapException(ex);
    }
  }

  public int readBytes(byte[] b, int offset, int
                       length) throws SQLException {
    try {
      // Returns the count actually read, which may be less than length, or -1 at the end of the
      // file, as RandomAccessFile.read does.
      return this.randomAccessFile.read(b, offset, length);
    }
    catch (IOException ex) {
      throw wrapException(ex);
    }
  }

  public void writeBytes(byte[] b, int offset, int length) throws SQLException {
    try {
      this.randomAccessFile.write(b, offset, length);
    }
    catch (IOException ex) {
      throw wrapException(ex);
    }
  }

  public void setLength(long size) throws SQLException {
    try {
      setFileLength(this.randomAccessFile, size);
    }
    catch (IOException ex) {
      throw wrapException(ex);
    }
  }

  protected final static void setFileLength(RandomAccessFile file, long size) throws IOException {
    file.setLength(size);
  }

  protected long fileLength() throws SQLException {
    try {
      return this.randomAccessFile.length();
    }
    catch (IOException ex) {
      throw wrapException(ex);
    }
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
      if (this.randomAccessFile == null) {
        throw SQLState.SQLException("Failed to access file " + this.fileName +
                                    " for it has been closed.",
                                    393216);
      }
    }
    try {
      // Only startRegion keys the lock table; length and shared go to the RegionLock but not to
      // tryLock.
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
      if (this.randomAccessFile == null) {
        throw SQLState.SQLException("Failed to access file " + this.fileName +
                                    " for it has been closed.",
                                    393216);
      }
      // Only startRegion identifies the lock to remove.
      this.locks.unlock(startRegion);
    }
  }

  public boolean isLocked(long startRegion, long length,
                          boolean shared) throws SQLException {
    synchronized (this.lockObject) {
      if (this.randomAccessFile == null) {
        throw SQLState.SQLException("Failed to access file " + this.fileName +
                                    " for it has been closed.",
                                    393216);
      }
      // Neither length nor shared affects the answer; any lock held at startRegion counts.
      return this.locks.isHeld(startRegion);
    }
  }
}
