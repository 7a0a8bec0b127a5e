package com.dorlafen.msg.jdbc;

import com.dorlafen.global.ErrorFactory;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * The driver's own statements: the members JDBC 4 added to Statement that don't depend on how a
 * statement runs.
 */
public abstract class StatementSupport implements Statement {
	private boolean closeOnCompletion;

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw ErrorFactory.create("Not a wrapper for " + iface.getName(), 139264);
	}

	public void closeOnCompletion() throws SQLException {
		closeOnCompletion = true;
	}

	public boolean isCloseOnCompletion() throws SQLException {
		return closeOnCompletion;
	}
}
