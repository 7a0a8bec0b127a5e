package com.valsalia.concurrent;

/** Monitor used to wait with optional timeout until a shared semaphore admits this waiter. */
class WaitGate {

  /** Whether waiting is still active. */
  boolean active = true;

  /** Next gate in a chain of waiting gates. */
  WaitGate chained = null;

  /** Waits until the semaphore can be acquired or the optional timeout expires. */
  protected synchronized boolean awaitTimed(CountingSemaphore cs_sem, long mil) throws InterruptedException {
    boolean acquired = cs_sem.tryAcquireOrWait(this);

    // A gate released before this point counts as admitted, even if the acquire attempt failed.
    if (acquired || !active)
      return true;

    // A non-positive timeout means no waiting. Marking the gate inactive makes a later release()
    // return false.
    if (mil <= 0) {
      active = false;
      return acquired;
    }

    long timeout = mil;
    long t0 = System.currentTimeMillis();

    try {
      do {
        wait(timeout);
        if (!active) {
          return true;
        }
        // The remaining time is recomputed from the start, so early wakeups do not lengthen the
        // total wait.
        timeout = mil - (System.currentTimeMillis() - t0);
      } while (timeout > 0);
      active = false;
      return acquired;
    } catch (InterruptedException ie) {
      // An interrupt before release is rethrown. Once the gate is released, the grant stands and
      // the interrupt flag is restored.
      if (active) {
        active = false;
        throw ie;
      }
      Thread.currentThread().interrupt();
      return true;
    }

  }

  /** Waits without a timeout until the semaphore can be acquired. */
  protected synchronized void await(CountingSemaphore cs_sem) throws InterruptedException {
    boolean acquired = cs_sem.tryAcquireOrWait(this);

    if (acquired)
      return;

    try {
      while (active)
        wait();
    } catch (InterruptedException ie) {
      if (active) {
        active = false;
        throw ie;
      }
      Thread.currentThread().interrupt();
    }
  }

  /** Releases a waiting gate and reports whether the waiter was still active. */
  protected synchronized boolean release() {
    if (!active)
      return false;
    active = false;
    notify();
    return true;
  }

}
