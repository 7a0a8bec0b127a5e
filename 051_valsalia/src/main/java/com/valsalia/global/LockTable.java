package com.valsalia.global;

import java.util.HashMap;

/**
 * Name-keyed table; when synchronize is set every call holds the table's monitor, so callers may
 * also synchronize on the table to group calls.
 */
public class LockTable {

    private final HashMap<Object, Object> map;
    private final boolean synchronize;

    public LockTable(int initialCapacity, boolean synchronize) {
        map = new HashMap<Object, Object>(initialCapacity);
        this.synchronize = synchronize;
    }

    public Object get(Object key) {
        if (!synchronize) return map.get(key);
        synchronized (this) { return map.get(key); }
    }

    public Object put(Object key, Object value) {
        if (!synchronize) return map.put(key, value);
        synchronized (this) { return map.put(key, value); }
    }

    /** Puts value when key has no entry; returns the entry there before, or null. */
    public Object putIfAbsent(Object key, Object value) {
        if (!synchronize) return map.putIfAbsent(key, value);
        synchronized (this) { return map.putIfAbsent(key, value); }
    }

    public Object remove(Object key) {
        if (!synchronize) return map.remove(key);
        synchronized (this) { return map.remove(key); }
    }

    /** The values held. */
    public Object[] toArray() {
        if (!synchronize) return map.values().toArray();
        synchronized (this) { return map.values().toArray(); }
    }

    /** The keys held. */
    public Object[] keys() {
        if (!synchronize) return map.keySet().toArray();
        synchronized (this) { return map.keySet().toArray(); }
    }

    public int size() {
        if (!synchronize) return map.size();
        synchronized (this) { return map.size(); }
    }

    public void clear() {
        if (!synchronize) { map.clear(); return; }
        synchronized (this) { map.clear(); }
    }
}
