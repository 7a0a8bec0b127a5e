package com.valsalia.global;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Cache of objects by int key that keeps the most recently used maxSize of them.
 */
public class IntObjectCache {
    private final LinkedHashMap<Integer, Object> map;

    public IntObjectCache(int capacity, final int maxSize) {
        map = new LinkedHashMap<Integer, Object>(capacity, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<Integer, Object> eldest) {
                return size() > maxSize;
            }
        };
    }

    public Object get(int key) {
        return map.get(key);
    }

    public void put(int key, Object value) {
        map.put(key, value);
    }

    public void remove(int key) {
        map.remove(key);
    }

    public void clear() {
        map.clear();
    }
}
