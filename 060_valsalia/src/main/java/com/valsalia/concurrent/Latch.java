package com.valsalia.concurrent;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * A counting lock with a wait limit in ms (0 or less: no limit). A wait that runs out ends as an
 * InterruptedException, which LockedFile retries once and then reports as a timeout.
 */
class Latch {
    private final Semaphore permits;
    private final int timeout;

    Latch(int permits, int timeout) {
        this.permits = new Semaphore(permits, true);
        this.timeout = timeout;
    }

    void acquire() throws InterruptedException {
        if (timeout <= 0) {
            permits.acquire();
        } else if (!permits.tryAcquire(timeout, TimeUnit.MILLISECONDS)) {
            throw new InterruptedException("Timeout Interrupted Exception: beyond " + timeout + " msecs to access a file.");
        }
    }

    void release() {
        permits.release();
    }
}
