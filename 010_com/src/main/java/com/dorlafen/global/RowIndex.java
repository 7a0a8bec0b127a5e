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

    public int size() {
        return rows.length;
    }

    public long get(int i) {
        return rows[i];
    }
}
