package com.valsalia.util;

/**
 * Pairs of ints, written from the text reader and the text table, which map each column's position in the file to
 * its visible position (hidden columns get none): lookup gives a key's value, get gives the key
 * that holds a value, and both give -1 when there is none.
 */
public class IntMap {
    private int[] keys;

    private int[] values;

    private int size;

    public IntMap(int capacity) {
        keys = new int[Math.max(capacity, 1)];
        values = new int[keys.length];
    }

    public void put(int key, int value) {
        for (int i = 0; i < size; i++) {
            if (keys[i] == key) {
                values[i] = value;
                return;
            }
        }
        if (size == keys.length) {
            keys = java.util.Arrays.copyOf(keys, size * 2);
            values = java.util.Arrays.copyOf(values, size * 2);
        }
        keys[size] = key;
        values[size] = value;
        size++;
    }

    public int lookup(int key) {
        for (int i = 0; i < size; i++) {
            if (keys[i] == key) {
                return values[i];
            }
        }
        return -1;
    }

    public int get(int value) {
        for (int i = 0; i < size; i++) {
            if (values[i] == value) {
                return keys[i];
            }
        }
        return -1;
    }
}
