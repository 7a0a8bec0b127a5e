package com.dorlafen.msg.base;

import com.dorlafen.msg.jdbc.StatementSupport;

import java.sql.SQLException;
import java.util.Vector;

/**
 * A statement of the driver: the outcomes of its last execution (result sets, update counts,
 * generated keys) in order, and whether the connection may keep it for reuse.
 */
public abstract class AbstractMessageStatement extends StatementSupport {
	protected Vector results = new Vector();

	/** A plain statement is not kept for reuse unless asked. */
	protected boolean isPoolableByDefault() {
		return false;
	}

	public abstract void setPoolableFlag(boolean poolable) throws SQLException;

	public abstract boolean isPoolableFlag() throws SQLException;

	public void setPoolable(boolean poolable) throws SQLException {
		setPoolableFlag(poolable);
	}

	public boolean isPoolable() throws SQLException {
		return isPoolableFlag();
	}

	public abstract boolean isStatementClosed() throws SQLException;

	public boolean isClosed() throws SQLException {
		return isStatementClosed();
	}
}
