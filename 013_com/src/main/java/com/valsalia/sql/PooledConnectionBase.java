package com.valsalia.sql;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * The listeners of a pooled connection and the events it tells them of: the connection handed
 * out was closed, or failed.
 */
public abstract class PooledConnectionBase implements PooledConnection {
    protected final List<ConnectionEventListener> listeners = new ArrayList<>();
    private final List<StatementEventListener> statementListeners = new ArrayList<>();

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

    /** Tells each listener: of an error when the event carries one, else that the connection closed. */
    protected void fireConnectionEvent(ConnectionEvent event) {
        List<ConnectionEventListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        SQLException error = event.getSQLException();
        for (ConnectionEventListener l : copy) {
            if (error != null) {
                l.connectionErrorOccurred(event);
            } else {
                l.connectionClosed(event);
            }
        }
    }
}
