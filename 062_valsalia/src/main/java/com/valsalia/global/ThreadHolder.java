package com.valsalia.global;

/**
 * A worker that runs in its own thread: the thread field names the running thread, and clearing
 * it asks the loop in run to end.
 */
public abstract class ThreadHolder implements Runnable {
    protected final Object lock = new Object();
    protected volatile Thread thread;

    public boolean isRunning() {
        synchronized (lock) {
            return thread != null;
        }
    }

    public void stopThread() {
        synchronized (lock) {
            thread = null;
        }
    }
}
