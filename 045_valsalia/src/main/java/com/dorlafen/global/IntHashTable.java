package com.dorlafen.global;

/**
 * Map of int keys to int values; get answers -1 for a missing key.
 */
public class IntHashTable {
    private final java.util.HashMap<Integer, Integer> map;

    public IntHashTable(int capacity) {
        map = new java.util.HashMap<>(capacity);
    }

    public int get(int key) {
        Integer value = map.get(key);
        return value == null ? -1 : value;
    }

    public void put(int key, int value) {
        map.put(key, value);
    }

    /** A key that holds value, or -1 when none does. */
    public int findKey(int value) {
        for (java.util.Map.Entry<Integer, Integer> entry : map.entrySet()) {
            if (entry.getValue() == value) {
                return entry.getKey();
            }
        }
        return -1;
    }
}
