package com.dorlafen.global;

import java.util.HashMap;
import java.util.Locale;

/**
 * Map of names to objects; with ignoreCase, names that differ only in case are the same key.
 */
public class HashTableBase {
    private final HashMap<Object, Object> map;
    private final boolean ignoreCase;

    public HashTableBase() {
        this(16, false);
    }

    public HashTableBase(int capacity, boolean ignoreCase) {
        this(capacity, 0.75f, ignoreCase);
    }

    public HashTableBase(int capacity, float loadFactor, boolean ignoreCase) {
        map = new HashMap<>(capacity, loadFactor);
        this.ignoreCase = ignoreCase;
    }

    private Object keyOf(Object key) {
        return ignoreCase && key instanceof String ? ((String) key).toUpperCase(Locale.ROOT) : key;
    }

    public Object get(Object key) {
        return map.get(keyOf(key));
    }

    public Object put(Object key, Object value) {
        return map.put(keyOf(key), value);
    }

    public Object remove(Object key) {
        return map.remove(keyOf(key));
    }

    public void clear() {
        map.clear();
    }

    public int size() {
        return map.size();
    }

    /** The values, in no particular order. */
    public Object[] values() {
        return map.values().toArray();
    }
}
