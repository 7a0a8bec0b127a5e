package com.valsalia.concurrent;

/**
 * A one-time signal that a waiting thread blocks on. A waiter that gave up (timed out or was
 * interrupted) refuses a later signal, so the permit it carries goes to the next waiter.
 */
class RemoteStatement {
    private boolean signalled;
    private boolean cancelled;

    /** Wakes the waiter; false when it no longer waits. */
    synchronized boolean signal() {
        if (cancelled)
            return false;
        signalled = true;
        notifyAll();
        return true;
    }

    synchronized void awaitSignal() throws InterruptedException {
        try {
            while (!signalled)
                wait();
        } catch (InterruptedException e) {
            if (signalled)
                Thread.currentThread().interrupt();
            else {
                cancelled = true;
                throw e;
            }
        }
    }

    /** True when signalled within millis. */
    synchronized boolean awaitSignalFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        try {
            for (long left = millis; !signalled && left > 0; left = end - System.currentTimeMillis())
                wait(left);
        } catch (InterruptedException e) {
            if (!signalled) {
                cancelled = true;
                throw e;
            }
        }
        if (!signalled)
            cancelled = true;
        return signalled;
    }
}
