/*
 * Exposes a pooled XA connection's physical connection to application code: each use gets the
 * delegate through the owning pooled connection, and while a global transaction is flagged, local
 * commit, rollback and auto-commit changes are refused. Errors, and a successful close, are passed
 * to the owner through reportError. closeInternal rolls back open local work before marking the
 * handle closed.
 */
package com.valsalia.sql;

import com.dorlafen.global.ExceptionFactory;

import java.sql.Connection;
import java.sql.SQLException;

public class GlobalConnection extends ConnectionWrapper {

	private boolean globalTransaction = false;

	private boolean closed2 = true;

	private PooledXAConnection owner2;

	protected void reportError(SQLException e) {

		if (owner2 != null) {
			owner2.handleError(e);
		}
	}

	protected synchronized Connection checkedDelegate() throws SQLException {

		if (owner2 == null) throw ExceptionFactory.create("Try to use a closed connection.", 32768);

		// A null from the owner means this handle no longer holds a physical connection, and is
		// reported as a closed connection.
		Connection d = owner2.reuseConnection(this);

		if (d == null) throw ExceptionFactory.create("Try to use a closed connection.", 32768);
		return d;
	}

	public GlobalConnection(ConnectionEventSupport ev, PooledXAConnection parent) {

		// No delegate is passed up; the physical connection is obtained from the owner through
		// checkedDelegate.
		super(ev, null);
		this.owner2 = parent;
	}

	public void commit() throws SQLException {

		if (globalTransaction) throw new SQLException("commit: This connection is part of a global transaction");
		super.commit();
	}

	public void rollback() throws SQLException {

		if (globalTransaction) throw new SQLException("collback: This connection is part of a global transaction");
		super.rollback();
	}

	public void setAutoCommit(boolean auto) throws SQLException {

		if (globalTransaction) throw new SQLException("setAutoCommit: This connection is part of a global transaction");
		super.setAutoCommit(auto);
	}

	protected void setGlobalTransaction(boolean flag) {

		this.globalTransaction = flag;
	}

	protected void closeInternal(boolean success) throws SQLException {
		if (!closed) {
			try {
				try {

					// Only local work in manual-commit mode is rolled back; work under a global
					// transaction is left untouched.
					if (!globalTransaction && !getAutoCommit()) {
						rollback();
					}
				}
				catch (SQLException e) {
					// A failed rollback is reported to the owner but does not stop the close.
					reportError(e);
				}

				// On success the owner receives a null error.
				if (success) reportError(null);
			}
			finally {
				// The handle is marked closed even if the rollback or the report throws.
				closed = true;
			}
		}
	}

	public boolean isClosed() throws SQLException {
		// Also reports closed once the owner stops handing out a connection for this handle.
		return super.isClosed() || owner2.reuseConnection(this) == null;
	}
}
