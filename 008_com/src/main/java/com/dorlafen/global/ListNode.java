/*
 * Doubly linked node holding a value plus links to its next and previous nodes.
 */
package com.dorlafen.global;

public class ListNode {
    public Object value;
    public ListNode next;
    ListNode prev;

    ListNode(Object v, ListNode n, ListNode p) {
        this.value = v;
        this.next = n;
        this.prev = p;
    }
}
