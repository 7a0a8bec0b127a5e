package com.valsalia.sql;

import com.valsalia.aggregate.Operators;

/**
 * The values a condition compares with the columns of several index parts: for each part, the
 * table it belongs to, its column in the index, and the key bytes of its values.
 */
public class TypedCells extends ColumnData {
    /** The table of each part. */
    public int[] columnIds;
    public int[] columnIndexes;
    /** The column of each part in the index. */
    public int[] types;
    /** The key bytes of the values of each part, made by the index that is searched. */
    public byte[][][] cells;

    public TypedCells(int[] tables, int[] columns, Object[] values) {
        this.columnIds = tables;
        this.columnIndexes = tables;
        this.types = columns;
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
