package com.valsalia.global;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Synchronized map of cached objects by key. A capacity and the access-order flag shape the
 * backing map; nothing is evicted on its own.
 */
public class ObjectCache {
    private final HashMap map;

    public ObjectCache() {
        this(16, false);
    }

    public ObjectCache(int capacity) {
        this(capacity, false);
    }

    /**
     * With accessOrder true, iteration runs from the least recently used entry to the most
     * recently used one.
     */
    public ObjectCache(int capacity, boolean accessOrder) {
        map = new LinkedHashMap(Math.max(capacity, 1), 0.75f, accessOrder);
    }

    public synchronized Object get(Object key) {
        return map.get(key);
    }

    public synchronized Object put(Object key, Object value) {
        return map.put(key, value);
    }

    /**
     * Stores value unless the key already has a value; returns the value the key had, or null.
     */
    public synchronized Object putIfAbsent(Object key, Object value) {
        Object old = map.get(key);
        if (old == null) {
            map.put(key, value);
        }
        return old;
    }

    public synchronized Object remove(Object key) {
        return map.remove(key);
    }

    public synchronized int size() {
        return map.size();
    }

    public synchronized void clear() {
        map.clear();
    }

    /**
     * The cached values, in iteration order.
     */
    public synchronized Object[] toArray() {
        return map.values().toArray();
    }

    public synchronized Object[] keys() {
        return map.keySet().toArray();
    }

    public synchronized Object[] values() {
        return map.values().toArray();
    }

    /**
     * Removes the eldest entry (the least recently used one in access order).
     */
    public synchronized Object evict() {
        Iterator it = map.keySet().iterator();
        if (!it.hasNext()) {
            return null;
        }
        Object key = it.next();
        return map.remove(key);
    }
}
