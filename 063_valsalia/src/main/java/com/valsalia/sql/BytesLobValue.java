/*
 * A LOB value tied to a record of a RecordStatement's table: setReverse, step and hasMore hand
 * this value to the table handle (updateRow, deleteRow, insertRow), while matches and set pass a
 * caller's object with the data bytes to lock or encode it.
 */
package com.valsalia.sql;

import com.valsalia.global.ArrayUtils;

import java.sql.SQLException;

/**
 * A LOB value bound to a record of a statement's table; changes go through
 * the table handle.
 *
 */
public class BytesLobValue extends LobValue implements Steppable
{
    public BytesLobValue(RecordStatement owner, int columnIndex,
                         byte[] lockHandle, byte[] key, byte[] rowData,
                         int lockTimeout, String columnLabel)
    {
        this.owner = owner;
        this.column = columnIndex;
        // data holds what copyBytes gives for lockHandle, and it is what matches and set send to
        // the table.
        this.data = ArrayUtils.copyBytes(lockHandle);
        this.key = key;
        this.value = rowData;
        this.lockTimeout = lockTimeout + 2000;
        this.fieldName = columnLabel;
    }

    public void setReverse(boolean lockRecord) throws SQLException
    {
        owner.getTable().updateRow(this, lockRecord);
    }

    public void step() throws SQLException
    {
        owner.getTable().deleteRow(this);
    }

    public boolean hasMore() throws SQLException
    {
        return owner.getTable().insertRow(this);
    }

    public boolean matches(Object v) throws SQLException
    {
        TableHandle t = owner.getTable();
        // No lock is tried when the key length read from data is 0 or less, and then the answer is
        // false.
        return t.getKeyLength(data) > 0
                && t.acquireRecordLock(v, data, false, lockTimeout) != null;
    }

    public void set(Object v) throws SQLException
    {
        owner.getTable().encodeValue(v, data);
    }

    public byte[] data;
    public RecordStatement owner;

}
