package com.valsalia.sql;

/**
 * A row set that keeps the record number of each of its rows.
 */
public class RowArray extends RowSet {
    public int[] positions;

    public RowArray(int count, int columnCount, int rowLength) {
        super(count, columnCount, rowLength);
        positions = new int[count];
    }
}
