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
}
