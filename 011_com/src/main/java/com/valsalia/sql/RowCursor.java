package com.valsalia.sql;

/**
 * Stands on one row of a table so its index key expressions can read it.
 */
public class RowCursor implements StatementOwner {
    private final Object table;
    private long rowId;
    private RowData row;

    public RowCursor(Object table) {
        this.table = table;
    }

    public void setRow(long rowId, RowData row) {
        this.rowId = rowId;
        this.row = row;
    }

    public Object getRow() {
        return row;
    }

    public long getRowId() {
        return rowId;
    }
}
