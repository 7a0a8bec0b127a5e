package com.valsalia.concurrent;

/**
 * A thread waiting in LockManager for the lock of a key. state is 0 while it waits, 2 once it
 * holds the lock, 1 once it gave up; it equals its key (a Long) so the queue is searched by key.
 */
class LockWaiter {
    final long key;
    int state;

    LockWaiter(long key) {
        this.key = key;
    }

    /**
     * Waits up to timeout ms (0 or less: not at all) for wake; true if the lock was handed over.
     * A waiter that times out gives up, so a later wake passes it by.
     */
    synchronized boolean await(int timeout) throws InterruptedException {
        long end = System.currentTimeMillis() + Math.max(timeout, 0);
        while (state == 0) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                state = 1;
                break;
            }
            wait(left);
        }
        return state == 2;
    }

    /** Hands the lock to this waiter; false if it has already given up. */
    synchronized boolean wake() {
        if (state != 0)
            return false;
        state = 2;
        notifyAll();
        return true;
    }

    public boolean equals(Object o) {
        return o instanceof Long ? ((Long) o).longValue() == key
                : o instanceof LockWaiter && ((LockWaiter) o).key == key;
    }

    public int hashCode() {
        return Long.hashCode(key);
    }
}
