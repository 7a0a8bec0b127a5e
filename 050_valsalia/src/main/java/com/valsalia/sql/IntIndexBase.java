package com.valsalia.sql;

/**
 * Base of the fetched-row holders (OffsetRange, IntSlotIndex): room for capacity rows, each the
 * values of its columnCount columns, how many are held (count), the current one (cursor), whether any changed,
 * and the record number of each held row, which a subclass keeps in its own way.
 */
public abstract class IntIndexBase {
    public final int capacity;
    public final int columnCount;
    public final Object[][] rows;
    public int count;
    public int cursor;
    public boolean modified;

    protected IntIndexBase(int capacity, int columnCount) {
        this.capacity = capacity;
        this.columnCount = columnCount;
        rows = new Object[capacity][];
    }

    /** The record number of the row held at ordinal. */
    protected abstract int toRowNumber(int ordinal);

    /** Records that the row held at ordinal is record number recno. */
    protected abstract void setOffset(int ordinal, int recno);
}
