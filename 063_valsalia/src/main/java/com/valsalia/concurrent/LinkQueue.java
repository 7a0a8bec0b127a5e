/*
 * Singly linked first-in first-out queue of ChainedEntry objects, joined through their next
 * fields, with no locking of its own.
 */
package com.valsalia.concurrent;

class LinkQueue {  
  protected ChainedEntry head = null;
  protected ChainedEntry tail = null;  
   
  protected void enqueue(ChainedEntry entry)  {
    if (tail == null) {
        tail = entry;
        head = entry;
    }
    else {
      tail.next = entry;
      tail = entry;
    }
  }
  
  protected ChainedEntry dequeue() {
    if (head == null) {
      return null;
    }
    else {
      ChainedEntry result = head;
      head = result.next;
      if (head == null) {
        tail = null;
      }
      // Clearing next stops the removed entry from still pointing into the queue.
      result.next = null;
      return result;
    }
  }  
}
