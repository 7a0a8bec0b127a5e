package com.valsalia.storage;

/**
 * A thread waiting for the lock of a key in a LockManager. State 0 waits, 2 holds the lock, 1
 * gave up; only a waiting one takes the lock when signalled.
 */
class LockWaiter
{
	final long key;

	int state = 0;

	LockWaiter(long key)
	{
		this.key = key;
	}

	/** Hands the lock to this waiter; false when it gave up. */
	synchronized boolean signal()
	{
		if (state != 0)
		{
			return false;
		}
		state = 2;
		notifyAll();
		return true;
	}

	/** Waits at most the given milliseconds for the lock; false when it didn't come. */
	synchronized boolean await(int msTimeOut) throws InterruptedException
	{
		long end = System.currentTimeMillis() + msTimeOut;
		while (state == 0)
		{
			long left = end - System.currentTimeMillis();
			if (left <= 0)
			{
				state = 1;
				return false;
			}
			wait(left);
		}
		return state == 2;
	}

	/** Equal to a waiter or any Number with the same key, so the queue can be searched by key. */
	public boolean equals(Object obj)
	{
		if (obj instanceof LockWaiter)
		{
			return key == ((LockWaiter) obj).key;
		}
		if (obj instanceof Number)
		{
			return key == ((Number) obj).longValue();
		}
		return false;
	}

	public int hashCode()
	{
		return (int) key;
	}
}
