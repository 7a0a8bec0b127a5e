/*
 * Row-level lock entry owned by an IndexTable. It holds the row key, a lock type of 2000 plus the
 * given base, and the value, extra, length and name it was given. Each operation hands either
 * itself or its rowId to the owner's locking table.
 */
package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;

import java.sql.SQLException;

public class RowCursor extends LockInfo implements Lockable {
    public byte[] rowId;
    public IndexTable owner;

    public RowCursor(IndexTable owner, int status, byte[] key, byte[] value, byte[] extra, int length, int base, String name) {
        this.owner = owner;
        this.status = status;
        rowId = ArrayUtil.copyOf(key);
        this.value = value;
        this.extra = extra;
        this.length = length;
        // The lock type is offset by 2000; for example, base 3 gives 2003.
        this.lockType = 2000 + base;
        this.name = name;
    }

    public void setDirty(boolean dirty) throws SQLException {
        owner.getLockingTable().setLockMode(this, dirty);
    }

    public void release() throws SQLException {
        owner.getLockingTable().unlockTable(this);
    }

    public boolean isDeleted() throws SQLException {
        return owner.getLockingTable().lockTable(this);
    }

    public boolean exists(Object row) throws SQLException {
        LockingTable table = owner.getLockingTable();
        // When the lock count for rowId is 0, lockRecord is never called and the result is false.
        return (table.getLockCount(rowId) > 0) && (table.lockRecord(row, rowId, false, lockType) != null);
    }

    public void updateRow(Object row) throws SQLException {
        owner.getLockingTable().matchesKey(row, rowId);
    }
}
