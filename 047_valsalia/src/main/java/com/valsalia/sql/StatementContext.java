package com.valsalia.sql;

import java.sql.SQLException;

/**
 * The statement a table's record reads and writes run for (AccessTable): its connection, whose
 * metadata gives the keys between tables, the catalog it names, its isolation level and its
 * transaction. Written from AccessTable.
 */
public interface StatementContext {
	/** The java.sql.Connection the statement runs on, or null. */
	Object getConnection() throws SQLException;

	String getCatalogName() throws SQLException;

	int getIsolationLevel();

	Transaction getTransaction();
}
