package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

/**
 * The changes a transaction made to tables, kept so they can be committed or rolled back.
 */
public class TableTransaction {
    /** The statement type that runs in the transaction. */
    public int kind;
    /** 0 logs every change for commit and rollback; other modes write through unlogged. */
    public int logMode;
    private final ObjectArrayList changes = new ObjectArrayList();

    public TableTransaction(int kind, int logMode) {
        this.kind = kind;
        this.logMode = logMode;
    }

    public void addChange(RecordChange change) {
        changes.add(change);
    }
}
