package com.valsalia.global;

/**
 * Entry of a HashBucketBase bucket chain.
 */
public class HashNode {
	public final int hash;
	public final Object key;
	public Object value;
	public HashNode next;

	public HashNode(int hash, Object key, Object value, HashNode next) {
		this.hash = hash;
		this.key = key;
		this.value = value;
		this.next = next;
	}
}
