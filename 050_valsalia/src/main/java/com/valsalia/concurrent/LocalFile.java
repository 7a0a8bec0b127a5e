/*
 * Backs a LockableFile with a RandomFile opened on a VirtualFile, translating every IOException
 * into an SQLException through toSQLException. lockMonitor guards the raf field while it is
 * closed, reopened or checked, so operations that take the monitor see either a live handle or
 * null. setMode swaps the handle in place by closing it and reopening it with the new mode. Region
 * locks go through raf and come back as RegionLock objects, and unlock releases them through raf
 * again.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.io.IOException;
import java.sql.SQLException;

class LocalFile extends LockableFile {

  /**
   * Modes 0 and 2 map to "w", 1 and 3 to "rw", and any other value to "r".
   */
  private static String toAccessMode(int mode) {
    String accessMode = "r";
    switch(mode) {
    case 0:
    case 2:
      accessMode = "w";
      break;
    case 1:
    case 3:
      accessMode = "rw";
      break;
    }
    return accessMode;
  }

  private VirtualFile baseFile = null;
  private RandomFile raf = null;

  /**
  构造一个访问本地文件的DataFile
  @param f Compatible to java.io.File
  @param mode 打开本地文件的权限
  @param timeoutInMilliSecond
  @exception SQLException
  */
  public LocalFile(VirtualFile f, int mode, int timeoutInMilliSecond) throws SQLException{
    super(f.getPath(), mode, timeoutInMilliSecond);
    baseFile = f;
    try {
      raf = new RandomFile(baseFile, mode);
    }catch(IOException ioex) {
      throw toSQLException(ioex);
    }
  }

  /**
  关闭文件
  @exception SQLException
  */
  @Override
  protected void doClose() throws SQLException{
    try {
      // raf is set to null even if close throws, so later lock calls report the file as closed.
      synchronized(lockMonitor) {
        if(raf != null) {
          try {
            raf.close();
          }finally {
            raf = null;
          }
        }
      }
    }catch(IOException ioex) {
      throw toSQLException(ioex);
    }finally {
      // Both references are dropped even when closing fails.
      baseFile = null;
      attachment = null;
    }
  }

  @Override
  public void setMode(int mode) throws SQLException {
    // Skips the reopen when the mode is unchanged.
    if(this.mode == mode)
      return;
    beginOp();
    try {
      // Closing and reopening happen under the monitor so that lock checks never see a
      // half-swapped handle.
      synchronized(lockMonitor) {
        raf.close();
        raf = null;
        raf = new RandomFile(baseFile, mode);
      }
      this.mode = mode;
    }catch(IOException ioex) {
      throw toSQLException(ioex);
    }
    endOp();
  }

  /**
   * 将文件的读写指针移动到offset
   * @param offset long
   * @throws SQLException
   */
  @Override
  public void seek(long offset) throws SQLException {
    try {
      raf.seek(offset);
    }catch(IOException ioex) {
      throw toSQLException(ioex);
    }
  }

  /**
   * 从当前文件读写指针位置读取length个byte,返回读取的字节数
   * @param buf byte[]
   * @param start int
   * @param length int
   * @throws SQLException
   * @return int
   */
  @Override
  public int read(byte buf[], int start, int length) throws SQLException{
    try {
      return raf.read(buf, start, length);
    }catch(IOException ioex) {
      throw toSQLException(ioex);
    }
  }

  /**
   * 向文件写入length个数据,若超过文件范围则扩展文件.
   * @param buf byte[]
   * @param start int
   * @param length int
   * @throws SQLException
   */
  @Override
  public void write(byte buf[], int start, int length) throws SQLException {
    try {
      raf.write(buf, start, length);
    }catch(IOException ioex) {
      throw toSQLException(ioex);
    }
  }

  /**
   * @param newFileSize long 文件新的大小
   * @throws SQLException
   */
  @Override
  protected void truncate(long newFileSize) throws SQLException {
    try {
      raf.setLength(newFileSize);
    }catch(IOException ioex) {
      throw toSQLException(ioex);
    }
  }

  /**
   * 返回当前文件大小.
   * @return long
   * @throws SQLException 包装了IOException,原因
   */
  @Override
  protected long length() throws SQLException {
    try {
      return raf.length();
    }catch(IOException ioex) {
      throw toSQLException(ioex);
    }
  }

  @Override
  public Lockable lock(Object owner, long begin, long length, boolean isSharedLock, int timeout) throws SQLException {
    try {
      synchronized(lockMonitor) {
        if(raf == null)
          throw SQLState.SQLException("Failed to access file " + name + " for it has been closed.", 393216);
      }
      try {
        // The null check is done under the monitor, but the lock call is made outside it; if the
        // file is closed in between, the NullPointerException is reported as a closed file.
        if(raf.lock(begin, length, isSharedLock, timeout))
          return new RegionLock(owner, this, begin, length, isSharedLock);
      }catch(NullPointerException ex) {
        throw SQLState.SQLException("Failed to access file " + name + " for it has been closed.", 393216);
      }
    }catch(IOException ioex) {
      throw toSQLException(ioex);
    }
    // Reached only when raf.lock returns false within the timeout.
    throw SQLState.SQLException("Failed to lock the data region[" + begin + "," + (begin + length) + "] of " + name, 721152);
  }

  @Override
  protected void unlock(long begin, long length) throws SQLException {
    try {
      synchronized(lockMonitor) {
        if(raf == null)
          throw SQLState.SQLException("Failed to access file " + name + " for it has been closed.", 393216);
        raf.unlock(begin, length);
      }
    }catch(IOException ioex) {
      throw toSQLException(ioex);
    }
  }

  @Override
  public boolean testLock(long begin, long length, boolean isSharedLock) throws SQLException {
    try {
      synchronized(lockMonitor) {
        if(raf == null)
          throw SQLState.SQLException("Failed to access file " + name + " for it has been closed.", 393216);
        // A failed tryLock means another holder has the region, reported as true; otherwise the
        // probe lock is released at once and false is returned.
        if(!raf.tryLock(begin, length, isSharedLock)) {
          return true;
        }
        raf.unlock(begin, length);
      }
    }catch(IOException ioex) {
      throw toSQLException(ioex);
    }
    return false;
  }
}
