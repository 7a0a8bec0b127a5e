/*
 * A logical connection that borrows its physical connection from a ConnectionOwner on each
 * getConnection call and reports errors back to it; while the global-transaction flag is set,
 * commit, rollback and setAutoCommit throw before they reach the base class.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * <p/>
 * A logical (wrapper) connection whose physical connection is handed out by
 * its owner. While it is part of a global transaction, commit, rollback and
 * auto-commit changes are refused.
 *
 */
public class TransactionalConnection extends LogicalConnection
{
    /**
     * Report an error to the owner.
     */
    protected void handleError(SQLException e)
    {
        // Without an owner, errors are dropped.
        if (owner != null)
            owner.reportError(e);
    }

    
    protected synchronized Connection getConnection() throws SQLException
    {
        if (owner == null)
            throw SQLState.SQLException("Try to use a closed connection.",
                    32768);

        // The owner may return null for this connection, which is treated the same as a missing
        // owner.
        final Connection result = owner.getConnection(this);

        if (result == null)
            throw SQLState.SQLException("Try to use a closed connection.",
                    32768);
        else
            return result;
    }

    public TransactionalConnection(ConnectionOwner owner)
    {
        super(null);
        this.owner = owner;
    }

    public void commit() throws SQLException
    {
        if (inGlobalTransaction)
            throw new SQLException(
                    "commit: This connection is part of a global transaction");
        super.commit();
    }

    public void rollback() throws SQLException
    {
        if (inGlobalTransaction)
            throw new SQLException(
                    "collback: This connection is part of a global transaction");
        super.rollback();
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException
    {
        if (inGlobalTransaction)
            throw new SQLException(
                    "setAutoCommit: This connection is part of a global transaction");
        super.setAutoCommit(autoCommit);
    }

    protected void setGlobalTransaction(boolean globalTransaction)
    {
        this.inGlobalTransaction = globalTransaction;
    }

    protected void closeConnection(boolean reportClose) throws SQLException
    {
        if (!closed)
            try
            {
                try
                {
                    // On close, a local transaction is rolled back only outside a global
                    // transaction and with auto-commit off; a failure is reported, not thrown.
                    if (!(inGlobalTransaction || getAutoCommit()))
                        rollback();
                }
                catch (SQLException e)
                {
                    handleError(e);
                }
                if (reportClose)
                    handleError(null);
            }
            finally
            {
                // Marked closed in finally, so a second close does nothing even if reporting
                // threw.
                closed = true;
            }
    }

    public boolean isClosed() throws SQLException
    {
        // Also counts as closed when the owner no longer hands out a connection for this one.
        return super.isClosed() || owner.getConnection(this) == null;
    }

    /**
     * Are we part of a global transaction?
     */
    private boolean inGlobalTransaction = false;

    private boolean open = true;

    private ConnectionOwner owner;
}
