package com.valsalia.global;

import java.util.LinkedHashMap;

/**
 * A table of objects by key, whose values come out as an array in the order they were put.
 */
public class ObjectTable {
    private final LinkedHashMap map;

    public ObjectTable() {
        this(16);
    }

    public ObjectTable(int capacity) {
        map = new LinkedHashMap(capacity);
    }

    public Object get(Object key) {
        return map.get(key);
    }

    public Object put(Object key, Object value) {
        return map.put(key, value);
    }

    public Object remove(Object key) {
        return map.remove(key);
    }

    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    public int size() {
        return map.size();
    }

    public Object[] values() {
        return map.values().toArray();
    }

    public void putAll(ObjectTable other) {
        if (other != null) map.putAll(other.map);
    }
}
