package com.valsalia.global;

import java.io.Serializable;

/**
 * A node of LinkedDeque's doubly linked ring.
 */
class ListNode implements Serializable {
    Object value;
    ListNode next;
    ListNode prev;

    ListNode(Object value, ListNode next, ListNode prev) {
        this.value = value;
        this.next = next;
        this.prev = prev;
    }
}
