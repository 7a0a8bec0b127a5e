package com.valsalia.sql;

/**
 * Holds the row a table's computed and default expressions read.
 */
public class ValueHelper implements CacheBase {
    private final Object table;
    private long rowId;
    private Object row;

    public ValueHelper(Object table) {
        this.table = table;
    }

    public void setRow(long rowId, Object row) {
        this.rowId = rowId;
        this.row = row;
    }

    public Object getRow() {
        return row;
    }

    public long getRowId() {
        return rowId;
    }

    public Object getTable() {
        return table;
    }
}
