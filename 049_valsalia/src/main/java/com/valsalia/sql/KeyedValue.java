/*
 * Ties one row key to the table core behind a CursorResultSet, so that each Lockable callback
 * becomes a single call on that core. rollback passes the row to updateRow, commit to deleteRow,
 * validate to insertRow, and store matches a value against the key. The constructor packs its
 * arguments into the inherited BinaryRow fields that these calls read.
 */
package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;

import java.sql.SQLException;

public class KeyedValue extends BinaryRow implements Lockable {
    public byte[] keyBytes;
    public CursorResultSet owner;

    /**
     * opCode plus 2000 is stored as the lock wait (flags); the position is kept in precision.
     */
    public KeyedValue(CursorResultSet base, int idx, byte[] key, byte[] rowKey, byte[] rowId, int pos, int opCode, String label) {
        owner = base;
        typeCode = idx;
        keyBytes = ArrayUtil.copyOf(key);
        rowBytes = rowKey;
        this.rowKey = rowId;
        precision = pos;
        flags = opCode + 2000;
        this.name = label;
    }

    public void rollback(boolean read) throws SQLException {
        owner.getCore().updateRow(this, read);
    }

    public void commit() throws SQLException {
        owner.getCore().deleteRow(this);
    }

    public boolean validate() throws SQLException {
        return owner.getCore().insertRow(this);
    }

    public boolean matches(Object rowData) throws SQLException {
        TableBase core = owner.getCore();
        // The index lookup must give a value above 0, not just a non-negative one. acquireLock is
        // only tried when that holds, and the row counts as matching only if it returns something
        // other than null.
        return core.indexOfRecord(keyBytes) > 0 && core.acquireLock(rowData, keyBytes, false, flags) != null;
    }

    public void store(Object value) throws SQLException {
        owner.getCore().matchesRecord(value, keyBytes);
    }
}
