package com.dorlafen.concurrent;

import com.dorlafen.global.ErrorUtil;

import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileLock;
import java.sql.SQLException;

/**
 * This class represents a file lock on a file region.
 */
public class FileRegionLock extends RegionLockHandle {
  
  private FileLock lock;

  protected FileRegionLock(Object range, FileLock lock) {
    super(range);
    this.lock = lock;
  }
  
  /**
   * Retrieve the region start pointer. 
   * @return the lock start pointer.
   */
  public final long getPosition() {
    return lock.position();
  }
  
  /**
   * Retrieve the region length. 
   * @return the region length.
   */
  public final long getSize() {
    return lock.size();
  }

  /** 
   * Release the lock. 
   * @throws SQLException if any SQL error occurs.  
   */
  protected synchronized void release() throws SQLException {
    try {
      // A closed channel has already released its locks, so ClosedChannelException is ignored.
      // Other I/O errors become SQLException.
      lock.release();
    } catch(ClosedChannelException cce) {
    } catch (IOException e) {
      throw ErrorUtil.create(e.toString(), 393216);
    }
  }

  /**
   * Retrieve the string representation. 
   * @return the lock string.
  */
  public final String toString() {
    // Written as position:size, for example "0:4096".
    return lock.position() + ":" + lock.size();
  }
  
}
