package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

import java.sql.SQLException;

import javax.sql.ConnectionEvent;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * The listener lists of a pooled connection (missing from the first commit, written from
 * HxttPooledConnection): connection listeners as ConnectionEventSupport keeps them, an error
 * reported to them, and the statement listeners JDBC 4 asks for.
 */
public abstract class PooledConnectionSupport extends ConnectionEventSupport implements PooledConnection {
    protected final ObjectArrayList statementListeners = new ObjectArrayList();

    protected void fireConnectionError(SQLException ex) {
        fireConnectionEvent(new ConnectionEvent(this, ex));
    }

    public void addStatementEventListener(StatementEventListener listener) {
        synchronized (statementListeners) {
            if (!statementListeners.contains(listener))
                statementListeners.add(listener);
        }
    }

    public void removeStatementEventListener(StatementEventListener listener) {
        synchronized (statementListeners) {
            statementListeners.removeElement(listener);
        }
    }
}
