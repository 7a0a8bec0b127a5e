package com.valsalia.sql;

/**
 * A row change a table hands its cached row set (CachedRowSetImpl.insertRow), by the row id it was
 * made on: a temporary (negative) id for a row inserted in the row set, else the table's row id.
 */
public class PendingEntry extends RowEntry {
    public final long rowId;

    public PendingEntry(long rowId, ByteRow oldRow, ByteRow newRow) {
        super(Long.valueOf(rowId), oldRow, newRow);
        this.rowId = rowId;
    }
}
