/*
 * Runs as a pool job that callers drive through step loops. start stores a shared lock and pool
 * and marks the task active. step, while the task is active, re-submits the task when it is
 * pending, wakes one waiter on the lock and sleeps for 1 ms. execute runs on the pool. It sets
 * pending when canContinue is false or the task was stopped; otherwise it clears both active and
 * pending, which ends every step loop. fetchAt drives steps until getPosition passes the requested
 * index, then reads through fetch.
 */
package com.valsalia.xml.xpath;

import com.dorlafen.global.ThreadPool;

import java.sql.SQLException;

public abstract class BackgroundTask implements Runnable {

    public abstract int getPosition();
    public abstract Object fetch(long index);

    protected boolean canContinue() throws SQLException {
        return true;
    }

    private boolean running = true;
    private int limit = Integer.MAX_VALUE;
    private transient volatile boolean pending = false;
    private transient volatile boolean queued;
    private transient ThreadPool queue;
    private transient Object lock;
    private volatile boolean active;

    public void stop() {
        running = false;
        setActive(false);
        setPending(false);
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        if (limit > 0) {
            this.limit = limit;
        }
    }

    /**
     * Any Throwable from execute is caught, and the task is stopped so that active and pending are
     * cleared. Without this, loops in runAll or runUntil would keep spinning on a task that can no
     * longer finish.
     */
    public final void run() {
        try {
            execute();
        } catch (Throwable t) {
            stop();
            t.printStackTrace();
        }
    }

    /**
     * The lock is notified before canContinue is checked, so a thread blocked in waitLock wakes on
     * every pass. queued is reset in finally, even when canContinue throws, so that enqueue can
     * submit the task again.
     */
    public final void execute() throws SQLException {
        try {
            notifyLock(lock);
            if (!canContinue() || !running) {
                setPending(true);
            } else {
                setActive(false);
                setPending(false);
            }
        } finally {
            queued = false;
        }
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    /** Whether the content is still being read (setPending). */
    public boolean isLoading() {
        return pending;
    }

    public Object getLock() {
        return lock;
    }

    public void start(Object lock, ThreadPool queue) {
        this.lock = lock;
        this.queue = queue;
        setActive(true);
    }

    public void enqueue() {
        // This is a double-checked test on the volatile queued flag, so concurrent callers submit
        // the task to the pool at most once. The task can be submitted again only after execute's
        // finally block resets the flag.
        if (!queued) {
            synchronized (this) {
                if (!queued) {
                    queued = true;
                    queue.execute(this);
                }
            }
        }
    }

    public boolean isActive() {
        return active;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final void runAll() {
        while (isActive()) {
            step();
        }
    }

    protected final void runUntil(long end) {
        // Stops once getPosition is greater than end, or once the task is no longer active. For
        // example, with end 5 it keeps stepping through position 5 and stops at 6.
        while (getPosition() <= end && isActive()) {
            step();
        }
    }

    public final void step() {
        if (isActive()) {
            if (pending) {
                enqueue();
            }
            notifyLock(lock);
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
            }
        }
    }

    public final Object fetchAt(Object lock, long index) {
        // If the task is still active after catching up, the read is synchronized on the caller's
        // lock. This keeps it from overlapping a producer that holds the same lock. Once the task
        // has finished, fetch is called without locking.
        runUntil(index);
        if (isActive())// If task is not finished.
            synchronized (lock) {
                return fetch(index);
            }
        else {
            return fetch(index);
        }
    }

    public static void notifyLock(Object lock) {
        if (lock != null) {
            synchronized (lock) {
                lock.notify();
            }
        }
    }

    /**
     * Blocks until another thread notifies the lock, for example through step or execute. An
     * interrupt ends the wait without rethrowing, and a null lock returns at once.
     */
    public void waitLock() {
        if (lock != null)
            synchronized (lock) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                }
            }
    }
}
