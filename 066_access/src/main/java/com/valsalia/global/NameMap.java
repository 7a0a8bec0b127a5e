package com.valsalia.global;

import java.util.HashMap;
import java.util.Locale;

/**
 * Maps names to positions, ignoring case when built so. get gives -1 for an unknown name.
 */
public class NameMap {
    private final HashMap<String, Integer> map;
    private final boolean ignoreCase;

    public NameMap(int capacity, boolean ignoreCase) {
        this.map = new HashMap<>(Math.max(capacity, 1));
        this.ignoreCase = ignoreCase;
    }

    private String key(String name) {
        return ignoreCase && name != null ? name.toUpperCase(Locale.ROOT) : name;
    }

    /**
     * The first position given for a name stays.
     */
    public void put(String name, int position) {
        map.putIfAbsent(key(name), position);
    }

    public int get(String name) {
        Integer v = map.get(key(name));
        return v == null ? -1 : v;
    }
}
