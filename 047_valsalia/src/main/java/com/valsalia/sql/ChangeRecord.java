package com.valsalia.sql;

import com.valsalia.concurrent.DataLock;

/**
 * A row change kept in a transaction until it commits or rolls back (AccessTable.commitChange and
 * rollbackChange): the statement that made it, the lock on its row, the operation (62 insert,
 * 65 update, 66 delete), the row id and the row's bytes before and after, with the conversion
 * mode, lock timeout and charset it was made in. Written from AccessTable.
 */
public class ChangeRecord {
	public final StatementContext statement;
	public DataLock lock;
	public final int operation;
	public byte[] rowId;
	public final Object oldRow;
	public final Object newRow;
	public final int conversionMode;
	public final int lockTimeout;
	public final String charset;

	public ChangeRecord(StatementContext statement, DataLock lock, int operation, byte[] rowId, Object oldRow,
			Object newRow, int conversionMode, int lockTimeout, String charset) {
		this.statement = statement;
		this.lock = lock;
		this.operation = operation;
		this.rowId = rowId;
		this.oldRow = oldRow;
		this.newRow = newRow;
		this.conversionMode = conversionMode;
		this.lockTimeout = lockTimeout;
		this.charset = charset;
	}
}
