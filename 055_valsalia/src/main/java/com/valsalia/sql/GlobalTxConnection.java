package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * GlobalTxConnection extends DelegatingConnection and hands its work to the
 * physical connection supplied by a PooledXAConnection. Errors are reported
 * to the PooledXAConnection.
 * 
 * <p>
 * While the connection is part of a global transaction, local commit,
 * rollback and auto-commit changes are refused.
 * </p>
 */
public class GlobalTxConnection extends DelegatingConnection {

    /**
     * Whether this connection is located within the scope of a global
     * transaction or not.
     */
    private boolean inGlobalTx = false;

    /**
     * keepOpen is not read anywhere in this class.
     */
    private boolean keepOpen = true;

    /**
     * The PooledXAConnection that created this Connection. Errors are sent to
     * it.
     */
    private PooledXAConnection connectionSource;

    /**
     * Create a Connection wrapping a physical connection.
     * 
     * @param pooledXAConnection
     *            The pooled global transaction connection handle associated to
     *            this GlobalTxConnection
     * 
     */
    public GlobalTxConnection( PooledXAConnection pooledXAConnection ) {
        // No fixed delegate is given here; getDelegate asks the PooledXAConnection for the
        // physical connection on every call.
        super (null);
        this.connectionSource = pooledXAConnection;
    }

    /**
     * ex may be null: doClose passes null on a forced close. Without a PooledXAConnection the
     * error is dropped.
     */
    protected void onError( SQLException ex ) {
        PooledXAConnection pooledConnection = connectionSource;
        if (pooledConnection != null) {// Report errors to the PooledXAConnection
            pooledConnection.fireErrorEvent(ex);
        }
    }

    /**
     * Accessor for the underlying connection, obtained from the
     * PooledXAConnection.
     */
    protected synchronized Connection getDelegate() throws SQLException {
        // Read the field once so the null check and the attach call use the same reference.
        PooledXAConnection connectionSource = this.connectionSource;
        if (connectionSource == null) {
            throw SQLState.SQLException("Try to use a closed connection.",
                    32768);
        }
        // A null result means this handle no longer has a physical connection, which is treated
        // the same as a closed handle.
        Connection currentConnection = connectionSource.attachConnection(this);
        if (currentConnection != null) {
            return currentConnection;
        } else {
            throw SQLState.SQLException("Try to use a closed connection.",
                    32768);
        }
    }

    /**
     * Closes this handle. Outside a global transaction, uncommitted local work
     * is rolled back first.
     */
    protected void doClose( boolean force ) throws SQLException {
        // A second close does nothing.
        if (closed) {
            return; // Already closed.
        }
        try {
            try {
                // Inside a global transaction rollback() would throw, so local work is only rolled
                // back outside one.
                if (!inGlobalTx) {
                    // not in global transaction, rollback if appropriate
                    if (!getAutoCommit()) {
                        rollback();
                    }
                }

            } catch (SQLException ex) {
                // A failed rollback is reported but does not stop the close; closed is still set
                // in the finally block.
                onError(ex);
            }
            // After an attempt to rollback the wrapped Connection, report the
            // connection to be closed so that nobody uses this connection
            // later on.
            if (force) {
                // A forced close reports an error event that carries no exception.
                onError(null);
            }
        } finally {
            // finally, consider our connection to be closed
            closed = true;
        }
    }

    /**
     * Check whether this <tt>Connection</tt> is closed.
     * 
     * @return whether this <tt>Connection</tt> is closed or not
     */
    public boolean isClosed() throws SQLException {
        // Also closed when the PooledXAConnection no longer hands out a physical connection for
        // this handle.
        return super.isClosed()
                || connectionSource.attachConnection(this) == null;
    }

    /**
     * While inGlobalTx is set, the transaction must not be ended locally.
     */
    public void commit() throws SQLException {
        if (inGlobalTx) {
            throw new SQLException("commit: This connection is part of a global transaction");
        }
        super.commit();
    }

    public void rollback() throws SQLException {
        if (inGlobalTx) {
            throw new SQLException("collback: This connection is part of a global transaction");
        }
        super.rollback();
    }

    public void setAutoCommit( boolean autoCommit ) throws SQLException {
        if (inGlobalTx) {
            throw new SQLException("setAutoCommit: This connection is part of a global transaction");
        }
        super.setAutoCommit(autoCommit);
    }
    
    /**
     * While true, commit, rollback and setAutoCommit throw, and doClose skips its local rollback.
     */
    protected void setGlobalTx( boolean inGlobalTx ) {
      this.inGlobalTx = inGlobalTx;
    }
}
