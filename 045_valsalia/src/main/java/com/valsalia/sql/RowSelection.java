package com.valsalia.sql;

import com.dorlafen.global.LongList;

/**
 * The row ids an index condition selects from a table, in order, walked with reset and advance;
 * label names the selection, options are the result columns it was read for.
 */
public abstract class RowSelection {
    public final String label;
    public final Object options;

    protected RowSelection(String label, Object options) {
        this.label = label;
        this.options = options;
    }

    public abstract long size();

    /** Goes back before the first row. */
    public abstract void reset();

    /** Moves to the next row; false past the last. */
    public abstract boolean advance();

    /** The current row's id. */
    public abstract long getPosition();

    /** Adds the row ids, in order, to list. */
    public void copyTo(LongList list) {
        reset();
        while (advance()) {
            list.add(getPosition());
        }
    }

    /** The rows as a statement's result, with the column they were read for. */
    public RowSetResult toResult(Object resultColumn) {
        LongList rows = new LongList(size());
        copyTo(rows);
        return new RowSetResult(rows, resultColumn);
    }
}
