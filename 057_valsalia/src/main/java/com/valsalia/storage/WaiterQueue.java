package com.valsalia.storage;

/**
 * First-in first-out queue of the threads waiting for a CountingSemaphore, chained through
 * NestedFile.next. The semaphore guards it with its own monitor.
 */
class WaiterQueue
{
	NestedFile head = null;

	private NestedFile tail = null;

	void add(NestedFile node)
	{
		node.next = null;
		if (tail == null)
		{
			head = node;
		}
		else
		{
			tail.next = node;
		}
		tail = node;
	}

	/** Removes and returns the longest waiting node, or null when none waits. */
	NestedFile poll()
	{
		NestedFile node = head;
		if (node != null)
		{
			head = node.next;
			if (head == null)
			{
				tail = null;
			}
			node.next = null;
		}
		return node;
	}
}
