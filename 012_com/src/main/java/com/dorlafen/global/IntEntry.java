package com.dorlafen.global;

/**
 * A bucket entry of IntIntMap: an int key and an int value.
 */
class IntEntry {
	int key;
	int value;
	IntEntry next;

	IntEntry(int key, int value, IntEntry next) {
		this.key = key;
		this.value = value;
		this.next = next;
	}
}
