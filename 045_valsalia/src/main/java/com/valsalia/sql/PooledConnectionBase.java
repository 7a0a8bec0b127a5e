package com.valsalia.sql;

import com.dorlafen.global.ObjectList;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * Keeps the listeners of a pooled connection and sends them its events.
 */
abstract class PooledConnectionBase implements PooledConnection {
	protected final ObjectList listeners = new ObjectList();
	protected final ObjectList statementListeners = new ObjectList();

	public void addConnectionEventListener(ConnectionEventListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void removeConnectionEventListener(ConnectionEventListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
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

	/**
	 * An event with an exception tells of an error; one without tells that the handle closed.
	 */
	protected void fireConnectionEvent(ConnectionEvent event) {
		Object[] targets;
		synchronized (listeners) {
			targets = listeners.toArray();
		}
		for (Object target : targets) {
			ConnectionEventListener listener = (ConnectionEventListener) target;
			if (event.getSQLException() != null)
				listener.connectionErrorOccurred(event);
			else
				listener.connectionClosed(event);
		}
	}
}
