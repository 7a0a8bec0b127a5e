package com.valsalia.sql;

import java.sql.Connection;
import java.sql.SQLException;

import javax.transaction.xa.Xid;

/**
 * One branch of a global transaction (HxttXADataSource's branch table): its xid, the physical
 * connection that does its work, its state and its deadline.
 */
public class TransactionBranch {
    public Xid xid;
    public Connection connection;
    /** When the branch times out, in milliseconds; 0 for never. */
    public long expireTime;
    public boolean timedOut;
    public boolean suspended;
    /** Whether prepare commits the connection's work at once. */
    public boolean globalTransaction;
    private int state;

    public TransactionBranch(Connection connection) {
        this.connection = connection;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** Commits the branch's work and closes its connection. */
    public void commitConnection() throws SQLException {
        connection.commit();
        complete();
    }

    /** Closes the connection of a branch whose work is already committed. */
    public void complete() {
        try {
            connection.close();
        } catch (SQLException e) {
        }
    }

    /** Drops the branch's work uncommitted and closes its connection; errors are ignored. */
    public void closeConnection() {
        try {
            if (!connection.isClosed() && !connection.getAutoCommit())
                connection.rollback();
        } catch (SQLException e) {
        }
        complete();
    }
}
