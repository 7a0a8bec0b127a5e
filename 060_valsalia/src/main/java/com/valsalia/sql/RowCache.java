package com.valsalia.sql;

import com.valsalia.rowset.RowBitmap;

/**
 * A cache entry holding the rows of a condition as a bitmap.
 */
public class RowCache extends CacheEntry {
    private final RowBitmap rows;

    public RowCache(String key, RowBitmap rows, Object source) {
        super(key, source);
        this.rows = rows;
    }

    public int rowCount() {
        return rows.cardinality();
    }

    public int byteSize() {
        return rows.size() / 8;
    }

    public RecordSet toRecordSet(Object target) {
        return new RecordSet(rows.stream().toArray(), target);
    }
}
