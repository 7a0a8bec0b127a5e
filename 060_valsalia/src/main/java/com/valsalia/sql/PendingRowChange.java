package com.valsalia.sql;

import java.sql.SQLException;

/**
 * One row change of a transaction: the cursor that made it, the action (68 insert, 70 update,
 * 71 delete), the row id, the values before and after, and the wait for the row lock. The
 * cursor's table locks, applies and undoes it.
 */
public class PendingRowChange extends BaseResult implements Lockable {
    public CursorResultSet resultSet;
    public int action;
    public byte[] rowid;
    public Object[] oldValues;
    public Object[] newValues;
    public int flags;
    public int waitMillis;
    public String resultName;

    public PendingRowChange(CursorResultSet resultSet, int action, byte[] rowid, Object[] oldValues, Object[] newValues,
            int flags, int waitMillis, String resultName) {
        this.resultSet = resultSet;
        this.action = action;
        this.rowid = rowid;
        this.oldValues = oldValues;
        this.newValues = newValues;
        this.flags = flags;
        this.waitMillis = waitMillis;
        this.resultName = resultName;
    }

    public boolean lock() throws SQLException {
        return resultSet.getCursor().insertRecord(this);
    }

    public void commit() throws SQLException {
        resultSet.getCursor().deleteRecord(this);
    }

    public void rollback() throws SQLException {
        resultSet.getCursor().updateRecord(this, false);
    }
}
