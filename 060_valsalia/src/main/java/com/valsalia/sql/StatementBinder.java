package com.valsalia.sql;

import com.valsalia.global.IntSet;

/**
 * Helpers that bind the parts of a statement together.
 */
public final class StatementBinder {
    private StatementBinder() {
    }

    /**
     * Joins the rows of two cache entries under key: joinMode 59 (OR) keeps the rows of either,
     * any other (AND) the rows of both. The result takes the source of the first.
     */
    public static CacheEntry joinDistinctResults(String key, int joinMode, CacheEntry first, CacheEntry second) {
        int[] a = first.toRecordSet(null).rows;
        int[] b = second.toRecordSet(null).rows;
        IntSet rows = new IntSet(joinMode == 59 ? a.length + b.length : Math.min(a.length, b.length));
        int i = 0;
        int j = 0;
        while (i < a.length || j < b.length) {
            if (j == b.length || (i < a.length && a[i] < b[j])) {
                if (joinMode == 59) {
                    rows.add(a[i]);
                }
                i++;
            }
            else if (i == a.length || b[j] < a[i]) {
                if (joinMode == 59) {
                    rows.add(b[j]);
                }
                j++;
            }
            else {
                rows.add(a[i]);
                i++;
                j++;
            }
        }
        return new ExpressionIndex(key, rows, first.source);
    }
}
