package com.valsalia.sql;

/**
 * One logged row change: 71 an insert, 74 an update, 75 a delete.
 */
public class TransactionRecord implements LogEntry {
	/** The kind of change. */
	public final int kind;
	/** The connection that made it. */
	public final DatabaseConnection connection;
	/** The row's id. */
	public final byte[] rowid;
	/** The record before the change. */
	public final byte[] oldRecord;
	/** The record after the change. */
	public final byte[] newRecord;
	/** Isolation level and lock timeout that the change was made with, and its charset. */
	public final int isolation;
	public final int lockTimeout;
	public final String encoding;

	public TransactionRecord(DatabaseConnection connection, int kind, byte[] rowid, byte[] oldRecord, byte[] newRecord, int isolation, int lockTimeout, String encoding) {
		this.kind = kind;
		this.connection = connection;
		this.rowid = rowid;
		this.oldRecord = oldRecord;
		this.newRecord = newRecord;
		this.isolation = isolation;
		this.lockTimeout = lockTimeout;
		this.encoding = encoding;
	}
}
