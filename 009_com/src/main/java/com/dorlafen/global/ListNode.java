/*
 * Doubly linked list node carrying an item and both neighbor links.
 */
package com.dorlafen.global;

public class ListNode{
	public Object item;
	public ListNode next;
	ListNode prev;
	ListNode(Object item, ListNode next, ListNode prev) {
		this.item = item;
		this.next = next;
		this.prev = prev;}}
