package com.valsalia.sql;

import com.valsalia.global.IntSet;

import java.util.Arrays;

/**
 * A cache entry holding the row numbers of a condition as a list.
 */
public class ExpressionIndex extends CacheEntry {
    private final IntSet rows;

    public ExpressionIndex(String key, IntSet rows, Object source) {
        super(key, source);
        this.rows = rows;
    }

    /** An entry without rows. */
    public static ExpressionIndex empty(String key) {
        return new ExpressionIndex(key, new IntSet(0), null);
    }

    public int rowCount() {
        return rows.size();
    }

    public int byteSize() {
        return rows.size() * 4;
    }

    public RecordSet toRecordSet(Object target) {
        int[] numbers = rows.toArray();
        Arrays.sort(numbers);
        return new RecordSet(numbers, target);
    }
}
