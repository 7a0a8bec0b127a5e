package com.valsalia.sql;

import com.dorlafen.global.LongList;

/** The row ids a statement reads from a table, and the column they were read for. */
public class RowSetResult {
    public final LongList rows;
    public final Object column;

    public RowSetResult(LongList rows, Object column) {
        this.rows = rows;
        this.column = column;
    }

    /** The further condition the rows must meet as they are read, null for none. */
    public Object filter;

    public RowSetResult withFilter(Object filter) {
        this.filter = filter;
        return this;
    }
}
