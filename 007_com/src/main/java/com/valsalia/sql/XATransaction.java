package com.valsalia.sql;

import java.sql.Connection;
import java.sql.SQLException;

import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

/**
 * A global transaction branch of a PooledXAConnection: its id, the physical connection that does
 * its work, its expiry time (0 for none) and its state. The states PooledXAConnection sets and
 * tests: 0 active, 2 prepared, 4 rolled back at its timeout, 6 failed at prepare, 7 committed at
 * prepare (pooled).
 */
class XATransaction {
    Xid xid;
    Connection connection;
    long expireTime;
    boolean suspended;
    boolean pooled;
    private int state;

    XATransaction(Connection connection) {
        this.connection = connection;
    }

    int getState() {
        return state;
    }

    void setState(int state) {
        this.state = state;
    }

    /** Commits the branch's work and releases its connection. */
    void commit() throws SQLException, XAException {
        connection.commit();
        release();
    }

    /** Rolls the branch's work back and releases its connection. */
    void rollback() throws XAException {
        try {
            connection.rollback();
        } catch (SQLException e) {
            release();
            throw new XAException(XAException.XAER_RMERR);
        }
        release();
    }

    /** Closes the branch's physical connection. */
    void release() throws XAException {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException e) {
            throw new XAException(XAException.XAER_RMERR);
        } finally {
            connection = null;
        }
    }
}
