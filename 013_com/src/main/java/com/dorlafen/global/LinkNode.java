package com.dorlafen.global;

/**
 * A node of ObjectLinkedList's ring.
 */
public class LinkNode {
    public Object value;
    public LinkNode next;
    public LinkNode prev;

    public LinkNode(Object value, LinkNode next, LinkNode prev) {
        this.value = value;
        this.next = next;
        this.prev = prev;
    }
}
