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
}
