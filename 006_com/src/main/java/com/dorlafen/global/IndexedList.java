package com.dorlafen.global;

/**
 * A list read by position, as the sorted searches over lists of rows read it.
 */
public interface IndexedList {
	int size();

	Object get(int index);
}
