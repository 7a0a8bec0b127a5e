package com.valsalia.storage;

/**
 * Lock of a LockedResource, counted by level. Level 2 (exclusive) waits until no one else holds
 * the lock; every other level waits only while an exclusive holder exists. A wait longer than the
 * timeout (ms) given at construction fails with InterruptedException. clear() drops all holders
 * and closes the lock.
 */
class ResourceLock {

    private static final int EXCLUSIVE = 2;

    private final int timeout;
    private int holders;
    private int exclusive;
    private boolean closed;

    ResourceLock(int timeout) {
        this.timeout = timeout;
    }

    synchronized void acquire(int level) throws InterruptedException {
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

    synchronized void release(int level) {
        if (holders > 0)
            holders--;
        if (level == EXCLUSIVE && exclusive > 0)
            exclusive--;
        notifyAll();
    }

    synchronized void changeLevel(int curLevel, int newLevel) throws InterruptedException {
        release(curLevel);
        acquire(newLevel);
    }

    synchronized boolean isInUse() {
        return holders > 0;
    }

    synchronized boolean isClosed() {
        return closed;
    }

    synchronized void clear() {
        holders = 0;
        exclusive = 0;
        closed = true;
        notifyAll();
    }
}
