package com.dorlafen.global;

/**
 * A node of DoublyLinkedList: its value and the nodes after and before it.
 */
public class ListNode {
	Object value;
	ListNode next;
	ListNode prev;

	ListNode(Object value, ListNode next, ListNode prev) {
		this.value = value;
		this.next = next;
		this.prev = prev;
	}
}
