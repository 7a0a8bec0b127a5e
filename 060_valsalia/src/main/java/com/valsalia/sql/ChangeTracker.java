package com.valsalia.sql;

import com.valsalia.global.RecordList;

/**
 * Collects, for the cursors handed to it, the rows of a table that changed since.
 */
public class ChangeTracker {
    protected final AbstractTable2 table;
    private final RecordList cursors = new RecordList(4);
    private final RecordList changes = new RecordList(10);
    private final RecordList rowIds = new RecordList(10);

    public ChangeTracker(AbstractTable2 table) {
        this.table = table;
    }

    public synchronized void addCursor(LockableCursor cursor) {
        cursors.add(cursor);
    }

    public synchronized void addChange(RowChange change) {
        changes.add(change);
    }

    public synchronized void addRowId(byte[] rowId) {
        rowIds.add(rowId);
    }
}
