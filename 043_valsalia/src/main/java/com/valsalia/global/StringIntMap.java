package com.valsalia.global;

import java.util.HashMap;
import java.util.Locale;

/**
 * Names mapped to ints, such as column names to their positions and key names to index numbers;
 * get gives -1 for a name that isn't there.
 */
public class StringIntMap {
    private final HashMap<String, Integer> map;
    private final boolean ignoreCase;

    public StringIntMap(int capacity, boolean ignoreCase) {
        map = new HashMap<>(Math.max(capacity, 1) * 2);
        this.ignoreCase = ignoreCase;
    }

    public void put(String name, int value) {
        map.put(key(name), value);
    }

    public int get(String name) {
        Integer value = name == null ? null : map.get(key(name));
        return value == null ? -1 : value;
    }

    public void clear() {
        map.clear();
    }

    private String key(String name) {
        return ignoreCase ? name.toUpperCase(Locale.ROOT) : name;
    }
}
