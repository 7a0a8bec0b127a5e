package com.valsalia.concurrent;

/**
 * Implementasi sebuah sederhana queue untuk menjaga utas untuk
 * membangun ketersedian lock.
 *
 */
class WaitQueue 
{
	/** The head and tail of the wait queue */
	protected LockWaiter            head = null;
	/**
	 * add() appends at the tail and poll() takes from the head, giving first-in, first-out order.
	 */
	protected LockWaiter            tail = null;

	protected synchronized void add(LockWaiter w) 
	{
		if (tail == null) 
		{
			tail = w;
			head = w;
		} 
		else 
		{
			tail.next = w;
			tail = w;
		}
	}
	protected synchronized LockWaiter poll()
	{
		if (head == null) return null;
		LockWaiter w = head;
		if ((head = w.next) == null) tail = null;
		// Unlinks the polled waiter so it does not keep the rest of the queue reachable.
		w.next = null;
		return w;
	}	
}
