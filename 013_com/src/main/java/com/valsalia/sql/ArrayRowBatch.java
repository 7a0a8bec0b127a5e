package com.valsalia.sql;

/**
 * A RowBatch of a fixed number of records held in arrays.
 */
public class ArrayRowBatch extends RowBatch {
    public ArrayRowBatch(int rowCount, int columnCount, int rowLength) {
        super(rowCount, columnCount, rowLength);
    }
}
