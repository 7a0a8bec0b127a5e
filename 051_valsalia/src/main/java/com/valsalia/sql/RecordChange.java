package com.valsalia.sql;

/**
 * One record change a writer asks a table for: the operation, the record number, the new and the
 * old record bytes, the lock timeout and the comment it is logged with.
 */
public class RecordChange {
	public RecordWriter writer;
	public int operation;
	public int recordNumber;
	public byte[] newData;
	public byte[] oldData;
	public int timeout;
	public String comment;

	public RecordChange(RecordWriter writer, int operation, int recordNumber, byte[] newData,
			byte[] oldData, int timeout, String comment) {
		this.writer = writer;
		this.operation = operation;
		this.recordNumber = recordNumber;
		this.newData = newData;
		this.oldData = oldData;
		this.timeout = timeout;
		this.comment = comment;
	}
}
