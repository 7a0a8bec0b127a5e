package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * A region locked in a proxy store's own lock table; releasing it unlocks the region there.
 */
class ProxyRegionLock extends RegionLock{
  private AccessBase store;
  private final long start;
  private final long len;
  final boolean readLock;

  ProxyRegionLock(Object lockable, AccessBase store, long start, long len, boolean readLock){
    super(lockable);
    this.store = store;
    this.start = start;
    this.len = len;
    this.readLock = readLock;
  }

  public synchronized void release() throws SQLException{
    if(store != null){
      AccessBase s = store;
      store = null;
      s.unlockRegion(start, len);
    }
  }
}
