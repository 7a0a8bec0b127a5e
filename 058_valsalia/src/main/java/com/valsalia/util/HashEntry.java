package com.valsalia.util;

/**
 * Bucket-chain entry that maps a key to an int value.
 */
class HashEntry {

	// The hash value for this entry.
	protected int hash;

	protected Object key;

	protected int value;

	//The next entry in the hash table bucket chain.
	protected HashEntry next;

	protected HashEntry(int hash, Object key, int value, HashEntry next) {
		this.hash = hash;
		this.key = key;
		this.value = value;
		this.next = next;
	}

}
