package com.valsalia.rowset;

import com.valsalia.global.IntList;

/**
 * Groups int values under int keys, each group in the order its values were added: the
 * positions of the quotes in each field of a text record, or tables grouped by equal cost.
 */
public class DisjointSets {
    private final IntList keys;
    private final com.valsalia.global.ObjectList groups;

    public DisjointSets(int capacity) {
        keys = new IntList(capacity);
        groups = new com.valsalia.global.ObjectList(capacity);
    }

    public void add(int key, int value) {
        int i = keys.indexOf(key);
        if (i < 0) {
            keys.add(key);
            groups.add(new IntList(2));
            i = keys.size() - 1;
        }
        ((IntList) groups.get(i)).add(value);
    }

    /** The values of the key in order, or null when it has none. */
    public int[] get(int key) {
        int i = keys.indexOf(key);
        return i < 0 ? null : ((IntList) groups.get(i)).toArray();
    }

    /** The number of distinct keys. */
    public int size() {
        return keys.size();
    }

    /** The distinct keys in the order they came. */
    public int[] keys() {
        return keys.toArray();
    }

    public void clear() {
        keys.clear();
        groups.clear();
    }
}
