package com.dorlafen.global;

import java.util.HashMap;
import java.util.Map;

/** Positions of keys (names, column references) in a list. */
public class IndexMap {
    private final Map<Object, Integer> positions = new HashMap<Object, Integer>();

    public void put(Object key, int position) {
        positions.put(key, position);
    }

    /** The position of key, or -1. */
    public int indexOf(Object key) {
        Integer p = positions.get(key);
        return p == null ? -1 : p.intValue();
    }
}
