package com.valsalia.sql;

/**
 * A pending row of a cursor (TableCursor's new, changed and deleted rows) or a changed-row notice
 * that a table hands its pooled resources: the row id, its key and its row bytes. The lists find a
 * slot by its row id, so two slots are equal when their row ids are. {@code size} is the record
 * number the slot names, which PooledResource keeps only from 1 to its table's record count.
 */
public class CacheSlot {
    public int rowId;

    public byte[] key;

    public byte[] data;

    public int size;

    public CacheSlot(int rowId, byte[] key, byte[] data) {
        this.rowId = rowId;
        this.key = key;
        this.data = data;
        this.size = rowId;
    }

    public boolean equals(Object other) {
        return other instanceof CacheSlot && ((CacheSlot) other).rowId == rowId;
    }

    public int hashCode() {
        return rowId;
    }
}
