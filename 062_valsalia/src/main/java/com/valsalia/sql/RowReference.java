package com.valsalia.sql;

/**
 * A lock a table holds on a row or on itself, as a table lists its locks (collectRows) and reports
 * them as rows (queryRows): the one holding it, the table, the row's key where the table keys its
 * rows by bytes, its record number (0 for the whole table) and the table's lock status.
 */
public class RowReference {
	public final Object owner;
	public final com.valsalia.concurrent.BaseSession table;
	public final byte[] rowId;
	public final int recordNumber;
	private final String status;

	public RowReference(Object owner, com.valsalia.concurrent.BaseSession table, byte[] rowId, int recordNumber, String status) {
		this.owner = owner;
		this.table = table;
		this.rowId = rowId;
		this.recordNumber = recordNumber;
		this.status = status;
	}

	public String getStatus() {
		return status;
	}
}
