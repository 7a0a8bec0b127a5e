package com.valsalia.sql;

/**
 * The cursor a table fills as it reads its rows: beside each slot's row key, the state the table
 * decodes that row with (states, an array the table makes once and reuses on later fetches), and
 * whether rows may be read without a read lock.
 */
public class RowBuffer extends Cursor {
    public Object states;
    public boolean dirtyRead;

    public RowBuffer(int capacity, int mode) {
        super(capacity, mode);
    }

    /** The decoding state of slot i. */
    public Object get(int i) {
        return ((Object[]) states)[i];
    }

    /** Puts a row set's pending row in the current slot, as the row its conditions are read on. */
    public void loadEntry(RowEntry entry) {
        setRowValue(position, entry);
    }

    /** Makes room for count slots from slot offset. */
    public void insertAll(int offset, int count) {
        if (offset + count > rowKeys.length) {
            rowKeys = java.util.Arrays.copyOf(rowKeys, offset + count);
        }
    }
}
