package com.valsalia.global;

/**
 * A worker thread that runs until stopped: thread is the running thread, null once stopped, and
 * changes under lock.
 */
public abstract class AsyncTask implements Runnable {
    protected final Object lock = new Object();
    protected volatile Thread thread;

    public boolean isStopped() {
        return thread == null;
    }

    public void stopWorker() {
        synchronized (lock) {
            thread = null;
        }
    }
}
