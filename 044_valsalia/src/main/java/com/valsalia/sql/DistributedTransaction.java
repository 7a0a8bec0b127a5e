/*
 * Wraps one JDBC Connection used as a branch of a distributed transaction, giving each instance a
 * process-wide id and an integer state that commit and rollback update. Commit and rollback both
 * end by closing the connection and setting it to null, so once either has finished, later calls
 * do nothing. The methods that read or change state synchronize on the instance.
 */
package com.valsalia.sql;

import java.sql.Connection;
import java.sql.SQLException;

import javax.transaction.xa.Xid;

public class DistributedTransaction {
    private static transient Object lock = new Object();
    private static transient int idCounter = 0;

    protected Connection connection;
    private int id;
    private int state;
    protected Xid xid;
    protected long timestamp;
    protected boolean prepared;
    protected boolean active;

    /**
     * A counter shared by all instances, guarded by lock, hands out the ids. When the counter
     * reaches Integer.MAX_VALUE it restarts at 0, so the next id is 1 and ids stay positive.
     */
    private static int generateId() {
        synchronized (lock) {
            if (idCounter == Integer.MAX_VALUE)
                idCounter = 0;
            return ++idCounter;
        }
    }

    public DistributedTransaction(Connection connection) {
        this.connection = connection;
        id = generateId();
        state = 6;
    }

    synchronized int getState() {
        return state;
    }

    synchronized void setState(int state) {
        this.state = state;
    }

    /**
     * If connection.commit throws, the exception leaves before closeConnection, so the connection
     * stays open and state keeps its old value.
     */
    protected synchronized void commit() throws SQLException {
        if (connection != null) {
            connection.commit();
            closeConnection();
            state = 3;
        }
    }

    protected synchronized void closeConnection() {
        try {
            connection.close();
        } catch (SQLException x) {
        }
        connection = null;
    }

    /**
     * A failed rollback is swallowed and leaves state unchanged, but the connection is still
     * closed and set to null.
     */
    protected synchronized void rollback() {
        if (connection != null) {
            try {
                connection.rollback();
                state = 4;
            } catch (SQLException x) {
            }
            closeConnection();
        }
    }
}
