package com.valsalia.global;

import java.util.HashMap;
import java.util.Locale;

/**
 * Maps names to ints, ignoring the case of the names when asked to.
 */
public class StringIntMap {

    private final HashMap<String, Integer> map;
    private final boolean ignoreCase;

    public StringIntMap(int capacity, boolean ignoreCase) {
        this.map = new HashMap<>(capacity);
        this.ignoreCase = ignoreCase;
    }

    public void put(String name, int value) {
        map.put(ignoreCase ? name.toUpperCase(Locale.ROOT) : name, value);
    }

    /** The int put under name, or -1 where there is none. */
    public int get(String name) {
        Integer value = map.get(ignoreCase ? name.toUpperCase(Locale.ROOT) : name);
        return value == null ? -1 : value;
    }

    public void clear() {
        map.clear();
    }
}
