package com.valsalia.archive;

/**
 * Counts the uses of a resource, up to maxCount at a time; acquiring waits for free uses. Once
 * reset, the counter is closed and waiters are woken.
 */
class UsageCounter {

    private final int maxCount;

    private int used = 0;

    private boolean closed = false;

    UsageCounter(int maxCount) {
        this.maxCount = maxCount;
    }

    synchronized void acquire(int count) throws InterruptedException {
        while (!closed && used + count > maxCount) wait();
        used += count;
    }

    synchronized void release(int count) {
        used -= count;
        if (used < 0) used = 0;
        notifyAll();
    }

    /** Waits up to waitTime milliseconds until expectedFreeCount uses are free, then takes them. */
    synchronized void acquireCount(int expectedFreeCount, int waitTime) throws InterruptedException {
        long end = System.currentTimeMillis() + waitTime;
        while (!closed && maxCount - used < expectedFreeCount) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) throw new InterruptedException("timed out waiting for " + expectedFreeCount + " free uses");
            wait(left);
        }
        used += expectedFreeCount;
    }

    synchronized boolean isInUse() {
        return used > 0;
    }

    synchronized boolean isClosed() {
        return closed;
    }

    synchronized void reset() {
        closed = true;
        used = 0;
        notifyAll();
    }
}
