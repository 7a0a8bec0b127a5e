package com.valsalia.global;

/**
 * One entry of ObjectIntMap's hash chains: the key's hash, the key, its int value and the next
 * entry of the chain.
 */
class IntEntry {

	int hash;
	Object key;
	int value;
	IntEntry next;

	IntEntry(int hash, Object key, int value, IntEntry next) {
		this.hash = hash;
		this.key = key;
		this.value = value;
		this.next = next;
	}
}
