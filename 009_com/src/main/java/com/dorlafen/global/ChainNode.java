/*
 * Singly linked chain node with a fixed int hash and a mutable value; clone copies every following
 * node recursively, while the copies share the same value objects.
 */
package com.dorlafen.global;

public class ChainNode implements Cloneable {

	public final int hash;

	public Object value;

	public ChainNode next;

	public ChainNode(int hash, Object value, ChainNode next) {
		this.hash = hash;
		this.value = value;
		this.next = next;
	}

	public Object clone() {
		return new ChainNode(hash, value, (next == null) ? null : (ChainNode) next.clone());
	}

}
