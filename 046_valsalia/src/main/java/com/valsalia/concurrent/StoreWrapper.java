package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A store over another store, which every operation that the wrapper does not change goes to.
 */
abstract class StoreWrapper extends AccessBase{
  protected AccessBase base;

  protected StoreWrapper(AccessBase base){
    this.base = base;
  }

  public void seek(long pos) throws SQLException{
    base.seek(pos);
  }

  public int read(byte[] b, int off, int len) throws SQLException{
    return base.read(b, off, len);
  }

  public void write(byte[] b, int off, int len) throws SQLException{
    base.write(b, off, len);
  }

  protected void beginAccess() throws SQLException{
    base.beginAccess();
  }

  protected void endAccess(){
    base.endAccess();
  }

  public void setMode(int mode) throws SQLException{
    base.setMode(mode);
  }

  public boolean isModeAllowed(int mode) throws SQLException{
    return base.isModeAllowed(mode);
  }

  protected void close() throws SQLException{
    base.close();
  }

  protected void truncate(long newSize) throws SQLException{
    base.truncate(newSize);
  }

  protected long length() throws SQLException{
    return base.length();
  }

  public RegionLock lockRegion(Object lockable, long start, long len, boolean readLock,
                               int timeout) throws SQLException{
    return base.lockRegion(lockable, start, len, readLock, timeout);
  }

  public boolean testLock(long start, long len, boolean readLock) throws SQLException{
    return base.testLock(start, len, readLock);
  }

  protected void unlockRegion(long start, long len) throws SQLException{
    base.unlockRegion(start, len);
  }
}
