package com.valsalia.storage;

/**
 * A thread waiting in a CountingSemaphore's queue. signal hands it a permit unless its wait has
 * already timed out; a waiter is signalled at most once.
 */
abstract class AbstractNode
{
	private boolean released = false;

	private boolean cancelled = false;

	/** Hands the permit to this waiter; false when the waiter gave up and cannot take it. */
	synchronized boolean signal()
	{
		if (cancelled)
		{
			return false;
		}
		released = true;
		notifyAll();
		return true;
	}

	/** Waits until signalled. */
	synchronized void await() throws InterruptedException
	{
		while (!released)
		{
			wait();
		}
	}

	/** Waits at most the given milliseconds; false when no permit came in that time. */
	synchronized boolean await(int msTimeOut) throws InterruptedException
	{
		long end = System.currentTimeMillis() + msTimeOut;
		while (!released)
		{
			long left = end - System.currentTimeMillis();
			if (left <= 0)
			{
				cancelled = true;
				return false;
			}
			wait(left);
		}
		return true;
	}
}
