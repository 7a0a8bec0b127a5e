package com.valsalia.core.service;

/**
 * The thread that keeps the service's JVM running until the service stops.
 */
public class Worker extends Thread {
    private boolean terminated;

    public Worker() {
        super("service worker");
    }

    public void run() {
        synchronized (this) {
            while (!terminated) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    public synchronized void terminate() {
        terminated = true;
        notifyAll();
    }
}
