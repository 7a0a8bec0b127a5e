package com.valsalia.sql;

import java.sql.Connection;
import java.sql.SQLException;

import javax.transaction.xa.Xid;

/**
 * One transaction branch: its connection, its xid, its deadline and its state (0 active,
 * 2 prepared, 4 rolled back on timeout, 6 failed prepare, 7 committed during prepare).
 */
class TransactionBranch {
	Connection connection;
	Xid xid;
	long expiry;
	boolean suspended;
	boolean autoCommit;
	private int state;

	TransactionBranch(Connection connection) {
		this.connection = connection;
	}

	int getState() {
		return state;
	}

	void setState(int state) {
		this.state = state;
	}

	/** Commits the branch's work and lets its connection go. */
	void commit() throws SQLException {
		connection.commit();
		release();
	}

	/** Rolls the branch's work back and lets its connection go, ignoring errors. */
	void rollback() {
		try {
			if (!connection.isClosed())
				connection.rollback();
		} catch (SQLException ex) {
		}
		release();
	}

	/** Lets the connection go once the work is done. */
	void release() {
		try {
			connection.close();
		} catch (SQLException ex) {
		}
	}
}
