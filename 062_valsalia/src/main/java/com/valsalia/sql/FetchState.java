package com.valsalia.sql;

/**
 * The rows a table result set has fetched, as FilteringResult reads and compacts them: count rows,
 * slot i holding the row whose id is rowIds[i].
 */
public class FetchState extends RowResultBuffer {
    public int count;
    public int[] rowIds;

    public FetchState(int capacity, int cellCount) {
        super(capacity, cellCount);
        rowIds = new int[capacity];
    }

    protected int getColumnCount(int i) {
        return rowIds[i];
    }

    protected void setColumnCount(int i, int rowId) {
        rowIds[i] = rowId;
    }
}
