/*
 * Wraps a physical connection from the pool data source so that callers get a fresh
 * DelegatingConnection handle each time. The constructor already opens one handle, and each later
 * getConnection closes the previous handle before making a new one, so at most one handle is
 * tracked at a time. Connection and statement event listeners are kept for the pool, and close
 * ends the current handle and drops the connection listeners.
 */
package com.valsalia.sql;

import java.lang.ref.WeakReference;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.ConnectionEvent;
import javax.sql.PooledConnection;

public class HxttPooledConnection extends ConnectionEventSupport implements PooledConnection {
	private HxttConnectionPoolDataSource dataSource = null;
	private String user = null;

	private String password = null;

	/**
	 * Weak so that an abandoned handle can be collected; a cleared reference is treated as nothing
	 * to close.
	 */
	private WeakReference connectionRef;

	protected void onError(SQLException sqlException) {
		synchronized (listeners) {
			// No event object is built when nobody is listening.
			if (listeners.size() == 0) {
				return;
			}
		}
		fireConnectionEvent(new ConnectionEvent(this, sqlException));
	}

	public HxttPooledConnection(HxttConnectionPoolDataSource dataSource,
			String user, String password) throws SQLException {
		this.dataSource = dataSource;
		this.user = user;
		this.password = password;
		getConnection();
	}

	public synchronized void close() throws SQLException {
		if (connectionRef != null) {
			DelegatingConnection conn = (DelegatingConnection) connectionRef
					.get();
			if (conn != null) {
				conn.close();
				conn = null;
			}
			connectionRef = null;
		}
		synchronized (listeners) {
			// Once cleared, onError fires nothing until listeners are added again.
			listeners.clear();
		}
	}

	/**
	 * Errors from close are ignored.
	 */
	protected void finalize() {
		try {
			close();
		} catch (SQLException exception) {
		}
	}

	public synchronized Connection getConnection() throws SQLException {
		if (connectionRef != null) {
			DelegatingConnection conn = (DelegatingConnection) connectionRef
					.get();
			if (conn != null) {
				conn.close();
				conn = null;
			}
			connectionRef = null;
		}
		DelegatingConnection conn = new DelegatingConnection(this,
				dataSource.getPhysicalConnection(user, password));
		connectionRef = new WeakReference(conn);
		return conn;
	}

	/**
	 * Guarded by its own monitor, separate from the connection listeners.
	 */
	private final com.valsalia.collect.ObjectList statementListeners = new com.valsalia.collect.ObjectList();

	/** Kept for the prepared statements of this connection's handle. */
	public void addStatementEventListener(javax.sql.StatementEventListener listener) {
		synchronized (statementListeners) {
			// A listener already present is not added a second time.
			if (!statementListeners.contains(listener))
				statementListeners.add(listener);
		}
	}

	public void removeStatementEventListener(javax.sql.StatementEventListener listener) {
		synchronized (statementListeners) {
			statementListeners.remove(listener);
		}
	}
}
