package com.valsalia.sql;

import java.sql.SQLException;
import java.util.ArrayList;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.StatementEventListener;

/**
 * The listeners of a pooled connection. An event that carries an SQLException tells them of an
 * error, one that carries none that the handle was closed. Written from HxttPooledConnection and
 * PooledXAConnection, which report through handleError.
 */
public abstract class ConnectionEventSupport {

    protected final ArrayList listeners = new ArrayList();

    private final ArrayList statementListeners = new ArrayList();

    /** Reports an error of the handed-out connection, or with null its closing. */
    protected abstract void handleError(SQLException e);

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

    protected void fireConnectionEvent(ConnectionEvent event) {
        Object[] targets;
        synchronized (listeners) {
            targets = listeners.toArray();
        }
        for (int i = 0; i < targets.length; i++) {
            ConnectionEventListener listener = (ConnectionEventListener) targets[i];
            if (event.getSQLException() == null) {
                listener.connectionClosed(event);
            } else {
                listener.connectionErrorOccurred(event);
            }
        }
    }
}
