package com.valsalia.global;

import java.util.HashMap;

/**
 * A map from int keys to int values, where -1 stands for "no value": get answers -1 for an
 * absent key and put answers the value it replaced, or -1.
 */
public class IntMap {

    private final HashMap<Integer, Integer> map;

    public IntMap(int capacity) {
        map = new HashMap<Integer, Integer>(Math.max(capacity, 1));
    }

    public int put(int key, int value) {
        Integer old = map.put(Integer.valueOf(key), Integer.valueOf(value));
        return old == null ? -1 : old.intValue();
    }

    public int get(int key) {
        Integer v = map.get(Integer.valueOf(key));
        return v == null ? -1 : v.intValue();
    }
}
