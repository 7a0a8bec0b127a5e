package com.valsalia.sql;

import java.sql.Connection;
import java.sql.SQLException;

import javax.transaction.xa.Xid;

/**
 * One branch of a global transaction: its Xid, the physical connection its work runs on, its
 * state as PooledXAConnection moves it (0 active, 2 prepared, 6 finished, 7 read-only and already
 * committed, …) and the time it is rolled back at (0: never).
 */
class TransactionBranch {
    protected Xid xid;
    protected Connection connection;
    protected long expiry;
    protected boolean rolledBack;
    protected boolean ownsConnection;
    protected boolean readOnly;
    private int state;

    TransactionBranch(Connection connection) {
        this.connection = connection;
    }

    protected int getState() {
        return state;
    }

    protected void setState(int state) {
        this.state = state;
    }

    protected void commitBranch() throws SQLException {
        connection.commit();
        release();
    }

    /**
     * Rolls the branch's work back; a failure leaves the branch marked as rolled back all the same.
     */
    protected void rollbackBranch() {
        try {
            connection.rollback();
        } catch (SQLException e) {
        }
        rolledBack = true;
        release();
    }

    /**
     * Closes the connection when the branch owns it.
     */
    protected void release() {
        if (ownsConnection) {
            try {
                connection.close();
            } catch (SQLException e) {
            }
        }
    }
}
