package com.valsalia.global;

/**
 * One node of LinkedNodeList: its value and its neighbours.
 */
class ListNode {
    Object value;
    ListNode next;
    ListNode prev;

    ListNode(Object value, ListNode next, ListNode prev) {
        this.value = value;
        this.next = next;
        this.prev = prev;
    }
}
