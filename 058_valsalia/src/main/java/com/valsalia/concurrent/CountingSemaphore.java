/*
 * Counts permits under the object's monitor and queues WaitGates when none are free. An acquire
 * first tries a nonblocking take, then blocks on a fresh gate. release hands its permit to the
 * oldest queued gate that accepts it, or else adds it to the count. After shutdown, takes fail and
 * releases only raise the count, until wakeWaiters reopens and passes those permits to queued
 * gates.
 */
package com.valsalia.concurrent;

public class CountingSemaphore {
	private int permits;
	private WaiterQueue waiters = null;
	private int timeout = 0;
	private volatile boolean closed = false;
	private boolean waitersActive = true;

	public CountingSemaphore(int initial)
	{
		permits = initial;
		waiters = new WaiterQueue();
	}
	
	public CountingSemaphore(int initial, int timeoutInMillis)
	{
		this(initial);
		timeout = timeoutInMillis;
	}

	public void acquire() throws InterruptedException
	{
		// A positive timeout turns every acquire into a timed wait, and running out of time is
		// reported as InterruptedException.
		if (timeout > 0)
		{
			if (!tryAcquireFor(timeout))
			    throw new InterruptedException("Timeout Interrupted Exception: beyond "+timeout+" msecs.");
		}else{
			if (Thread.interrupted())
			    throw new InterruptedException();
			if (tryAcquire())
			    return;
			else
			{
				WaitGate waitGate = new WaitGate();
				waitGate.await(this);
			}
		}
	}

	public boolean tryAcquireFor(long msecs) throws InterruptedException
	{
		if (Thread.interrupted())
		    throw new InterruptedException();
        if (tryAcquire())
	        return true;
	    if (msecs <= 0)
		    return false;
		WaitGate waitGate = new WaitGate();
		return waitGate.awaitTimed(this, msecs);
	}

	protected void deactivate()
	{
		waitersActive = false;
	}

	public synchronized boolean hasNoWaiters()
	{
		return waiters.head == null;
	}

	public synchronized int getPermits()
	{
		return permits;
	}

	public void shutdown()
	{
		closed = true;
	}

	protected synchronized boolean tryAcquire()
	{
		if (closed)
		    return false;
		boolean success = permits > 0;
		if (success)
			--permits;
		return success;
	}

	/**
	 * Takes a permit or enqueues p under the same lock that release uses, so no release can slip
	 * between the failed check and the enqueue. After shutdown p is always queued.
	 */
	protected synchronized boolean tryAcquireOrWait(WaitGate p)
	{
		if (closed)
		{
			waiters.enqueue(p);
			return false;
		}
		boolean success = permits > 0;
		if (success)
			--permits;
		else
		    waiters.enqueue(p);
		return success;
	}

	public synchronized void release()
	{
		if (closed)
			++permits;
		else
		{
			WaitGate signaller;
			// A dequeued gate whose release returns false is dropped and the next one is tried.
			// With no gate left, the permit goes to the count. When waiters are deactivated, the
			// permit is neither handed on nor counted.
			do {
				if (waitersActive)
				  signaller = waiters.dequeue();
				else
				{
					signaller = null;
					break;
				}
				if (signaller == null)
				{
					++permits;
					break;
				}
			} while (!(signaller.release()));
		}
	}

	public synchronized void releasePermits(int n)
	{
		if (n < 0)
		    throw new IllegalArgumentException("Negative argument");

		for (int i = 0; i < n; ++i)
			release();
	}

	public synchronized void wakeWaiters()
	{
		if (closed)
		{
			closed = false;
			while (permits > 0)
			{
				WaitGate signaller = waiters.dequeue();

				if (signaller == null)
					break;
				else if (signaller.release())
					--permits;
			}
		}
	}

}
