package com.valsalia.sql;

/**
 * A search for one key of an index: the comparison (1031..1036, 1036 equality), the key columns
 * (positions among the index's columns) with their values, and the whole key as the index
 * stores it (keyBytes[0]), set by the index that encodes it.
 */
public class SearchSpec {
    public final int type;
    public final int[] columnIndexes;
    public final Object[] values;
    public final Object keyOptions;
    public byte[][] keyBytes;

    public SearchSpec(int type, int[] columnIndexes, Object[] values, Object keyOptions) {
        this.type = type;
        this.columnIndexes = columnIndexes;
        this.values = values;
        this.keyOptions = keyOptions;
    }
}
