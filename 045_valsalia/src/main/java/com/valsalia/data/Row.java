package com.valsalia.data;

/** A row a statement looks for by its row id (DfPreparedStatement.findRow). */
public class Row {
    private final long rowId;

    public Row(long rowId) {
        this.rowId = rowId;
    }

    public long getRowId() {
        return rowId;
    }
}
