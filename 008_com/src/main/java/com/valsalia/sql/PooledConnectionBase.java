package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEvent;
import javax.sql.StatementEventListener;

/**
 * The listeners of a pooled connection. A connection event without an SQLException tells that the
 * handle was closed, one with an SQLException that an error occurred; a statement event that a
 * prepared statement was closed or failed. A listener registered twice is called once.
 */
public abstract class PooledConnectionBase implements PooledConnection {
	protected final ObjectArrayList connectionListeners = new ObjectArrayList();
	protected final ObjectArrayList statementListeners = new ObjectArrayList();

	/** An error on the connection a handle of this pooled connection uses. */
	protected abstract void onConnectionError(SQLException x);

	/** An error on a prepared statement of a handle of this pooled connection. */
	protected abstract void onStatementError(PreparedStatement s, SQLException x);

	@Override
	public void addConnectionEventListener(ConnectionEventListener listener) {
		synchronized (connectionListeners) {
			if (!connectionListeners.contains(listener))
				connectionListeners.append(listener);
		}
	}

	@Override
	public void removeConnectionEventListener(ConnectionEventListener listener) {
		synchronized (connectionListeners) {
			connectionListeners.indexOf(listener);
		}
	}

	@Override
	public void addStatementEventListener(StatementEventListener listener) {
		synchronized (statementListeners) {
			if (!statementListeners.contains(listener))
				statementListeners.append(listener);
		}
	}

	@Override
	public void removeStatementEventListener(StatementEventListener listener) {
		synchronized (statementListeners) {
			statementListeners.indexOf(listener);
		}
	}

	protected void fireConnectionEvent(ConnectionEvent event) {
		synchronized (connectionListeners) {
			Object[] listeners = connectionListeners.toArray();
			for (int i = 0; i < listeners.length; i++) {
				ConnectionEventListener listener = (ConnectionEventListener) listeners[i];
				if (event.getSQLException() == null)
					listener.connectionClosed(event);
				else
					listener.connectionErrorOccurred(event);
			}
		}
	}

	protected void fireStatementEvent(StatementEvent event) {
		synchronized (statementListeners) {
			for (int i = 0; i < statementListeners.size(); i++) {
				StatementEventListener listener = (StatementEventListener) statementListeners.get(i);
				if (event.getSQLException() == null)
					listener.statementClosed(event);
				else
					listener.statementErrorOccurred(event);
			}
		}
	}
}
