/*
 * First-in-first-out queue of ChainedStorage nodes linked through their next field. head and tail
 * are both null when it is empty, and dequeue clears the removed node's link.
 */
package com.valsalia.concurrent;

class NodeQueue {
	protected ChainedStorage head = null;
	protected ChainedStorage tail = null;

	protected void enqueue(ChainedStorage t) {

		if (tail == null) {
			tail = t;
			head = t;

		} else {
			tail.next = t;
			tail = t;
		}

	}

	protected ChainedStorage dequeue() {

		if (head == null)
			return null;
		ChainedStorage f = head;
		head = f.next;
		if (head == null) {
			tail = null;
		}
		f.next = null;
		return f;
	}

}
