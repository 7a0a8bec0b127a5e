package com.valsalia.global;

/**
 * A chain node of IntHashTable; hash holds the int key itself.
 */
class HashEntry {
	protected int hash;

	protected Object value;

	protected HashEntry next;

	protected HashEntry(int hash, Object value, HashEntry next) {
		this.hash = hash;
		this.value = value;
		this.next = next;
	}
}
