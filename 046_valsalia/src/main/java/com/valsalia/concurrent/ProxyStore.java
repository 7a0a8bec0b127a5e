/*
 * A view over another AccessBase that keeps its own position and forwards each read and write as a
 * positioned call, readAtRange or writeAt. Each forwarded operation therefore runs inside the
 * backing store's beginAccess and endAccess, which lets several proxies share one backing store.
 * Locks live in a private RegionLockTable keyed by region start alone; len and readLock pass only
 * into the ProxyRegionLock. close drops its references without closing the backing store.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * Store that forwards all access to a shared backing store and keeps its
 * own region locks.
 */
class ProxyStore extends AbstractStore{

  /**
   * The ultimate store.
   */
  private AccessBase store = null;

  /**
   * Only this proxy's seek, read and write use this position; the backing store is positioned
   * again on every forwarded call.
   */
  private long position = 0;

  /**
   * Region locks taken through this proxy.
   */
  private RegionLockTable locks = null;

  public ProxyStore(String fileName, AccessBase base, int mode, int timeout) throws
      SQLException{
    super(fileName, mode, timeout);
    store = base;
    locks = new RegionLockTable();
  }

  /**
   * Later lock calls see the null store and fail with the closed-file error, while the backing
   * store stays open for its other users.
   */
  protected void close() throws SQLException{
    context = null;
    locks = null;
    store = null;
  }

  public void setMode(int mode) throws SQLException{
    if(accessMode == mode){
      return;
    }
    // Only the recorded mode changes; the backing store's mode is left as it is.
    beginAccess();
    accessMode = mode;
    endAccess();
  }

  public void seek(long pos) throws SQLException{
    position = pos;
  }

  public int read(byte[] b, int off, int len) throws SQLException{
    // Position advances only on a positive count, so -1 at the end of data leaves it unchanged.
    int b1 = store.readAtRange(position, b, off, len);
    if(b1 > 0){
      position += (long)b1;
    }
    return b1;
  }

  public void write(byte[] b, int off, int len) throws SQLException{
    store.writeAt(position, b, off, len);
    position += (long)len;
  }

  protected void truncate(long newSize) throws SQLException{
    // truncate and length call the backing store's methods directly, outside its beginAccess and
    // endAccess.
    store.truncate(newSize);
  }

  protected long length() throws SQLException{
    return store.length();
  }

  public RegionLock lockRegion(Object lockable, long start, long len,
                                                boolean readLock,
                                                int timeout) throws
      SQLException{
    synchronized(monitor){
      if(store == null){
        throw SQLState.SQLException(
            "Failed to access file " + fileName +
            " for it has been closed.", 393216);
      }
    }
    try{
      // The table is keyed by start alone, so two regions with different starts never conflict
      // here, whatever their lengths.
      if(locks.lock(start, timeout)){
        return new ProxyRegionLock(lockable, this,
                                              start, len, readLock);
      }
      else{
        throw SQLState.SQLException(
            "Failed to lock the data region[" +
            start + "," + (start + len) + "] of " +
            fileName,
            721152);
      }
    }
    catch (NullPointerException ex) {
      // Reached when a concurrent close has nulled locks after the check above.
      throw SQLState.SQLException(
          "Failed to access file " + fileName +
          " for it has been closed.", 393216);
    }
  }

  protected void unlockRegion(long start, long len) throws
      SQLException{
    synchronized(monitor){
      if(store == null){
        throw SQLState.SQLException(
            "Failed to access file " + fileName +
            " for it has been closed.", 393216);
      }
      locks.unlock(start);
    }
  }

  public boolean testLock(long start, long len,
                          boolean readLock) throws
      SQLException{
    synchronized(monitor){
      if(store == null){
        throw SQLState.SQLException(
            "Failed to access file " + fileName +
            " for it has been closed.", 393216);
      }
      // True means the region is already locked, the same sense as FileStore.testLock.
      return locks.isLocked(start);
    }
  }
}
