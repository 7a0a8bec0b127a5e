/*
 * Records one XA transaction branch over a JDBC Connection: a process-wide branch id, a state code
 * starting at 6, the Xid and flags. commit and rollback each end with the connection closed and
 * null, after which both do nothing; these methods and state access lock the instance.
 */
package com.valsalia.sql;

import java.sql.Connection;
import java.sql.SQLException;

import javax.transaction.xa.Xid;

// Record transaction branch information
public class XaTransaction {
    private static transient Object idLock = new Object();
    private static transient int idCounter = 0;

    protected Connection connection;
    private int branchId;
    private int state;
    protected Xid xid;
    protected long timestamp;
    protected boolean readOnly, ended;

    private static int generateId() {
        synchronized (XaTransaction.idLock) {
            // Wrapping before the increment keeps ids within 1 to Integer.MAX_VALUE; after
            // MAX_VALUE is issued, the next id is 1.
            if (XaTransaction.idCounter == Integer.MAX_VALUE)
                XaTransaction.idCounter = 0;
            XaTransaction.idCounter++;
            return XaTransaction.idCounter;
        }
    }

    public XaTransaction(Connection connection) {
        this.connection = connection;
        this.branchId = generateId();
        this.state = 6;
    }

    synchronized int getState() {
        return state;
    }

    synchronized void setState(int state) {
        this.state = state;
    }

    protected synchronized void commit() throws SQLException {
        if (this.connection != null) {
            // If commit throws, the connection stays open and the state stays unchanged.
            this.connection.commit();
            closeConnection();
            this.state = 3;
        }
    }

    protected synchronized void closeConnection() {
        try {
            this.connection.close();
        } catch (SQLException sqle) {
            // ignored
        }
        this.connection = null;
    }

    protected synchronized void rollback() {
        if (this.connection != null) {
            try {
                // A failed rollback still closes the connection but leaves the state unchanged.
                this.connection.rollback();
                this.state = 4;
            } catch (SQLException sqle) {
                // ignored
            }
            closeConnection();
        }
    }

}
