/*
 * Tracks one transaction over a JDBC Connection with a serial id and a StatusCodes state, all
 * guarded by the object's monitor. Commit and rollback both end by closing the connection and
 * setting it to null, so a repeated call does nothing.
 */
package com.valsalia.sql;

import java.sql.Connection;
import java.sql.SQLException;

import javax.transaction.xa.Xid;

public class XaTransaction {

    private static final transient Object idLock = new Object();
    private static transient int lastId = 0;

    private static int nextId() {
        synchronized (idLock) {
            // Wraps from Integer.MAX_VALUE back to 1, so ids stay positive but repeat after 2^31-1
            // transactions.
            if (lastId == Integer.MAX_VALUE)
                lastId = 0;
            return ++lastId;
        }
    }

    protected Connection connection;
    private int serialId;
    private int state;
    protected Xid xid;
    protected long timeout;
    protected boolean joined;
    protected boolean closed;

    public XaTransaction(Connection connection) {
        this.connection = connection;
        this.serialId = nextId();
        this.state = StatusCodes.STATUS_ENDED;
    }

    synchronized int getState() {
        return state;
    }

    synchronized void setState(int newState) {
        state = newState;
    }

    protected synchronized void commitConnection() throws SQLException {
        if (connection != null) {
            // If commit throws, the exception leaves before closeConnection, so the connection
            // stays open and the state unchanged.
            connection.commit();
            closeConnection();
            state = StatusCodes.STATUS_ROLLED_BACK;
        }
    }

    protected synchronized void closeConnection() {
        try {
            connection.close();
        } catch (SQLException ex) {
        }
        connection = null;
    }

    protected synchronized void rollbackConnection() {
        if (connection != null) {
            // A failed rollback is ignored and the state is left as it was, but the connection is
            // still closed.
            try {
                connection.rollback();
                state = StatusCodes.STATUS_SUSPENDED;
            } catch (SQLException ex) {
            }
            closeConnection();
        }
    }
}
