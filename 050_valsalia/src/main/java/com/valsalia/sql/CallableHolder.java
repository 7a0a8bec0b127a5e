/*
 * Pairs an owning ProcedureCall with a statement prepared from the connection, and closes that
 * statement at most once, either on demand or at finalization.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * 保存由连接预编译得到的ProcedureCall对象
 */
class CallableHolder {
	ProcedureCall owner;
	ProcedureCall callable;

	public CallableHolder(DatabaseConnection conn, ProcedureCall owner, String sql) throws SQLException {
		this.owner = owner;
		// The cast requires conn.prepareCall to return a ProcedureCall for scroll-insensitive,
		// updatable cursors that close at commit.
		callable = (ProcedureCall) conn.prepareCall(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE,
				ResultSet.CLOSE_CURSORS_AT_COMMIT);
	}

	@Override
	protected void finalize() {
		closeCallable();
	}

	protected void closeCallable() {
		if (callable != null) {
			try {
				callable.close();
			} catch (SQLException ex) {
			} finally {
				// Clearing the field in finally turns a second close, such as the one from
				// finalize, into a no-op even after a failed close.
				callable = null;
			}
		}
	}
}
