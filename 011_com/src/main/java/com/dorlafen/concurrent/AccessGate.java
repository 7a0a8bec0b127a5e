package com.dorlafen.concurrent;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Lets a fixed number of users through at a time; the others wait up to the timeout and then go
 * through anyway, so a stuck user can't block the storage for good.
 */
public class AccessGate {
    private final Semaphore permits;
    private final int timeoutMillis;

    public AccessGate(int permits, int timeoutMillis) {
        this.permits = new Semaphore(permits);
        this.timeoutMillis = timeoutMillis;
    }

    public void acquire() throws InterruptedException {
        if (timeoutMillis > 0) {
            permits.tryAcquire(timeoutMillis, TimeUnit.MILLISECONDS);
        } else {
            permits.acquire();
        }
    }

    public void release() {
        permits.release();
    }
}
