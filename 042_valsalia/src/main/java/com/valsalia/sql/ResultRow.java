/*
 * One key/value row entry of a scrollable result that routes its transaction and lock operations
 * to the owner's table, passing itself or its row index. The wait time used for record locks is
 * the initial wait plus 2000.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class ResultRow extends BinaryPair implements TransactionOp {
    public int rowIndex;
    public ScrollableResult owner;

	public ResultRow(ScrollableResult owner, int type, int index, byte[] key, byte[] value, int md, int initWaitTime,
            String op) {
        this.owner = owner;
        this.type = type;
        this.rowIndex = index;
        this.key = key;
        this.value = value;
        this.mode = md;
		// Example: an initWaitTime of 500 gives a waitTime of 2500 for acquireRecordLock.
		this.waitTime = initWaitTime + 2000;
        this.operation = op;
    }


    @Override
    public void setDeleted(boolean b) throws SQLException {
		owner.getTable().applyTransaction(this, b);
    }


    @Override
    public void deleteRow() throws SQLException {
		owner.getTable().processTransaction(this);
    }

    @Override
    public boolean isModified() throws SQLException {
		return owner.getTable().checkTransaction(this);
    }

    @Override
    public boolean matches(Object lock) throws SQLException {
        // Row indexes of zero or below never match, and the table is not consulted.
        if (rowIndex <= 0) {
            return false;
        }
		// Matches only when the table returns a non-null lock for this row.
		return owner.getTable().acquireRecordLock(lock, rowIndex, false, waitTime) != null;
    }

    @Override
    public void assign(Object lock) throws SQLException {
		owner.getTable().unlockIfOwned(lock, rowIndex);
    }


}
