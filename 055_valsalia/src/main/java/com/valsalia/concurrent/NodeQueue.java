package com.valsalia.concurrent;

class NodeQueue {
	protected Table head = null;
	protected Table tail = null;

	protected void enqueue(Table t) {

		if (tail == null) {
			tail = t;
			head = t;

		} else {
			tail.next = t;
			tail = t;
		}

	}

	protected Table dequeue() {

		if (head == null)
			return null;
		Table f = head;
		head = f.next;
		if (head == null) {
			tail = null;
		}
		f.next = null;
		return f;
	}

}
