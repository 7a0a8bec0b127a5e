package com.dorlafen.global;

/**
 * A node of LinkedObjectList.
 */
public class ListNode {
    public Object value;
    public ListNode next;
    public ListNode prev;

    public ListNode(Object value, ListNode next, ListNode prev) {
        this.value = value;
        this.next = next;
        this.prev = prev;
    }
}
