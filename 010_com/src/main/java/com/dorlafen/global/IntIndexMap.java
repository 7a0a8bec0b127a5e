package com.dorlafen.global;

import java.util.HashMap;

/**
 * Ints by int key; a key that isn't there gives -1.
 */
public class IntIndexMap {
    private final HashMap<Integer, Integer> map;

    public IntIndexMap(int capacity) {
        map = new HashMap<Integer, Integer>(Math.max(4, capacity * 2));
    }

    public synchronized int get(int key) {
        Integer v = map.get(key);
        return v == null ? -1 : v.intValue();
    }

    public synchronized void put(int key, int value) {
        map.put(key, value);
    }

    public synchronized void clear() {
        map.clear();
    }
}
