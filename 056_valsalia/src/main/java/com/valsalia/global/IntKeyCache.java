package com.valsalia.global;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache of objects under int keys that holds at most a set number of them, dropping the one
 * used longest ago when full.
 */
public class IntKeyCache {

    private final LinkedHashMap<Integer, Object> map;

    public IntKeyCache(int initialCapacity, final int maxEntries) {
        map = new LinkedHashMap<Integer, Object>(initialCapacity, 0.75f, true) {
            protected boolean removeEldestEntry(Map.Entry<Integer, Object> eldest) {
                return size() > maxEntries;
            }
        };
    }

    public synchronized Object get(int key) {
        return map.get(Integer.valueOf(key));
    }

    public synchronized void put(int key, Object value) {
        map.put(Integer.valueOf(key), value);
    }
}
