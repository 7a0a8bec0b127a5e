package com.valsalia.concurrent;

/** An implementation of a multi-reader single-writer lock.
 * The lock allows multiple readers and only one writer at one time to operate on certain resource.
 * Here, a shared lock means: the thread(s) which has set the lock should not change the resource it is protecting.
 */
public class ShareLock {

    /**
     * Modes 0, 1 and 4 take the single writer permit. All other modes share the reader permits.
     */
    public static final int NULL_LOCK = 0;
    public static final int EXCLUSIVE_LOCK = 1;
    public static final int SHARED_LOCK = 2;
    public static final int READ_LOCK = 3;
    public static final int WRITE_LOCK = 4;
    public static final int UPDATE_LOCK = 5;
    public static final int SCAN_LOCK = 6;

    private int mode = NULL_LOCK;

    private Semaphore readers; // readers' semaphore

    private static final int MAX_READERS = 100000;

    private Semaphore writers; // writer's semaphore

    private static final int MAX_WRITERS = 1;

    private boolean closed = false;

    public ShareLock() {
        this(NULL_LOCK);
    }

    /**
     * Both semaphores start paused. acquire and release then resume whichever side may go next.
     */
    public ShareLock(int newMode) {
        mode = newMode;
        readers = new Semaphore(MAX_READERS, mode);
        writers = new Semaphore(MAX_WRITERS, mode);
        readers.pause();
        writers.pause();
    }

    protected void finalize() {
        close();
        readers = null;
        writers = null;
    }

    public boolean isClosed() {
        return closed;
    }

    public synchronized void close() {
        closed = true;
        readers.shutdown();
        writers.shutdown();
    }

    /** Release the current lock and get the new lock
     */
    public void switchLock(int oldMode, int newMode) throws InterruptedException {
        release(oldMode);
        acquire(newMode);
    }

    /** @return true if no threads are waiting or acquiring for the lock,
     *                  false if there are threads waiting, or the lock is being held by someone.
     */
    public synchronized boolean isIdle() {
        // Idle means every permit is back (100000 reader, 1 writer) and nobody is waiting on
        // either side.
        return readers.hasNoWaiters() && readers.getPermits() == MAX_READERS && writers.hasNoWaiters() && writers.getPermits() == MAX_WRITERS;
    }

    /** NULL_LOCK, EXCLUSIVE_LOCK and WRITE_LOCK take the writers' semaphore,
     * all other modes take one permit of the readers' semaphore.
     * @param mode
     */
    public void acquire(int mode) throws InterruptedException {
        try {
            Semaphore target;
            synchronized (this) {
                // lock by one thread
                if (mode == NULL_LOCK || mode == EXCLUSIVE_LOCK || mode == WRITE_LOCK) {
                    // A writer lets writers run only when no reader holds a permit; otherwise the
                    // writer side stays paused.
                    readers.pause();
                    if (readers.getPermits() == MAX_READERS) {
                        writers.resume();
                    } else {
                        writers.pause();
                    }
                    target = writers;
                } else {
                    // multi-threaded locking : SHARED_LOCK,READ_LOCK,UPDATE_LOCK,SCAN_LOCK
                    writers.pause();
                    if (writers.getPermits() == 1 && writers.hasNoWaiters()) {
                        readers.resume();
                    } else {
                        readers.pause();
                    }
                    target = readers;
                }
            }
            target.acquire();

        } catch (InterruptedException e) {
          synchronized (this) {
            // After an interrupt, resume whichever side can make progress, so that other waiters
            // are not left behind a paused semaphore.
            readers.pause();
            writers.pause();
            if (writers.getPermits() == 1) {
                if (readers.getPermits() == MAX_READERS) {
                    if (writers.hasNoWaiters()) {
                        readers.resume();
                    } else {
                        writers.resume();
                    }
                } else {
                    readers.resume();
                }
            } else if (readers.getPermits() == MAX_READERS) {
                writers.resume();
            } else {
                System.out.println("Debug Message: a serious error about ShareLock");
            }
          }

            throw e;
        }
    }

    /** Common methods releasing 1 permit from one semaphore, couple with acquire()
     */
    public synchronized void release(int mode) {
        // lock by one thread
        if (mode == NULL_LOCK || mode == EXCLUSIVE_LOCK || mode == WRITE_LOCK) {
            // If this returns the last writer permit and no writer waits, readers are let in;
            // otherwise the next writer is.
            writers.pause();
            if (writers.getPermits() + 1 == MAX_WRITERS && writers.hasNoWaiters()) {
                readers.resume();
            } else {
                writers.resume();
            }
            writers.release();
        } else {
            readers.pause();
            // The last reader out resumes writers when writers wait or no reader waits. While
            // other readers remain, readers resume only if no writer waits.
            if (readers.getPermits() + 1 == MAX_READERS) {
                if (readers.hasNoWaiters() || !writers.hasNoWaiters()) {
                    writers.resume();
                }
            } else {
                if (writers.hasNoWaiters()) readers.resume();
            }
            readers.release();
        }

    }
}
