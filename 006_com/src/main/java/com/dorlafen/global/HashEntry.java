package com.dorlafen.global;

/**
 * A bucket entry of ObjectHashtable, chained through next. hits counts the lookups that found it.
 */
public class HashEntry implements Cloneable {
	public int hash;
	public Object key;
	public Object value;
	public HashEntry next;
	public int hits;

	public HashEntry(int hash, Object key, Object value, HashEntry next) {
		this.hash = hash;
		this.key = key;
		this.value = value;
		this.next = next;
	}

	/**
	 * Copies this entry and the rest of its chain; keys and values are shared.
	 */
	public Object clone() {
		HashEntry copy = new HashEntry(hash, key, value, next == null ? null : (HashEntry) next.clone());
		copy.hits = hits;
		return copy;
	}

	/**
	 * Copies this entry and the rest of its chain, with deep copies of the values.
	 */
	public Object copy() {
		HashEntry copy = new HashEntry(hash, key, Equality.deepCopy(value), next == null ? null : (HashEntry) next.copy());
		copy.hits = hits;
		return copy;
	}
}
