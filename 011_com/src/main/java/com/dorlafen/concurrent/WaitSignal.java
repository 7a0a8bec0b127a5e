/*
 * One-shot signal between threads: state leaves PENDING once, to SIGNALED by signal or to
 * TIMED_OUT by a waiter that gives up, and every transition happens under the object's monitor.
 */
package com.dorlafen.concurrent;

class WaitSignal
{
  static final int PENDING = 1;
  static final int SIGNALED = 2;
  static final int TIMED_OUT = 3;

  int state = PENDING;

  protected synchronized boolean signal ()
  {
    if (state != PENDING)
      return false;
    state = SIGNALED;
    // notify wakes one waiting thread.
    notify ();
    return true;
  }

  protected synchronized boolean await (int ms) throws InterruptedException
  {
    if (state != PENDING)
      return true;
    // A non-positive wait marks the signal timed out at once, so a later signal returns false.
    if (ms <= 0)
    {
      state = TIMED_OUT;
      return false;
    }
    long remainTime = ms;
    long stopTime = System.currentTimeMillis ();
    try {
      do {
        wait (remainTime);
        if (state != PENDING)
          return true;
        // Remaining time is recomputed from the start time, e.g. with ms 100, a wake after 30 ms
        // waits 70 more.
        remainTime = ms - (System.currentTimeMillis () - stopTime);
      } while (remainTime > 0);
      // Timeout
      state = TIMED_OUT;
      return false;
    }
    catch (InterruptedException ie) {
      if (state == PENDING)
      {
        // cancellation
        state = TIMED_OUT;
        throw ie;
      }
      else
      {
        // Already signaled; restore the interrupt flag
        Thread.currentThread ().interrupt ();
        return true;
      }
    }
  }

  protected synchronized void awaitSignal () throws InterruptedException
  {
    try {
      // Loops so spurious wakeups keep waiting until state leaves PENDING.
      while (state == PENDING)
        wait ();
    }
    catch (InterruptedException ie) {
      if (state == PENDING)
      {
        // cancellation
        state = TIMED_OUT;
        throw ie;
      }
      else
        // Already signaled; restore the interrupt flag
        Thread.currentThread ().interrupt ();
    }
  }
}
