/*
 * A store backed by a RandomAccessFile and its FileChannel. Seek, read, write, length and truncate
 * go to the file, and any IOException closes the store and is rethrown as an SQLException, with
 * any close failure chained to it. Modes 0 to 3 open the file as "rws" and the rest as "r";
 * setMode reopens the file in the new mode. Region locks come from the channel's tryLock, retried
 * with 5 ms sleeps until the timeout and wrapped in FileRegionLock. The monitor guards the file
 * fields against a concurrent close.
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

/**
 * A disk-based store using a RandomAccessFile and file locks.
 */
public class FileStore extends AbstractStore{

  private File file = null;

  private RandomAccessFile randomAccessFile = null;

  private FileChannel channel = null;

  /**
   * In "rws" mode, RandomAccessFile writes each content and metadata update synchronously to the
   * device.
   */
  private static String accessModeString(int mode){
    switch(mode){
      case 0:
      case 1:
      case 2:
      case 3:
        return "rws";
      default:
        return "r";
    }
  }

  public FileStore(File f, int mode, int timeout) throws SQLException{
    super(f.getName(), mode, timeout);
    this.file = f;
    try{
      randomAccessFile = new RandomAccessFile(f, accessModeString(mode));
      channel = randomAccessFile.getChannel();
    }
    catch(IOException ex){
      // If opening fails, the fields are still null; closeWithIOException calls close, which
      // handles that case.
      throw closeWithIOException(ex);
    }
  }

  /**
   * The file and context references are cleared even if closing the RandomAccessFile throws, and a
   * second close finds null and does nothing.
   */
  protected void close() throws SQLException{
    try{
      synchronized(monitor){
        if(randomAccessFile != null){
          try{
            randomAccessFile.close();
          }
          finally{
            randomAccessFile = null;
            channel = null;
          }
        }
      }
    }
    catch(IOException ex){
      throw closeWithIOException(ex);
    }
    finally{
      file = null;
      context = null;
    }
  }

  public void setMode(int mode) throws SQLException{
    if(accessMode == mode){
      return;
    }
    beginAccess();
    try{
      // The old handle is closed before the new one opens, under the monitor, and accessMode
      // changes only after the reopen succeeds.
      synchronized(monitor){
        randomAccessFile.close();
        randomAccessFile = null;
        channel = null;
        randomAccessFile = new RandomAccessFile(file, accessModeString(mode));
        channel = randomAccessFile.getChannel();
      }
      accessMode = mode;
    }
    catch(IOException ex){
      throw closeWithIOException(ex);
    }
    endAccess();
  }

  public void seek(long pos) throws SQLException{
    try{
      randomAccessFile.seek(pos);
    }
    catch(IOException ex){
      throw closeWithIOException(ex);
    }
  }

  public int read(byte[] b, int off, int len) throws SQLException{
    try{
      // RandomAccessFile returns -1 at end of file, which BufferedStore and the read helpers treat
      // as end of data.
      return randomAccessFile.read(b, off, len);
    }
    catch(IOException ex){
      throw closeWithIOException(ex);
    }
  }

  public void write(byte[] b, int off, int len) throws SQLException{
    try{
      randomAccessFile.write(b, off, len);
    }
    catch(IOException ex){
      throw closeWithIOException(ex);
    }
  }

  protected void truncate(long newSize) throws SQLException{
    try{
      FileUtil.truncate(randomAccessFile,
                                                             newSize);
    }
    catch(IOException ex){
      throw closeWithIOException(ex);
    }
  }

  protected long length() throws SQLException{
    try{
      return randomAccessFile.length();
    }
    catch(IOException ex){
      throw closeWithIOException(ex);
    }
  }

  public RegionLock lockRegion(Object lockable, long start, long len,
                                                boolean readLock,
                                                int timeout) throws
      SQLException{

    // The closed check runs under the monitor, but the locking itself runs outside it; a channel
    // nulled by a concurrent close surfaces as the NullPointerException caught below.
    synchronized(monitor){
      if(randomAccessFile == null){
        throw SQLState.SQLException(
            "Failed to access file " + fileName +
            " for it has been closed.", 393216);
      }
    }
    try{
      FileLock fLock;

      try{
        // An IOException while locking is ignored here and reported, like a timeout, as a lock
        // failure with code 721152.
        fLock = lockRegionWithTimeout(start, len, readLock, timeout);
        if(fLock != null){
          return new FileRegionLock(lockable, fLock);
        }
      }
      catch(IOException ex){}

      //lock failed
      throw SQLState.SQLException(
          "Failed to lock the data region[" +
          start + "," + (start + len) + "] of " +
          fileName,
          721152);
    }
    catch (NullPointerException ex) {
      throw SQLState.SQLException(
          "Failed to access file " + fileName +
          " for it has been closed.", 393216);
    }
  }

  /**
   * OverlappingFileLockException, thrown when this JVM already holds an overlapping lock on the
   * channel, becomes null so that callers treat the region as busy.
   */
  private FileLock tryLockRegion(long start, long len, boolean readLock) throws IOException{
    try{
      return channel.tryLock(start, len, readLock);
    }
    catch(OverlappingFileLockException x){
      return null;
    }
  }

  private FileLock lockRegionWithTimeout(long start, long len,
                                         boolean readLock, long timeout) throws IOException{
    FileLock fLock = tryLockRegion(start, len, readLock);
    if(fLock != null){
      return fLock; //got lock.
    }

    // A timeout of 0 means 1000; a timeout of 20 allows four retries 5 ms apart after the first
    // attempt.
    if(timeout == 0){
      timeout = 1000; //default timeout
    }

    long lockBreakSpace = 5;

    //wait for the lock.
    while(timeout > 0){
      timeout -= lockBreakSpace;

      try{
        Thread.sleep(lockBreakSpace);
      }
      catch(InterruptedException ex){
        // On interrupt the flag is restored and null is returned, which the caller reports as a
        // lock failure.
        Thread.currentThread().interrupt();
        return null;
      }
      fLock = tryLockRegion(start, len, readLock);
      if(fLock != null){
        return fLock; //got lock.
      }
    }

    return null; //failed to get lock until time is up.
  }

  protected void unlockRegion(long start, long len) throws
      SQLException{
  }

  public boolean testLock(long start, long len,
                          boolean readLock) throws
      SQLException{
    synchronized(monitor){
      if(randomAccessFile == null){
        throw SQLState.SQLException(
            "Failed to access file " + fileName +
            " for it has been closed.", 393216);
      }
      try{
        // Returns true when the region can't be taken right now; otherwise the probe lock is
        // released at once and false is returned.
        FileLock fLock = tryLockRegion(start, len, readLock);
        if(fLock == null){
          return true;
        }
        fLock.release();
        return false;
      }
      catch(IOException ex){
        throw closeWithIOException(ex);
      }
    }
  }
}
