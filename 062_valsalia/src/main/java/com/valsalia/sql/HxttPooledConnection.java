/*
 * Holds one pooled handle: each getConnection call closes the previous ErrorHandler if it is still
 * reachable and then opens a fresh physical connection through the data source with the stored
 * user and password. The constructor opens the first handle at once, so connection failures
 * surface at construction. SQL errors routed to handleError become connection events for
 * registered listeners. close releases the current handle and drops all listeners.
 */
package com.valsalia.sql;

import java.lang.ref.WeakReference;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.ConnectionEvent;
import javax.sql.PooledConnection;

public class HxttPooledConnection extends ConnectionEventSupport implements
		PooledConnection {

	private HxttConnectionPoolDataSource dataSource = null;
	private String user = null;
	private String password = null;

	/**
	 * The listener check is done under the listeners lock, but the event is fired after that lock
	 * is released.
	 */
	protected void handleError(SQLException err) {
		synchronized (listeners) {
			if (listeners.size() == 0)
				return;
		}
		fireConnectionEvent(new ConnectionEvent(this, err));
	}

	/**
	 * Held weakly, so a handle the caller has already let go may be collected; close and
	 * getConnection then have nothing to close.
	 */
	private WeakReference connectionRef;

	public HxttPooledConnection(HxttConnectionPoolDataSource dataSource,
			String user, String password) throws SQLException {
		this.dataSource = dataSource;
		this.user = user;
		this.password = password;
		getConnection();
	}

	public synchronized void close() throws SQLException {
		if (connectionRef != null) {
			ErrorHandler connection = ((ErrorHandler) connectionRef.get());
			if (connection != null) {
				connection.close();
				connection = null;
			}
		}
		connectionRef = null;
		synchronized (listeners) {
			listeners.clear();
		}
	}

	protected void finalize() {
		try {
			close();
		} catch (SQLException e) {
		}
	}

	public synchronized Connection getConnection() throws SQLException {
		if (connectionRef != null) {
			ErrorHandler connection = ((ErrorHandler) connectionRef.get());
			if (connection != null) {
				connection.close();
				connection = null;
			}
		}
		connectionRef = null;
		ErrorHandler connection = new ErrorHandler(this, dataSource
				.openConnection(user, password));

		connectionRef = new WeakReference(connection);
		return connection;
	}

}
