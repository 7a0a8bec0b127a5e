package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.ConnectionEvent;
import javax.sql.PooledConnection;

/**
 * A physical (as opposed to logical) database connection used by
 * connection pools. getConnection hands out a logical connection that
 * wraps the physical one.
 */

public class HxttPooledConnection extends ConnectionEventDispatcher
		implements PooledConnection {

	protected void handleError(SQLException se) {
		synchronized (listeners) {
			if (listeners.size() == 0)
				return;
		}
		fireEvent(new ConnectionEvent(this, se));
	}

	// This is our current physical connection.
	private Connection physicalConnection = null;

	/**
	 * Constructor <b>HxttPooledConnection</b>
	 * 
	 * @param connection the physical connection
	 */
	public HxttPooledConnection(Connection connection) {
		this.physicalConnection = connection;
	}

	// Weak reference to the logical connection handed out last.
	private java.lang.ref.WeakReference connectionRef;

	/**
	 * Closes the physical connection and the logical connection handed out
	 * last, then clears the listeners.
	 */
	public synchronized void close() throws SQLException {
		// Nulling the field makes a later getConnection report a closed connection, and makes a
		// repeated close skip this step.
		if (physicalConnection != null) {
			physicalConnection.close();
			physicalConnection = null;
		}
		if (connectionRef != null) {
			// The weak reference may already be cleared if the logical connection was dropped
			// without being closed.
			WrappedConnection conn = (WrappedConnection) connectionRef.get();
			if (conn != null) {
				conn.close();
				conn = null;
			}
			connectionRef = null;
		}
		synchronized (listeners) {
			listeners.clear();
		}
	}

	/**
	 * Releases the physical connection if this object is collected without close. A failure here
	 * has nowhere to go, so it is swallowed.
	 */
	protected void finalize() {
		try {
			close();
		}
		catch (SQLException e) {
		}
	}

	/**
	 * Gets the connection
	 * 
	 * @return A Connection
	 * @exception SQLException Thrown on failure.
	 */
	public synchronized Connection getConnection() throws SQLException {
		// A closed pooled connection returns null after the error event, instead of throwing.
		if (physicalConnection == null)
		{
			handleError(SQLState
					.SQLException("Try to use a closed pooledConnection.",
							32768));
			return null;
		}

		// 确保连接一次借出
		if (connectionRef != null) {
			// Shuts the previously handed-out handle before making a new one, so only the newest
			// logical connection uses the physical one.
			WrappedConnection conn = (WrappedConnection) connectionRef.get();
			if (conn != null) {
				conn.doClose(false);
				conn = null;
			}
			connectionRef = null;
		}

		WrappedConnection conn = new WrappedConnection(physicalConnection);
		// Held weakly so this object does not keep a handle reachable after the caller drops it.
		connectionRef = new java.lang.ref.WeakReference(conn);
		return conn;
	}

}
