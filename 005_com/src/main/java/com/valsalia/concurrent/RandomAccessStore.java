/*
 * Wraps a local file in a RandomAccessFile whose open mode comes from the numeric mode: 0 to 3
 * open "rw", anything else opens "r". Reads, writes and seeks go straight to that file. The file
 * length is cached and dropped on each write. Region locks are kept in a KeyedLockManager keyed by
 * start position. sync() closes the file and clears the file, the access lock and the lock
 * manager, so the lock methods then report the file as closed.
 */
package com.valsalia.concurrent;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/**基于RandomAccessFile的本地文件访问类.
 */
class RandomAccessStore extends LockedFile{

  /** 底层文件. */
  private File fd = null;
  /**
   * Null after sync(); each lock method checks this under lock to detect a closed store.
   */
  private RandomAccessFile fp = null;
  /**
   * Holds region locks keyed by their start offset; the length argument plays no part in the key.
   */
  private KeyedLockManager locks = null;
  /** 缓存的文件长度, -1表示未知. */
  private long cachedLength = -1L;

  /**
   * For example, mode 4 maps to "r", so any write through that handle fails with an IOException.
   */
  private static String modeFor(final int mode) {
    switch(mode) {
      case 0:
      case 1:
      case 2:
      case 3:
        return "rw";
      default:
        return "r";
    }
  }

  /**返回底层的本地文件.
   * @return  the File object associated with this object
   */
  public File getLocalFile() {
      return fd;
  }

  /**以给定的方式打开文件.
   */
  public RandomAccessStore(String fileName, File file, int mode, int cachedLastModifiedTime) throws SQLException{
    super(fileName, mode, cachedLastModifiedTime);
    fd = file;
    try{
      fp = new RandomAccessFile(fd, modeFor(mode));
      locks = new KeyedLockManager();
    }catch(IOException ex){
      throw wrapIOException(ex);
    }
  }

  /**
   * The file is closed under lock so a concurrent lock call sees either the open file or null. The
   * finally block clears the other references even if close() fails.
   */
  protected void sync() throws SQLException {
    try {
      synchronized(lock){
        if(fp!=null){
          try{
            fp.close();
          }finally{
            fp=null;
          }
        }
      }
    }catch(IOException ex){
      throw wrapIOException(ex);
    }finally{
      fd = null;
      accessLock = null;
      locks = null;
    }
  }

  /**
   * 方式与当前方式不同时,以新的方式重新打开文件.
   */
  public void setSize(int mode) throws SQLException {
    // Reopening only on a change avoids closing a handle other callers may be using. acquire(0) is
    // released in finally on both the success and the failure path.
    if(available() != mode){
      acquire(0);
      try{
        synchronized(lock){
          fp.close();
          fp = null;
          fp = new RandomAccessFile(fd, modeFor(mode));
        }
        // The mode is recorded only after the new handle opened; a failed open leaves the old mode
        // and a null handle.
        setMode(mode);
      } catch(IOException ex) {
        throw wrapIOException(ex);
      } finally {
        release();
      }
    }
  }

  /**
   * Sets the file-pointer offset, measured from the beginning of this
   * file, at which the next read or write occurs.
   */
  public void seek(long pos) throws SQLException{
   try {
      fp.seek(pos);
    } catch (IOException ex) {
      throw wrapIOException(ex);
    }
  }

  /**
   * 从普通文件中读取一段字节到buf中并返回读取的字节数.
   */
  public int readBytes(byte[] buf, int off, int len) throws SQLException{
    try {
      return fp.read(buf, off, len);
    } catch (IOException ex) {
      throw wrapIOException(ex);
    }
  }

  /**
   * 向普通文件写入一段字节.
   */
  public void writeBytes(byte[] buf, int off, int len) throws SQLException{
    try {
      fp.write(buf, off, len);
      // Any write may extend the file, so the cached length is discarded and reread by the next
      // getLength().
      cachedLength = -1L;
    } catch (IOException ex) {
      throw wrapIOException(ex);
    }
  }

  protected void truncateAt(long newLength) throws SQLException{
    try {
      setFileLength(fp, newLength);
      // Here the new length is known exactly, so it is cached instead of being discarded.
      cachedLength = newLength;
    } catch (IOException ex) {
      throw wrapIOException(ex);
    }
  }

  /**
   * Adjust the length of a file.
   */
  protected static final void setFileLength(RandomAccessFile raf, long newLength) throws IOException{
    raf.setLength(newLength);
  }

  /**获取文件的长度,结果被缓存直至下次写入.
   * @return  length 文件的长度
   */
  protected long getLength() throws SQLException{
    if(cachedLength < 0L){
      try{
        cachedLength = fp.length();
      }catch(IOException ex){
        throw wrapIOException(ex);
      }
    }
    return cachedLength;
  }

  /**锁定文件中的一段数据区域.
   */
  public LockHandle lockRegion(Object reference, long pos, long len, boolean overlappable, int timeoutSeconds) throws SQLException {
    synchronized(lock){
      if(fp == null){
        throw com.dorlafen.global.SqlErrors.createSqlException("Failed to access file "+fileName+" for it has been closed.", 393216);
      }
    }
    try{
      // Waits up to timeoutSeconds for the lock on pos. A timeout becomes an SQLException with
      // code 721152 naming the range [pos, pos+len].
      if(!locks.tryAcquire(pos, timeoutSeconds)){
        throw com.dorlafen.global.SqlErrors.createSqlException("Failed to lock the data region["+pos+","+(pos+len)+"] of "+fileName, 721152);
      }
      // The returned ByteRange is the caller's handle to the region; releaseLock(pos, len) frees
      // it by the same start offset.
      return new ByteRange(reference, this, pos, len, overlappable);
    }catch(NullPointerException ex){
      throw com.dorlafen.global.SqlErrors.createSqlException("Failed to access file "+fileName+" for it has been closed.", 393216);
    }
  }

  /**释放从pos开始的数据区域锁.
   */
  protected void releaseLock(long pos, long len) throws SQLException{
    synchronized(lock){
      if(fp == null){
        throw com.dorlafen.global.SqlErrors.createSqlException("Failed to access file "+fileName+" for it has been closed.", 393216);
      }
      locks.release(pos);
    }
  }

  public boolean tryLock(long pos, long len, boolean shared) throws SQLException {
    synchronized(lock){
      if(fp == null){
        throw com.dorlafen.global.SqlErrors.createSqlException("Failed to access file "+fileName+" for it has been closed.", 393216);
      }
      return locks.forget(pos);
    }
  }

}
