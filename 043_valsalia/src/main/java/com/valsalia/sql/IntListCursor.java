package com.valsalia.sql;

import com.valsalia.global.IntList;

/**
 * The row numbers an index search found, under the search's name; mode 81 when the table is open
 * for writing, 80 otherwise.
 */
public class IntListCursor implements RowCursor {
    protected final String name;
    protected final IntList rows;
    protected final int mode;

    public IntListCursor(String name, IntList rows, int mode) {
        this.name = name;
        this.rows = rows;
        this.mode = mode;
    }
}
