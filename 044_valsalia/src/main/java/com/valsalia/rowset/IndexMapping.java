package com.valsalia.rowset;

import com.valsalia.global.IntList;

/**
 * A map from int keys to int values that gives its keys back in the order they were first put.
 * The statement compiler maps the position of each select, group or order expression to the table
 * it depends on.
 */
public class IndexMapping {
    private final IntList keys;
    private final IntList values;

    public IndexMapping(int capacity) {
        keys = new IntList(capacity);
        values = new IntList(capacity);
    }

    /** Replaces the value of a key already present. */
    public void put(int key, int value) {
        int i = keys.indexOf(key);
        if (i >= 0) {
            values.set(i, value);
        } else {
            keys.add(key);
            values.add(value);
        }
    }

    /** Gives -1 for a key not present. */
    public int get(int key) {
        int i = keys.indexOf(key);
        return i < 0 ? -1 : values.get(i);
    }

    public int size() {
        return keys.size();
    }

    public int[] keys() {
        return keys.toArray();
    }

    /** Replaces each of values[from..to) by its entry in map. */
    public static void remap(int[] values, int from, int to, int[] map) {
        for (int i = from; i < to; i++) {
            values[i] = map[values[i]];
        }
    }

    /** Replaces every element of every row by its entry in map. */
    public static void remap(int[][] rows, int[] map) {
        if (rows == null) {
            return;
        }
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] != null) {
                remap(rows[i], 0, rows[i].length, map);
            }
        }
    }
}
