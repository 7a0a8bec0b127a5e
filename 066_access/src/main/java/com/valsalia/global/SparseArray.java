package com.valsalia.global;

import java.util.TreeMap;

/**
 * Maps int keys to objects; keys come back in ascending order.
 */
public class SparseArray {
    private final TreeMap<Integer, Object> map = new TreeMap<>();

    public SparseArray() {
    }

    public SparseArray(int capacity) {
    }

    public Object get(int key) {
        return map.get(key);
    }

    public void put(int key, Object value) {
        map.put(key, value);
    }

    public Object remove(int key) {
        return map.remove(key);
    }

    public int size() {
        return map.size();
    }

    public int[] keys() {
        int[] keys = new int[map.size()];
        int i = 0;
        for (Integer k : map.keySet()) {
            keys[i++] = k;
        }
        return keys;
    }
}
