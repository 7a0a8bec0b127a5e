package com.dorlafen.global;

/**
 * Compares an element with a value: 0 when they match.
 */
public interface ValueComparator {
    int compare(Object element, Object value);
}
