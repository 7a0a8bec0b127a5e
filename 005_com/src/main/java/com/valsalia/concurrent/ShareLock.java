/*
 * Coordinates two Semaphore objects, created with limits 100000 and 1 and both suspended at first.
 * Modes INT, VOID and CHAR go through sharedLock; every other mode goes through exclusiveLock.
 * Each acquire or release first suspends one semaphore, then, based on free permits and waiting
 * threads, resumes one of the two before taking or returning a permit. lock releases one mode and
 * then acquires another.
 */
package com.valsalia.concurrent;

// ShareLock - a sharable lock for different kinds of operations to a resource
//
// depends on: Semaphore, LockedResource
public class ShareLock {
    public static final int MODE_INT = 0;

    public static final int MODE_VOID = 1;

    public static final int MODE_FOR = 2;

    public static final int MODE_BYTE = 3;

    public static final int MODE_CHAR = 4;

    public static final int MODE_NEW = 5;

    public static final int MODE_CASE = 6;

    /**
     * Accepts only INT, VOID, FOR and BYTE.
     */
    public static boolean isValidMode(int mode) {
        switch (mode) {
            case MODE_INT:
            case MODE_VOID:
            case MODE_FOR:
            case MODE_BYTE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Passed as the second argument to both semaphores.
     */
    private int maxShared = 0;

    private Semaphore exclusiveLock;

    private static final int EXCLUSIVE_LIMIT = 100000;

    private Semaphore sharedLock;

    private static final int SHARED_LIMIT = 1;

    private boolean closed = false;

    /**
     * Another ShareLock, taken from an owner's lockCounter; isBlocked follows this chain.
     */
    private transient ShareLock waitingOwner;

    /**
     * True only while acquire runs; finally resets it even after an interrupt.
     */
    private transient boolean acquiring;

    public ShareLock() {
        this(0);
    }

    public ShareLock(int maxShared) {
        this.maxShared = maxShared;
        exclusiveLock = new Semaphore(EXCLUSIVE_LIMIT, maxShared);
        sharedLock = new Semaphore(SHARED_LIMIT, maxShared);
        exclusiveLock.suspend();
        sharedLock.suspend();
    }

    protected void finalize() {
        close();

        exclusiveLock = null;
        sharedLock = null;
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Also called from finalize, before the semaphore fields are cleared.
     */
    public void close() {
        closed = true;
        exclusiveLock.close();
        sharedLock.close();
    }

    public void lock(int releaseMode, int acquireMode) throws InterruptedException {
        release(releaseMode);
        acquire(acquireMode);
    }

    /**
     * True only when neither semaphore has waiters and each has at least its full limit of permits
     * free.
     */
    public boolean isFullyReleased() {
        return exclusiveLock.hasNoWaiters() && exclusiveLock.availablePermits() >= EXCLUSIVE_LIMIT &&
                sharedLock.hasNoWaiters() && sharedLock.availablePermits() >= SHARED_LIMIT;
    }

    public void setOwner(LockedResource owner) {
        waitingOwner = owner.lockCounter;
    }

    public boolean isBlocked() {
        return acquiring ||
                (waitingOwner != null &&
                        waitingOwner.isBlocked());
    }

    public void acquire(int acquireMode) throws InterruptedException {
        acquiring = true;
        try {
            switch (acquireMode) {
                case MODE_INT:
                case MODE_VOID:
                case MODE_CHAR:
                    exclusiveLock.suspend();
                    // If exclusiveLock has all 100000 permits free, sharedLock is resumed before
                    // the wait. Otherwise sharedLock stays suspended and the caller waits in
                    // acquire.
                    if (exclusiveLock.availablePermits() >= EXCLUSIVE_LIMIT) {
                        sharedLock.resume();
                        sharedLock.acquire();
                    } else {
                        sharedLock.suspend();
                        sharedLock.acquire();
                    }
                    break;

                default:
                    sharedLock.suspend();
                    // exclusiveLock is resumed only when sharedLock's single permit is free and
                    // nobody waits on it.
                    if (sharedLock.availablePermits() >= SHARED_LIMIT && sharedLock.hasNoWaiters()) {
                        exclusiveLock.resume();
                        exclusiveLock.acquire();
                    } else {
                        exclusiveLock.suspend();
                        exclusiveLock.acquire();
                    }
                    break;
            }
        } catch (InterruptedException ie) {
            // Reached on interrupt; releaseOnInterrupt resumes a semaphore again and rethrows.
            releaseOnInterrupt(ie);
        } finally {
            acquiring = false;
        }
    }

    // restores a consistent state of both semaphores, then rethrows
    private void releaseOnInterrupt(InterruptedException ie) throws InterruptedException {
        exclusiveLock.suspend();
        sharedLock.suspend();
        if (sharedLock.availablePermits() >= SHARED_LIMIT && exclusiveLock.availablePermits() >= EXCLUSIVE_LIMIT) {
            if (sharedLock.hasNoWaiters()) {
                exclusiveLock.resume();
            } else {
                sharedLock.resume();
            }
        } else if (sharedLock.availablePermits() >= SHARED_LIMIT) {
            exclusiveLock.resume();
        } else if (exclusiveLock.availablePermits() >= EXCLUSIVE_LIMIT) {
            sharedLock.resume();
        } else {
            System.err.println("Debug Message: a serious error about ShareLock");
        }
        throw ie;
    }

    public void release(int mode) {
        switch (mode) {
            case MODE_INT:
            case MODE_VOID:
            case MODE_CHAR:
                sharedLock.suspend();
                // The + 1 counts the permit about to be returned. Example: 0 free plus 1 reaches
                // the limit of 1, so with no waiters exclusiveLock resumes; otherwise sharedLock
                // does.
                if (sharedLock.availablePermits() + 1 >= SHARED_LIMIT &&
                        sharedLock.hasNoWaiters()) {
                    exclusiveLock.resume();
                } else {
                    sharedLock.resume();
                }
                sharedLock.release();
                break;

            default:
                exclusiveLock.suspend();
                // If returning this permit restores all 100000, sharedLock resumes when
                // exclusiveLock has no waiters or sharedLock has some. Otherwise exclusiveLock
                // resumes only if nobody waits on sharedLock.
                if (exclusiveLock.availablePermits() + 1 >= EXCLUSIVE_LIMIT) {
                    if (exclusiveLock.hasNoWaiters() || !sharedLock.hasNoWaiters()) {
                        sharedLock.resume();
                    }
                } else {
                    if (sharedLock.hasNoWaiters()) {
                        exclusiveLock.resume();
                    }
                }
                exclusiveLock.release();
                break;
        }
    }
}
