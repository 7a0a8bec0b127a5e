/*
 * Base for a Runnable whose loop keeps going while thread is non-null. stop clears thread under
 * lock, and finalize calls stop.
 */
package com.dorlafen.global;

public abstract class BackgroundTask implements Runnable {

    protected Object lock = new Object();
    protected Thread thread = null;

    public final boolean isRunning() {
        return thread != null;
    }

    protected void finalize() {
        stop();
    }

    protected void stop() {
        synchronized (lock) {
            thread = null;
        }
    }

}
