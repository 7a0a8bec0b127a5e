/*
 * Singly linked FIFO of Waiter nodes chained by next, appended at tail and taken from head, with
 * both ends null when empty.
 */
package com.valsalia.concurrent;

class NodeQueue {

    protected Waiter head = null;
    protected Waiter tail = null;

    protected void append( Waiter node ) {
        if( tail == null ) {
            head = node;
            tail = node;
        } else {
            tail.next = node;
            tail = node;
        }
    }

    protected Waiter removeFirst() {
        if( head == null ) {
            return null;
        }
        Waiter t = head;
        head = t.next;
        if( head == null ) {
            tail = null;
        }
        // Unlinking lets the removed node be appended again without carrying its old successors.
        t.next = null;
        return t;
    }
}
