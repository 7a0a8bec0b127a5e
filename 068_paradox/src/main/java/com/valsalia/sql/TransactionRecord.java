package com.valsalia.sql;

/**
 * One logged row change: 71 an insert, 74 an update, 75 a delete.
 */
public class TransactionRecord implements LogEntry {
	/** The kind of change. */
	public final int a;
	/** The connection that made it. */
	public final DatabaseConnection else_;
	/** The row's id. */
	public final byte[] goto_;
	/** The record before the change. */
	public final byte[] int_;
	/** The record after the change. */
	public final byte[] new_;
	/** Isolation level and lock timeout that the change was made with, and its charset. */
	public final int for_;
	public final int do_;
	public final String if_;

	public TransactionRecord(DatabaseConnection connection, int kind, byte[] rowid, byte[] oldRecord, byte[] newRecord, int isolation, int lockTimeout, String encoding) {
		this.a = kind;
		this.else_ = connection;
		this.goto_ = rowid;
		this.int_ = oldRecord;
		this.new_ = newRecord;
		this.for_ = isolation;
		this.do_ = lockTimeout;
		this.if_ = encoding;
	}
}
