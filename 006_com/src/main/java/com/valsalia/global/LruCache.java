package com.valsalia.global;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values by int key, the one least recently used dropped once more than maxEntries are held.
 */
public class LruCache {
    private final LinkedHashMap map;

    public LruCache(int initialCapacity, final int maxEntries) {
        map = new LinkedHashMap(initialCapacity, 0.75f, true) {
            protected boolean removeEldestEntry(Map.Entry eldest) {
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

    public synchronized void remove(int key) {
        map.remove(Integer.valueOf(key));
    }

    public synchronized int size() {
        return map.size();
    }

    public synchronized void clear() {
        map.clear();
    }
}
