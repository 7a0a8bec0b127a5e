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
}
