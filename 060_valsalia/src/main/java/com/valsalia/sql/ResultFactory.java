package com.valsalia.sql;

import com.valsalia.rows.RowNumberSet;

/**
 * Builds the row-number sets that a condition on the record number selects, and their cache
 * entries.
 */
final class ResultFactory {
    private ResultFactory() {
    }

    /** The rows first..last whose number compares with value by operator (= > < >= <= !=). */
    static RowNumberSet createRowSet(int first, int last, int operator, int value) {
        RowNumberSet rows = new RowNumberSet(5);
        switch (operator) {
            case 25:
            case 32:
                if (value >= first && value <= last) {
                    rows.add(value);
                }
                break;
            case 27:
                rows.addRange(Math.max(first, value + 1), last);
                break;
            case 28:
                rows.addRange(first, Math.min(last, value - 1));
                break;
            case 29:
                rows.addRange(Math.max(first, value), last);
                break;
            case 30:
                rows.addRange(first, Math.min(last, value));
                break;
            case 31:
                for (int i = first; i <= last; i++) {
                    if (i != value) {
                        rows.add(i);
                    }
                }
                break;
        }
        return rows;
    }

    /** The rows first..last among values (IN). */
    static RowNumberSet createRowSet(int first, int last, int operator, int[] values) {
        RowNumberSet rows = new RowNumberSet(values.length);
        for (int i = 0; i < values.length; i++) {
            if (values[i] >= first && values[i] <= last && !rows.contains(values[i])) {
                rows.add(values[i]);
            }
        }
        return rows;
    }

    /** The rows first..last between low and high (BETWEEN). */
    static RowNumberSet createRowSet(int first, int last, int operator, int low, int high) {
        RowNumberSet rows = new RowNumberSet(5);
        rows.addRange(Math.max(first, low), Math.min(last, high));
        return rows;
    }

    static CacheEntry createCacheEntry(String key, RowNumberSet rows) {
        return new ExpressionIndex(key, rows, null);
    }
}
