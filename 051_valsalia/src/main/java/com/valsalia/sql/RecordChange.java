package com.valsalia.sql;

/**
 * One record change a writer asks a table for: the operation (61 insert, 63 update, 64 delete),
 * the record number, the record bytes before and after, the lock timeout and the comment it is
 * logged with.
 */
public class RecordChange implements LogRecord, LogEntry {
	public RecordWriter writer;
	public int operation;
	public int recordNumber;
	public byte[] oldData;
	public byte[] newData;
	public int timeout;
	public String comment;

	public RecordChange(RecordWriter writer, int operation, int recordNumber, byte[] oldData,
			byte[] newData, int timeout, String comment) {
		this.writer = writer;
		this.operation = operation;
		this.recordNumber = recordNumber;
		this.oldData = oldData;
		this.newData = newData;
		this.timeout = timeout;
		this.comment = comment;
	}
}
