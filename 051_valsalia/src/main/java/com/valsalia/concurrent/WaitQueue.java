package com.valsalia.concurrent;

/**
 * FIFO queue of waiting entries.
 */

class WaitQueue {

    protected ChainedEntry head = null;
    protected ChainedEntry tail = null;

    protected void enqueue(ChainedEntry w) {
      if (tail == null) {
        tail = w;
        head = w;
      }
      else {
        tail.next = w;
        tail = w;
      }
    }

    /**
     * Return and remove the head entry, or null if empty
     **/

    protected ChainedEntry dequeue() {

        ChainedEntry w = head;
        if (w == null) return null;

        head = w.next;
        if (head == null) tail = null;
        w.next = null;
        return w;

    }
}
