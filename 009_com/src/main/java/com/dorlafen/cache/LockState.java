package com.dorlafen.cache;

/**
 * The lock of a pooled object: how many hold it, and whether the object has been shut down. An
 * exclusive mode (flags bit 1 of the object) waits until no one else holds it.
 */
class LockState {
    private final int flags;
    private int holders;
    private boolean exclusive;
    private boolean shutdown;

    LockState(int flags) {
        this.flags = flags;
    }

    synchronized void acquire(int mode) throws InterruptedException {
        boolean wantExclusive = (mode & 1) != 0 && (flags & 1) != 0;
        while (exclusive || wantExclusive && holders > 0)
            wait();
        holders++;
        exclusive = wantExclusive;
    }

    /** Releases one hold; SessionCleanup.closeMode shuts the object down. */
    synchronized void release(int mode) {
        if (holders > 0)
            holders--;
        if (holders == 0)
            exclusive = false;
        if (mode == SessionCleanup.closeMode)
            shutdown = true;
        notifyAll();
    }

    synchronized void changeLevel(int from, int to) throws InterruptedException {
        release(from);
        acquire(to);
    }

    synchronized void reset() {
        holders = 0;
        exclusive = false;
        notifyAll();
    }

    synchronized boolean isIdle() {
        return holders == 0;
    }

    synchronized boolean isHeld() {
        return holders > 0;
    }

    /** Nothing is left to hand back: the object has been shut down. */
    synchronized boolean isFree() {
        return shutdown;
    }

    synchronized boolean isShutdown() {
        return shutdown;
    }
}
