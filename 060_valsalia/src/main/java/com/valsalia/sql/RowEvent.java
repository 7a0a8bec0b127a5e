package com.valsalia.sql;

/**
 * A pending change of one row: its row id (key), the values before (null for an insert) and
 * after (null for a delete).
 */
public class RowEvent {
    public final byte[] key;
    public final Object[] oldValues;
    public final Object[] newValues;

    public RowEvent(byte[] key, Object[] oldValues, Object[] newValues) {
        this.key = key;
        this.oldValues = oldValues;
        this.newValues = newValues;
    }
}
