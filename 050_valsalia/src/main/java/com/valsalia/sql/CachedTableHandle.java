package com.valsalia.sql;

import com.valsalia.sql.common.TableName;
import com.valsalia.sql.common.VirtualResultSet;

import java.sql.SQLException;

/**
 * The rows of a view whose text names a stored procedure, as CatalogScopedExecutor keeps them: a
 * copy of the procedure's result, which WrappedResultSet reads; openByName runs a view.
 */
class CachedTableHandle {
	private final String name;
	private VirtualResultSet rows;

	CachedTableHandle(String threadName, String name, VirtualResultSet rows, int type, int timeout, int mode) {
		this.name = name;
		this.rows = rows;
	}

	/** The rows kept; WrappedResultSet reads a copy of them. */
	Object getHandle() throws SQLException {
		if (rows == null)
			throw com.valsalia.global.SQLState.SQLException("View " + name + " has been closed.", 393216);
		return rows;
	}

	/** Command 6, which the reader sends when it closes, lets the rows go. */
	void sendCommand(int command, int arg) throws SQLException {
		if (command == 6 && rows != null) {
			rows.close();
			rows = null;
		}
	}

	/**
	 * Opens the view name, whose text is sql, over the connection: its query is run in the view's
	 * catalog (CatalogScopedExecutor), and the rows are read as a table of that name.
	 */
	static WrappedResultSet openByName(DatabaseConnection conn, TableName name, String sql) throws SQLException {
		com.valsalia.concurrent.ExecutionContext settings = conn.getSettings();
		return (WrappedResultSet) new CatalogScopedExecutor().execute(Thread.currentThread().getName(),
				settings.timeout, new Object[] { conn, name, sql }, 0, settings, null);
	}
}
