/*
 * Wraps one JDBC connection with a shared-counter id and a state code that starts at 6. commit and
 * rollback both close the connection and drop the reference, after which both do nothing; commit
 * sets state 3, and a successful rollback sets 4.
 */
package com.valsalia.sql;

import java.sql.Connection;
import java.sql.SQLException;

import javax.transaction.xa.Xid;

public class TransactionHandle {

    private static final transient Object LOCK = new Object();

    private static transient int counter = 0;

    /**
     * Counts 1 up to Integer.MAX_VALUE and then starts again at 1, so 0 is never issued. LOCK
     * guards the counter that all instances share.
     */
    private static int nextId(){
        synchronized( LOCK ) {
            if( counter == Integer.MAX_VALUE ) {
                counter = 0;
            }
            counter++;
            return counter;
        }
    }

    public TransactionHandle( Connection connection ) {
        connection_ = connection;
        id_ = nextId();
        state_ = 6;
    }

    synchronized int getState() {
        return state_;
    }

    synchronized void setState( int newState ) {
        state_ = newState;
    }

    /**
     * If connection_.commit throws, the connection stays open and the state is unchanged.
     */
    protected synchronized void commit() throws SQLException {
        if( connection_ != null ) {
            connection_.commit();
            closeConnection();
            state_ = 3;
        }
    }

    protected synchronized void closeConnection() {
        try {
            connection_.close();
        }
        catch( SQLException ex ) {}
        connection_ = null;
    }

    /**
     * A failed rollback is ignored and still closes the connection, but the state is left as it
     * was.
     */
    protected synchronized void rollback() {
        if( connection_ != null ) {
            try {
                connection_.rollback();
                state_ = 4;
            }
            catch( SQLException ex1 ) {}
            closeConnection();
        }
    }

    protected Connection connection_;
    private int id_;
    private int state_;
    protected Xid xid; //meaningful when it is XA transaction
    protected boolean closed;
    protected long timestamp;
    protected boolean readOnly;
}
