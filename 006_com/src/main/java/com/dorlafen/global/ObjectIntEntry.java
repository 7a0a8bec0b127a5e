package com.dorlafen.global;

/**
 * A bucket entry of ObjectIntHashtable, chained through next.
 */
public class ObjectIntEntry {
	public int hash;
	public Object key;
	public int value;
	public ObjectIntEntry next;

	public ObjectIntEntry(int hash, Object key, int value, ObjectIntEntry next) {
		this.hash = hash;
		this.key = key;
		this.value = value;
		this.next = next;
	}
}
