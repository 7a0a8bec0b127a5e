package com.dorlafen.global;

/**
 * Map of int keys to int values; get answers Integer.MAX_VALUE for a missing key.
 */
public class IntHashTable {
    private final java.util.HashMap<Integer, Integer> map;

    public IntHashTable(int capacity) {
        map = new java.util.HashMap<>(capacity);
    }

    public int get(int key) {
        Integer value = map.get(key);
        return value == null ? Integer.MAX_VALUE : value;
    }

    public void put(int key, int value) {
        map.put(key, value);
    }
}
