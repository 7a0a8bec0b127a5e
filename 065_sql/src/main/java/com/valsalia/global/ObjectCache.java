package com.valsalia.global;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Keeps recently used objects by their hash, as the index pages by their file offset. A lookup
 * finds an object that equals the key, so a page is found by its offset as a Number. An object
 * whose hash another object takes over is dropped, as any cached object may be.
 */
public class ObjectCache {
    private final LinkedHashMap entries;

    public ObjectCache(int capacity) {
        entries = new LinkedHashMap(capacity, 0.75f, true);
    }

    public synchronized Object get(Object key) {
        Object value = entries.get(Integer.valueOf(key.hashCode()));
        return value != null && (value.equals(key) || key.equals(value)) ? value : null;
    }

    public synchronized void put(Object value) {
        entries.put(Integer.valueOf(value.hashCode()), value);
    }

    public synchronized Object remove(Object key) {
        Integer hash = Integer.valueOf(key.hashCode());
        Object value = entries.get(hash);
        if (value != null && (value.equals(key) || key.equals(value)))
            return entries.remove(hash);
        return null;
    }

    public synchronized int size() {
        return entries.size();
    }

    /**
     * Drops the least recently used object.
     */
    public synchronized void evict() {
        Iterator it = entries.values().iterator();
        if (it.hasNext()) {
            it.next();
            it.remove();
        }
    }

    public synchronized void flush() {
        entries.clear();
    }
}
