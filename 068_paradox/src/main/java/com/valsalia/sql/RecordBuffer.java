package com.valsalia.sql;

/**
 * The session of a connection: its database and the log of its open transaction.
 */
public class RecordBuffer implements DatabaseConnection {
	private final FileDatabase database;
	private final TransactionLog log = new TransactionLog();

	public RecordBuffer(FileDatabase database) {
		this.database = database;
	}

	@Override
	public FileDatabase getDatabase() {
		return database;
	}

	@Override
	public TransactionLog getTransactionLog() {
		return log;
	}
}
