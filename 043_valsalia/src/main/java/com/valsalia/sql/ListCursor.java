package com.valsalia.sql;

import com.valsalia.util.RecordList;

/**
 * The records an index search found, under the search's name; mode 81 when the table is open for
 * writing, 80 otherwise.
 */
public class ListCursor implements RowCursor {
    protected final String name;
    protected final RecordList records;
    protected final int mode;

    public ListCursor(String name, RecordList records, int mode) {
        this.name = name;
        this.records = records;
        this.mode = mode;
    }
}
