package com.dorlafen.global;

/**
 * A bucket entry of LongIntMap: a long key and an int value.
 */
class LongEntry {
	long key;
	int value;
	LongEntry next;

	LongEntry(long key, int value, LongEntry next) {
		this.key = key;
		this.value = value;
		this.next = next;
	}
}
