/*
 * Singly linked FIFO of Waiter nodes: append links at the tail and dequeue unlinks from the head,
 * returning null when empty. It takes no lock itself.
 */
package com.valsalia.concurrent;

class NodeQueue {
  protected Waiter head = null;
  protected Waiter tail = null;

  protected void append(Waiter n) {
    if (tail == null) {
      tail = n;
      head = n;
    } else {
      tail.next = n;
      tail = n;
    }
  }

  protected Waiter dequeue() {
    Waiter tmp;
    if (head == null) {
      return (null);
    } else {
      tmp = head;
      head = tmp.next;
      // Removing the last node also clears tail, so the next append sets both ends.
      if (head == null) {
        tail = null;
      }
      tmp.next = null;
      return (tmp);
    }
  }
}
