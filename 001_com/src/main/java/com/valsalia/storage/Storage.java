/*
 * Declares positioned reads and writes of byte blocks, file size, truncation and lock-level
 * switching. The final helpers read and write cover a whole buffer from index 0 by calling
 * readRange and writeRange.
 */
package com.valsalia.storage;

import java.io.File;
import java.sql.SQLException;

/**
 * 提供某种方式去读取和写入字节的块。
 * Storage
 */

public abstract class Storage {

  /**
   * Uses the two-argument constructor, so access waits for the permit without a time limit.
   */
  public static Storage open(File file, int mode) throws SQLException {
    return new FileStore(file, mode);
  }

  public abstract void setMode(int mode) throws SQLException;

  public abstract void close() throws SQLException;

  /**
   * Returns whatever readRange returns; for FileStore that may be fewer bytes than readBuf.length,
   * or -1 at the end.
   */
  public final int read(long fpos, byte[] readBuf) throws SQLException {
    return readRange(fpos, readBuf, 0, readBuf.length);
  }

  /**
   * @param fpos 文件位置起点
   * @param readBuf 读取缓冲
   * @param start 读取buf起始
   * @param size  读取缓冲大小
   * @return 实际读取大小
   */
  public abstract int readRange(long fpos, byte[] readBuf, int start, int size) throws SQLException;

  public abstract void readTwoBuffers( long fpos, byte[] readBuf, byte[] readBuf2) throws SQLException;

  public abstract byte readByte(long fpos) throws SQLException;


  public abstract long size() throws SQLException;

  public abstract void truncate(long nFileSize) throws SQLException;

  /**
   * 按新的锁定值切换打开模式；无需切换时返回false。
   * @return boolean 是否切换了模式
   * @param newLock int
   */
  public abstract boolean changeLock(int newLock) throws  SQLException;

  /**
   * For FileStore, two 4-byte ints followed by padBuf, all written at fpos.
   */
  public abstract void writeHeader(long fpos, int handle, int instanceCount, byte[] padBuf) throws SQLException;

  public final void write(long fpos, byte[] writeBuf) throws SQLException {
    writeRange(fpos, writeBuf, 0, writeBuf.length);
  }
  /**
   * Writes writeBuf and then the single byte b right after it.
   */
  public abstract void writeWithByte(long fpos, byte[] writeBuf, byte b) throws SQLException;

  public abstract void writeRange(long fpos, byte writeBuf[], int writeOfs, int writeLen) throws SQLException;
  public abstract void writeTwo(long fpos, byte[] writeBuf, byte[] writeBuf2) throws SQLException;
  public abstract void writeByte(long fpos, int b) throws SQLException;
}
