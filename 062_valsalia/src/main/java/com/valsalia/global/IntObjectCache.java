package com.valsalia.global;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Objects kept under int keys, at most maxSize of them: putting one more drops the one used
 * longest ago, as BlockCache keeps a file's blocks by their number.
 */
public class IntObjectCache {
    private final LinkedHashMap<Integer, Object> entries;

    public IntObjectCache(int capacity, final int maxSize) {
        entries = new LinkedHashMap<Integer, Object>(capacity, 0.75f, true) {
            protected boolean removeEldestEntry(Map.Entry<Integer, Object> eldest) {
                return size() > maxSize;
            }
        };
    }

    public synchronized Object get(int key) {
        return entries.get(key);
    }

    public synchronized Object put(int key, Object value) {
        return entries.put(key, value);
    }

    public synchronized Object remove(int key) {
        return entries.remove(key);
    }

    public synchronized void clear() {
        entries.clear();
    }
}
