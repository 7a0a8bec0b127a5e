package com.dorlafen.global;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map from int to object. With a limit it is a cache that drops the least recently used entry
 * once more than limit entries are held.
 */
public class IntObjectMap {
    private final LinkedHashMap<Integer, Object> map;

    public IntObjectMap() {
        this(16);
    }

    public IntObjectMap(int capacity) {
        map = new LinkedHashMap<>(Math.max(capacity, 4));
    }

    public IntObjectMap(int capacity, final int limit) {
        map = new LinkedHashMap<Integer, Object>(Math.max(capacity, 4), 0.75f, true) {
            protected boolean removeEldestEntry(Map.Entry<Integer, Object> eldest) {
                return size() > limit;
            }
        };
    }

    public synchronized Object get(int key) {
        return map.get(key);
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

    /** The keys in ascending order. */
    public synchronized int[] keys() {
        int[] k = new int[map.size()];
        int i = 0;
        for (Integer key : map.keySet()) {
            k[i++] = key;
        }
        java.util.Arrays.sort(k);
        return k;
    }
}
