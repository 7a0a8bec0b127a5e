package com.valsalia.concurrent;

/**
 * Controls access to shared resources.
 * <p>
 *
 * Resource control is based on the virtual notion of permits -- conceptual tokens
 * that are passed around among threads. Semaphores may be acquired and released, which
 * have the effect of decrementing and incrementing the number of available permits.
 * A semaphore initialized to one, and which is used such that it only
 * has one permit at any one time, can serve as a mutual exclusion lock.
 * This is more commonly known as a binary semaphore,
 * because it only has two states: one permit available,
 * or zero permits available.
 *
 * When semaphores are used in this way, the thread that
 * last acquired a permit is not necessarily the only thread that can release it.
 * <p>
 *
 * Basic operations are <code>acquire</code>, which may block until success,
 * <code>tryAcquire</code>, which returns true on success else returns false
 * after an optional timeout,
 * and <code>release</code>, which returns a permit.
 */

public class Semaphore {

  private int permits;
  private WaitQueue waitCollection = null;
  private int timeoutMillis = 0;
  private boolean closing = false;
  private boolean open = true;

  /** Create a semaphore with the given initial number of permits. */
  public Semaphore(int initialPermits) {
      permits = initialPermits;
      waitCollection = new WaitQueue();
  }

  public Semaphore(int initialPermits, int newtimeout) {
      this(initialPermits);
      timeoutMillis = newtimeout;
  }

  /**
   * Acquire one permit from the semaphore.
   * If no permits are available, the current thread will block until
   * one is available. With a positive timeout, an InterruptedException
   * is thrown when the timeout elapses first.
   */
  public void acquire() throws InterruptedException {
      if (timeoutMillis > 0) {
          if (!tryAcquire(timeoutMillis)) {
              throw new InterruptedException("Timeout Interrupted Exception: beyond " + timeoutMillis + " msecs.");
          }
      } else {
          if (Thread.interrupted()) {
              throw new InterruptedException();
          }
          if (tryAcquireNow()) {
              return;
          } else {
              ChainedEntry w = new ChainedEntry();
              if(!acquireOrEnqueue(w))
                  w.await();
          }
      }
  }

  /**
   * Acquire one permit from the semaphore, returning false if timeout
   * elapses before one becomes available. May return immediately
   * with success if a permit is available.
   * @param msecs the number of miliseconds to wait
   * @return true if acquired
   */
  public boolean tryAcquire(int msecs) throws InterruptedException {
      if (Thread.interrupted()) {
          throw new InterruptedException();
      }

      if (tryAcquireNow()) {
          return true;
      } else if (msecs <= 0) {
          return false;
      } else {
          ChainedEntry w = new ChainedEntry();
          return acquireOrEnqueue(w) ? true : w.await(msecs);
      }
  }


  /**
   * Prevent the semaphore from handing permits to threads until resumed.
   * While paused, <code>release</code> only adds permits and acquiring
   * threads are queued.
   * <p>
   *
   * No effect if already paused.
   **/

  public void pause() {
      closing = true;
  }

  /**
   * Wake queued threads for the available permits after a <code>pause</code>.
   * Having no effect if
   * not paused.
   **/
  public synchronized void resume() {
      if (closing) {
          closing = false;
          while (permits > 0) {
              ChainedEntry w;
              synchronized (this) {
                  w = waitCollection.dequeue();
              }
              if (w == null) {
                  return;
              }
              if (w.tryWake()) {
                  --permits;
              }
          }
      }
  }


  /**
   * Close this semaphore. Afterwards an unpaused <code>release</code>
   * neither wakes a waiting thread nor adds a permit.
   **/
  protected void shutdown() {
      open = false;
  }


  /**
   * Release a permit.
   * A waiting thread, if any, is signalled to wake up;
   * otherwise the number of permits grows.
   */
  public synchronized void release() {
      if (closing) {
          synchronized (this) {
              ++permits;
          }
      } else {
          while (open) {
              ChainedEntry w;
              synchronized (this) {
                  w = waitCollection.dequeue();
                  if (w == null) {
                      ++permits;
                      return;
                  }
              }

              if (w.tryWake()) {
                  return;
              }
          }
      }
  }

  /**
   * Release N permits.
   * The effect is equivalent to a sequence of N calls to <code>release</code>.
   * @exception IllegalArgumentException if n < 0
   */
  public synchronized void release(int n) {
      if (n < 0) {
          throw new IllegalArgumentException("Negative argument");
      }
      for (int i = 0; i < n; ++i) {
          release();
      }
  }

  /**
   * Return the current number of available permits.
   * The result is only an estimate,
   * and may be stale by the time the call returns.
   */
  public synchronized int availablePermits() {
      return permits;
  }

  /**
   * Return whether there are no threads waiting for a permit.
   * The result is only a momentary indication
   * and may be stale by the time the call returns.
   * <p>
   *
   * Note that this method reflects <em>entries</em>, not
   * <em>threads</em>.
   */
  public synchronized boolean hasNoWaiters() {
      return waitCollection.head == null;
  }

  /**
   * Return true if a permit is available now
   */
  protected synchronized boolean tryAcquireNow() {
      if (closing) return false;
      boolean success = permits > 0;
      if (success) {
          --permits;
      }
      return success;
  }

 protected synchronized boolean acquireOrEnqueue(ChainedEntry w) {
     if (closing) {
         waitCollection.enqueue(w);
         return false;
     }
     boolean success = permits > 0;
     if (success) {
         --permits;
     } else {
         waitCollection.enqueue(w);
     }
     return success;
 }
 
}
