package com.valsalia.util;

import java.util.Arrays;

/**
 * Int values by int key, kept in key order (in no file), written from the text table that maps its
 * columns to the visible ones: put adds or replaces a key's value, keyAt and valueAt give the key
 * and value at a place in that order.
 */
public class IntIntMap {
    private int[] keys;
    private int[] values;
    private int size;

    public IntIntMap(int capacity) {
        keys = new int[Math.max(capacity, 1)];
        values = new int[keys.length];
    }

    public void put(int key, int value) {
        int i = Arrays.binarySearch(keys, 0, size, key);
        if (i >= 0) {
            values[i] = value;
            return;
        }
        i = -i - 1;
        if (size == keys.length) {
            keys = Arrays.copyOf(keys, size * 2);
            values = Arrays.copyOf(values, size * 2);
        }
        System.arraycopy(keys, i, keys, i + 1, size - i);
        System.arraycopy(values, i, values, i + 1, size - i);
        keys[i] = key;
        values[i] = value;
        size++;
    }

    public int keyAt(int index) {
        return keys[index];
    }

    public int valueAt(int index) {
        return values[index];
    }
}
