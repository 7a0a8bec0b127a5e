package com.valsalia.storage;

/**
 * 此类用于控制文件内部读写线程，防止因为读写冲突可能导致的死锁。
 * 其一般原理为：记录当前可用的准必进号数,当需要线程等待时,就为它们排成一个 线程等待队列。用 WaiterNode 类记录每一个等待队列中的一个线程。释放时，如果等待队列中存在等待线程，则从队列头唤醒该线程（继续执行）,如果不存在，则将可用准必进号增一。
 */

public class PermitSemaphore
{
    /** 可用准必进号数 */
    private int permits;
    /** 等待队列 */
    private FileQueue waiters = null;

    /** 支持超时等待时间(毫秒数) */
    private int timeoutMillis = 0;

    /**
     * 是否暂停运行当前的服务.
     */
    private boolean suspended = false;

    /**
     * 是否处于打开状态
     */
    private boolean open = true;

    /**
     * Constructs a new <code>PermitSemaphore</code> with default empty wait queue and given number permits.
     *
     * @param permits  the initial number of available permits.
     */
    public PermitSemaphore(final int permits)
    {
        this.permits = permits;
        waiters = new FileQueue();
    }


    /**
     * Constructs a new <code>PermitSemaphore</code> with default empty wait queue and given number permits and timeoutMillis.
     *
     * @param permits  the initial number of available permits.
     * @param timeoutMillis - time in msecs to wait for an acquire. 0 or less means no timeout
     */
    public PermitSemaphore(final int permits, final int timeoutMillis)
    {
        this(permits);
        this.timeoutMillis = timeoutMillis;
    }


    /** Sets the time in msecs an acquire waits; 0 or less means no timeout. */
    public synchronized void setTimeout(int timeoutMillis)
    {
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * Acquires the semaphore, waiting if no permits are available.
     *
     * @throws InterruptedException if the thread was interrupted while waiting, or the timeout elapsed.
     */
    public void acquire() throws InterruptedException
    {
        // A positive timeout goes through tryAcquire. Running out of time is reported as
        // InterruptedException, so callers cannot tell a timeout from an interrupt by exception
        // type.
        if (timeoutMillis > 0)
        {
            if (!tryAcquire(timeoutMillis))
            {
                throw new InterruptedException("Timeout Interrupted Exception: beyond " + timeoutMillis + " msecs.");
            }
        }
        else
        {
            // Thread.interrupted clears the flag, so this check consumes the thread's interrupt
            // status.
            if (Thread.interrupted())
            {
                throw new InterruptedException();
            }
            if (tryTakePermit()) return;

            WaiterNode ws = new WaiterNode();
            // The permit is checked again under the monitor before queuing. A release between the
            // fast path and here is therefore not lost: either the permit is taken or the node is
            // queued.
            if (tryAcquireOrEnqueue(ws))
            {
                // taken by someone else
            }
            else
            {
                ws.awaitSignal();
            }
        }
    }

    /**
     * Acquires the semaphore,waiting up to the specified wait time if necessary for an available permit.
     *
     * @param timeout - time in msecs to wait for an acquire. 0 means no waiting
     * @return true if acquired; false if timed out.
     * @throws InterruptedException if the thread was interrupted while waiting.
     */
    public boolean tryAcquire(int timeout) throws InterruptedException
    {
        if (Thread.interrupted()) throw new InterruptedException();
        else
        {
            if (tryTakePermit()) return true;
            // A zero or negative timeout never queues: there is one attempt, then false.
            if (timeout <= 0) return false;
            else
            {
                WaiterNode ws = new WaiterNode();
                if (tryAcquireOrEnqueue(ws)) return true;
                else
                {
                    return ws.waitFor(timeout);
                }
            }
        }
    }

    /**
     * Suspends this <code>PermitSemaphore</code> object.
     */
    public void suspend()
    {
        suspended = true;
    }

    /**
     * Continues this <code>PermitSemaphore</code> object after suspension.
     */
    public void resume()
    {
        if (suspended)
        {
            suspended = false;
            // Permits counted while suspended are handed to queued threads one by one. A node
            // whose signal returns false is dropped and costs no permit.
            while (permits > 0)
            {
                WaiterNode ws = null;
                // Signal a waiting thread
                synchronized (this)
                {
                    if (permits > 0)
                    {
                        ws = waiters.dequeue();
                        if (ws != null) permits--;
                    }
                }
                if (ws == null) break;
                else if (ws.signal())
                {
                    // the permit was taken above
                }
                else
                {
                    // try to wake up another thread
                    synchronized (this)
                    {
                        permits++;
                    }
                }
            }
        }
    }

    /**
     * Releases the semaphore. Wakes up one thread if there are any threads waiting to get this permit Otherwise,
     * increments number of current permits.
     */
    public void release()
    {
        // While suspended no thread is woken. The permit is only counted, and resume passes it on
        // later.
        if (suspended)
        {
            synchronized (this)
            {
                permits++;
            }
        }
        else
        {
            // After shutdown this loop is skipped, so the permit is neither handed on nor counted.
            while (open)
            {
                WaiterNode w = null;
                // Signal a waiting thread
                synchronized (this)
                {
                    w = waiters.dequeue();
                    if (w == null) permits++;
                }
                // Only an empty queue raises the count. Otherwise the permit goes straight to the
                // first node whose signal returns true; the others are dropped.
                if (w == null)
                {
                    break;
                }
                else if (w.signal())
                {
                    break;
                }
                else
                {
                    // try to wake up another thread
                }
            }
        }
    }

    /**
     * Releases the semaphore. Wakes up given number threads if there are any threads waiting to get this permit Otherwise,
     * increments number of current permits by the given number of permits.
     *
     * @param n the number of permits to release
     * @throws IllegalArgumentException if n is negative
     */
    public synchronized void releasePermits(int n)
    {
        // An n of 0 does nothing. Each release reenters this monitor, which Java locks allow.
        if (n < 0) throw new IllegalArgumentException("Negative argument");
        for (int i = 0; i < n; i++)
        {
            release();
        }
    }

    /**
     * Returns the number of permits available (i.e., get without waiting)
     *
     * @return the number of available permits
     */
    public synchronized int availablePermits()
    {
        return permits;
    }

    /**
     * Returns whether no thread is waiting in the queue.
     *
     * @return true if the wait queue is empty.
     */
    public synchronized boolean hasNoWaiters()
    {
        return waiters.head == null;
    }

    /**
     * notify this lock to shutdown.
     */
    protected void shutdown()
    {
        open = false;
    }


    /**
     * 尝试获取一个准必进号.
     *
     * @return 返回是否获取成功.
     */
    protected synchronized boolean tryTakePermit()
    {
        // While suspended no permit is granted, even when the count is positive.
        if (suspended) return false;

        final boolean res = (permits > 0);
        if (res) --permits;
        return res;
    }

    /**
     * 尝试获取一个准必进号或者将当前线程敢入等待队列.
     *
     * @param z - the wait node for the current thread
     * @return 返回是否成功获取准必进号
     */
    protected synchronized boolean tryAcquireOrEnqueue(WaiterNode z)
    {

        // While suspended the caller always queues and waits for resume or a later release.
        if (suspended)
        {
            waiters.enqueue(z); // We know it cannot be acquired.
            return false;
        }

        boolean res = permits > 0;
        if (res)
        {
            --permits;
        }
        else
        {
            waiters.enqueue(z);
        }

        return res;
    }
}
