package com.valsalia.sql;

import java.sql.Connection;
import java.sql.SQLException;

import javax.transaction.xa.Xid;

/**
 * One transaction branch and the connection its work runs on. Its state follows the XA calls:
 * 0 active, 2 prepared, 3 committed, 4 rolled back, 6 released, 7 committed at prepare. Once
 * committed, rolled back or released, the connection is closed and dropped.
 */
public class XaBranch {
	protected Connection connection;
	protected Xid xid;
	protected boolean suspended;
	/** Commit the work when the branch is prepared (the resource's flag at start). */
	protected boolean commitOnPrepare;
	/** When the branch times out, in milliseconds; 0 never. */
	protected long expiryTime;
	private int state = 6;

	public XaBranch(Connection connection) {
		this.connection = connection;
	}

	synchronized int getState() {
		return state;
	}

	synchronized void setState(int state) {
		this.state = state;
	}

	/** If the commit fails, the connection stays open and the state unchanged. */
	protected synchronized void commit() throws SQLException {
		if (connection != null) {
			connection.commit();
			release();
			state = 3;
		}
	}

	/** The state becomes 4 only when the rollback succeeds; the connection is closed either way. */
	protected synchronized void rollback() {
		if (connection != null) {
			try {
				connection.rollback();
				state = 4;
			} catch (SQLException e) {
				// the connection is closed below all the same
			}
			release();
		}
	}

	/** Closes the branch's connection. */
	protected synchronized void release() {
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				// nothing is left to do with a connection that fails to close
			}
			connection = null;
		}
	}
}
