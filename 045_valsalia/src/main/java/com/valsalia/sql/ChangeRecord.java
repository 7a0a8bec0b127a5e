package com.valsalia.sql;

import com.valsalia.concurrent.LockHandle;

/**
 * One row change a table made or holds for its transaction, kept until commit or rollback: the row
 * set that made it, the row lock it holds, its operation (68 insert, 71 update, 72 delete), the
 * row, its old and new contents, and the value mode, lock wait and encoding it was made with.
 */
public class ChangeRecord {
    public final DbConnection resultSet;
    public LockHandle lock;
    public final int operation;
    public Long rowId;
    public final ByteRow oldRow;
    public final ByteRow newRow;
    public final int context;
    public final int waitForLock;
    public final String fileName;

    public ChangeRecord(DbConnection resultSet, LockHandle lock, int operation, long rowId, ByteRow oldRow,
            ByteRow newRow, int context, int waitForLock, String fileName) {
        this.resultSet = resultSet;
        this.lock = lock;
        this.operation = operation;
        this.rowId = Long.valueOf(rowId);
        this.oldRow = oldRow;
        this.newRow = newRow;
        this.context = context;
        this.waitForLock = waitForLock;
        this.fileName = fileName;
    }

    public long getRowId() {
        return rowId.longValue();
    }

    /** The row's bytes before the change, null for an insert. */
    public byte[] getOldBytes() {
        return oldRow == null ? null : oldRow.bytes;
    }

    /** The row's bytes after the change, null for a delete. */
    public byte[] getNewBytes() {
        return newRow == null ? null : newRow.bytes;
    }
}
