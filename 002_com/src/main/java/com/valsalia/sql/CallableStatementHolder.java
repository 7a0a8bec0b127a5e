/*
 * Holds a source statement beside a second callable statement prepared from the given SQL as
 * scroll-insensitive, updatable and closing cursors at commit.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

class CallableStatementHolder {
	CallableStatementImpl source;

	CallableStatementImpl statement;

	public CallableStatementHolder(RemoteConnection conn,
			CallableStatementImpl source, String sql) throws SQLException {
		this.source = source;
		this.statement = (CallableStatementImpl) conn.prepareCall(sql,
				ResultSet.TYPE_SCROLL_INSENSITIVE,
				ResultSet.CONCUR_UPDATABLE, ResultSet.CLOSE_CURSORS_AT_COMMIT);
	}

	protected void finalize() {
		close();
	}

	protected void close() {
		if (statement != null) {
			try {
				statement.close();
			} catch (SQLException e) {
			} finally {
				// Cleared even when close fails, so finalize or a second close does nothing.
				statement = null;
			}
		}
	}
}
