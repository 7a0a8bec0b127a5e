package com.valsalia.sql;

/**
 * The row a prepared row came from: its saved position (key) and flags, bit 1 set when the
 * cursor had a further row.
 */
public class RowRecord {
    public final byte[] key;
    public final byte flags;

    public RowRecord(byte[] key, boolean hasNext) {
        this.key = key;
        this.flags = (byte) (hasNext ? 1 : 0);
    }
}
