package com.dorlafen.io;

/**
 * A waiter's one-shot signal, as FairSemaphore queues it: unboundWait and timedWait block until
 * signal is called; a waiter that gave up (timed out or was interrupted) refuses the signal, so
 * the permit goes to the next one.
 */
class Latch {
    private boolean released = false;
    private boolean abandoned = false;

    synchronized boolean signal() {
        if (abandoned) {
            return false;
        }
        released = true;
        notify();
        return true;
    }

    synchronized void unboundWait() throws InterruptedException {
        try {
            while (!released) {
                wait();
            }
        } catch (InterruptedException ex) {
            if (released) {
                Thread.currentThread().interrupt();
                return;
            }
            abandoned = true;
            throw ex;
        }
    }

    synchronized boolean timedWait(int msecs) throws InterruptedException {
        long end = System.currentTimeMillis() + msecs;
        try {
            while (!released) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    abandoned = true;
                    return false;
                }
                wait(left);
            }
            return true;
        } catch (InterruptedException ex) {
            if (released) {
                Thread.currentThread().interrupt();
                return true;
            }
            abandoned = true;
            throw ex;
        }
    }
}
