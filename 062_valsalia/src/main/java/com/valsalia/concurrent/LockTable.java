/*
 * Grants exclusive ownership of numbered locks, handing them over in queue order. waiters maps
 * each lock number to its current holder, and locks queues the LockWaiters that are still blocked;
 * both are guarded by the waiters monitor. tryAcquire takes a free lock at once, or queues and
 * waits. release passes the lock to the first queued waiter that can still be signaled.
 */
package com.valsalia.concurrent;

public class LockTable
{

	private com.valsalia.global.DoublyLinkedList locks = null;
	private com.valsalia.global.LongHashtable waiters = null;

	public LockTable()
	{
		locks = new com.valsalia.global.DoublyLinkedList();
		waiters = new com.valsalia.global.LongHashtable(103);
	}

	public boolean tryAcquire(long lockNo, int timeoutMillis)
	{

		// Thread.interrupted clears the flag, so an interrupted caller gets false and its
		// interrupt is consumed.
		if (Thread.interrupted())
		{
			return false;
		}

		LockWaiter waiter = new LockWaiter(lockNo);
		synchronized (waiters)
		{
			// Nobody holds the lock: take it at once
			if (waiters.get(lockNo) == null)
			{
				waiter.state = WaitSignal.STATE_SIGNALED;
				waiters.put(lockNo, waiter);
				return true;
			}
			else
			{
				locks.addLast(waiter);
			}
		}

		try
		{
			// The wait runs outside the monitor so that release can proceed; an interrupt is
			// swallowed and yields false.
			return waiter.waitTimed(timeoutMillis);
		}
		catch (InterruptedException e)
		{
		}

		return false;
	}

	public boolean removeWaiter(long lockNo)
	{
		synchronized (waiters)
		{
			return waiters.remove(lockNo) != null;
		}
	}

	public boolean release(long lockNo)
	{
		boolean waiterRemoved = false;
		synchronized (waiters)
		{
			waiterRemoved = waiters.containsKey(lockNo);
			// Hand the lock over to the next waiter that is still waiting
			if (locks.size() > 0)
			{
				LockWaiter waiter;
				do
				{
					int i = locks.indexOf(new Long(lockNo));
					if (i < 0)
					{
						waiter = null;
						break;
					}
					waiter = (LockWaiter) locks.removeAt(i);
				}
				while (!waiter.signal());

				if (waiter != null)
				{
					waiters.put(lockNo, waiter);
				}
			}
		}
		// Reports whether the number had a holder entry before any hand-over.
		return waiterRemoved;
	}
}
