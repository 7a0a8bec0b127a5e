package com.valsalia.data;

import com.valsalia.global.IntList;

/**
 * Pairs of ints looked up either way (in no file), written from MappedTextTable, which pairs each
 * column's place in the file with its visible place, finds the visible place of a column and the
 * file place of a visible one. A number not paired gives -1.
 */
public class IntPairMap {
    private final IntList keys;
    private final IntList values;

    public IntPairMap(int capacity) {
        keys = new IntList(capacity);
        values = new IntList(capacity);
    }

    public void put(int key, int value) {
        int i = keys.indexOf(key);
        if (i >= 0) {
            values.set(i, value);
        } else {
            keys.add(key);
            values.add(value);
        }
    }

    /** The value paired with the key. */
    public int get(int key) {
        int i = keys.indexOf(key);
        return i < 0 ? -1 : values.get(i);
    }

    /** The key paired with the value. */
    public int getKey(int value) {
        int i = values.indexOf(value);
        return i < 0 ? -1 : keys.get(i);
    }
}
