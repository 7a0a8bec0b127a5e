/*
 * Holds one pending index change: statement, lock, operation code, normalized key, and the old and
 * new row images. Key accessors convert keyValue through RowKeyUtil. Row accessors cast the same
 * oldRow and newRow objects either to Object[] or to BytesValue, so callers must use the pair that
 * matches what was stored. commit and undo hand the change to the statement's table, and
 * releaseLock frees the lock at most once.
 */
package com.valsalia.sql;

import com.dorlafen.concurrent.LockHandle;
import com.dorlafen.global.ValueUtil;
import java.sql.SQLException;

public class IndexChange {
    public TableStatementBase connection;
    public int operation;
    public LockHandle lockHandle;
    public Object keyValue;
    public final Object oldRow;
    public final Object newRow;
    public int sequence;
    public String description;

    public byte[] getKeyBytes() {
        return RowKeyUtil.toBytes(keyValue);
    }

    public long getKeyAsLong() {
        return RowKeyUtil.toLong(keyValue);
    }

    public String getKeyString() {
        return RowKeyUtil.toStr(keyValue);
    }

    /**
     * Goes through the long form of the key, so the result depends on what RowKeyUtil.toLong makes
     * of a non-numeric key.
     */
    public boolean isKeyNull() {
        return RowKeyUtil.isNullLong(getKeyAsLong());
    }

    public Object[] getOldRow() {
        return (Object[]) oldRow;
    }

    public Object[] getNewRow() {
        return (Object[]) newRow;
    }

    public BytesValue getOldRecord() {
        return (BytesValue) oldRow;
    }

    public BytesValue getNewRecord() {
        return (BytesValue) newRow;
    }

    public byte[] getOldBytes() {
        return BytesValue.unwrapBytes(oldRow);
    }

    public byte[] getNewBytes() {
        return BytesValue.unwrapBytes(newRow);
    }

    /**
     * Boxes the long key with ValueUtil.toObject and delegates to the Object constructor, which
     * normalizes it with RowKeyUtil.toKey.
     */
    public IndexChange(final TableStatementBase connection, final LockHandle lockHandle,
                       final int operation,
                       final long keyAsLong,
                       final Object oldRow, final Object newRow,
                       final int sequence, final String description) {
        this(connection, lockHandle, operation,
             ValueUtil.toObject(keyAsLong), oldRow, newRow,
             sequence, description);
    }

    public IndexChange(final TableStatementBase connection, final LockHandle lockHandle,
                       final int operation,
                       final Object keyValue,
                       final Object oldRow, final Object newRow,
                       final int sequence, final String description) {
        this.connection = connection;
        this.lockHandle = lockHandle;
        this.operation = operation;
        this.keyValue = RowKeyUtil.toKey(keyValue);
        this.oldRow = oldRow;
        this.newRow = newRow;
        // The stored sequence is offset by 2000, so a passed sequence of 5 is kept as 2005.
        this.sequence = sequence + 2000;
        this.description = description;
    }

    public void commit(boolean flags) throws SQLException {
        connection.getTable().applyFlag(this, flags);
    }

    public void undo() throws SQLException {
        connection.getTable().applyOption(this);
    }

    public void releaseLock() throws SQLException {
        if(lockHandle != null) {
            connection.getTable().releaseLock(keyValue, lockHandle);
            // Clearing the handle after release makes a second call a no-op.
            lockHandle = null;
        }
    }
}
