package com.valsalia.sql;

/**
 * The row buffer a query reads matching rows into.
 */
public abstract class RowKeyInfo {
    /** How many rows it holds. */
    public int capacity;

    public int columnCount;

    /** The kind of buffer, part of its key in a table's buffer pool. */
    public int bufferType;

    protected RowKeyInfo(int capacity, int columnCount) {
        this.capacity = capacity;
        this.columnCount = columnCount;
    }
}
