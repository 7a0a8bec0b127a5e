package com.valsalia.sql;

import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.sql.common.TableName;

import java.sql.SQLException;

/**
 * The source of a table of keyed byte rows (a BinaryCursor), as ArrayWrapper is of a TableBase:
 * DatabaseConnection.newScanSource builds it for a transaction without isolation or with READ
 * UNCOMMITTED. A row lock is the table's lock on the row's key.
 */
public class TableResultSet extends BaseTable2 {

	public TableResultSet(ConnectionBase conn, String alias, TableName db, int type, ExecutionContext settings) {
		super(conn, alias, db, type, settings);
	}

	public BinaryCursor getBinaryCursor() throws SQLException {
		return (BinaryCursor) getHandle();
	}

	public BinaryCursor getDelegate() throws SQLException {
		return getBinaryCursor();
	}

	/** The result's rows are its own: nothing goes back to the table. */
	@Override
	protected void initStatement(BufferKey holder) {
	}

	@Override
	protected boolean writeValue(Object owner, byte[] key) throws SQLException {
		getBinaryCursor().lockKey(owner, key, connectionParams.timeout);
		return true;
	}

	@Override
	protected boolean readValue(Object owner, byte[] key) throws SQLException {
		return getBinaryCursor().unlockByKey(owner, key);
	}
}
