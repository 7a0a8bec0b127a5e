package com.valsalia.global;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map from int keys to objects, in the order the keys were first put.
 */
public class IntHashMap {
    private final LinkedHashMap<Integer, Object> map;

    public IntHashMap() {
        this(16);
    }

    public IntHashMap(int capacity) {
        map = new LinkedHashMap<>(capacity);
    }

    public synchronized Object get(int key) {
        return map.get(key);
    }

    public synchronized boolean containsKey(int key) {
        return map.containsKey(key);
    }

    public synchronized Object put(int key, Object value) {
        return map.put(key, value);
    }

    public synchronized Object remove(int key) {
        return map.remove(key);
    }

    public synchronized int size() {
        return map.size();
    }

    public synchronized void clear() {
        map.clear();
    }

    public synchronized int[] keys() {
        int[] keys = new int[map.size()];
        int i = 0;
        for (Integer k : map.keySet())
            keys[i++] = k;
        return keys;
    }

    public synchronized Object[] values() {
        return map.values().toArray();
    }
}
