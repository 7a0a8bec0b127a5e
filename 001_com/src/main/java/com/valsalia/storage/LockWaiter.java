/*
 * A one-shot wait record. A thread that finds no permit queues its own LockWaiter on the Semaphore
 * and waits on that waiter's monitor, and Semaphore.release hands a permit over by calling signal.
 * The waiting flag is the handshake between them: signal clears it to grant the permit, while a
 * waiter that times out or is interrupted clears it itself so that a later release skips it.
 */
package com.valsalia.storage;

/**
 * 包内访问权限，接口之方法不可外部访问。
 */
class LockWaiter {
  /**
   * Cleared by whichever comes first, the grant or the giving up; both happen under this object's
   * monitor.
   */
  boolean waiting = true;
  LockWaiter next = null; /* 指向队列中的下一个等待者 */

  protected synchronized boolean awaitTimed(Semaphore s, long msecs) throws InterruptedException {
    if (!s.tryAcquireOrEnqueue(this) && waiting) {
      if (msecs <= 0) {
        waiting = false;
        return false;
      }
      else {
        long waitTime = msecs;
        long start = System.currentTimeMillis();
        try {
          for (;;) {
            wait(waitTime);
            if (!waiting) { // definitely signalled
              return true;
            }
            else {
              // Counts the remaining time from the original start, so wakeups without a grant
              // don't lengthen the wait: with 500 ms and a wakeup at 200 ms, it waits 300 more.
              waitTime = msecs - (System.currentTimeMillis() - start);
              if (waitTime <= 0) { // must give up
                waiting = false;
                return false;
              }
            }
          }
        }
        catch (InterruptedException ex) {
          if (waiting) { // 放弃等待
            waiting = false;
            throw ex;
          }
          else { // already released; ignore exception;
            // Interrupted after the grant: the permit already belongs to this thread, so it keeps
            // it and only restores the flag.
            Thread.currentThread().interrupt(); // propagate 恢复中断标志
            return true;
          }
        }
      }
    }
    else { // ordinary return
      return true;
    }
  }

  protected synchronized void await(Semaphore s) throws InterruptedException {
    if (!s.tryAcquireOrEnqueue(this)) {
      try {
        while (waiting) {
          wait();
        }
      }
      catch (InterruptedException ex) {
        if (waiting) { // 放弃等待
          waiting = false;
          throw ex;
        }
        else { // already released; ignore exception;
          Thread.currentThread().interrupt(); // propagate
        }
      }
    }
  }

  /**
   * Returning false tells Semaphore.release to try the next queued waiter instead of counting the
   * permit back.
   */
  protected synchronized boolean signal() {
    if (!waiting) {
      return false; // lost out to timeout or cancellation
    }
    else {
      waiting = false;
      notify(); // must notify; only one thread waiting;
      return true;
    }
  }

}
