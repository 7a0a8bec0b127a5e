package com.valsalia.base;

import java.util.HashMap;
import java.util.Map;

/**
 * An int to int map, as the text and XML tables keep a file column's visible position: put
 * stores it, get reads it and keyOf finds the column of a position. -1 stands for none. Written
 * from the tables.
 */
public class IntIntMap {
    private final HashMap<Integer, Integer> map;

    public IntIntMap(int capacity) {
        map = new HashMap<Integer, Integer>(capacity * 2 + 1);
    }

    public void put(int key, int value) {
        map.put(key, value);
    }

    /** The value of key; -1 where it has none. */
    public int get(int key) {
        Integer v = map.get(key);
        return v == null ? -1 : v;
    }

    /** The key holding value; -1 where none does. */
    public int keyOf(int value) {
        for (Map.Entry<Integer, Integer> e : map.entrySet())
            if (e.getValue() == value)
                return e.getKey();
        return -1;
    }
}
