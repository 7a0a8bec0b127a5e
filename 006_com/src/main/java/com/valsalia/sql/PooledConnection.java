package com.valsalia.sql;

import java.sql.SQLException;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;

import com.dorlafen.global.ObjectArrayList;

public abstract class PooledConnection {
	protected ObjectArrayList listeners = null;

	public PooledConnection() {
		listeners = new ObjectArrayList();
	}

	/**
	 * thread-safty is guaranteed automaticlly, but cannot add duplicated
	 * elements.
	 * 
	 * @see #listeners
	 */
	public synchronized void addConnectionEventListener(ConnectionEventListener connectionEventListener) {
		synchronized (listeners) {
			if (!listeners.contains(connectionEventListener)) {
				listeners.add(connectionEventListener);
			}
		}
	}

	/**
	 * Please refer to the <code>addConnectionEventListener(ConnectionEventListener)</code>
	 */
	public synchronized void removeConnectionEventListener(ConnectionEventListener c) {
		synchronized (listeners) {
			listeners.remove(c);
		}
	}

	/**
	 * Handles the error occurred in the connection returned by this instance.
	 * 
	 * @param sqle
	 *            the exception you need handle
	 */
	protected abstract void handleError(SQLException sqle);

	/**
	 * A null SQLException means a close event, otherwise an error event. Listeners run on a
	 * snapshot taken under the listeners lock, and are called without that lock held.
	 */
	protected void fireEvent(ConnectionEvent ce) {
		SQLException sqle = ce.getSQLException();
		Object[] snapshot;
		synchronized (listeners) {
			snapshot = new Object[listeners.size()];
			for (int i = 0; i < snapshot.length; i++) {
				snapshot[i] = listeners.get(i);
			}
		}
		for (int i = 0; i < snapshot.length; i++) {
			ConnectionEventListener l = (ConnectionEventListener) snapshot[i];
			if (sqle == null) {
				l.connectionClosed(ce);
			} else {
				l.connectionErrorOccurred(ce);
			}
		}
	}
}
