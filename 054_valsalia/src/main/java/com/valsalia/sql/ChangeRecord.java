package com.valsalia.sql;

/**
 * One change to a table row: who made it, the action (61 insert, 63 update, 64 delete; -64 an
 * insert that restores a deleted row), the row id, the values before and after, the lock timeout
 * and the content path it was made with.
 */
public class ChangeRecord implements HistoryEntry, LockedChange {

    public final RowSetOwner owner;
    public final int action;
    public byte[] rowId;
    public final Object[] oldValues;
    public final Object[] newValues;
    public final int timeout;
    public final String contentPath;

    public ChangeRecord(RowSetOwner owner, int action, byte[] rowId, Object[] oldValues, Object[] newValues, int timeout,
            String contentPath) {
        this.owner = owner;
        this.action = action;
        this.rowId = rowId;
        this.oldValues = oldValues;
        this.newValues = newValues;
        this.timeout = timeout;
        this.contentPath = contentPath;
    }
}
