package com.valsalia.datetime;

import java.util.HashMap;

/**
 * Pairs of ints, looked up from either side: such as a column's slot and its visible field number.
 */
public class IntPairMap {
    private final HashMap<Integer, Integer> values;

    private final HashMap<Integer, Integer> keys;

    public IntPairMap(int capacity) {
        values = new HashMap<>(Math.max(capacity, 1));
        keys = new HashMap<>(Math.max(capacity, 1));
    }

    public void put(int key, int value) {
        values.put(key, value);
        keys.put(value, key);
    }

    /** The value paired with key, or -1. */
    public int getValue(int key) {
        Integer v = values.get(key);
        return v == null ? -1 : v.intValue();
    }

    /** The key paired with value, or -1. */
    public int getKey(int value) {
        Integer k = keys.get(value);
        return k == null ? -1 : k.intValue();
    }
}
