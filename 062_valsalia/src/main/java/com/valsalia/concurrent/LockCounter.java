package com.valsalia.concurrent;

/**
 * The lock levels held on a LockableObject. Level 2 (exclusive) waits until no other level is
 * held; every other level waits only while an exclusive one is held. A wait beyond the timeout
 * (ms) given at construction fails with InterruptedException. isLocked answers true once no level
 * is held: LockableObject then puts its object back in the cache.
 */
public class LockCounter {
    private static final int EXCLUSIVE = 2;

    private final int timeout;
    private int holders;
    private int exclusive;
    private boolean closed;

    public LockCounter(int timeout) {
        this.timeout = timeout;
    }

    /**
     * True for the access modes 0 to 3, the ones a file is opened with for writing ("rw"), where
     * a table takes its session's write lock.
     */
    public static boolean needsWriteLock(int mode) {
        return mode >= 0 && mode <= 3;
    }

    public synchronized void acquire(int level) throws InterruptedException {
        long end = System.currentTimeMillis() + Math.max(timeout, 0);
        while (exclusive > 0 || (level == EXCLUSIVE && holders > 0)) {
            long left = end - System.currentTimeMillis();
            if (left <= 0)
                throw new InterruptedException("timeout after " + timeout + " msecs");
            wait(left);
        }
        holders++;
        if (level == EXCLUSIVE)
            exclusive++;
    }

    public synchronized void release(int level) {
        if (holders > 0)
            holders--;
        if (level == EXCLUSIVE && exclusive > 0)
            exclusive--;
        notifyAll();
    }

    public synchronized void changeLevel(int fromLevel, int toLevel) throws InterruptedException {
        release(fromLevel);
        acquire(toLevel);
    }

    public synchronized boolean isLocked() {
        return holders == 0;
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    /**
     * Drops every holder and closes the counter.
     */
    public synchronized void reset() {
        holders = 0;
        exclusive = 0;
        closed = true;
        notifyAll();
    }
}
