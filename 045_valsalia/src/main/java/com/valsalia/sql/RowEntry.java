package com.valsalia.sql;

/**
 * A row change a cached row set keeps until commit: the row's key, its contents before the change
 * (value, null for an insert) and after it (rowIndex, null for a delete).
 */
public class RowEntry {
    private final Object key;
    public final Object value;
    public final Object rowIndex;

    public RowEntry(Object key, Object value, Object rowIndex) {
        this.key = key;
        this.value = value;
        this.rowIndex = rowIndex;
    }

    public Object getKey() {
        return key;
    }

    public Object getRowIndex() {
        return rowIndex;
    }

    /** An insert has no contents before it. */
    public boolean isInsert() {
        return value == null;
    }

    /** The bytes of a row's contents, as a read of the row gives them. */
    public static Object toRowValue(Object row) {
        return ByteRow.toBytes(row);
    }
}
