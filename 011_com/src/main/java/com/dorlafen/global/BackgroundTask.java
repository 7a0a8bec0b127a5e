/*
 * Drives a subclass through initialize once and then iterate until iterate returns false or the
 * task is cancelled, after which onFinish runs and markStopped resets the flags. Without a pool,
 * all iterations run in one loop on the thread that start created. With a pool, each true iterate
 * resubmits the task and returns, so later iterations run one per pool turn.
 */
package com.dorlafen.global;

public abstract class BackgroundTask implements Runnable {
    protected Object lock = new Object();
    private volatile boolean finished = false;
    private volatile boolean running;
    private volatile boolean started = false;
    private ThreadPool pool;
    private boolean firstRun=true;
    
    public boolean isFinished() { return finished; }

    public final void cancel() {
        markStopped();
    }

    protected void finalize() {
        markStopped();
    }

    protected void markStopped() {
        synchronized (lock) {
            finished = true;
            running=false;
            started = false;
        }
    }

    private boolean isRunning() {
        return running;
    }

    public void start(int priority, boolean daemon) {
        if (!isRunning()) synchronized (this) {
            if (!isRunning()) {
                // A thread exists but its run has not set running yet, so this waits in 1 ms steps
                // instead of starting a second thread.
                if (started)
                    while (!isRunning() && started)
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) { Thread.currentThread().interrupt(); break; }
                else {
                    started = true;
                    Thread t=new Thread(this);
                    t.setPriority(priority);
                    t.setDaemon(daemon);t.start();
                }
            }
        }
    }

    public void setPool(ThreadPool pool) {
        this.pool=pool;
    }

    public boolean hasPool() { return pool!=null; }

    public void run() {
        running=true;
        boolean cont=true;
        if (firstRun) {
          // Clearing started ends any wait in start, and running stays true between pool turns.
          started=false;
          firstRun=false;
          cont=initialize();
        }
        if (cont) while (!isFinished() && iterate())
          if (pool!=null) {
            pool.executeLimited(this, true);
            return;
          }

        onFinish();
        markStopped();
    }

    protected boolean initialize() { return true; }

    protected abstract boolean iterate();

    protected void onFinish() {}
}
