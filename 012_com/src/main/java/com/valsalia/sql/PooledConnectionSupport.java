/*
 * Keeps the two listener lists a pooled connection needs and delivers close and error events to
 * them. Registering the same listener twice has no effect, because each add method checks contains
 * first. Each fire method reads the event's SQLException to choose the callback: null means
 * closed, and anything else means an error. The fire methods are protected, so subclasses can call
 * them, and subclasses also supply handleConnectionError and handleStatementError.
 */
package com.valsalia.sql;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.StatementEvent;
import javax.sql.StatementEventListener;

import com.dorlafen.global.ObjectList;

public abstract class PooledConnectionSupport {
    /**
     * Registered ConnectionEventListener objects in registration order; the list object is also
     * the lock that guards it.
     */
    protected ObjectList connectionListeners = null;
    protected ObjectList statementListeners = null;

    public PooledConnectionSupport() {
        connectionListeners = new ObjectList();
        statementListeners = new ObjectList();
    }

    /**
     * Adds an event listener for connection close and error events to this <code>PooledConnection</code> object.
     * 
     * @param listener
     *            an object that implements the <code>ConnectionEventListener</code> interface
     */
    public synchronized void addConnectionEventListener(ConnectionEventListener listener) {
        // Locking the list as well as this instance keeps adds in step with fireConnectionEvent,
        // which holds only the list lock.
        synchronized (connectionListeners) {
            if (connectionListeners.contains(listener)) {
                return;
            }
            connectionListeners.add(listener);
        }
    }

    /**
     * Removes a connection event listener from this <code>PooledConnection</code> object's list of listeners.
     * 
     * @param listener
     *            an object that implements the <code>ConnectionEventListener</code> interface that had previously been registered using the <code>addConnectionEventListener</code> method
     */
    public synchronized void removeConnectionEventListener(ConnectionEventListener listener) {
        synchronized (connectionListeners) {
            connectionListeners.removeObject(listener);
        }
    }

    /**
     * Subclass hook for a failure on the connection; nothing in this class calls it.
     */
    protected abstract void handleConnectionError(SQLException e);

    protected void fireConnectionEvent(ConnectionEvent evt) {
        SQLException e = evt.getSQLException();
        synchronized (connectionListeners) {
            // Listeners are copied into an array before any callback runs. The list lock is held
            // throughout and is reentrant, so a listener that adds or removes on the same thread
            // does not change the set being notified.
            Object[] snapshot = new Object[connectionListeners.size()];
            for (int i = 0; i < snapshot.length; i++) {
                snapshot[i] = connectionListeners.get(i);
            }
            for (int i = 0; i < snapshot.length; i++) {
                ConnectionEventListener listener = (ConnectionEventListener) snapshot[i];
                // A null SQLException is the only sign of a normal close; any non-null exception
                // goes to connectionErrorOccurred.
                if (e == null) {
                    listener.connectionClosed(evt);
                } else {
                    listener.connectionErrorOccurred(evt);
                }
            }
        }
    }

    /**
     * Unlike the connection-listener methods, these lock only the list and not this instance.
     */
    public void addStatementEventListener(StatementEventListener listener) {
        synchronized (statementListeners) {
            if (statementListeners.contains(listener)) {
                return;
            }
            statementListeners.add(listener);
        }
    }

    public void removeStatementEventListener(StatementEventListener listener) {
        synchronized (statementListeners) {
            statementListeners.removeObject(listener);
        }
    }

    protected abstract void handleStatementError(PreparedStatement stmt, SQLException e);

    /**
     * Uses the same copy-then-dispatch pattern as fireConnectionEvent, choosing statementClosed or
     * statementErrorOccurred.
     */
    protected void fireStatementEvent(StatementEvent evt) {
        SQLException e = evt.getSQLException();
        synchronized (statementListeners) {
            Object[] snapshot = new Object[statementListeners.size()];
            for (int i = 0; i < snapshot.length; i++) {
                snapshot[i] = statementListeners.get(i);
            }
            for (int i = 0; i < snapshot.length; i++) {
                StatementEventListener listener = (StatementEventListener) snapshot[i];
                if (e == null) {
                    listener.statementClosed(evt);
                } else {
                    listener.statementErrorOccurred(evt);
                }
            }
        }
    }
}
