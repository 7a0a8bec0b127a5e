package com.valsalia.collection;

import java.util.ArrayList;

/**
 * Rows of ints, sortable by chosen slots, as IndexLoader ranks the columns it may index by key
 * length and position. Written from IndexLoader.
 */
public class IntArrayTable {
    private final ArrayList<int[]> rows;

    public IntArrayTable(int capacity) {
        rows = new ArrayList<int[]>(Math.max(capacity, 1));
    }

    public void add(int[] row) {
        rows.add(row);
    }

    public int[] get(int index) {
        return rows.get(index);
    }

    public int size() {
        return rows.size();
    }

    /** Orders the rows by slots[0], then slots[1] and on; descending where desc says so. */
    public void sort(final int[] slots, final boolean[] desc) {
        rows.sort((a, b) -> {
            for (int k = 0; k < slots.length; k++) {
                int c = Integer.compare(a[slots[k]], b[slots[k]]);
                if (c != 0)
                    return desc != null && desc[k] ? -c : c;
            }
            return 0;
        });
    }
}
