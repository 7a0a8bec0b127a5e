/*
 * A one-shot wait cell: a thread blocks in awaitTimeout or awaitSignal until another thread calls
 * signal. state moves once from WAITING to SIGNALED or TIMED_OUT, and signal returns false when
 * the waiter has already given up, letting the caller pass the wakeup to someone else.
 */
package com.valsalia.storage;

class WaitState {
    static final int WAITING = 1;
    static final int SIGNALED = 2;
    static final int TIMED_OUT = 3;

    int state;

    WaitState() {
        state = WAITING;
    }

    // return true if success
    protected synchronized boolean signal() {
// Do not signal if has timed out
        if (state != WAITING) return false;
        state = SIGNALED;
        notify();
        return true;
    }

    protected synchronized boolean awaitTimeout(int msecs)
            throws InterruptedException {
        // A signal that came before the wait began counts as success at once.
        if (state != WAITING) return true;
        else if (msecs <= 0) {
            state = TIMED_OUT;
            return false;
        } else {
            long waitTime = msecs;
            long start = System.currentTimeMillis();

            try {
                for (;;) {
                    wait(waitTime);
                    if (state != WAITING) return true;
                    // The remaining time is measured from the start, so early wakeups don't extend
                    // the total: with msecs 100 and a wakeup at 40, the next wait is 60.
                    waitTime = msecs - (System.currentTimeMillis() - start);
                    if (waitTime <= 0) {
                        state = TIMED_OUT;
                        return false;
                    }
                }
            } catch (InterruptedException ex) {
                if (state == WAITING) {
// Interrupted while still waiting: mark as timed out
                    state = TIMED_OUT;
                    throw ex;
                } else {
                    // The signal already arrived, so the interrupt flag is restored for later code
                    // and the wait still reports success.
                    Thread.currentThread().interrupt();
                    return true;
                }
            }
        }
    }

    protected synchronized void awaitSignal()
            throws InterruptedException {
        try {
            while (state == WAITING) wait();
        } catch (InterruptedException ex) {
            if (state == WAITING) {
                state = TIMED_OUT;
                throw ex;
            } else {
                Thread.currentThread().interrupt();
            }
        }
    }


}
