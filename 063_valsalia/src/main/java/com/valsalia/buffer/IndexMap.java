package com.valsalia.buffer;

import com.valsalia.global.IntHashTable;

/**
 * A map from int to int; get gives -1 for a key not mapped, else the value put last. getAll gives every value put
 * under the key, in order (the planner groups its join sources by score so, as several may share one).
 */
public class IndexMap {
    private final IntHashTable map;

    public IndexMap(int capacity) {
        map = new IntHashTable(Math.max(capacity, 4));
    }

    public void put(int key, int value) {
        int[] values = getAll(key);
        int[] grown = new int[values.length + 1];
        System.arraycopy(values, 0, grown, 0, values.length);
        grown[values.length] = value;
        map.put(key, grown);
    }

    public int get(int key) {
        int[] values = getAll(key);
        return values.length == 0 ? -1 : values[values.length - 1];
    }

    public int[] getAll(int key) {
        Object v = map.get(key);
        return v == null ? new int[0] : (int[]) v;
    }

    public int[] keys() {
        return map.keys();
    }

    public int size() {
        return map.size();
    }

    /** Replaces each slot of slots[from, from + count) by its new number newIndex[slot]. */
    public static void remap(int[] slots, int from, int count, int[] newIndex) {
        if (slots == null)
            return;
        for (int i = from; i < from + count; i++)
            slots[i] = newIndex[slots[i]];
    }

    /** Replaces every slot of each row. */
    public static void remap(int[][] slots, int[] newIndex) {
        if (slots == null)
            return;
        for (int i = 0; i < slots.length; i++)
            if (slots[i] != null)
                remap(slots[i], 0, slots[i].length, newIndex);
    }
}
