package com.valsalia.global;

import java.util.HashMap;

/**
 * Names mapped to int positions, such as a table's column names to their slots.
 */
public class NameIndexMap {
    private final HashMap<String, Integer> map;

    private final boolean ignoreCase;

    public NameIndexMap(int capacity) {
        this(capacity, false);
    }

    /** With ignoreCase, names that differ only in case are one name. */
    public NameIndexMap(int capacity, boolean ignoreCase) {
        map = new HashMap<>(Math.max(capacity, 1));
        this.ignoreCase = ignoreCase;
    }

    public void put(String name, int index) {
        map.put(key(name), index);
    }

    /** The name's position, or -1 when the name isn't there. */
    public int get(String name) {
        Integer i = name == null ? null : map.get(key(name));
        return i == null ? -1 : i.intValue();
    }

    public void clear() {
        map.clear();
    }

    private String key(String name) {
        return ignoreCase ? name.toUpperCase() : name;
    }
}
