package com.valsalia.sql;

import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.global.ArrayUtil;
import com.valsalia.sql.common.TableName;

import java.sql.SQLException;

/**
 * The source of a table of fixed-length records (a LockingTable), as ArrayWrapper is of a
 * TableBase: DatabaseConnection.newRowSource builds it for a transaction without isolation or
 * with READ UNCOMMITTED. Its row buffers go back to the table's pool, and a row lock is the
 * table's lock on the record the row bytes number.
 */
public class BlobWrapper extends BaseTable2 {

	public BlobWrapper(ConnectionBase conn, String alias, TableName db, int type, ExecutionContext settings) {
		super(conn, alias, db, type, settings);
	}

	public LockingTable getLockingTable() throws SQLException {
		return (LockingTable) getHandle();
	}

	/** Gives the result's row buffer back to its table when the result closes. */
	@Override
	protected void initStatement(BufferKey holder) {
		try {
			getLockingTable().releaseBuffer(holder);
		} catch (SQLException ex) {
			// the table is closed, and its buffers with it
		}
	}

	/** Locks the record the row bytes number for owner; a lock held elsewhere throws. */
	@Override
	protected boolean writeValue(Object owner, byte[] row) throws SQLException {
		getLockingTable().acquireLock(owner, ArrayUtil.toInt(row), true, connectionParams.timeout);
		return true;
	}

	/** Releases owner's lock on the record the row bytes number. */
	@Override
	protected boolean readValue(Object owner, byte[] row) throws SQLException {
		return getLockingTable().unlockByKey(owner, row);
	}
}
