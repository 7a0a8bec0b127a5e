package com.valsalia.concurrent;

/**
 * The holds taken on a LockableObject, counted by mode. Modes 0, 1 and 4 (exclusive write,
 * read/write and read) admit no other hold; the shared modes admit each other, up to maxOps
 * holds at once (0 or less: without limit).
 */
class LockCounter {
    private final int maxOps;
    private int count;
    private boolean exclusiveHeld;
    private boolean closed;

    LockCounter(int maxOps) {
        this.maxOps = maxOps;
    }

    private static boolean isExclusive(int mode) {
        return mode == 0 || mode == 1 || mode == 4;
    }

    synchronized void acquire(int mode) throws InterruptedException {
        while (exclusiveHeld || (isExclusive(mode) && count > 0) || (maxOps > 0 && count >= maxOps))
            wait();
        count++;
        if (isExclusive(mode))
            exclusiveHeld = true;
    }

    synchronized void release(int mode) {
        if (count > 0)
            count--;
        if (isExclusive(mode))
            exclusiveHeld = false;
        notifyAll();
    }

    /** Turns a hold in oldMode into one in newMode. */
    synchronized void change(int oldMode, int newMode) throws InterruptedException {
        release(oldMode);
        acquire(newMode);
    }

    synchronized boolean isIdle() {
        return count == 0;
    }

    synchronized boolean isClosed() {
        return closed;
    }

    /** Closes the counter if no one holds it; returns whether it is closed. */
    synchronized boolean close() {
        if (count == 0)
            closed = true;
        return closed;
    }

    /** Drops every hold. */
    synchronized void reset() {
        count = 0;
        exclusiveHeld = false;
        notifyAll();
    }
}
