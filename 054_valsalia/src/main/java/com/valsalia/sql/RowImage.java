package com.valsalia.sql;

/**
 * A row as a change left it while it waits offline: its id, its values before and after (null
 * before an insert, null after a delete).
 */
public class RowImage {

    public final byte[] rowId;
    public final Object[] oldValues;
    public final Object[] newValues;

    public RowImage(byte[] rowId, Object[] oldValues, Object[] newValues) {
        this.rowId = rowId;
        this.oldValues = oldValues;
        this.newValues = newValues;
    }
}
