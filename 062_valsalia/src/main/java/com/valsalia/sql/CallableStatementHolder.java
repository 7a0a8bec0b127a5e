/*
 * Holds a callable statement that was prepared as scroll-insensitive and updatable, with cursors
 * closed at commit, and closes it from close or finalize.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

class CallableStatementHolder {

	CallableStatementImpl owner;

	CallableStatementImpl statement;

	public CallableStatementHolder(BaseConnection c, CallableStatementImpl owner, String sql) throws SQLException {
		this.owner = owner;
		this.statement = ((CallableStatementImpl) c.prepareCall(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE, ResultSet.CLOSE_CURSORS_AT_COMMIT));
	}

	protected void finalize() {
		close();
	}

	protected void close() {
		if (this.statement != null)
			try {
				this.statement.close();
			} catch (SQLException se) {
			} finally {
				// The field is cleared even when closing fails, so a second close does nothing.
				this.statement = null;
			}
	}
}
