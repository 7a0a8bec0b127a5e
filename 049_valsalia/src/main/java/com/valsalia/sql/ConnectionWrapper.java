/*
 * Wraps a pooled connection for an XA pooled source, sends errors to that source and refuses local
 * transaction control while the global-transaction flag is on. Every use gets the physical
 * connection through the source's bindConnection, so a wrapper without a source, or one the source
 * no longer binds, acts as closed. Closing rolls back an open local transaction first, reports any
 * failure to the source and marks the wrapper closed even if that rollback throws.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.Connection;
import java.sql.SQLException;

public class ConnectionWrapper extends ProxyConnection {
    private boolean globalTransaction = false;
    private boolean open = true;
    private XAPooledConnection source;

    /**
     * Errors reach the source only while one is attached; with no source they are dropped.
     */
    protected void reportError(SQLException exception) {
        if (source != null)
            source.handleError(exception);
    }

    /**
     * Synchronized so each wrapper binds one thread at a time; both a missing source and a null
     * binding give the same closed-connection exception.
     */
    protected synchronized Connection getOpenConnection() throws SQLException {
        if (source == null)
            throw SQLState.SQLException("Try to use a closed connection.", 0x8000);

        Connection base = source.bindConnection(this);
        if (base == null)
            throw SQLState.SQLException("Try to use a closed connection.", 0x8000);
        return base;
    }

    public ConnectionWrapper(PooledConnectionBase base, XAPooledConnection xaSource) {
        super(base, null);
        this.source = xaSource;
    }

    public void commit() throws SQLException {
        // While the flag set by setGlobalTransaction is on, local commit is refused; otherwise the
        // call passes through to the proxied connection.
        if (globalTransaction)
            throw new SQLException("commit: This connection is part of a global transaction");
        super.commit();
    }

    public void rollback() throws SQLException {
        if (globalTransaction)
            throw new SQLException("collback: This connection is part of a global transaction");
        super.rollback();
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException {
        if (globalTransaction)
            throw new SQLException("setAutoCommit: This connection is part of a global transaction");
        super.setAutoCommit(autoCommit);
    }

    protected void setGlobalTransaction(boolean globalTransaction) {
        this.globalTransaction = globalTransaction;
    }

    protected void closeConnection(boolean fatal) throws SQLException {
        // A second close returns at once, so the rollback and reporting run only once.
        if (closed)
            return;
        try {
            try {
                // a local transaction left open is rolled back before closing
                if (!globalTransaction && !getAutoCommit())
                    rollback();
            } catch (SQLException exception) {
                reportError(exception);
            }
            if (fatal)
                reportError(null);
        } finally {
            // Done in finally so the wrapper counts as closed even when reporting throws.
            closed = true;
        }
    }

    @Override
    public boolean isClosed() throws SQLException {
        // Closed if the proxied connection says so or the source no longer binds this wrapper.
        return super.isClosed()
                || (this.source.bindConnection(this) == null);
    }
}
