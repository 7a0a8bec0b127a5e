package com.valsalia.sql;

import java.util.ArrayList;
import java.util.List;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * The listener lists of a pooled connection and the firing of its events. Firing works on a copy
 * of the list, so listeners are not called while the list is locked.
 */
public abstract class PooledConnectionBase implements PooledConnection {
	protected final List listeners = new ArrayList();
	protected final List statementListeners = new ArrayList();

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

	private Object[] listenerCopy() {
		synchronized (listeners) {
			return listeners.toArray();
		}
	}

	protected void fireConnectionClosedEvent(ConnectionEvent event) {
		Object[] copy = listenerCopy();
		for (int i = 0; i < copy.length; i++) {
			((ConnectionEventListener) copy[i]).connectionClosed(event);
		}
	}

	protected void fireConnectionErrorEvent(ConnectionEvent event) {
		Object[] copy = listenerCopy();
		for (int i = 0; i < copy.length; i++) {
			((ConnectionEventListener) copy[i]).connectionErrorOccurred(event);
		}
	}
}
