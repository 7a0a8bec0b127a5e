package com.valsalia.archive;

/**
 * A waiter for a lock. state is 2 once the lock is granted; a waiter that timed out refuses a
 * later signal, so the lock goes to the next one.
 */
abstract class KeyBase {
    static final int WAITING = 1;
    static final int GRANTED = 2;
    static final int GAVE_UP = 3;

    int state;

    /**
     * Waits up to timeout milliseconds (0 waits without limit) until the lock is granted.
     */
    synchronized boolean waitFor(int timeout) throws InterruptedException {
        if (state == GRANTED) return true;
        state = WAITING;
        long end = System.currentTimeMillis() + timeout;
        while (state != GRANTED) {
            long left = end - System.currentTimeMillis();
            if (timeout > 0 && left <= 0) {
                state = GAVE_UP;
                return false;
            }
            wait(timeout > 0 ? left : 0);
        }
        return true;
    }

    /**
     * Grants the lock and wakes the waiter; false when the waiter has given up.
     */
    synchronized boolean signal() {
        if (state == GAVE_UP) return false;
        state = GRANTED;
        notifyAll();
        return true;
    }
}
