package com.dorlafen.global;

import java.util.HashMap;

/**
 * Map from int to int; get gives -1 for a key that has no value.
 */
public class IntIntMap {
    private final HashMap<Integer, Integer> map;

    public IntIntMap(int capacity) {
        map = new HashMap<>(Math.max(capacity, 4));
    }

    public int get(int key) {
        Integer v = map.get(key);
        return v == null ? -1 : v;
    }

    public void put(int key, int value) {
        map.put(key, value);
    }

    /** Some key that maps to value, or -1. */
    public int indexOfValue(int value) {
        for (java.util.Map.Entry<Integer, Integer> e : map.entrySet()) {
            if (e.getValue() == value) {
                return e.getKey();
            }
        }
        return -1;
    }
}
