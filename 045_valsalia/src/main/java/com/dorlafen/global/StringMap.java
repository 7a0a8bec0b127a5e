package com.dorlafen.global;

/**
 * Map of names to objects, as HashTableBase keeps them.
 */
public class StringMap extends HashTableBase {

    public StringMap(int capacity, boolean ignoreCase) {
        super(capacity, ignoreCase);
    }
}
