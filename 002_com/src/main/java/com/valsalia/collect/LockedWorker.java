package com.valsalia.collect;

/**
 * A background task that runs on a thread of its own while its worker field holds that thread;
 * stop clears it, and the loop ends at its next check. The lock guards the worker and the task's
 * own state.
 */
public abstract class LockedWorker implements Runnable {
  protected final Object lock = new Object();
  protected volatile Thread worker;

  public boolean isRunning() {
    Thread t = worker;
    return t != null && t.isAlive();
  }

  public void stop() {
    synchronized (lock) {
      worker = null;
    }
  }
}
