/*
 * File access over a ProxyRandomAccessFile opened on a HashedFileHelper; seeks, reads, writes,
 * length and truncation pass to the handle, and IOExceptions are wrapped as SQLExceptions. Region
 * locks are taken on the handle with a timeout and returned as DirectRegionLock objects. Closing,
 * reopening and the region checks use the shared lock object while they test or replace the
 * handle, so a closed file is reported by name.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.IOException;
import java.sql.SQLException;

/**
 * A region lockable file.
 */
class LockedFile extends AbstractFileAccess {
  private HashedFileHelper           file     = null;
  private ProxyRandomAccessFile   handle  = null;

  private static String toAccessMode(int accessMode) {
    switch (accessMode) {
      case AbstractFile.MODE_NONE:
      case AbstractFile.MODE_WRITE: {
        return "w";
      }

      case AbstractFile.MODE_READ:
      case AbstractFile.MODE_READ_WRITE: {
        return "rw";
      }

      default: {
        return "r";
      }
    }
  }

  public LockedFile(HashedFileHelper file, int mode, int gate) throws SQLException {
    // The access name is the file's name without extension, and it appears in every closed-file
    // message.
    super(file.getParentName(), mode, gate);
    this.file = file;
    try {
      handle = new ProxyRandomAccessFile(file, mode);
    } catch (IOException ex1) {
      throw wrapIOException(ex1);
    }
  }

  /**
   * handle is nulled even when close fails, so the region methods then report the file as closed.
   * file and gate are cleared in the outer finally, whether or not closing threw.
   */
  protected void closeHandle() throws SQLException {
    try {
      synchronized (lock) {
        if (handle != null) {
          try {
            handle.close();
          } finally {
            handle = null;
          }
        }
      }
    } catch (IOException ex1) {
      throw wrapIOException(ex1);
    } finally {
      file = null;
      gate = null;
    }
  }

  /**
   * Reopens the handle in newMode and does nothing when the mode is unchanged. The whole file
   * stays locked meanwhile, and the swap is done under lock, the monitor the region checks use. If
   * reopening fails, handle stays null and mode keeps its old value.
   */
  public void truncateTo(int newMode) throws SQLException {
    if (mode == newMode) {
      return;
    }
    lockFile();
    try {
      synchronized (lock) {
        handle.close();
        handle = null;
        handle = new ProxyRandomAccessFile(file, newMode);
      }
      mode = newMode;
    } catch (IOException ex) {
      throw wrapIOException(ex);
    } finally {
      unlockFile();
    }
  }

  public void seek(long pos) throws SQLException {
    try {
      handle.seek(pos);
    } catch (IOException ex) {
      throw wrapIOException(ex);
    }
  }

  public int readBytes(byte[] buff, int offset, int waitLength) throws SQLException {
    try {
      return handle.read(buff, offset, waitLength);
    } catch (IOException ex) {
      throw wrapIOException(ex);
    }
  }

  public void writeBytes(byte[] buff, int offset, int datalength) throws SQLException {
    try {
      handle.write(buff, offset, datalength);
    } catch (IOException ex) {
      throw wrapIOException(ex);
    }
  }

  protected void truncateUnlocked(long newLength) throws SQLException {
    try {
      handle.setLength(newLength);
    } catch (IOException ex) {
      throw wrapIOException(ex);
    }
  }

  protected long lengthUnlocked() throws SQLException {
    try {
      return handle.length();
    } catch (IOException ex) {
      throw wrapIOException(ex);
    }
  }

  public DataRegion lockRegion(Object owner, long begins, long lengths, boolean shared, int timeout) throws SQLException {
    try {
      synchronized (lock) {
        if (handle == null) {
          throw SQLState.SQLException("Failed to access file " + name + " for it has been closed.", 6 << 16);
        }
      }
      try {
        // A false answer becomes an exception naming the byte range; begins 100 with lengths 20
        // reads as [100,120].
        if (!handle.lockWithTimeout(begins, lengths, shared, timeout)) {
          throw SQLState.SQLException("Failed to lock the data region[" + begins + "," + (begins + lengths) +
                                    "] of " + name, 6 << 16);
        }
        return new DirectRegionLock(owner, this, begins, lengths, shared);
      } catch (NullPointerException ex) {
        // A handle nulled after the check surfaces here, and it is reported with the same
        // closed-file message.
        throw SQLState.SQLException("Failed to access file " + name + " for it has been closed.", 6 << 16);
      }
    } catch (IOException ex1) {
      throw wrapIOException(ex1);
    }
  }

  protected void unlockRegion(long begins, long lengths) throws SQLException {
    try {
      synchronized (lock) {
        if (handle == null) {
          throw SQLState.SQLException("Failed to access file " + name + " for it has been closed.", 6 << 16);
        }
        // Releases a range taken by lockRegion; the closed check and the unlock share one hold on
        // lock.
        handle.unlock(begins, lengths);
      }
    } catch (IOException ex1) {
      throw wrapIOException(ex1);
    }
  }

  public boolean isRegionFree(long begins, long lengths, boolean shared) throws SQLException {
    try {
      synchronized (lock) {
        if (handle == null) {
          throw SQLState.SQLException("Failed to access file " + name + " for it has been closed.", 6 << 16);
        }
        if (handle.tryLock(begins, lengths, shared)) {
          // The trial lock is released at once, so the probe leaves no lock behind.
          handle.unlock(begins, lengths);
          return false;
        } else {
          return true;
        }
      }
    } catch (IOException ex1) {
      throw wrapIOException(ex1);
    }
  }


}
