/*
 * Keeps connection-event and statement-event listeners for a pooled connection, each registered at
 * most once, and fans a ConnectionEvent out to the connection listeners. Subclasses supply
 * handleError for SQLExceptions.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectList;

import java.sql.SQLException;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.StatementEventListener;

public abstract class PooledConnectionBase {
    protected ObjectList listeners = null;

    public PooledConnectionBase() {
        this.listeners = new ObjectList();
    }

    /**
     * Locks the instance and then the list; notifyListeners takes only the list lock, so
     * registration and delivery never run at once.
     */
    public synchronized void addConnectionEventListener(ConnectionEventListener connectioneventlistener) {
        synchronized (this.listeners) {
            if (!this.listeners.contains(connectioneventlistener)) {
                this.listeners.add(connectioneventlistener);
            }
        }
    }

    public synchronized void removeConnectionEventListener(ConnectionEventListener connectioneventlistener) {
        synchronized (this.listeners) {
            this.listeners.remove(connectioneventlistener);
        }
    }

    /**
     * Statement listeners of JDBC 4. This connection pools no statements, so it raises no
     * statement events; the listeners are kept as registered, each once.
     */
    protected ObjectList statementListeners = new ObjectList();

    public synchronized void addStatementEventListener(StatementEventListener listener) {
        if (!statementListeners.contains(listener))
            statementListeners.add(listener);
    }

    public synchronized void removeStatementEventListener(StatementEventListener listener) {
        statementListeners.remove(listener);
    }

    protected abstract void handleError(SQLException sqlexeception);
    
    protected void notifyListeners(ConnectionEvent event) {
        SQLException sQLException = event.getSQLException();
        synchronized (this.listeners) {
            // Listeners are copied first and called from the copy, though the list lock is still
            // held throughout.
            Object[] snapshot = new Object[this.listeners.size()];
            for (int i1 = 0; i1 < snapshot.length; i1++) {
                snapshot[i1] = this.listeners.get(i1);
            }
            for (int i2 = 0; i2 < snapshot.length; i2++) {
                ConnectionEventListener connectionEventListener = (ConnectionEventListener) snapshot[i2];
                // An event without a SQLException counts as a close; one carrying an exception is
                // reported as an error, to every listener.
                if (sQLException == null) {
                    connectionEventListener.connectionClosed(event);
                    continue;
                }
                connectionEventListener.connectionErrorOccurred(event);
            }  // end for
        }  // end synchronized
    }
}
