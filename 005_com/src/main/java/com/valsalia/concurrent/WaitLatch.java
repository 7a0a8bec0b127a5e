/*
 * One-shot latch with pending, signaled and timed-out states. signal moves pending to signaled and
 * wakes one waiter. A waiter that gives up marks it timed out, so a later signal returns false.
 */
package com.valsalia.concurrent;

class WaitLatch {
  static final int STATE_PENDING= 1;
  static final int STATE_SIGNALED= 2;
  static final int STATE_TIMED_OUT= 3;

  int state= STATE_PENDING;

  protected synchronized boolean signal() {
    if (state != STATE_PENDING)
      return false;
    state= STATE_SIGNALED;
    this.notify();
    /*
    ** Return true if the entry was claimed by calling thread,
    ** false if the entry was already claimed.
    */
    return true;
  }

  /**
   * The argument goes to wait as milliseconds, so 5 waits about 5 ms in total, recomputed after
   * each wake-up. Zero or less times out at once, and any non-pending state after a wake-up
   * returns true.
   */
  protected synchronized boolean awaitWithTimeout(final int secToWait) throws InterruptedException {
    if (state != STATE_PENDING) {
      return state == STATE_SIGNALED;
    }
    if (secToWait <= 0) {
      state= STATE_TIMED_OUT;
      return false;
    }
    long timeToWait= secToWait;
    long startTime= System.currentTimeMillis();

    try {
      for (;;) {
        this.wait(timeToWait);
        if (state != STATE_PENDING)
          return true;
        timeToWait= secToWait - (System.currentTimeMillis() - startTime);
        if (timeToWait <= 0) {
          // timed out
          state= STATE_TIMED_OUT;
          return false;
        }
      }
    }
    catch (InterruptedException e) {
      // An interrupt before any signal marks the latch timed out, so signal cannot hand it over,
      // and the exception is rethrown. If the latch was already signaled, the interrupt flag is
      // restored and the wait succeeds.
      if (state == STATE_PENDING) {
        state= STATE_TIMED_OUT;
        throw e;
      }
      Thread.currentThread().interrupt();
      return true;
    }
  }
  
  protected synchronized void await() throws InterruptedException {
    try {
      while (state == STATE_PENDING)
        this.wait();
    }
    catch (InterruptedException e) {
      if (state == STATE_PENDING) {
        state= STATE_TIMED_OUT;
        throw e;
      }
      Thread.currentThread().interrupt();
    }
  }
}
