package com.valsalia.global;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Objects kept by key in the order they were first put. It does not evict on its own: callers
 * check size() and call evictOldest(). Every access is synchronized, so a cache shared between
 * threads (the callers pass true for those) needs no outer lock.
 */
public class KeyedCache {

    private final LinkedHashMap map;

    public KeyedCache() {
        this(16);
    }

    public KeyedCache(int initialCapacity) {
        this(initialCapacity, false);
    }

    public KeyedCache(int initialCapacity, boolean shared) {
        map = new LinkedHashMap(Math.max(initialCapacity, 1));
    }

    public synchronized Object get(Object key) {
        return map.get(key);
    }

    /**
     * @return the object that the key held before, or null.
     */
    public synchronized Object put(Object key, Object value) {
        return map.put(key, value);
    }

    /**
     * Puts the value only when the key holds nothing.
     *
     * @return the object that the key already held, or null when the value was put.
     */
    public synchronized Object putIfAbsent(Object key, Object value) {
        Object old = map.get(key);
        if (old == null) {
            map.put(key, value);
        }
        return old;
    }

    /**
     * @return the removed object, or null when the key held nothing.
     */
    public synchronized Object remove(Object key) {
        return map.remove(key);
    }

    public synchronized int size() {
        return map.size();
    }

    public synchronized Object[] keys() {
        return map.keySet().toArray();
    }

    public synchronized Object[] values() {
        return map.values().toArray();
    }

    public synchronized void clear() {
        map.clear();
    }

    /**
     * Removes the entry that was put first.
     */
    public synchronized void evictOldest() {
        Iterator it = map.keySet().iterator();
        if (it.hasNext()) {
            it.next();
            it.remove();
        }
    }
}
