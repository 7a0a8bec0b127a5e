package com.valsalia.concurrent;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The permits to a table's file: acquire waits at most the lock timeout (milliseconds, 0 for
 * 1000) and then gives up with an InterruptedException.
 */
public class FileSemaphore extends Semaphore{
  private final int timeout;

  public FileSemaphore(int permits, int timeout){
    super(permits);
    this.timeout = timeout == 0 ? 1000 : timeout;
  }

  public void acquire() throws InterruptedException{
    if(!tryAcquire(timeout, TimeUnit.MILLISECONDS)){
      throw new InterruptedException("Timeout Interrupted Exception: beyond " + timeout + " msecs to access the file.");
    }
  }
}
