package com.valsalia.buffer;

import java.util.Arrays;

/**
 * Pairs of small non-negative ints looked up either way: value by key and key by value; -1 where
 * there is no pair.
 */
public class IntBiMap {
    private int[] values;
    private int[] keys;

    public IntBiMap(int size) {
        values = new int[size];
        keys = new int[size];
        Arrays.fill(values, -1);
        Arrays.fill(keys, -1);
    }

    public void put(int key, int value) {
        if (key >= values.length) {
            values = grow(values, key + 1);
        }
        if (value >= keys.length) {
            keys = grow(keys, value + 1);
        }
        int old = values[key];
        if (old >= 0 && keys[old] == key) {
            keys[old] = -1;
        }
        values[key] = value;
        keys[value] = key;
    }

    public int getValue(int key) {
        return key >= 0 && key < values.length ? values[key] : -1;
    }

    public int getKey(int value) {
        return value >= 0 && value < keys.length ? keys[value] : -1;
    }

    private static int[] grow(int[] a, int size) {
        int n = a.length;
        a = Arrays.copyOf(a, size);
        Arrays.fill(a, n, size, -1);
        return a;
    }
}
