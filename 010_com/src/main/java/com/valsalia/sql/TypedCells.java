package com.valsalia.sql;

import com.valsalia.aggregate.Operators;

/**
 * The values a condition compares with the columns of several index parts: for each part, its
 * column in the index, its operator, and the key bytes of its values.
 */
public class TypedCells extends ColumnData {
    /** The column of each part in the index (columnIndexes and columnTypes hold the same). */
    public int[] columnIds;
    public int[] columnIndexes;
    /** The comparison operator of each part. */
    public int[] types;
    /** The key bytes of the values of each part, made by the index that is searched. */
    public byte[][][] cells;

    public TypedCells(int[] operators, int[] columns, Object[] values) {
        this.columnIds = columns;
        this.columnIndexes = columns;
        this.types = operators;
        this.columnTypes = columns;
        this.columnValues = values;
        this.cells = new byte[values.length][][];
        for (int i = 0; i < cells.length; i++) {
            cells[i] = new byte[0][];
        }
    }

    @Override
    public StringBuffer appendTo(StringBuffer sb) {
        for (int i = 0; i < columnValues.length; i++) {
            sb.append('&').append((char) columnIds[i]).append((char) types[i]).append('&');
            Operators.appendValue(sb, columnValues[i]);
        }
        return sb;
    }
}
