package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * Opens the shared state of a table for the table cache; null when the table can't be defined.
 */
public interface TableFactory {
	Object createTable(String name, int mode, Object resourceInfo, int retryMax, ConnectionInfo info,
			Object usingStorage) throws SQLException;
}
