package com.valsalia.global;

/**
 * A bucket entry of LongKeyHashtable, chained through next.
 */
class HashEntry {
	long key;
	Object value;
	HashEntry next;

	HashEntry(long key, Object value, HashEntry next) {
		this.key = key;
		this.value = value;
		this.next = next;
	}
}
