package com.valsalia.storage;

/**
 * 基于许可计数的信号量。
 * 锁的内部设计如排队与等待方式是FIFO的。
 * Semaphore
 */
public class Semaphore {
  private int permits;
  private final WaitQueue waits;
  private long timeoutMillis = 0;
  /**
   * While closed, every new acquirer queues even if permits remain; release only counts permits,
   * and reopen hands them to the queue.
   */
  private boolean closed = false;


  public Semaphore(int permits) {
    this.permits = permits;
    waits = new WaitQueue();
  }

  public Semaphore(int permits, long timeout) {
    this(permits);
    timeoutMillis = timeout;
  }

  /**
   * timeoutMillis>0 时限时获取，超时抛出 InterruptedException；否则一直等待。
   * @throws InterruptedException
   */
  public void acquire() throws InterruptedException {
    // A timeout is reported with the same exception type as a real interrupt.
    if (timeoutMillis > 0) { // use timed version
      if (!tryAcquireTimed(timeoutMillis)) {
        throw new InterruptedException(
            "Timeout Interrupted Exception: beyond " + timeoutMillis 
          + " msecs.");
      }
    }
    else {
      // A pending interrupt fails the call before any permit is taken, and the interrupt flag is
      // cleared.
      if (Thread.interrupted()) {
        throw new InterruptedException();
      }
      if (tryAcquireNow()) {
        return;
      }
      LockWaiter lw = new LockWaiter();
      lw.await(this);
    }
  }

  /**
   * Tryacquires a permit, blocking if and only if it
   * cannot be obtained within the specified waiting time bound.
   */
  public boolean tryAcquireTimed(long msecs) throws InterruptedException {
    if (Thread.interrupted()) {
      throw new InterruptedException();
    }
    if (tryAcquireNow()) {
      return true;
    }
    else if (msecs <= 0) {
      return false;
    }
    else {
      LockWaiter lw = new LockWaiter();
      return lw.awaitTimed(this, msecs);
    }
  }

  /**
   * 同步的.
   * Queries waiting threads.
   * @return true if no threads are waiting, else false.
   */
  public synchronized boolean isQueueWaitEmpty() {
    return waits.head == null;
  }

  /**
   * 同步的
   * Queries available permits.
   */
  public synchronized int availablePermits() {
    return permits;
  }

  /**
   * 关闭
   * 之后tryAcquireNow返回false
   * tryAcquireOrEnqueue直接加入waits队尾
   */
  public void close() {
    closed = true;
  }

  /**
   * 试图获取，返回是否获取.
   */
  protected synchronized boolean tryAcquireNow() {
    if (closed) {
      return false;
    }
    boolean acquired = permits  > 0;
    if (acquired) {
      permits--;
    }
    return acquired;
  }

  /**
   * 试图获取，返回是否获取并且在不成功的时候加入到等待队列
   * 注意关闭被视为不可获取而非暂停
   */
  protected synchronized boolean tryAcquireOrEnqueue(LockWaiter pair) {
    if (closed) {
      waits.enqueue(pair);
      return false;
    }
    boolean acquired = permits > 0;
    if (acquired) {
      permits--;
    }
    else {
      waits.enqueue(pair);
    }
    return acquired;
  }

  /**
   * 释放一个许可
   */
  public synchronized void release() {
    // Queued waiters are not woken while closed; reopen passes the counted permits to them.
    if (closed) {
      ++permits;
      return;
    }
    for (;;) { // 直到一个满意释放
      LockWaiter lw = waits.dequeue();
      if (lw == null) { // none are waiting 没有任何排队则加1权限
        ++permits;
        return;
      }
      else if (lw.signal()) { //thread 等待在 pair 上
        return; // notified and released
      }
    }
  }

  /**
   * Releases a number of permits.
   */
  public synchronized void releaseMany( int n ) {
    if ( n < 0 ) {
      throw new IllegalArgumentException( "Negative argument" );
    }
    for (int i = 0; i < n; i++) {
      release();
    }
  }

  /**
   * 重新开放，并按剩余许可数唤醒队列中的等待者。
   */
  public void reopen() {
    if (closed) {
      closed = false;
      // Each permit wakes at most one waiter, e.g. 2 permits and 3 queued: two are signalled, one
      // stays queued, permits ends at 0.
      while (permits > 0) {
        LockWaiter lw = waits.dequeue();
        if (lw == null) {
          break;
        }
        if (lw.signal()) { // 唤醒一个等待者
          --permits; // 许可转给被唤醒者
        }
      }
    }
  }

}
