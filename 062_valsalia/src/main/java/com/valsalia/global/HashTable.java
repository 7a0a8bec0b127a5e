package com.valsalia.global;

import java.util.LinkedHashMap;

/**
 * A map from int keys to objects, kept in insertion order.
 */
public class HashTable implements java.io.Serializable {
    private final LinkedHashMap<Integer, Object> map;

    public HashTable() {
        this(16);
    }

    public HashTable(int capacity) {
        map = new LinkedHashMap<>(Math.max(capacity, 1));
    }

    public Object get(int key) {
        return map.get(key);
    }

    public Object put(int key, Object value) {
        return map.put(key, value);
    }

    public Object remove(int key) {
        return map.remove(key);
    }

    public boolean containsKey(int key) {
        return map.containsKey(key);
    }

    public int size() {
        return map.size();
    }

    public void clear() {
        map.clear();
    }

    public int[] keys() {
        int[] k = new int[map.size()];
        int i = 0;
        for (Integer key : map.keySet())
            k[i++] = key;
        return k;
    }

    public Object[] values() {
        return map.values().toArray();
    }
}
