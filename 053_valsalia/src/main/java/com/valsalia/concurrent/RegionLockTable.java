package com.valsalia.concurrent;

import java.util.HashSet;
import java.util.Set;

/**
 * The locked regions of an in-memory file, keyed by start offset. tryLock waits up to timeout
 * milliseconds (1000 when 0) for the region to be free.
 */
class RegionLockTable
{
  private final Set<Long> locked = new HashSet<>();

  synchronized boolean tryLock(long offset, int timeout)
  {
    long wait = timeout == 0 ? 1000 : timeout;
    long end = System.currentTimeMillis() + wait;
    while(locked.contains(offset)) {
      long left = end - System.currentTimeMillis();
      if(left <= 0) return false;
      try { wait(left); } catch(InterruptedException e) { return false; }
    }
    locked.add(offset);
    return true;
  }

  synchronized void unlock(long offset) { locked.remove(offset); notifyAll(); }

  synchronized boolean isLocked(long offset) { return locked.contains(offset); }
}
