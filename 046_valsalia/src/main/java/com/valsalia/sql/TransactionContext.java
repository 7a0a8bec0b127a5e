package com.valsalia.sql;

import com.valsalia.global.ObjectList;

/**
 * The changes a connection makes between commits. isolation is the JDBC level: 0 writes at once
 * and keeps nothing; 1 writes at once and keeps the changes to undo; 2, 4 and 8 hold the changes
 * back until commit. nestLevel counts nested statements, 0 being the outermost.
 */
public class TransactionContext {
    public int isolation;
    public int nestLevel;
    protected final ObjectList changes = new ObjectList();
    protected final ObjectList lockedChanges = new ObjectList();

    public TransactionContext(int isolation) {
        this.isolation = isolation;
    }

    public void addChange(RecordChange change) {
        changes.add(change);
    }

    /** A change whose record stays locked until the transaction ends. */
    public void addLocked(LockedChange change) {
        lockedChanges.add(change);
    }
}
