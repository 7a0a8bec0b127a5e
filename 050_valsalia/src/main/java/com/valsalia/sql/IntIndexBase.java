package com.valsalia.sql;

/**
 * Base of the fetched-row holders (OffsetRange, IntSlotIndex), the row buffers TableBase hands
 * around as BufferKeys: room for capacity rows, each the
 * values of its columnCount columns, how many are held (count), the current one (cursor), and the record number of each held row, which a subclass keeps in its own way.
 */
public abstract class IntIndexBase extends BufferKey {
    public final int capacity;
    public final Object[][] rows;
    public int count;
    public int cursor;

    protected IntIndexBase(int capacity, int columnCount) {
        super(capacity, columnCount);
        this.capacity = capacity;
        rows = new Object[capacity][];
    }

    /** The record number of the row held at ordinal. */
    protected abstract int toRowNumber(int ordinal);

    /** Records that the row held at ordinal is record number recno. */
    protected abstract void setOffset(int ordinal, int recno);
}
