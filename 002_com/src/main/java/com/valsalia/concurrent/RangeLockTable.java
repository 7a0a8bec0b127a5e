/*
 * Allows one holder per start position. The map holds the current holder and the list queues
 * threads waiting for a position. acquire takes a free position at once, or queues a LockWaiter
 * and blocks in await for up to wait2. release removes the holder and hands the position to the
 * first queued waiter for it whose grant succeeds.
 */
package com.valsalia.concurrent;

/**
 * Locks keyed by position; queued waiters are handed the lock on release.
 */
public class RangeLockTable {
  private com.valsalia.collect.ArrayObjectList waiters = null;

  private java.util.HashMap<Long, LockWaiter> locks = null;

  public RangeLockTable() {
    waiters = new com.valsalia.collect.ArrayObjectList();
    locks = new java.util.HashMap<>(103);
  }

  public boolean acquire(long start, int wait2) {
    // A pending interrupt is consumed here and the acquire fails without queuing.
    if (Thread.interrupted()) {
      return false;
    }
    LockWaiter e = new LockWaiter(start);
    synchronized (locks) {
      if (locks.get(start) == null) {
        e.state = 2;
        locks.put(start, e);
        return true;
      }
      else {
        waiters.add(e);
      }
    }

    try {
      return e.await(wait2);
    }
    catch (InterruptedException interruptedException) {
      return false;
    }
  }

  public boolean isLocked(long start) {
    synchronized (locks) {
      return locks.containsKey(start);
    }
  }

  public boolean release(long start) {
    LockWaiter e;
    int i;
    synchronized (locks) {
      boolean res = locks.remove(start) != null;
      handOver:
      if (waiters.size() > 0) {
        do {
          if ( (i = waiters.indexOf(new Long(start))) < 0) {
            break handOver;
          }
          // A waiter whose grant fails is dropped, and the search moves on to the next waiter for
          // the same position.
          e = (LockWaiter) waiters.remove(i);
        } while (!e.grant());
        // The granted waiter becomes the new holder; if no waiter is queued for the position, it
        // stays free.
        locks.put(start, e);
      }
      return res;
    }
  }
}
