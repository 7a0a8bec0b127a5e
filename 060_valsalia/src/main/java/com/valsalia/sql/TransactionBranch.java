/*
 * Tracks one transaction branch on a JDBC Connection, with an Xid, a numeric state and a serial
 * number from a class-wide counter. A successful commit, or any rollback, closes and clears the
 * connection, after which both methods do nothing.
 */
package com.valsalia.sql;

import java.sql.Connection;
import java.sql.SQLException;

import javax.transaction.xa.Xid;

public class TransactionBranch {
    private static final transient Object lock = new Object();
    private static transient int serialCounter = 0;
    protected Connection connection;
    private int serialNumber;
    private int state;
    protected Xid xid;
    protected long startTime;
    protected boolean joined;
    protected boolean active;

    /**
     * Hands out 1 up to Integer.MAX_VALUE under the class lock, then restarts at 1, so the counter
     * never overflows into negatives.
     */
    private static int nextSerialNumber() {
        synchronized (lock) {
            if (serialCounter == Integer.MAX_VALUE) {
                serialCounter = 0;
            }
            ++serialCounter;
            return serialCounter;
        }
    }

    public TransactionBranch(Connection connection) {
        this.connection = connection;
        this.serialNumber = TransactionBranch.nextSerialNumber();
        this.state = 6;
    }

    synchronized int getState() {
        return this.state;
    }

    synchronized void setState(int n) {
        this.state = n;
    }

    /**
     * If the driver's commit throws, the exception propagates with the connection still open and
     * the state unchanged.
     */
    protected synchronized void commit() throws SQLException {
        if (this.connection != null) {
            this.connection.commit();
            this.closeConnection();
            this.state = 3;
        }
    }

    /**
     * The connection is cleared even when close fails, so both commit and rollback see null
     * afterwards.
     */
    protected synchronized void closeConnection() {
        try {
            this.connection.close();
        } catch (SQLException sQLException) {
            // close failures are ignored
        }
        this.connection = null;
    }

    /**
     * The state becomes 4 only when the driver's rollback succeeds, but the connection is closed
     * either way.
     */
    protected synchronized void rollback() {
        if (this.connection != null) {
            try {
                this.connection.rollback();
                this.state = 4;
            } catch (SQLException sQLException) {
                // rollback failures are ignored; the connection is closed anyway
            }
            this.closeConnection();
        }
    }
}
