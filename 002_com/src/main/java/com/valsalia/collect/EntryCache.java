package com.valsalia.collect;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A bounded cache of objects under int keys (page or record numbers): past its limit the least
 * recently used entry is dropped.
 */
public class EntryCache {
    private final LinkedHashMap<Integer, Object> map;

    public EntryCache(int capacity, final int limit) {
        map = new LinkedHashMap<Integer, Object>(Math.max(capacity, 4), 0.75f, true) {
            protected boolean removeEldestEntry(Map.Entry<Integer, Object> eldest) {
                return size() > limit;
            }
        };
    }

    public synchronized Object get(int key) {
        return map.get(key);
    }

    public synchronized void put(int key, Object value) {
        map.put(key, value);
    }

    public synchronized Object remove(int key) {
        return map.remove(key);
    }

    public synchronized void clear() {
        map.clear();
    }
}
