package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.lang.ref.WeakReference;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.ConnectionEvent;
import javax.sql.PooledConnection;

/**
 * A pooled connection wrapping a physical connection.
 */
public class HxttPooledConnection extends PooledConnectionSupport implements PooledConnection {

	@Override
    protected void fireConnectionError(SQLException ex) {
    	synchronized (listeners) {
    		if (listeners.size() == 0) {
    			return;
    		}
    	}
        fireConnectionEvent(new ConnectionEvent(this, ex));
	}

	/**
     * The physical connection enclosed in the pooled connection.
     */
    private Connection physicalConnection = null;

    /**
     * A weak reference to the handle given out to the application
     * If not null it's possible to invalidate it if the application
     * requests the connection while the handle is still active.
     */
    private WeakReference logicalRef;

    /**
     * Create a new HxttPooledConnection wrapper for the given
     * physical connection.
     *
     * @param connection  the physical connection to wrap
     */
    public HxttPooledConnection(Connection connection) {
        physicalConnection = connection;
    }

    /**
     * Closes the internally stored physical connection
     * and any instantiated logical connection.
     *
     * @throws SQLException if an error occurs while closing
     *      the physical connection
     */
    public synchronized void close() throws SQLException {
        // Fields are nulled after closing, so a second close does nothing and getConnection
        // reports the closed state. If physicalConnection.close() throws, the logical handle and
        // the listeners are left as they are.
        if (physicalConnection != null) {
            physicalConnection.close();
            physicalConnection = null;
        }
        if (logicalRef != null) {
            LogicalConnection lc = (LogicalConnection)logicalRef.get();
            if (lc != null) {
                lc.close();
                lc = null;
            }
            logicalRef = null;
        }
        synchronized(listeners){
        	listeners.clear();
        }
    }

    /**
     * Closes the internally stored physical connection and any
     * instantiated logical connection. Underlying exceptions are
     * ignored silently.
     */
    protected void finalize() {
        // A finalizer cannot propagate exceptions, so close failures are dropped here.
        try {
            close();
        } catch (SQLException e) {
        }
    }

    /**
     * Gets a connection to the pooled connection.
     * If there's already another connection open
     * invalidate it.
     *
     * @return the connection, or null if the physical connection
     *      is already closed
     */
    public synchronized Connection getConnection() throws SQLException {
        // A closed pooled connection returns null rather than throwing, after reporting the error
        // to the listeners.
        if (physicalConnection == null) {
            SQLException se = SQLState.SQLException(
                    "Try to use a closed pooledConnection.", 32768);
            fireConnectionError(se);
            return null;
        }
        if (logicalRef != null) {
            LogicalConnection lc = (LogicalConnection)logicalRef.get();
            if (lc != null) {
                // The earlier handle is only invalidated, not closed, because it shares the same
                // physical connection that the new handle is about to use.
                lc.setValid(false);
                lc = null;
            }
            logicalRef = null;
        }
        LogicalConnection c = new LogicalConnection(physicalConnection);
        // Held weakly so that this pooled connection does not keep a handle alive after the
        // application drops it. Only the newest handle is ever tracked.
        logicalRef = new WeakReference(c);
        return c;
    }
}
