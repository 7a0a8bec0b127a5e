package com.valsalia.concurrent;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * A semaphore whose acquire gives up after a timeout.
 */
public class TimedSemaphore {
  private final Semaphore semaphore;
  private final int timeout;

  public TimedSemaphore(int permits, int timeout) {
    semaphore = new Semaphore(permits, true);
    this.timeout = timeout;
  }

  /** Waits up to the timeout in milliseconds; running out of time is reported as an interrupt. */
  public void acquire() throws InterruptedException {
    if (!semaphore.tryAcquire(Math.max(timeout, 0), TimeUnit.MILLISECONDS)) {
      throw new InterruptedException("beyond " + timeout + " msecs");
    }
  }

  public void release() {
    semaphore.release();
  }
}
