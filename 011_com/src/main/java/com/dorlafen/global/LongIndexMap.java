package com.dorlafen.global;

import java.util.HashMap;

/**
 * Map from a long value to its position in a list; get gives -1 for a value not held.
 */
public class LongIndexMap {
    private final HashMap<Long, Integer> map;

    public LongIndexMap(int capacity) {
        map = new HashMap<>(Math.max(capacity, 4));
    }

    public void put(long key, int index) {
        map.put(key, index);
    }

    public int get(long key) {
        Integer v = map.get(key);
        return v == null ? -1 : v;
    }
}
