package com.valsalia.concurrent;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * A semaphore whose acquire waits at most a set time (0 or less: without limit); a wait that runs
 * out ends as an InterruptedException, as an interrupted one does.
 */
public class TimedSemaphore {
    private final Semaphore permits;
    private final int millisWait;

    public TimedSemaphore(int permits, int millisWait) {
        this.permits = new Semaphore(permits, true);
        this.millisWait = millisWait;
    }

    public void acquire() throws InterruptedException {
        if (millisWait <= 0)
            permits.acquire();
        else if (!permits.tryAcquire(millisWait, TimeUnit.MILLISECONDS))
            throw new InterruptedException("no access within " + millisWait + " ms");
    }

    public void release() {
        permits.release();
    }
}
