package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A store that a table lays over the store of its file (the CSV and variable-length tables, which
 * show their rows as fixed-length records): what the table does not change goes to the file's
 * store. The access guard is lockFile/unlockFile, closing is closeFile, and cutting the store is
 * resetAt, so the table can hook its own row index into each.
 */
public abstract class CachedAccess extends AccessBase{
  /** The store of the file. */
  protected AccessBase access;

  protected CachedAccess(AccessBase access){
    this.access = access;
  }

  protected void lockFile() throws SQLException{
    access.beginAccess();
  }

  protected void unlockFile(){
    access.endAccess();
  }

  protected final void beginAccess() throws SQLException{
    lockFile();
  }

  protected final void endAccess(){
    unlockFile();
  }

  /** Releases the file's store. */
  protected void closeFile() throws SQLException{
    if(access != null){
      AccessBase a = access;
      access = null;
      a.release();
    }
  }

  protected void close() throws SQLException{
    closeFile();
  }

  /** Cuts the file's store at point. */
  protected void resetAt(long point) throws SQLException{
    access.truncate(point);
  }

  protected final void truncate(long newSize) throws SQLException{
    resetAt(newSize);
  }

  /** Length of the file's store. */
  protected long length() throws SQLException{
    return access.length();
  }

  public void seek(long pos) throws SQLException{
    access.seek(pos);
  }

  public int read(byte[] b, int off, int len) throws SQLException{
    return access.read(b, off, len);
  }

  public void write(byte[] b, int off, int len) throws SQLException{
    access.write(b, off, len);
  }

  public void setMode(int mode) throws SQLException{
    access.setMode(mode);
  }

  public boolean isModeAllowed(int mode) throws SQLException{
    return access.isModeAllowed(mode);
  }

  public RegionLock lockRegion(Object lockable, long start, long len, boolean readLock,
                               int timeout) throws SQLException{
    return access.lockRegion(lockable, start, len, readLock, timeout);
  }

  public boolean testLock(long start, long len, boolean readLock) throws SQLException{
    return access.testLock(start, len, readLock);
  }

  protected void unlockRegion(long start, long len) throws SQLException{
    access.unlockRegion(start, len);
  }
}
