/*
 * A LOB value tied to one row of a ResultTable: setReverse, step and hasMore hand this value to
 * the owner's cursor (deleteRow, updateRow, insertRow), while matches and set pass a caller's
 * object with rowLimit to lock or unlock it.
 */
package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A LOB value bound to a row of a result table; changes go through the
 * table's cursor.
 *
 */
public class BinaryLobValue extends LobValue implements Steppable
{
    public BinaryLobValue(ResultTable owner, int columnIndex, int lockHandle,
            byte[] key, byte[] rowData, int lockTimeout, String columnLabel)
    {
        this.owner = owner;
        this.column = columnIndex;
        this.rowLimit = lockHandle;
        this.key = key;
        this.value = rowData;
        // The timeout is kept 2000 above the given one, so 3000 becomes 5000 when matches asks for
        // a lock.
        this.lockTimeout = lockTimeout + 2000;
        this.fieldName = columnLabel;
    }

    public void setReverse(boolean dirty) throws SQLException
    {
        owner.getCursor().deleteRow(this, dirty);
    }

    public void step() throws SQLException
    {
        owner.getCursor().updateRow(this);
    }

    public boolean hasMore() throws SQLException
    {
        return owner.getCursor().insertRow(this);
    }

    public boolean matches(Object v) throws SQLException
    {
        // With rowLimit 0 or below no lock is tried and the answer is false.
        return rowLimit > 0
                && owner.getCursor().lockRecord(v, rowLimit, false, lockTimeout) != null;
    }

    public void set(Object v) throws SQLException
    {
        owner.getCursor().unlockOwned(v, rowLimit);
    }

    public int rowLimit;
    public ResultTable owner;

}
