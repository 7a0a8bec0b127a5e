package com.valsalia.concurrent;

/**
 * A thread waiting in a LockManager for the lock of one key. It equals its key (a Long), so the
 * manager finds the first waiter for a key with indexOf. state: 1 waiting, 2 holding, 3 gave up.
 */
class LockWaiter {
    final long key;
    int state = 1;

    LockWaiter(long key) {
        this.key = key;
    }

    /** Waits up to timeout ms (0 or less: 1000) to be handed the lock; true when it was. */
    synchronized boolean await(int timeout) throws InterruptedException {
        long end = System.currentTimeMillis() + (timeout > 0 ? timeout : 1000);
        while (state == 1) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                state = 3;
                return false;
            }
            wait(left);
        }
        return state == 2;
    }

    /** Hands the lock to this waiter; false when it has given up already. */
    synchronized boolean wakeUp() {
        if (state != 1) {
            return false;
        }
        state = 2;
        notifyAll();
        return true;
    }

    public boolean equals(Object o) {
        if (o instanceof Long) {
            return ((Long) o).longValue() == key;
        }
        return o == this;
    }

    public int hashCode() {
        return Long.hashCode(key);
    }
}
