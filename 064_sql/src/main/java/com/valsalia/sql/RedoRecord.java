package com.valsalia.sql;

/**
 * A change a statement made to a row, logged so that rollback can undo it: 73 insert, 76 update,
 * 77 delete; the row's key, and its record before and after.
 */
public class RedoRecord {
	public final TableReference cursor;
	public final Object table;
	public final int operation;
	public final byte[] rowKey;
	public final byte[] oldRecord;
	public final byte[] newRecord;
	public final int dataMode;
	public final int timeout;
	public final String charset;

	public RedoRecord(TableReference cursor, Object table, int operation, byte[] rowKey, byte[] oldRecord,
			byte[] newRecord, int dataMode, int timeout, String charset) {
		this.cursor = cursor;
		this.table = table;
		this.operation = operation;
		this.rowKey = rowKey;
		this.oldRecord = oldRecord;
		this.newRecord = newRecord;
		this.dataMode = dataMode;
		this.timeout = timeout;
		this.charset = charset;
	}
}
