package com.dorlafen.io;

/**
 * The FIFO queue of FairSemaphore's waiters, chained through LinkedNode.next.
 */
class LinkedQueue {
    LinkedNode head = null;
    private LinkedNode tail = null;

    void add(LinkedNode node) {
        node.next = null;
        if (tail == null) {
            head = node;
        } else {
            tail.next = node;
        }
        tail = node;
    }

    LinkedNode remove() {
        LinkedNode node = head;
        if (node != null) {
            head = node.next;
            if (head == null) {
                tail = null;
            }
            node.next = null;
        }
        return node;
    }
}
