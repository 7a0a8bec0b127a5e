/*
 * Counting semaphore with a queue of Waiter nodes. Acquirers either take a permit at once or queue
 * and block, and release hands a permit straight to a queued waiter before adding to the count.
 * While suspended, acquirers always queue and releases only add permits; resume then passes
 * permits to queued waiters. After close, a release that finds open false neither wakes anyone nor
 * adds a permit.
 */
package com.valsalia.concurrent;

public class Semaphore
{

	// waiter queue
	private int permits;
	private NodeQueue waiters = null;
	private int timeoutMillis = 0; // 大于0时，才使用

	public Semaphore(int permits)
	{
		this.permits = permits;
		waiters = new NodeQueue();
	}

	public Semaphore(int permits, int timeoutMillis)
	{
		this(permits);
		this.timeoutMillis = timeoutMillis;
	}

	// //////////////////////////////////////////////////////
	// Suspend and resume
	// //////////////////////////////////////////////////////

	private boolean suspended = false;

	/*
	 * 暂停
	 */
	public void suspend()
	{
		suspended = true;
	}

	/*
	 * 恢复
	 */
	public synchronized void resume()
	{
		if (suspended)
		{
			suspended = false;
			Waiter w;
			while (permits > 0)
			{
				synchronized (this)
				{
					w = waiters.dequeue();
				}
				if (w == null)
				{
					return;
				}
				// A waiter whose signal() returns false is passed over and takes no permit.
				if (w.signal())
				{
					permits--;
				}
			}
		}
	}

	// //////////////////////////////////////////////////////
	// Close
	// //////////////////////////////////////////////////////

	private boolean open = true;

	protected void close()
	{
		open = false;
	}

	public void acquire() throws InterruptedException
	{
		if (timeoutMillis > 0)
		{
			// With a timeout set, an expired wait is reported as InterruptedException rather than
			// a false return.
			if (!tryAcquire(timeoutMillis))
			{
				throw new InterruptedException(
						"Timeout Interrupted Exception: beyond " + timeoutMillis
								+ " msecs.");
			}
		}
		else
		{
			if (Thread.interrupted())
			{
				throw new InterruptedException();
			}
			else if (tryAcquireNow())
			{
			}
			else
			{
				Waiter w = new Waiter();
				// Rechecks permits under the lock, so a permit released after tryAcquireNow failed
				// is not missed.
				if (!enqueueOrAcquire(w))
				{
					w.await(); // 获得了许可，继续。
				}
			}
		}
	}

	public boolean tryAcquire(int millis) throws InterruptedException
	{
		if (Thread.interrupted())
		{
			throw new InterruptedException();
		}
		else if (tryAcquireNow())
		{
			return true;
		}
		else if (millis <= 0)
		{
			// A zero or negative wait gives up without queueing.
			return false;
		}
		else
		{
			Waiter w = new Waiter();
			if (!enqueueOrAcquire(w))
			{
				return w.awaitWithTimeout(millis);
			}
			else
			{
				return true;
			}
		}
	}

	public synchronized void release()
	{
		if (suspended)
		{
			++permits;
		}
		else
		{
			Waiter w;
			while (open)
			{
				synchronized (this)
				{
					w = waiters.dequeue();
				}
				if (w == null)
				{
					++permits;
					return;
				}
				// The permit goes straight to the signalled waiter, so permits is not incremented.
				if (w.signal())
				{
					return;
				}
			}
		}
	}

	// ///////////////////////////////////////////////
	// Utilities
	// ///////////////////////////////////////////////

	/**
	 * 增加 permits 个许可，使等待线程从 acquire() 返回。
	 * 
	 * @param permits
	 *            int, 要增加的许可数目，不能为负数.
	 */
	public synchronized void release(int permits)
	{
		if (permits < 0)
		{
			throw new IllegalArgumentException("Negative argument");
		}
		// Each release may wake one waiter. For example, release(3) with two queued waiters that
		// both accept wakes both and leaves permits one higher.
		for (int i = 0; i < permits; ++i)
		{
			release();
		}
	}

	public synchronized int availablePermits()
	{
		return permits;
	}

	public synchronized boolean hasNoWaiters()
	{
		return waiters.head == null;
	}

	protected synchronized boolean tryAcquireNow()
	{
		if (suspended)
		{
			return false;
		}
		else
		{
			boolean success = permits > 0;
			if (success)
			{
				--permits;
			}
			return success;
		}
	}

	//
	// return true if a permit was taken, false if the waiter was queued
	//
	protected synchronized boolean enqueueOrAcquire(Waiter w)
	{
		// While suspended the waiter is queued even if permits remain.
		if (suspended)
		{
			waiters.append(w);
			return false;
		}
		else
		{
			boolean success = permits > 0;
			if (success)
			{
				--permits;
			}
			else
			{
				waiters.append(w);
			}
			return success;
		}
	}

}
