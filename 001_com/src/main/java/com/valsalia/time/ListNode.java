/*
 * Node of a singly linked int list; next stays null at the tail.
 */
package com.valsalia.time;

class ListNode {
    int value;
    ListNode next = null;

    ListNode(int v) {
        value = v;
    }
}
