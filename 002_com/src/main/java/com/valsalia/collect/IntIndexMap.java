package com.valsalia.collect;

import java.util.HashMap;

/**
 * An int to int map that also answers the other way round, from a value to its key. A missing
 * entry reads as Integer.MIN_VALUE.
 */
public class IntIndexMap {
    private final HashMap<Integer, Integer> values;
    private final HashMap<Integer, Integer> keys;

    public IntIndexMap(int capacity) {
        values = new HashMap<>(Math.max(capacity, 4));
        keys = new HashMap<>(Math.max(capacity, 4));
    }

    public void put(int key, int value) {
        Integer old = values.put(key, value);
        if (old != null)
            keys.remove(old);
        keys.put(value, key);
    }

    /** The value of the key. */
    public int get(int key) {
        Integer v = values.get(key);
        return v == null ? Integer.MIN_VALUE : v.intValue();
    }

    public int lookup(int key) {
        return get(key);
    }

    public int getValue(int key) {
        return get(key);
    }

    public int resolveIndex(int key) {
        return get(key);
    }

    /** The key that holds the value. */
    public int getKey(int value) {
        Integer k = keys.get(value);
        return k == null ? Integer.MIN_VALUE : k.intValue();
    }

    public void remove(int key) {
        Integer old = values.remove(key);
        if (old != null)
            keys.remove(old);
    }

    public void clear() {
        values.clear();
        keys.clear();
    }

    public int size() {
        return values.size();
    }
}
