/*
 * A FIFO of WaitGates linked through their chained field. dequeue unlinks the head, clears tail
 * when the queue empties, and returns null when empty.
 */
package com.valsalia.concurrent;

class WaiterQueue {
	protected WaitGate head = null;
	protected WaitGate tail = null;
	
	protected synchronized void enqueue(WaitGate gate)
	{
		if (tail == null)
		{
			tail = gate;
			head = gate;
		}
		else
		{
			tail.chained = gate;
			tail = gate;	
		}
	}

	protected synchronized WaitGate dequeue()
	{
		if (head == null)
			return null;
		WaitGate gate = head;
		head = gate.chained;
		if (head == null)
			tail = null;
		gate.chained = null;
		return gate;
	}
}
