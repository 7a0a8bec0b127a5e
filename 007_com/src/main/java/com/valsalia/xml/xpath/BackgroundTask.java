/*
 * Runs a repeating unit of work on a TaskQueue and uses the object passed to start() both as its
 * value and as a wait/notify monitor. start() stores that object and the queue and marks the task
 * active, and schedule() enqueues the task at most once until execute() clears the queued flag.
 * Each execute() pass wakes one waiter on the value. It then either deactivates the task (when
 * hasMore() is true and stop() was not called) or sets needsNotify so that step() reschedules it.
 * drain(), drainUntil() and fetchSync() call step() in the calling thread while the task stays
 * active.
 */
package com.valsalia.xml.xpath;

import com.dorlafen.global.TaskQueue;

import java.sql.SQLException;

public abstract class BackgroundTask implements Runnable {
    private boolean running = true;
    private int timeout = Integer.MAX_VALUE;
    private transient volatile boolean needsNotify = false;
    private transient volatile boolean queued;



	private transient TaskQueue scheduler;
	private transient Object value;
	private volatile boolean active;
	public abstract int getDelay();

	public abstract Object fetch(long delay);

	protected boolean hasMore() throws SQLException
	{
	    return true;
	}

   public void stop()
    {
        running = false;
        setActive(false);
        setNeedsNotify(false);
    }

    public int getTimeout()
    {
        return timeout;
    }

    public void setTimeout(int timeout)
    {
        if (timeout > 0)
        {
            this.timeout = timeout;
        }
    }

    public final void run() {
        try {
            execute();
        } catch (Throwable x) {
            stop();
        }
    }

    public final void execute() throws SQLException {
        try {
            wakeWaiters(value);
            if (hasMore() && running) {
                setActive(false);
                setNeedsNotify(false);
            } else {
                setNeedsNotify(true);
            }
        } finally {
            // Cleared in finally so that schedule() can enqueue the task again even when
            // wakeWaiters or hasMore throws.
            queued = false;
        }
    }

    public void setNeedsNotify(boolean needsNotify) {
        this.needsNotify = needsNotify;
    }

	public Object getValue() {
		return value;
	}

	/** The value given to start(), which XmlNode's own getValue hides. */
	public Object getTracker() {
		return value;
	}

	public void start(Object value, TaskQueue scheduler) {
		this.value = value;
		this.scheduler = scheduler;
		setActive(true);
	}

	public void schedule()
	{
		// The unlocked test skips the monitor in the common case, and the second test under the
		// lock stops two racing callers from both enqueuing.
		if(!queued)
		{
			synchronized(this)
			{
				if(!queued)
				{
					queued = true;
					scheduler.enqueue(this);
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

	public final void drain() {
        while (isActive()) {
            step();
        }
    }

    protected void drainUntil(long passed) {
        // passed does not change inside the loop, so once it reaches getDelay() the loop runs
        // until the task turns inactive: with passed 50 and delay 20 it keeps stepping, and with
        // delay 80 it returns at once.
        while (passed >= getDelay() && isActive()) {
            step();
        }
    }



    public final void step()
    {
        if(isActive())
        {
            if (needsNotify) {
                schedule();
            }
            wakeWaiters(value);
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
            }
        }
    }

    public final Object fetchSync(Object value, long passed)
    {
        drainUntil(passed);
        if (isActive()) {
            // Locks the argument, not the value field, so fetch runs under whatever monitor the
            // caller passes in.
            synchronized(value) {
                return fetch(passed);
            }
        } else {
            return fetch(passed);
        }
    }

    public static void wakeWaiters(Object lock)
    {
        if (lock != null) {
            synchronized(lock) {
                lock.notify();
            }
        }
    }

    public void awaitValue() {
        if (value != null) {
            synchronized (value) {
                try {
                    value.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

        }
    }
}
