/*
 * Nodes are added at the tail and taken from the head, so they come out in the order they went in;
 * head and tail are null together only while the queue is empty.
 */
package com.valsalia.storage;

/**
 * A singly linked queue of {@link StorageNode}.
 */
class NodeList {
    protected StorageNode head = null;
    protected StorageNode tail = null;

    protected void append(StorageNode node) {
        if (tail == null) {
            head = tail = node;
        } else {
            tail.next = node;
            tail = node;
        }
    }

    protected StorageNode removeFirst() {
        if (head == null) {
            return null;
        } else {
            StorageNode res = head;
            head = head.next;
            if (head == null) {
                tail = null;
            }
            // Clearing next detaches the returned node, so appending it later does not carry along
            // the rest of the queue.
            res.next = null;
            return res;
        }
    }
}
