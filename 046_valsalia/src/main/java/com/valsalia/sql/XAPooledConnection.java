package com.valsalia.sql;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.XAConnection;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * An XA connection of an HxttXADataSource, and its own XAResource. Its one physical connection is
 * opened with the source's settings on first use; connection handles share it and closing a handle
 * leaves it open. Branches are kept in the source's pool by Xid, so any connection of the same
 * source can prepare, commit, roll back or recover them.
 */
public class XAPooledConnection extends PooledConnectionBase implements XAConnection, XAResource {
	private final HxttXADataSource dataSource;
	private final String user;
	private final String password;
	private Connection physical;

	public XAPooledConnection(HxttXADataSource dataSource, String user, String password) {
		this.dataSource = dataSource;
		this.user = user;
		this.password = password;
	}

	private synchronized Connection physical() throws SQLException {
		if (physical == null) {
			physical = dataSource.openConnection(user, password);
		}
		return physical;
	}

	public Connection getConnection() throws SQLException {
		return new LogicalConnection(this, physical(), false);
	}

	public XAResource getXAResource() throws SQLException {
		return this;
	}

	public synchronized void close() throws SQLException {
		try {
			// A connection that still carries a branch is closed when the branch ends.
			if (physical != null && !dataSource.closeAfterBranches(physical)) {
				physical.close();
			}
		} finally {
			physical = null;
			synchronized (listeners) {
				listeners.clear();
			}
		}
	}

	private static XAException xaError(int code, Throwable cause) {
		XAException e = new XAException(code);
		e.initCause(cause);
		return e;
	}

	public void start(Xid xid, int flags) throws XAException {
		try {
			dataSource.rollbackExpired(System.currentTimeMillis());
		} catch (SQLException e) {
			throw xaError(XAException.XAER_RMERR, e);
		}
		if ((flags & (TMJOIN | TMRESUME)) != 0) {
			XATransactionEntry entry = dataSource.getEntry(xid, true);
			entry.setState(XATransactionEntry.ACTIVE);
			return;
		}
		dataSource.getEntry(xid, false);
		Connection connection;
		try {
			connection = physical();
			connection.setAutoCommit(false);
		} catch (SQLException e) {
			throw xaError(XAException.XAER_RMERR, e);
		}
		dataSource.registerEntry(new XATransactionEntry(xid, connection, dataSource.getTransactionTimeout()));
	}

	public void end(Xid xid, int flags) throws XAException {
		XATransactionEntry entry = dataSource.getEntry(xid, true);
		entry.setState(XATransactionEntry.IDLE);
	}

	public int prepare(Xid xid) throws XAException {
		XATransactionEntry entry = dataSource.getEntry(xid, true);
		if (entry.rolledBack) {
			throw new XAException(XAException.XA_RBTIMEOUT);
		}
		entry.setState(XATransactionEntry.PREPARED);
		return XA_OK;
	}

	public void commit(Xid xid, boolean onePhase) throws XAException {
		XATransactionEntry entry = dataSource.getEntry(xid, true);
		if (entry.rolledBack) {
			throw new XAException(XAException.XA_RBTIMEOUT);
		}
		try {
			entry.connection.commit();
			entry.connection.setAutoCommit(true);
		} catch (SQLException e) {
			throw xaError(XAException.XAER_RMERR, e);
		} finally {
			dataSource.removeEntry(xid);
		}
	}

	public void rollback(Xid xid) throws XAException {
		XATransactionEntry entry = dataSource.getEntry(xid, true);
		try {
			entry.connection.rollback();
			entry.connection.setAutoCommit(true);
		} catch (SQLException e) {
			throw xaError(XAException.XAER_RMERR, e);
		} finally {
			dataSource.removeEntry(xid);
		}
	}

	public void forget(Xid xid) throws XAException {
		dataSource.getEntry(xid, true);
		dataSource.removeEntry(xid);
	}

	public Xid[] recover(int flag) throws XAException {
		return dataSource.getPreparedXids();
	}

	public boolean isSameRM(XAResource other) throws XAException {
		return other instanceof XAPooledConnection && ((XAPooledConnection) other).dataSource == dataSource;
	}

	public int getTransactionTimeout() throws XAException {
		return dataSource.getTransactionTimeout();
	}

	public boolean setTransactionTimeout(int seconds) throws XAException {
		dataSource.setTransactionTimeout(seconds);
		return true;
	}
}
