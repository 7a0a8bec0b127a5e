package com.valsalia.sql;

import com.dorlafen.global.ErrorFactory;

import java.sql.Connection;
import java.sql.SQLException;

public class GlobalTransactionConnection extends ConnectionWrapper {
    /**
     * flag for global transaction setup
     */
    private boolean globalTx = false;

    private boolean closed2 = true;

    private PooledXAConnection  pool;

    /**
     * Errors go to the pooled connection; without a pool they are dropped.
     */
    @Override
    protected void handleError(SQLException se) {
        if ( pool != null ) pool.onConnectionError(se);
    }

    @Override
    protected synchronized Connection getConnection() throws SQLException {
        if (pool == null) {
            throw ErrorFactory.create("Try to use a closed connection.",
                                                     32768);
        }
        Connection conn = pool.getConnectionFor(this);
        if(conn == null ){
            throw ErrorFactory.create("Try to use a closed connection.",
                                                     32768);
        }
        return conn;
    }

    /**
     * Normal constructor for a database connection handle.
     *
     * @param data the statement holder which owns this connection (handle)
     * @param pool the pooled connection that supplies the physical connection
     */
    public GlobalTransactionConnection(PooledConnectionSupport data, PooledXAConnection pool) {
        super(data, null);
        this.pool = pool;
    }

    /**
     * Commits, unless this connection is part of a global transaction.
     * @throws SQLException if this connection is part of a global transaction or the commit fails
     * @see #setAutoCommit
     */
    @Override
    public void commit () throws SQLException {
      // Inside a global transaction a local commit is refused; rollback and setAutoCommit follow
      // the same rule.
      if (globalTx)
        throw new SQLException("commit: This connection is part of a global transaction");
      super.commit();
    }

    /**
     * Rolls back, unless this connection is part of a global transaction.
     * @throws SQLException if this connection is part of a global transaction or the rollback fails
     */
    @Override
    public void rollback () throws SQLException {
      if (globalTx)
        throw new SQLException("collback: This connection is part of a global transaction");
      super.rollback();
    }

    /**
     * Sets the auto-commit mode, unless this connection is part of a global transaction.
     *
     * @param autoCommit boolean
     * @throws SQLException if this connection is part of a global transaction
     */
    @Override
    public void setAutoCommit (boolean autoCommit) throws SQLException {
      if (globalTx) throw new SQLException("setAutoCommit: This connection is part of a global transaction");
      super.setAutoCommit(autoCommit);
    }

    /**
     * setGlobalTransaction.
     * @param globalTx boolean
     */
    protected void setGlobalTransaction(boolean globalTx) {
        this.globalTx = globalTx;
    }

    /**
     * Closes this handle, rolling back pending work outside a global transaction.
     */
    @Override
    protected void closeConnection(boolean isAbort) throws SQLException {
        // Closing twice does nothing. Pending work is rolled back only outside a global
        // transaction and with auto-commit off; a rollback failure goes to the pool, not to the
        // caller. An abort also reports a null error to the pool.
        if (!closed) {
            try {
                if (!globalTx)
                    try {
                        if (!getAutoCommit())
                            rollback();
                    }
                    catch (SQLException ex) {
                        handleError(ex);
                    }
                if (isAbort) {
                    handleError(null);
                }
            }
            finally {
                // The handle is marked closed even if the rollback or error reporting throws.
                closed = true;
            }
        }
    }

    /**
     * Tests to see if the connection is closed.
     * @return boolean
     * @throws SQLException if the check fails
     */
    @Override
    public boolean isClosed() throws SQLException {
        return super.isClosed() || pool.getConnectionFor(this) == null;
    }

}
