package com.valsalia.sql;

/**
 * A connection's hold on its database, as tables see it.
 */
public interface DatabaseConnection {
	FileDatabase getDatabase();

	/** The connection's transaction log. */
	TransactionLog getTransactionLog();
}
