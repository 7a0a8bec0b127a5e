package com.dorlafen.global;

import java.util.Arrays;

/**
 * A sorted set of row numbers.
 */
public class RowIndex {
    private final long[] rows;

    public RowIndex(long[] sortedRows) {
        this.rows = sortedRows;
    }

    public boolean contains(long row) {
        return Arrays.binarySearch(rows, row) >= 0;
    }

    /** The position of ROW in the set, negative when it is not there. */
    public int positionOf(long row) {
        return Arrays.binarySearch(rows, row);
    }

    public int size() {
        return rows.length;
    }

    public long get(int i) {
        return rows[i];
    }
}
