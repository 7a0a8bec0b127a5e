package com.valsalia.global;

/**
 * One entry of LongObjectMap's hash chains: the key, its value and the next entry of the chain.
 */
class LongEntry {

	long key;
	Object value;
	LongEntry next;

	LongEntry(long key, Object value, LongEntry next) {
		this.key = key;
		this.value = value;
		this.next = next;
	}
}
