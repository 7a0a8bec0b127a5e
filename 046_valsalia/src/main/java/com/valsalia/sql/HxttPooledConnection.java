/*
 * Opens physical connections through the pool data source and hands out one logical connection at
 * a time. The handle is held only through a weak reference, so one the caller drops can be
 * garbage-collected. getConnection and close share that reference under this object's monitor, and
 * close also removes every registered listener. fireConnectionError creates an error event only
 * when at least one listener is registered.
 */
package com.valsalia.sql;

import java.lang.ref.WeakReference;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.ConnectionEvent;
import javax.sql.PooledConnection;

public class HxttPooledConnection extends PooledConnectionBase implements PooledConnection {
	private HxttConnectionPoolDataSource dataSource = null;
	private String user = null;
	private String password = null;
	private WeakReference connectionRef;

	/**
	 * The listener lock is held only for the emptiness check; fireConnectionErrorEvent runs
	 * outside it.
	 */
	protected void fireConnectionError(SQLException throwable) {
		synchronized (listeners) {
			if (listeners.size() == 0) {
				return;
			}
		}

		fireConnectionErrorEvent(new ConnectionEvent(this, throwable));
	}

	/**
	 * Opens the first connection straight away, so a failure to connect surfaces here as a
	 * SQLException.
	 */
	public HxttPooledConnection(HxttConnectionPoolDataSource dataSource1,
			String user1, String password1) throws SQLException {
		this.dataSource = dataSource1;
		this.user = user1;
		this.password = password1;
		this.getConnection();
	}

	/**
	 * Closing twice is harmless: the second call finds a null reference and only clears the
	 * listeners.
	 */
	public synchronized void close() throws SQLException {
		if (this.connectionRef != null) {
			LogicalConnection connection = (LogicalConnection) this.connectionRef
					.get();

			if (connection != null) {
				connection.close();

				connection = null;
			}

			this.connectionRef = null;
		}

		synchronized (listeners) {
			listeners.clear();
		}
	}

	protected void finalize() {
		try {
			this.close();
		} catch (SQLException e) {
		}
	}

	public synchronized Connection getConnection() throws SQLException {
		// Only one logical connection is handed out at a time; the previous one is closed.
		if (this.connectionRef != null) {
			LogicalConnection connection = (LogicalConnection) this.connectionRef
					.get();

			if (connection != null) {
				connection.close();

				connection = null;
			}

			this.connectionRef = null;
		}

		LogicalConnection connect = new LogicalConnection(this, this.dataSource
				.openConnection(this.user, this.password));
		// Later calls to close or getConnection skip the handle if it has already been collected.
		this.connectionRef = new WeakReference(connect);

		return connect;
	}

}
