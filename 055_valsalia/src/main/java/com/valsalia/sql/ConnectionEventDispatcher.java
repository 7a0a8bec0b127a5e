/*
 * Keeps separate lists of connection and statement listeners and fans connection events out to the
 * first list. Adding a listener ignores one already present, so each appears at most once. Each
 * add and remove locks both the dispatcher and the list itself. fireEvent holds the list lock for
 * the whole delivery, so other threads cannot change the list while it is being delivered.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

import java.sql.SQLException;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.StatementEventListener;

/**
 * Keeps a list of connection event listeners and passes events on to them.
 */
public class ConnectionEventDispatcher implements ConnectionEventListener {

	/**
	 * Listener order is insertion order, and fireEvent notifies in that order.
	 */
	protected ObjectArrayList listeners = null;

	protected ObjectArrayList statementListeners = new ObjectArrayList();

	public ConnectionEventDispatcher() {
		super();
		listeners = new ObjectArrayList();
	}

	public void connectionClosed(javax.sql.ConnectionEvent event) {
		throw new java.lang.UnsupportedOperationException("Method connectionClosed() not yet implemented.");
	}

	public void connectionErrorOccurred(javax.sql.ConnectionEvent event) {
		throw new java.lang.UnsupportedOperationException("Method connectionErrorOccurred() not yet implemented.");
	}

	public synchronized void addConnectionEventListener(ConnectionEventListener listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public synchronized void removeConnectionEventListener(ConnectionEventListener listener) {
		synchronized (listeners) {
			listeners.removeElement(listener);
		}
	}

	protected void fireEvent(ConnectionEvent event) {
		// The event's SQLException picks the callback: an event without one is reported as closed,
		// and an event with one is reported as an error.
		SQLException e = event.getSQLException();
		synchronized (listeners) {
			// The size is read on every pass, so the loop follows the list's current length while
			// the lock is held.
			for (int i = 0; i < listeners.size(); i++) {
				ConnectionEventListener listener = (ConnectionEventListener) listeners.get(i);
				if (e == null)
					listener.connectionClosed(event);
				else
					listener.connectionErrorOccurred(event);
			}
		}
	}

	/**
	 * Statements are not pooled, so no statement event is ever raised; the listeners are only kept.
	 */
	public synchronized void addStatementEventListener(StatementEventListener listener) {
		// The contains check keeps a second add of the same listener from creating a duplicate
		// entry.
		synchronized (statementListeners) {
			if (!statementListeners.contains(listener)) {
				statementListeners.add(listener);
			}
		}
	}

	public synchronized void removeStatementEventListener(StatementEventListener listener) {
		synchronized (statementListeners) {
			statementListeners.removeElement(listener);
		}
	}
}
