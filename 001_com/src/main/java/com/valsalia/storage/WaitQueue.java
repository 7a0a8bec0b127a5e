package com.valsalia.storage;

/**
 * WaitQueue
 * 接口方法，同时操作Q也是同步的，包内访问权限，不可外部访问。
 */
class WaitQueue {
  /** Head of linked list **/
  protected LockWaiter head = null;

  /** Tail of linked list **/
  protected LockWaiter tail = null;

  /** Add p as last element in list **/
  protected synchronized void enqueue(LockWaiter p) {
    // An empty queue has head and tail both null; they are set together.
    if (tail == null) {
      tail = p;
      head = p;
    }
    else {
      tail.next = p;
      tail = p;
    }
  }

  /** Return and remove first element **/
  protected synchronized LockWaiter dequeue() {
    if (head == null) {
      return null;
    }
    else {
      LockWaiter p = head;
      head = p.next;
      if (head == null) {
        tail = null;
      }
      // Unlinking keeps a dequeued waiter from pointing back into the queue.
      p.next = null; // to enable GC
      return p;
    }
  }

}
