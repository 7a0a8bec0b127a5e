package com.dorlafen.global;

import java.util.HashMap;
import java.util.Map;

/**
 * Names to ints, the names compared ignoring case when asked.
 */
public class StringIntMap {
    private final Map<String, Integer> map;
    private final boolean ignoreCase;

    public StringIntMap(int capacity, boolean ignoreCase) {
        map = new HashMap<>(capacity);
        this.ignoreCase = ignoreCase;
    }

    private String key(String name) {
        return ignoreCase ? name.toUpperCase() : name;
    }

    public void put(String name, int value) {
        map.put(key(name), Integer.valueOf(value));
    }

    /** The value of the name, or -1. */
    public int indexOfName(String name) {
        Integer v = map.get(key(name));
        return v == null ? -1 : v.intValue();
    }
}
