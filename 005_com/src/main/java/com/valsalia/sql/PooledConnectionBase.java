/*
 * Keeps separate connection and statement listener lists for a pooled JDBC connection and notifies
 * the connection listeners of close or error events. Adding a listener that is already present
 * does nothing, and each list is guarded by its own monitor. Subclasses supply onError.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.StatementEventListener;

public abstract class PooledConnectionBase {
	protected com.dorlafen.global.ObjectList listeners = null;

	public PooledConnectionBase() {
		super();
		listeners = new com.dorlafen.global.ObjectList();
	}

	/**
	 * Takes this object's lock and then the list's lock; the statement-listener methods take only
	 * their list's lock.
	 */
	public synchronized void addConnectionEventListener(ConnectionEventListener listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public synchronized void removeConnectionEventListener(ConnectionEventListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	// ---- JDBC 4 members: statement event listeners are kept like the connection listeners ----

	protected com.dorlafen.global.ObjectList statementListeners = new com.dorlafen.global.ObjectList();

	public void addStatementEventListener(StatementEventListener listener) {
		synchronized (statementListeners) {
			if (!statementListeners.contains(listener)) {
				statementListeners.add(listener);
			}
		}
	}

	public void removeStatementEventListener(StatementEventListener listener) {
		synchronized (statementListeners) {
			statementListeners.remove(listener);
		}
	}

	protected abstract void onError(SQLException ae) ;

	/**
	 * A null SQLException on the event means the connection closed, and any other value means an
	 * error occurred. Listeners are called from an array copy, while the list's lock is still
	 * held.
	 */
	protected void fireConnectionEvent(ConnectionEvent event) {
		SQLException ae = event.getSQLException();
		synchronized (listeners) {
			Object[] snapshot = listeners.toArray();
			for (int i = 0; i < snapshot.length; i++) {
				ConnectionEventListener l = (ConnectionEventListener) snapshot[i];
				if (ae == null) {
					l.connectionClosed(event);
				} else {
					l.connectionErrorOccurred(event);
				}
			}
		}
	}
}
