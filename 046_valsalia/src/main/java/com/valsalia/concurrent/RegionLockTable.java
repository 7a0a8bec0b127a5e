package com.valsalia.concurrent;

import java.util.HashSet;

/**
 * The regions locked through one proxy store, by start position. A lock waits for the region to
 * be unlocked for at most its timeout in milliseconds (0 for 1000, negative for no wait).
 */
class RegionLockTable{
  private final HashSet locked = new HashSet();

  synchronized boolean lock(long start, int timeout){
    Long key = Long.valueOf(start);
    if(timeout == 0){
      timeout = 1000;
    }
    long deadline = System.currentTimeMillis() + Math.max(timeout, 0);
    while(locked.contains(key)){
      long left = deadline - System.currentTimeMillis();
      if(left <= 0){
        return false;
      }
      try{
        wait(left);
      }
      catch(InterruptedException ex){
        return false;
      }
    }
    locked.add(key);
    return true;
  }

  synchronized void unlock(long start){
    if(locked.remove(Long.valueOf(start))){
      notifyAll();
    }
  }

  synchronized boolean isLocked(long start){
    return locked.contains(Long.valueOf(start));
  }
}
