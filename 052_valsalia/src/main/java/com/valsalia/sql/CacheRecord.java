package com.valsalia.sql;

import com.valsalia.global.ArrayUtils;

/**
 * A row that CachedTableData holds in memory: its key, its bookmark and its column values. The
 * cache lists find a record by its key, so two records are equal when their keys hold the same
 * bytes.
 */
public class CacheRecord {
    public byte[] key;

    public byte[] bookmark;

    public Object[] values;

    public CacheRecord(byte[] key, byte[] bookmark, Object[] values) {
        this.key = key;
        this.bookmark = bookmark;
        this.values = values;
    }

    public boolean equals(Object other) {
        return other instanceof CacheRecord
                && ArrayUtils.compareBytes(key, ((CacheRecord) other).key) == 0;
    }

    public int hashCode() {
        return key == null ? 0 : java.util.Arrays.hashCode(key);
    }
}
