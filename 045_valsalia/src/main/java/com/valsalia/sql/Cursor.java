package com.valsalia.sql;

/**
 * The rows of a table one fetch buffers for a statement: the keys (row ids) of the count rows it
 * holds in its capacity slots, the slot of the current row, the fetch mode it was made for, and
 * whether the statement selected the lock flag.
 */
public class Cursor {
    public final int capacity;
    public int mode;
    public int count;
    public int position;
    public long[] rowKeys;
    public boolean lockFlagSelected;
    /** What the last insert through the cursor left (0: nothing pending). */
    public int status;

    public Cursor(int capacity, int mode) {
        this.capacity = capacity;
        this.mode = mode;
        this.rowKeys = new long[capacity];
    }

    /** The key of the row in slot offset. */
    public Object getRow(int offset) {
        return Long.valueOf(rowKeys[offset]);
    }

    /** Puts a row set's pending row in slot offset, by its key. */
    protected void setRowValue(int offset, RowEntry entry) {
        rowKeys[offset] = RowIds.toRowId(entry.getKey());
    }

    /** The current row, as getRow gives a slot's. */
    public Object getCurrentValue() {
        return getRow(position);
    }

    /** The current row's key (its row id, where a table writes it). */
    public long getPosition() {
        return rowKeys[position];
    }

    /** The contents of each slot's row, where the cursor keeps them (null where it keeps keys only). */
    protected RowValue[] values;

    /** Puts a row's contents (a ByteRow or its bytes) in slot offset. */
    protected void setKey(int offset, Object row) {
        values[offset].load(row);
    }

    /** The current row's bytes, null where the cursor keeps no contents. */
    public byte[] getCurrentBytes() {
        return values == null ? null : values[position].bytes;
    }

    /** Takes the current row of cursor as this cursor's current row: its key, and its contents where both keep them. */
    protected void saveRow(Cursor cursor) {
        rowKeys[position] = cursor.getPosition();
        if (values != null) {
            values[position].load(cursor.getCurrentBytes());
        }
    }
}
