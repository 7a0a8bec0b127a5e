/*
 * Implements a reader/writer style lock built from two Semaphore objects: secondaryLock serves the
 * idle, read and shared modes, and primaryLock serves every other mode. Under the object's
 * monitor, lock and unlock decide which semaphore to resume and which to leave suspended, based on
 * permit counts and waiters. This lets one group of modes proceed while the other waits. The
 * actual blocking acquire runs outside the monitor, and an interrupted acquire rebalances the two
 * semaphores before rethrowing.
 */
package com.valsalia.concurrent;

public class ShareLock {
    public static final int MODE_IDLE = 0;
    public static final int MODE_READ = 1;
    public static final int MODE_WRITE = 2;
    public static final int MODE_EXCLUSIVE = 3;
    public static final int MODE_SHARED = 4;
    public static final int MODE_SCAN = 5;
    public static final int MODE_BUSY = 6;

    private int mode = MODE_IDLE;
    private Semaphore primaryLock;
    private static final int PRIMARY_LIMIT = 100000;
    private Semaphore secondaryLock;
    /**
     * Full permit counts that isFree and the handover checks compare against; the constructor
     * creates the semaphores with the same figures.
     */
    private static final int SECONDARY_LIMIT = 1;

    public ShareLock() {
        this(0);
    }

    public ShareLock(int mode) {
        this.mode = mode;
        primaryLock = new Semaphore(100000, 0);
        secondaryLock = new Semaphore(1, 0);
        // Both semaphores start suspended; the first lock call decides which one to resume.
        primaryLock.suspend();
        secondaryLock.suspend();
    }

    protected void finalize() {
        close();
    }

    public synchronized void close() {
        if (primaryLock != null) {
            primaryLock.shutdown();
            primaryLock = null;
        }
        if (secondaryLock != null) {
            secondaryLock.shutdown();
            secondaryLock = null;
        }
    }

    /**
     * Unlocks then locks as two separate calls, so another thread can take the lock between them.
     */
    public void lockPair(int oldMode, int newMode)
            throws InterruptedException {
        unlock(oldMode);
        lock(newMode);
    }

    /**
     * Check whether this ShareLock is idle
     */
    public synchronized boolean isFree() {
        // Idle means neither semaphore has waiters and both hold their full permit counts.
        return primaryLock.hasNoWaiters()
                && primaryLock.getPermits() == PRIMARY_LIMIT
                && secondaryLock.hasNoWaiters()
                && secondaryLock.getPermits() == SECONDARY_LIMIT;
    }

    public void lock(int mode) throws InterruptedException {
        Semaphore target;
        synchronized (this) {
            if (mode != MODE_IDLE && mode != MODE_READ && mode != MODE_SHARED) {
                // write + exclusive + scan + busy
                secondaryLock.suspend();
                // Another group still holds or waits for the secondary semaphore, so the primary
                // one stays suspended and this caller blocks in acquire.
                if (secondaryLock.getPermits() != SECONDARY_LIMIT
                        || !secondaryLock.hasNoWaiters()) {
                    primaryLock.suspend();
                } else {
                    primaryLock.resume();
                }
                target = primaryLock;
            }

            else {
                // idle + read + shared
                primaryLock.suspend();
                if (primaryLock.getPermits() != PRIMARY_LIMIT) {
                    secondaryLock.suspend();
                } else {
                    secondaryLock.resume();
                }
                target = secondaryLock;
            }
        }
        try {
            // Blocking happens outside the monitor so that unlock, which is synchronized, can
            // still run and hand over to this waiter.
            target.acquire();
        } catch (InterruptedException e) {
            synchronized (this) {
                handleInterrupt(e);
            }
        }
    }

    /**
     * Runs under the monitor after an interrupted acquire: it resumes whichever side is fully
     * free, preferring primary when no secondary waiters remain, and then rethrows the interrupt.
     */
    private void handleInterrupt(InterruptedException e)
            throws InterruptedException {
        primaryLock.suspend();
        secondaryLock.suspend();
        if (secondaryLock.getPermits() == SECONDARY_LIMIT
                && primaryLock.getPermits() == PRIMARY_LIMIT) {
            if (secondaryLock.hasNoWaiters()) {
                primaryLock.resume();
            } else {
                secondaryLock.resume();
            }
        } else if (secondaryLock.getPermits() == SECONDARY_LIMIT) {
            primaryLock.resume();
        } else if (primaryLock.getPermits() == PRIMARY_LIMIT) {
            secondaryLock.resume();
        } else {
            System.out
                    .println("Debug Message: a serious error about ShareLock");
        }
        throw e;
    }

    public synchronized void unlock(int mode) {
        if (mode == MODE_IDLE || mode == MODE_READ || mode == MODE_SHARED) {

            secondaryLock.suspend();
            // The +1 accounts for the release below; if this caller was the last secondary holder
            // and nobody waits there, the primary side is resumed.
            if (secondaryLock.getPermits() + 1 == SECONDARY_LIMIT
                    && secondaryLock.hasNoWaiters()) {
                primaryLock.resume();
            } else {
                secondaryLock.resume();
            }
            secondaryLock.release();
        }

        else {
            primaryLock.suspend();
            if (primaryLock.getPermits() + 1 == PRIMARY_LIMIT) {
                // The last primary holder passes control to the secondary side when no primary
                // waiters remain or when secondary waiters exist.
                if (primaryLock.hasNoWaiters() || !secondaryLock.hasNoWaiters()) {
                    secondaryLock.resume();
                }
            } else {
                if (secondaryLock.hasNoWaiters()) {
                    primaryLock.resume();
                }
            }
            primaryLock.release();
        }
    }
}
