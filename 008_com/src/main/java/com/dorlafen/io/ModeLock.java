package com.dorlafen.io;

/**
 * The lock of a pooled object: how many hold it, and whether it has been shut down. Where the
 * object's flags have bit 1, a mode with bit 1 is exclusive and waits until no one else holds it;
 * a release in CLOSE_MODE shuts the object down.
 */
class ModeLock {
    static final int CLOSE_MODE = 0x10000;

    private final int flags;
    private int holders;
    private boolean exclusive;
    private boolean shutdown;

    ModeLock(int flags) {
        this.flags = flags;
    }

    synchronized void acquire(int mode) throws InterruptedException {
        boolean wantExclusive = (mode & 1) != 0 && (flags & 1) != 0;
        while (exclusive || wantExclusive && holders > 0) {
            wait();
        }
        holders++;
        exclusive = wantExclusive;
    }

    synchronized void release(int mode) {
        if (holders > 0) {
            holders--;
        }
        if (holders == 0) {
            exclusive = false;
        }
        if (mode == CLOSE_MODE) {
            shutdown = true;
        }
        notifyAll();
    }

    synchronized void changeLockLevel(int from, int to) throws InterruptedException {
        release(from);
        acquire(to);
    }

    synchronized void releaseAll() {
        holders = 0;
        exclusive = false;
        notifyAll();
    }

    /** Nobody holds it. */
    synchronized boolean isClosed() {
        return holders == 0;
    }

    /** It has been shut down. */
    synchronized boolean isHeld() {
        return shutdown;
    }

    synchronized boolean isInUse() {
        return holders > 0;
    }
}
