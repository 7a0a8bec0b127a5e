package com.valsalia.sql;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEvent;
import javax.sql.StatementEventListener;

/**
 * Keeps the listeners of a pooled connection and sends them its events.
 */
abstract class ConnectionEventSource implements PooledConnection {
	protected final List<ConnectionEventListener> connectionListeners = new ArrayList<ConnectionEventListener>();
	protected final List<StatementEventListener> statementListeners = new ArrayList<StatementEventListener>();

	public void addConnectionEventListener(ConnectionEventListener listener) {
		synchronized (connectionListeners) {
			connectionListeners.add(listener);
		}
	}

	public void removeConnectionEventListener(ConnectionEventListener listener) {
		synchronized (connectionListeners) {
			connectionListeners.remove(listener);
		}
	}

	public void addStatementEventListener(StatementEventListener listener) {
		synchronized (statementListeners) {
			statementListeners.add(listener);
		}
	}

	public void removeStatementEventListener(StatementEventListener listener) {
		synchronized (statementListeners) {
			statementListeners.remove(listener);
		}
	}

	protected abstract void fireConnectionError(SQLException ex);

	protected abstract void fireStatementError(PreparedStatement statement, SQLException ex);

	/**
	 * An event with an exception tells of an error; one without tells that the handle closed.
	 */
	protected void fireConnectionEvent(ConnectionEvent event) {
		ConnectionEventListener[] listeners;
		synchronized (connectionListeners) {
			listeners = connectionListeners.toArray(new ConnectionEventListener[0]);
		}
		for (ConnectionEventListener listener : listeners) {
			if (event.getSQLException() != null)
				listener.connectionErrorOccurred(event);
			else
				listener.connectionClosed(event);
		}
	}

	protected void fireStatementEvent(StatementEvent event) {
		StatementEventListener[] listeners;
		synchronized (statementListeners) {
			listeners = statementListeners.toArray(new StatementEventListener[0]);
		}
		for (StatementEventListener listener : listeners) {
			if (event.getSQLException() != null)
				listener.statementErrorOccurred(event);
			else
				listener.statementClosed(event);
		}
	}
}
