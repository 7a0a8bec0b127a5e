/*
 * Coordinates access modes with two semaphores: READ, WRITE and COPY acquire from byteLock,
 * created with 1 permit, and the other modes from charLock, created with 100000. acquire and
 * unlock set each semaphore's drain state with beginDrain and endDrain, depending on which side
 * still holds permits or has waiters. An interrupted wait goes through recover, which resets that
 * state and rethrows.
 */
package com.valsalia.storage;

public class ShareLock {
    public static final int MODE_READ = 0;
    public static final int MODE_WRITE = 1;
    public static final int MODE_SEEK = 2;
    public static final int MODE_APPEND = 3;
    public static final int MODE_COPY = 4;
    public static final int MODE_FLUSH = 5;
    public static final int MODE_CLOSE = 6;
    private int mode = MODE_READ;
    private Semaphore charLock;
    private static final int CHAR_LIMIT = 100000;
    private Semaphore byteLock;
    private static final int BYTE_LIMIT = 1;
    private boolean closed = false;

    public ShareLock() {
        this(MODE_READ);
    }

    public ShareLock(int mode) {
        this.mode = mode;
        charLock = new Semaphore(CHAR_LIMIT, mode);
        byteLock = new Semaphore(BYTE_LIMIT, mode);
        charLock.beginDrain();
        byteLock.beginDrain();
    }

    protected void finalize() {
        close();
        charLock = null;
        byteLock = null;
    }

    public boolean isClosed() {
        return closed;
    }

    public synchronized void close() {
        closed = true;
        charLock.close();
        byteLock.close();
    }

    /**
     * Releases the permit for oldMode before acquiring for newMode. The wait for the new permit
     * runs outside this monitor, so the holder's unlock can still enter it.
     */
    public void lock(int oldMode, int newMode) throws InterruptedException {
        unlock(oldMode);
        acquire(newMode);
    }

    /**
     * True only when both semaphores have their full permits and no waiters, that is, when no mode
     * is currently held.
     */
    public synchronized boolean isLocked() {
        return charLock.hasNoWaiters() && charLock.availablePermits() == CHAR_LIMIT &&
                byteLock.hasNoWaiters() && byteLock.availablePermits() == BYTE_LIMIT;
    }

    public void acquire(int mode) throws InterruptedException {
        Semaphore target;
        synchronized (this) {
            // charLock gets beginDrain, and byteLock gets endDrain only when all 100000 charLock
            // permits are back.
            if (mode == MODE_READ || mode == MODE_WRITE || mode == MODE_COPY) {
                charLock.beginDrain();
                if (charLock.availablePermits() == CHAR_LIMIT) {
                    byteLock.endDrain();
                } else {
                    byteLock.beginDrain();
                }
                target = byteLock;
            } else {
                // byteLock gets beginDrain, and charLock gets endDrain only when byteLock's permit
                // is back and nobody waits for it.
                byteLock.beginDrain();
                if (byteLock.availablePermits() == BYTE_LIMIT &&
                    byteLock.hasNoWaiters()) {
                    charLock.endDrain();
                } else {
                    charLock.beginDrain();
                }
                target = charLock;
            }
        }
        try {
            // On interruption, recover runs under the monitor and rethrows the exception.
            target.acquire();
        } catch (InterruptedException x) {
            synchronized (this) {
                recover(x);
            }
        }
    }

    private void recover(InterruptedException x) throws InterruptedException {
        charLock.beginDrain();
        byteLock.beginDrain();
        // With both sides free, endDrain goes to charLock unless byteLock has waiters. With one
        // side free, the other side gets endDrain. With neither free, only a message is printed.
        if (byteLock.availablePermits() == BYTE_LIMIT &&
            charLock.availablePermits() == CHAR_LIMIT) {
            if (byteLock.hasNoWaiters()) {
                charLock.endDrain();
            } else {
                byteLock.endDrain();
            }
        } else {
            if (byteLock.availablePermits() == BYTE_LIMIT) {
                charLock.endDrain();
            } else {
                if (charLock.availablePermits() == CHAR_LIMIT) {
                    byteLock.endDrain();
                } else {
                    System.err.println("Debug Message: a serious error about ShareLock");
                }
            }
        }
        throw x;
    }

    public synchronized void unlock(int mode) {
        if (mode == MODE_READ || mode == MODE_WRITE || mode == MODE_COPY) {
            byteLock.beginDrain();
            // Zero available byteLock permits with no waiters means this holder is the last, so
            // charLock gets endDrain; otherwise byteLock does.
            if (byteLock.availablePermits() + 1 == BYTE_LIMIT &&
                byteLock.hasNoWaiters()) {
                charLock.endDrain();
            } else {
                byteLock.endDrain();
            }
            byteLock.release();
        } else {
            charLock.beginDrain();
            // When this is the last charLock permit out, byteLock gets endDrain if charLock has no
            // waiters or byteLock has some. While other charLock holders remain, charLock gets
            // endDrain only if byteLock has no waiters.
            if (charLock.availablePermits() + 1 == CHAR_LIMIT) {
                if (charLock.hasNoWaiters() || !byteLock.hasNoWaiters()) {
                    byteLock.endDrain();
                }
            } else {
                if (byteLock.hasNoWaiters()) {
                    charLock.endDrain();
                }
            }
            charLock.release();
        }
    }
}
