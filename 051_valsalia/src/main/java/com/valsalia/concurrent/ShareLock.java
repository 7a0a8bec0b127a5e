/*
 * Multi-mode lock built from two Semaphore objects: NULL, IS and SIX requests take the single
 * permit of exclusiveLock, and every other mode takes one of the 100,000 permits of sharedLock.
 * Before each blocking acquire the code, under the object's monitor, pauses the semaphore of the
 * other group and resumes or pauses its own depending on whether that group is idle; release and
 * rollback redo the check to choose which semaphore to resume. Both semaphores start paused, and
 * close sets the closed flag and shuts both down.
 */
package com.valsalia.concurrent;

/**
 * 并发控制(共享锁)
 *
 */
public class ShareLock {

    public static final int NULL_LOCK      = 0;
    public static final int IS_LOCK        = 1;
    public static final int IX_LOCK        = 2;
    public static final int SHARED_LOCK    = 3;
    public static final int SIX_LOCK       = 4;
    public static final int EXCLUSIVE_LOCK = 5;
    public static final int UPDATE_LOCK    = 6;

    private int mode = 0;
    private Semaphore sharedLock;
    /**
     * isFree and the release checks treat availablePermits equal to this as no holder in the
     * sharedLock group.
     */
    private static final int MAX_SHARED = 100 * 1000;
    private Semaphore exclusiveLock;
    private static final int MAX_EXCLUSIVE = 1;

    private boolean closed = false;

    /**
     * 创建一个锁。
     */
    public ShareLock ()
    {
        this(NULL_LOCK);
    }

    /**
     * 创建一个指定模式的锁。
     * 
     * @param mode
     */
    public ShareLock (int mode)
    {
        this.mode = mode;
        sharedLock = new Semaphore(MAX_SHARED, mode);
        exclusiveLock = new Semaphore(MAX_EXCLUSIVE, mode);
        // The first acquire decides which of the two paused semaphores to resume.
        sharedLock.pause();
        exclusiveLock.pause();
    }

    protected void finalize ()
    {
        close();
        sharedLock = null;
        exclusiveLock = null;
    }

    public boolean isClosed ()
    {
        return closed;
    }

    /**
     * 关闭锁。
     */
    public synchronized void close ()
    {
        closed = true;
        sharedLock.shutdown();
        exclusiveLock.shutdown();
    }

    /**
     * 转换锁的模式。
     * 
     * @param oldLock
     * @param newLock
     * @throws InterruptedException
     */
    public void lock (int oldLock, int newLock)
            throws InterruptedException
    {
        // The release comes first, so the old mode is given up even when the new acquire is
        // interrupted.
        release(oldLock);
        acquire(newLock);
    }

    /**
     * True while the exclusive lock is held.
     */
    public synchronized boolean isLocked ()
    {
        return exclusiveLock.availablePermits() < MAX_EXCLUSIVE;
    }

    /**
     * 判断锁是否空闲。
     * 
     * @return 当无其它进程占用和申请时返回真。
     */
    public synchronized boolean isFree ()
    {
        // LockableObject.release uses this to detect the last release.
        return sharedLock.hasNoWaiters()
                && sharedLock.availablePermits() == MAX_SHARED
                && exclusiveLock.hasNoWaiters()
                && exclusiveLock.availablePermits() == MAX_EXCLUSIVE;
    }

    /**
     * 获取指定模式的锁。
     * 
     * @param mode
     * @throws InterruptedException
     */
    public void acquire (int mode) throws InterruptedException
    {
        try
        {
            if (mode == NULL_LOCK || mode == IS_LOCK || mode == SIX_LOCK)
            {
                synchronized (this)
                {
                    sharedLock.pause();
                    // exclusiveLock is resumed only when every sharedLock permit is back, that is,
                    // no IX, SHARED, EXCLUSIVE or UPDATE holder remains.
                    if (sharedLock.availablePermits() == MAX_SHARED)
                    {
                        exclusiveLock.resume();
                    } else
                    {
                        exclusiveLock.pause();
                    }
                }
                // The blocking acquire runs outside the monitor so that the synchronized release
                // can still run while this thread waits.
                exclusiveLock.acquire();
            } else
            {
                synchronized (this)
                {
                    exclusiveLock.pause();
                    // sharedLock is resumed only when the exclusiveLock permit is free and no
                    // request is queued for it.
                    if (exclusiveLock.availablePermits() == MAX_EXCLUSIVE
                            && exclusiveLock.hasNoWaiters())
                    {
                        sharedLock.resume();
                    } else
                    {
                        sharedLock.pause();
                    }
                }
                sharedLock.acquire();
            }
        } catch (InterruptedException e)
        {
            // The interrupted thread may already have paused the other group, so rollback
            // recomputes which semaphore to resume before rethrowing.
            rollback(e);
        }
    }

    private synchronized void rollback (InterruptedException e) throws InterruptedException
    {
        sharedLock.pause();
        exclusiveLock.pause();
        // After pausing both: with both groups idle, sharedLock is resumed unless exclusiveLock
        // has waiters; with one group idle, the other group's semaphore is resumed.
        if (exclusiveLock.availablePermits() == MAX_EXCLUSIVE
                && sharedLock.availablePermits() == MAX_SHARED)
        {
            if (exclusiveLock.hasNoWaiters())
            {
                sharedLock.resume();
            } else
            {
                exclusiveLock.resume();
            }
        } else if (exclusiveLock.availablePermits() == MAX_EXCLUSIVE)
        {
            sharedLock.resume();
        } else if (sharedLock.availablePermits() == MAX_SHARED)
        {
            exclusiveLock.resume();
        } else
        {
            System.out.println("Debug Message: a serious error about ShareLock");
        }
        throw e;
    }

    /**
     * 释放指定模式的锁。
     * 
     * @param mode
     */
    public synchronized void release (int mode)
    {
        if (mode == NULL_LOCK || mode == IS_LOCK || mode == SIX_LOCK)
        {
            exclusiveLock.pause();
            // The +1 counts the permit this call is about to return: if that leaves exclusiveLock
            // idle with no waiters, sharedLock is resumed; otherwise exclusiveLock stays open for
            // its next waiter.
            if ((exclusiveLock.availablePermits() + 1) == MAX_EXCLUSIVE
                    && exclusiveLock.hasNoWaiters())
            {
                sharedLock.resume();
            } else
            {
                exclusiveLock.resume();
            }
            exclusiveLock.release();
        } else
        {
            sharedLock.pause();
            // When this release empties sharedLock, exclusiveLock is resumed if no one waits on
            // sharedLock or someone waits on exclusiveLock; while holders remain, sharedLock is
            // resumed only if no NULL, IS or SIX request waits.
            if ((sharedLock.availablePermits() + 1) == MAX_SHARED)
            {
                if (sharedLock.hasNoWaiters() || !exclusiveLock.hasNoWaiters())
                {
                    exclusiveLock.resume();
                }
            } else
            {
                if (exclusiveLock.hasNoWaiters())
                {
                    sharedLock.resume();
                }
            }
            sharedLock.release();
        }
    }
}
