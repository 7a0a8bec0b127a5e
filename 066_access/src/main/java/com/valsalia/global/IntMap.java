package com.valsalia.global;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps int keys to int values. get gives Integer.MAX_VALUE for a key with no entry.
 */
public class IntMap {
    public static final int NONE = Integer.MAX_VALUE;
    private final HashMap<Integer, Integer> map;

    public IntMap(int capacity) {
        map = new HashMap<>(Math.max(capacity, 1));
    }

    public void put(int key, int value) {
        map.put(key, value);
    }

    public int get(int key) {
        Integer v = map.get(key);
        return v == null ? NONE : v;
    }

    /**
     * The smallest key mapped to value, or -1 when no key is.
     */
    public int keyOf(int value) {
        int found = -1;
        for (Map.Entry<Integer, Integer> e : map.entrySet()) {
            if (e.getValue() == value && (found < 0 || e.getKey() < found)) {
                found = e.getKey();
            }
        }
        return found;
    }
}
