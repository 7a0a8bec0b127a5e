package com.valsalia.collect;

/**
 * One key of LongIntMap: the long key, its int value, and the next entry of the same bucket.
 */
class Entry {
	long key;
	int value;
	Entry next;

	Entry(long key, int value, Entry next) {
		this.key = key;
		this.value = value;
		this.next = next;
	}
}
