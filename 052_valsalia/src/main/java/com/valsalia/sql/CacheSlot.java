package com.valsalia.sql;

/**
 * A pending row of a cursor (TableCursor's new, changed and deleted rows) or a changed-row notice
 * that a table hands its pooled resources: the row id, its key and its row bytes. The lists find a
 * slot by its row id, so two slots are equal when their row ids are. {@code size} is the number of
 * bytes the slot holds, which PooledResource checks against its limit.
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
        this.size = (key == null ? 0 : key.length) + (data == null ? 0 : data.length);
    }

    public boolean equals(Object other) {
        return other instanceof CacheSlot && ((CacheSlot) other).rowId == rowId;
    }

    public int hashCode() {
        return rowId;
    }
}
