/*
 * Holds each column's nullability, type and precision in three parallel arrays. The second
 * constructor copies the subset picked by columnIndex, so columnIndex {2, 0} puts source column 2
 * first and column 0 second.
 */
package com.valsalia.sql;

public class ColumnMeta {
    public ColumnMeta(boolean[] nullable, int[] types, int[] precisions) {
        this.nullable = nullable;
        this.types = types;
        this.precisions = precisions;
    }

    public ColumnMeta(ColumnMeta columnMeta, int[] columnIndex) {
        nullable = new boolean[columnIndex.length];
        types = new int[columnIndex.length];
        precisions = new int[columnIndex.length];
        for (int i = 0; i < columnIndex.length; ++i) {
            int j = columnIndex[i];
            nullable[i] = columnMeta.nullable[j];
            types[i] = columnMeta.types[j];
            precisions[i] = columnMeta.precisions[j];
        }
    }

    public final boolean[] nullable;
    public final int[] types;
    public final int[] precisions;
}
