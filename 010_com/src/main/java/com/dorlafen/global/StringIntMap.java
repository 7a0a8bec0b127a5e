package com.dorlafen.global;

import java.util.HashMap;

/**
 * Ints by name; a name that isn't there gives Integer.MIN_VALUE. An ignore-case map folds the
 * names' case.
 */
public class StringIntMap {
    private final HashMap<String, Integer> map;
    private final boolean ignoreCase;

    public StringIntMap(int capacity, boolean ignoreCase) {
        this.map = new HashMap<String, Integer>(Math.max(4, capacity * 2));
        this.ignoreCase = ignoreCase;
    }

    private String key(String name) {
        return ignoreCase && name != null ? name.toLowerCase() : name;
    }

    public int indexOf(String name) {
        Integer v = map.get(key(name));
        return v == null ? Integer.MIN_VALUE : v.intValue();
    }

    public void put(String name, int value) {
        map.put(key(name), value);
    }
}
