/*
 * Minimum-priority daemon thread in its pool's group that loops on takeTask until shutdown or
 * interrupt; a null task just loops, and a thrown error is printed.
 */
package com.dorlafen.global;

class PoolWorker extends Thread {
    private ThreadPool pool;
    private Runnable task;

    PoolWorker(ThreadPool tp, String name) {
      super(tp, name);
      pool = tp;
      setPriority(Thread.MIN_PRIORITY);
      setDaemon(true);
    }

    public void run() {
        while (!pool.isShutdown() && !Thread.currentThread().isInterrupted()) {
            task = pool.takeTask();
            if (task!=null) try {
                task.run();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
