package com.valsalia.sql;

/**
 * A search over the leading columns of an index: per key column its comparison, its position
 * among the index's columns, its value, and the encoded values it is compared with
 * (keyBytes[column][value], several for a list).
 */
public class KeySpec {
    public final int[] types;
    public final int[] columnIndexes;
    public final Object[] values;
    public final Object keyOptions;
    public final byte[][][] keyBytes;

    public KeySpec(int[] types, int[] columnIndexes, Object[] values, Object keyOptions) {
        this.types = types;
        this.columnIndexes = columnIndexes;
        this.values = values;
        this.keyOptions = keyOptions;
        this.keyBytes = new byte[columnIndexes.length][][];
    }
}
