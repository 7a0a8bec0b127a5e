package com.valsalia.concurrent;

/**
 * A waiting thread's node: it waits until another thread wakes it (state 2, granted) or its time
 * runs out (state 1, given up); a node that gave up can no longer be woken.
 */
class StorageBase {
    /** 0 while waiting, 1 once given up, 2 once granted. */
    int state;

    /** Grants the node if it still waits; false if it gave up or was already granted. */
    synchronized boolean wake() {
        if (state != 0)
            return false;
        state = 2;
        notifyAll();
        return true;
    }

    /** Waits until the node is granted. */
    synchronized void park() throws InterruptedException {
        try {
            while (state == 0)
                wait();
        } catch (InterruptedException e) {
            if (state == 0)
                state = 1;
            throw e;
        }
    }

    /** Waits at most millis for the grant; true if granted. */
    synchronized boolean await(int millis) throws InterruptedException {
        long until = System.currentTimeMillis() + millis;
        try {
            while (state == 0) {
                long left = until - System.currentTimeMillis();
                if (left <= 0) {
                    state = 1;
                    break;
                }
                wait(left);
            }
        } catch (InterruptedException e) {
            if (state == 0)
                state = 1;
            throw e;
        }
        return state == 2;
    }
}
