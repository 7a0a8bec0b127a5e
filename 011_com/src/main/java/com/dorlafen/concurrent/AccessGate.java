package com.dorlafen.concurrent;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Lets a fixed number of users through at a time; the others wait up to the timeout and then go
 * through anyway, so a stuck user can't block the storage for good.
 */
public class AccessGate {
    private final Semaphore permits;
    private final int timeoutMillis;
    private final AtomicInteger unpermitted = new AtomicInteger();

    public AccessGate(int permits, int timeoutMillis) {
        this.permits = new Semaphore(permits);
        this.timeoutMillis = timeoutMillis;
    }

    public void acquire() throws InterruptedException {
        if (timeoutMillis > 0) {
            if (!permits.tryAcquire(timeoutMillis, TimeUnit.MILLISECONDS)) {
                unpermitted.incrementAndGet();
            }
        } else {
            permits.acquire();
        }
    }

    public void release() {
        if (unpermitted.getAndUpdate(n -> n > 0 ? n - 1 : n) > 0) {
            return;
        }
        permits.release();
    }
}
