package com.valsalia.global;

import java.util.HashMap;

/**
 * Map of names to indexes (column names to positions); names compare ignoring case when asked.
 */
public class ConnectionState {
    private final HashMap map;
    private final boolean ignoreCase;

    public ConnectionState(int capacity) {
        this(capacity, false);
    }

    public ConnectionState(int capacity, boolean ignoreCase) {
        this.map = new HashMap(Math.max(capacity, 1) * 2);
        this.ignoreCase = ignoreCase;
    }

    private Object key(String name) {
        return ignoreCase && name != null ? name.toUpperCase() : name;
    }

    /**
     * Maps name to index; returns the index the name had before, or -1.
     */
    public int put(String name, int index) {
        Integer old = (Integer) map.put(key(name), Integer.valueOf(index));
        return old == null ? -1 : old.intValue();
    }

    /**
     * The index of name, or -1.
     */
    public int get(String name) {
        Integer i = (Integer) map.get(key(name));
        return i == null ? -1 : i.intValue();
    }

    public int indexOf(String name) {
        return get(name);
    }

    public int find(String name) {
        return get(name);
    }

    public void clear() {
        map.clear();
    }
}
