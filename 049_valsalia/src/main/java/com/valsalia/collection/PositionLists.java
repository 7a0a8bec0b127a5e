package com.valsalia.collection;

import java.util.Arrays;

/**
 * A list of positions for each field of a line, such as the places of the quotes met while the
 * line is split; a field with none has no list.
 */
public class PositionLists {
    private int[][] lists;
    private int[] counts;

    public PositionLists(int fields) {
        lists = new int[Math.max(fields, 1)][];
        counts = new int[lists.length];
    }

    /** Adds a position to the field's list. */
    public void add(int field, int position) {
        if (field >= lists.length) {
            int n = Math.max(field + 1, lists.length * 2);
            lists = Arrays.copyOf(lists, n);
            counts = Arrays.copyOf(counts, n);
        }
        int[] l = lists[field];
        if (l == null)
            l = lists[field] = new int[4];
        else if (counts[field] == l.length)
            l = lists[field] = Arrays.copyOf(l, l.length * 2);
        l[counts[field]++] = position;
    }

    /** The field's positions in the order added, or null if it has none. */
    public int[] get(int field) {
        return field < lists.length && counts[field] > 0 ? Arrays.copyOf(lists[field], counts[field]) : null;
    }

    /** Empties every field's list. */
    public void clear() {
        Arrays.fill(counts, 0);
    }
}
