package com.valsalia.sql;

/**
 * A write context that defers its changes: it logs them and hands out provisional row ids until
 * they are committed.
 */
public interface WriteLogger extends WriteContext {
    void addOperation(int opType, RowOperation operation);

    long newRowId();

    /** The row as the logged changes leave it, starting from the stored bytes. */
    Object getPendingRow(long rowId, byte[] stored);

    void undo(RowChange change);
}
