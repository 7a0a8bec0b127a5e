package com.dorlafen.global;

/**
 * A bucket entry of IntObjectMap, chained through next.
 */
public class HashEntry2 implements Cloneable {
	public int key;
	public Object value;
	public HashEntry2 next;

	public HashEntry2(int key, Object value, HashEntry2 next) {
		this.key = key;
		this.value = value;
		this.next = next;
	}

	/**
	 * Copies this entry and the rest of its chain; values are shared.
	 */
	public Object clone() {
		return new HashEntry2(key, value, next == null ? null : (HashEntry2) next.clone());
	}
}
