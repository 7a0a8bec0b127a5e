package com.dorlafen.global;

/**
 * A bucket entry of IntObjectMap, chained through next.
 */
public class IntHashEntry implements Cloneable {
	public int key;
	public Object value;
	public IntHashEntry next;

	public IntHashEntry(int key, Object value, IntHashEntry next) {
		this.key = key;
		this.value = value;
		this.next = next;
	}

	/**
	 * Copies this entry and the rest of its chain; values are shared.
	 */
	public Object clone() {
		return new IntHashEntry(key, value, next == null ? null : (IntHashEntry) next.clone());
	}
}
