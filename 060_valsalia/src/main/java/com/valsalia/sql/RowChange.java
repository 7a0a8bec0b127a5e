package com.valsalia.sql;

/**
 * A row another cursor changed: its row id and its new values.
 */
public class RowChange {
    public final byte[] rowId;
    public final Object[] newValues;
    public final byte[] newBytes;

    public RowChange(byte[] rowId, Object[] newValues, byte[] newBytes) {
        this.rowId = rowId;
        this.newValues = newValues;
        this.newBytes = newBytes;
    }
}
