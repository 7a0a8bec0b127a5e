/*
 * Compares two objects and returns an int ordering result.
 */
package com.dorlafen.global;

public interface KeyComparator {
	int compare(Object o1, Object o2);
}
