/*
 * Holds a scrollable, updatable callable statement that is prepared from the given SQL next to the
 * statement that owns it, and closes that statement either on request or at finalization.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

class CallStatementHolder {
	JdbcCallableStatement owner;
	JdbcCallableStatement callStatement;

	public CallStatementHolder( AbstractConnection connection,JdbcCallableStatement statement, String sql ) throws SQLException {
		owner = statement;
		callStatement = (JdbcCallableStatement)connection.prepareCall(
			sql,
			ResultSet.TYPE_SCROLL_INSENSITIVE,
			ResultSet.CONCUR_UPDATABLE,
			ResultSet.CLOSE_CURSORS_AT_COMMIT	
		);
	}

	protected void finalize() {
		closeStatement();
	}

	/**
	 * The field is cleared in finally, so a second call does nothing even when close throws.
	 */
	protected void closeStatement() {
		if (callStatement != null) {
			try {
				callStatement.close();
			} catch (SQLException e) {
			} finally {
				callStatement = null;
			}
		}
	}
}
