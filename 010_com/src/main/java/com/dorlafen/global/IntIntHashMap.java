package com.dorlafen.global;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Ints by int key, in the order put; a key that isn't there gives Integer.MIN_VALUE.
 */
public class IntIntHashMap {
    private final LinkedHashMap<Integer, Integer> map;

    public IntIntHashMap(int capacity) {
        map = new LinkedHashMap<Integer, Integer>(Math.max(4, capacity * 2));
    }

    public synchronized int get(int key) {
        Integer v = map.get(key);
        return v == null ? Integer.MIN_VALUE : v.intValue();
    }

    public synchronized void put(int key, int value) {
        map.put(key, value);
    }

    public synchronized int size() {
        return map.size();
    }

    public synchronized int[] keys() {
        int[] r = new int[map.size()];
        int i = 0;
        for (Map.Entry<Integer, Integer> e : map.entrySet()) {
            r[i++] = e.getKey();
        }
        return r;
    }
}
