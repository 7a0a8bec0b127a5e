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

    /** The bytes of each row's value; 0 when the rows vary in length. */
    public int valueSize;

    /** Per row: 0 empty, 1 holding a stored row. */
    protected int[] status;

    protected RowKeyInfo(int capacity, int columnCount) {
        this(capacity, columnCount, 0);
    }

    protected RowKeyInfo(int capacity, int columnCount, int valueSize) {
        this.capacity = capacity;
        this.columnCount = columnCount;
        this.valueSize = valueSize;
        this.status = new int[capacity];
    }

    public void setStatus(int index, int status) {
        this.status[index] = status;
    }
}
