package com.valsalia.concurrent;

/**
 * normal FIFO queue
 */
class WaitQueue {

    protected ChainNode head = null; // queue head/next to dequeue
    protected ChainNode tail = null; // queue tail/last enqueued node

    protected void append(ChainNode node) {
        if (tail == null) {
            tail = node;
            head = node;
        } else {
            tail.next = node;
            tail = node;
        }
    }

    protected ChainNode poll() { // no lock 
        ChainNode p = head;
        if (p == null) {
            return null;
        } else {
            head = p.next;
            if (head == null) {
                tail = null;
            }
            p.next = null; // unlink
            return p;
        }
    }

}
