package com.valsalia.sql;

/**
 * A change of one record in a transaction: operation 71 inserts, 74 updates, 75 deletes, -75
 * recalls a deleted record.
 */
public class RowChange implements TransactionEntry {
	public final Cursor cursor;
	public int operation;
	public int recordNo;
	public final byte[] oldData;
	public final byte[] newData;
	public final int evalMode;
	public final int timeout;
	public final String charset;

	public RowChange(Cursor cursor, int operation, int recordNo, byte[] oldData, byte[] newData, int evalMode,
			int timeout, String charset) {
		this.cursor = cursor;
		this.operation = operation;
		this.recordNo = recordNo;
		this.oldData = oldData;
		this.newData = newData;
		this.evalMode = evalMode;
		this.timeout = timeout;
		this.charset = charset;
	}
}
