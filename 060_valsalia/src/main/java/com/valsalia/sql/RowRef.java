package com.valsalia.sql;

/**
 * A locked row as a lock listing shows it: the lock's owner, the table, the row id (also its
 * record number), the row's version and the table's lock state.
 */
public class RowRef {
    public final Object owner;
    public final AbstractTable table;
    public final byte[] rowId;
    public final byte[] recordNumber;
    public final int version;
    private final String status;

    public RowRef(Object owner, AbstractTable table, byte[] rowId, int version, String status) {
        this.owner = owner;
        this.table = table;
        this.rowId = rowId;
        this.recordNumber = rowId;
        this.version = version;
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
