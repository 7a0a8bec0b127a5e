package com.dorlafen.global;

/**
 * A background loop: run calls step until step gives false or the worker is stopped. A worker can
 * be run by a thread of the caller's, or started by ensureRunning, which starts one thread at a
 * time.
 */
public abstract class LoopWorker implements Runnable {
    private volatile boolean stopped;
    private Thread thread;

    /** One round of work; false ends the loop. */
    protected abstract boolean step();

    @Override
    public void run() {
        try {
            while (!stopped && step()) {
            }
        } finally {
            synchronized (this) {
                if (thread == Thread.currentThread())
                    thread = null;
            }
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    public void stop() {
        stopped = true;
    }

    /** Starts a thread of the given priority unless one is running; daemon as asked. */
    public synchronized void ensureRunning(int priority, boolean daemon) {
        if (thread == null && !stopped) {
            thread = new Thread(this, getClass().getSimpleName());
            thread.setPriority(priority);
            thread.setDaemon(daemon);
            thread.start();
        }
    }
}
