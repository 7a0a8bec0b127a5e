package com.valsalia.concurrent;

/**
 * Sebuah semaphore dengan antrian tunggu FIFO (WaitQueue).
 *
 */

public class Semaphore 
{
	/**
	 * Waiters are served in FIFO order through WaitQueue.
	 */
	private int permits;
	private WaitQueue waits = null;
	private int timeoutMs       = 0;

	/**
	* While true, permits are not handed out but kept until resume().
	*/
	private boolean suspended   = false;
		
	/**
	* When false, release() hands no permit out.
	*/
	private boolean active      = true;

	public Semaphore(int initialPermits) 
	{
		permits = initialPermits;
		waits = new WaitQueue();
	}

	public Semaphore(int initialPermits, int timeoutMs) 
	{
		this(initialPermits);
		this.timeoutMs = timeoutMs;
	}

	/**
	* Acquire one permit, blocking on the wait queue while none is
	* available. With a timeout set, waits at most timeoutMs and throws
	* InterruptedException when it runs out.
	**/

	public void acquire() throws InterruptedException 
	{
		// With a timeout, running out is reported as InterruptedException, not as a false return.
		if (timeoutMs > 0)
		{
			if (!tryAcquireTimed(timeoutMs)) 
				throw new InterruptedException("Timeout Interrupted Exception: beyond "+timeoutMs+" msecs.");
		}
		else
		{
			// A pending interrupt is consumed and thrown before any waiting.
			if (Thread.interrupted()) throw new InterruptedException();

			if (tryAcquireFast()) return;

			LockWaiter w = new LockWaiter();
			w.await(this);
		}
	}

	/**
	* Try to acquire one permit, waiting at most msecs milliseconds.
	**/

	public boolean tryAcquireTimed(long msecs) throws InterruptedException 
	{
		if (Thread.interrupted()) throw new InterruptedException();
		if (tryAcquireFast()) return true;
		if (msecs <= 0) return false;
		LockWaiter w = new LockWaiter();
		if (w.awaitTimeout(this, msecs))
			return true;
		return false;
	}

	public void suspend()
	{
		suspended = true;
	}

	public synchronized void resume()
	{
		if (suspended)
		{
			suspended = false;
			for (;permits > 0;)
			{
				LockWaiter w = waits.poll();
				if (w == null) break;
				// Waiters that have already given up refuse the signal and use no permit.
				if (w.signal()) permits--;
			}
		}
	}

	protected void shutdown()
	{
		active = false;
	}

	/**
	* Return one permit, handing it to the first thread still waiting.
	**/

	public synchronized void release()
	{
		// While suspended, permits are only counted. resume() hands them out later.
		if (suspended) permits++;
		else
		{
			// After shutdown() the permit is dropped: no waiter is signaled and the count does not
			// grow.
			for (;active;)
			{
				LockWaiter w = waits.poll();
				if (w == null)
				{
					permits++;
					break;
				}
				// The count grows only when no waiting thread accepts the permit.
				if (w.signal()) break;
			}
		}
		
	}

	/**
	* Adds n permits to semaphore.
	* It has the same effect as n calls to release().
	**/
	                
	public synchronized void releaseN(int n) 
	{
		if (n < 0) throw new IllegalArgumentException("Negative argument");

		for (int i = 0; i < n; ++i) 
			release();
	}

	/**
	* Return current count of permits.
	**/

	public synchronized int getPermits() 
	{
		return permits;
	}

	/**
	* Return true if the wait queue is empty.
	**/

	public synchronized boolean hasNoWaiters() 
	{
		return waits.head == null;
	}

	/**
	* Try to claim permit. Return true for success.
	* Always fails while suspended.
	**/

	protected synchronized boolean tryAcquireFast()
	{
		if (suspended) return false;

		boolean success = (permits > 0);
		if (success) permits--;
		return success;
	}

	/**
	* If a permit is available and the semaphore is not suspended,
	* take it and return true. Otherwise enqueue the given waiter
	* and return false.
	**/


	protected synchronized boolean acquireOrEnqueue(LockWaiter w)
	{
		// While suspended, every caller queues, even if permits remain.
		if (suspended)
		{	
			waits.add(w);
			return false;
		}
		
		// permit possible
		boolean success = (permits > 0);
		if (success) permits--;

		// no permit, need to block
		else waits.add(w);

		return success;

	}
}
