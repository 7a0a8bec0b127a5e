/*
 * Runs a delayed callback on its own thread: run sleeps in short slices until the delay from
 * setDelay is spent, then asks the manager to run the transaction for its id unless the manager
 * reports that id canceled. Cancellation is rechecked after every slice, so it takes effect within
 * one slice.
 */
package com.valsalia.concurrent;

/** Stoppable worker thread that waits for a delay and then runs the delayed transaction unless it was canceled. */
public class DelayedTransactionThread extends StoppableTask {

  private TransactionCallback manager;

  private int id;

  private int millis = 1000;

  public DelayedTransactionThread(TransactionCallback manager, int id_) {
    this.manager = manager;

    id = id_;
  }

  protected void clearThread() {
    super.clearThread();
    manager = null;
  }

  public void run() {
    thread = Thread.currentThread();

    int IN = 1;

    // Slice length grows with the delay; for example, 3000 ms gives 75 ms slices, which is 40
    // sleeps.
    if (millis > 5000) {
      IN = 100;// 最大间隔
    } else if (millis > 1000) {
      IN = 75;
    } else if (millis > 500) {
      IN = 40;
    } else if (millis > 100) {
      IN = 20;
    } else if (millis > 50) {
      IN = 10;
    } else if (millis > 10) {
      IN = 5;
    } else if (millis > 0) {
      IN = millis;
    }

    // 间隔迭代次数,总休眠(毫秒)/间隔
    int iterNum = millis / IN;

    while (thread != null && millis > 0 && !manager.isCanceled(id)) {
      try {
        if (thread != null) {
          Thread.sleep(IN);
        }
        // An interrupted sleep skips this subtraction, so that slice is not counted.
        millis -= IN;
      } catch (InterruptedException ie) {
      }
    }

    thread = null;

    if (!manager.isCanceled(id)) {
      manager.doDelayedTransaction(id);
    }

  }

  public void setDelay(int millis_) {
    millis = millis_;
  }

}
