/*
 * Backs the access with a RandomAccessFile and its FileChannel. Modes 0 to 3 open the file as
 * "rws", which writes content and metadata synchronously, and every other mode opens it read-only
 * as "r". Region locks are FileChannel locks, retried by polling until a timeout. IOExceptions go
 * through toSQLException, which also closes the file.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.sql.SQLException;

public class RandomFileAccess extends BaseFileAccess
{
  private File file = null;
  private RandomAccessFile raf = null;
  private FileChannel channel = null;
 
  private static String modeString(int mode) { 
    switch(mode) {
      case 0: case 1: case 2: case 3: return "rws"; 
      default: return "r"; 
    }
  } 

  public RandomFileAccess(File file, int mode, int defaultTimeout) throws SQLException
    { super(file.getName(), mode, defaultTimeout); 
      this.file = file;
      // If opening fails, toSQLException closes this access before the exception is thrown.
      try { raf = new RandomAccessFile(file, modeString(mode)); channel = raf.getChannel(); } catch(IOException e) { throw toSQLException(e); } 
    }

  @Override
  protected void closeInternal() throws SQLException {
    try {
      synchronized(monitor) { 
        if(raf != null) {
          try {
            raf.close(); 
          } finally {
            raf=null;
            channel = null;
          }
        }
      }
    } catch(IOException e) { 
      throw toSQLException(e); 
    } finally {
      // The file and the attachment are cleared even when closing the RandomAccessFile fails.
      file=null;
      attachment = null;
    }
  }

  @Override
  public void setMode(int mode) throws SQLException { 
    // Changing the mode reopens the file. The new RandomAccessFile starts at position 0, and
    // closing the old one releases any FileLocks taken through its channel.
    if(openMode == mode) return; beginOp();
    try {
       synchronized(monitor) { 
         raf.close(); raf=null; channel = null;
         raf = new RandomAccessFile(file, modeString(mode)); 
         channel = raf.getChannel();
       }
       openMode = mode; 
    } catch(IOException e) { throw toSQLException(e); }
    finally { endOp(); }
  }
  
  @Override
  public void seekTo(long offset) throws SQLException { 
    try { raf.seek(offset); } catch(IOException e) { throw toSQLException(e); } 
  }
  @Override
  public int readBytes(byte[] b, int offset, int len) throws SQLException { 
    try { return raf.read(b, offset, len); } catch(IOException e) { throw toSQLException(e); } 
  }
  @Override
  public void writeBytes(byte[] b, int offset, int len) throws SQLException { 
    try { raf.write(b, offset, len); } catch(IOException e) { throw toSQLException(e); } 
  }
  
  @Override
  protected void truncate(long len) throws SQLException 
  {
    try { CachedFileAccess.setLength(raf, len); } catch(IOException e) { throw toSQLException(e); } 
  }
  @Override
  protected long length() throws SQLException { 
    try { return raf.length(); } catch(IOException e) { throw toSQLException(e); } 
  }

  @Override
  public RegionLock lockRegion(Object id, long offset, long len, boolean asynch, int timeout) throws SQLException 
  {
    synchronized(monitor) {
      if(raf == null)
        throw SQLState.SQLException("Failed to access file " + fileName + " for it has been closed.", 393216); }
    try {
      FileLock lock=null;
      try { 
        // An IOException while locking is swallowed, and the failure is reported as a lock failure
        // with code 721152.
        lock = acquireFileLock(offset, len, asynch, timeout);
        if(lock != null) return new FileRegionLock(id, lock);
      } catch(IOException e) { }
      throw SQLState.SQLException("Failed to lock the data region[" + offset + "," + (offset + len) + "] of " + fileName, 721152); 
    } catch(NullPointerException e) {
      throw SQLState.SQLException("Failed to access file " + fileName + " for it has been closed.", 393216);
    }
  }
  
  private FileLock tryFileLock(long offset, long len, boolean asynch) throws IOException
  {
    try {
      // The third argument of FileChannel.tryLock is its shared flag, so asynch true asks for a
      // shared lock. An overlapping lock already held in this JVM gives null, the same as a lock
      // held elsewhere.
      return channel.tryLock(offset, len, asynch);
    } catch (OverlappingFileLockException e) {
      return null;
    }
  }
  
  // Polls every 5 ms until the lock is obtained or the timeout (1000 ms when 0) runs out
  private FileLock acquireFileLock(long offset, long len, boolean asynch, long timeout) throws IOException {
    FileLock lock = tryFileLock(offset, len, asynch);
    if (lock != null) return lock;
    
    // Each retry takes 5 off the timeout, e.g. 12 allows 3 retries (12 to 7 to 2 to -3). A timeout
    // of 0 becomes 1000, about 200 retries, and a negative timeout allows only the first attempt.
    long millis = 5;
    if (timeout == 0) timeout = 1000;

    while(timeout > 0) {
      timeout -= millis;
      try{Thread.sleep(millis);}catch(InterruptedException e){}
      FileLock newLock = tryFileLock(offset, len, asynch);
      if (newLock != null) return newLock;
    }
    
    return null;
  }

  @Override
  protected void unlockRegion(long offset, long len) throws SQLException
  {
  }
  
  @Override
  public boolean testRegionLock(long offset, long len, boolean exclusive) throws SQLException 
  { 
    synchronized(monitor) {
      if(raf == null)
        throw SQLState.SQLException("Failed to access file " + fileName + " for it has been closed.", 
                                     393216);
      try { 
        // Probes with a shared lock when exclusive is false. A failed probe means a conflicting
        // lock exists; a successful one is released at once and reports the region as free.
        FileLock lock = tryFileLock(offset, len, !exclusive);
        if(lock == null) return true;
        lock.release(); 
      } catch(IOException e) { 
        throw toSQLException(e); 
      }
      return false;
    }
  }
}
