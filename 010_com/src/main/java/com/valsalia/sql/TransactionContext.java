/*
 * Tracks one JDBC connection through a transaction, with a process-wide id and a javax.transaction
 * Status code. State access, commit, rollback and close are synchronized on the instance. Commit
 * and rollback both close the connection, and once it is null both return at once.
 */
package com.valsalia.sql;

import java.sql.Connection;
import java.sql.SQLException;

import javax.transaction.Status;
import javax.transaction.xa.Xid;

public class TransactionContext {
	private static final transient Object LOCK = new Object();
    private static transient int inc = 0;
    protected Connection connection;
    private int id;
    private int state;
    protected Xid xid;
    protected long timeout;
    protected boolean readOnly;
    protected boolean finished;

    /**
     * Hands out ids under a shared lock, wrapping back to 1 after Integer.MAX_VALUE has been
     * returned.
     */
    private static int nextId() {
        synchronized (LOCK) {
            if (inc == Integer.MAX_VALUE) {
                inc = 0;
            }
            ++inc;
            return inc;
        }
    }

    public TransactionContext(Connection connection) {
        this.connection = connection;
        id = nextId();
        state = Status.STATUS_NO_TRANSACTION;
    }

    synchronized int getState(){
        return state;
    }
    synchronized void setState(int state){
        this.state=state;
    }
    protected
    synchronized void
    commit() throws SQLException {
        if (connection == null)
            return;
        connection.commit();
        close();
        // The state becomes committed only after commit and close both return; a failing commit
        // leaves the state and the connection as they were.
        state = Status.STATUS_COMMITTED;
    }

    protected
    synchronized
    void
    close() {
        try {
            connection.close();
        } catch (SQLException ex) {
            ;
        }
        // Any error from close is ignored, and the reference is cleared anyway.
        connection = null;
    }

    protected
    synchronized
    void
     rollback() {
        if (connection == null)
            return;
        try {
            connection.rollback();
            // The state becomes rolled back only if rollback succeeds; a failure is swallowed, and
            // the connection is closed either way.
            state = Status.STATUS_ROLLEDBACK;
        } catch (SQLException ex) {
            ;
        }
        close();
    }

}
