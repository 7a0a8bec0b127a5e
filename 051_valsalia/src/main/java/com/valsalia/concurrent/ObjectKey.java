package com.valsalia.concurrent;

/**
 * A waiting request. The waiter blocks in await or waitFor until another thread grants it
 * (grant or tryWake); a waiter that gives up can no longer be granted.
 * state: 0 waiting, 1 given up, 2 granted.
 */
class ObjectKey
{
	int state = 0;

	synchronized boolean grant()
	{
		if(state != 0) return false;
		state = 2;
		notifyAll();
		return true;
	}

	boolean tryWake()
	{
		return grant();
	}

	synchronized void await() throws InterruptedException
	{
		try
		{
			while(state != 2) wait();
		} catch(InterruptedException e)
		{
			if(state == 2)
			{
				Thread.currentThread().interrupt();
				return;
			}
			state = 1;
			throw e;
		}
	}

	/**
	 * Waits up to msecs milliseconds and returns whether the request was granted; with 0 or less
	 * it gives up at once unless already granted.
	 */
	synchronized boolean await(long msecs) throws InterruptedException
	{
		long deadline = System.currentTimeMillis() + msecs;
		try
		{
			while(state != 2)
			{
				long left = deadline - System.currentTimeMillis();
				if(left <= 0)
				{
					state = 1;
					return false;
				}
				wait(left);
			}
			return true;
		} catch(InterruptedException e)
		{
			if(state == 2)
			{
				Thread.currentThread().interrupt();
				return true;
			}
			state = 1;
			throw e;
		}
	}

	boolean waitFor(int msecs) throws InterruptedException
	{
		return await(msecs);
	}
}
