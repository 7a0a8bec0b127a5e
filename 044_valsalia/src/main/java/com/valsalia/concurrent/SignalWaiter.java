package com.valsalia.concurrent;

/**
 * A waiter that one thread blocks on until another signals it. state is 0 while it waits, 2 once
 * signalled (or when made the active holder outright), and -1 once it has given up; a waiter that
 * is not waiting refuses the signal.
 */
abstract class SignalWaiter {
    int state = 0;

    /** Hands the waiter its turn; false when it has already been signalled or has given up. */
    synchronized boolean signal() {
        if (state != 0) {
            return false;
        }
        state = 2;
        notifyAll();
        return true;
    }

    /** Waits until signalled. */
    synchronized void block() throws InterruptedException {
        while (state == 0) {
            try {
                wait();
            } catch (InterruptedException e) {
                if (state == 0) {
                    state = -1;
                    throw e;
                }
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Waits until signalled or msecs have passed; false when the time ran out first. */
    synchronized boolean blockFor(long msecs) throws InterruptedException {
        long end = System.currentTimeMillis() + msecs;
        while (state == 0) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                state = -1;
                return false;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                if (state == 0) {
                    state = -1;
                    throw e;
                }
                Thread.currentThread().interrupt();
                return true;
            }
        }
        return state == 2;
    }

    /** blockFor the timeout, or block without limit when it isn't positive. */
    boolean awaitTimeout(int timeout) throws InterruptedException {
        if (timeout <= 0) {
            block();
            return true;
        }
        return blockFor(timeout);
    }
}
