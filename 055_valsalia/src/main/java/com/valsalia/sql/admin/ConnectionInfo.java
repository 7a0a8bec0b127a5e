/*
 * Describes one client connection as a table row. The database goes to the TableInfo base, and the
 * url, host and encoding are stored in its column, catalog and schema fields. It keeps the session
 * id and the live ConnectionBase. It also tracks a one-way closed flag, which reconnect sets
 * before asking the connection to run operation 301 with this object as context.
 */
package com.valsalia.sql.admin;

import com.valsalia.sql.common.ConnectionPool;
import com.valsalia.sql.common.ConnectionBase;
import com.valsalia.sql.common.RemoteStatement;
import com.valsalia.sql.common.TableInfo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class ConnectionInfo extends TableInfo implements RemoteStatement {

    private int connectionId;
    private ConnectionBase connection;
    /**
     * Starts false and is set to true only by reconnect.
     */
    private boolean closed = false;

    public ConnectionInfo(int connectionId, String host, String encoding, String database,
            String url, ConnectionBase connection) {
        super(database);
        this.connectionId = connectionId;
        setColumn(url);
        setCatalog(host);
        setSchema(encoding);
        this.connection = connection;
    }

    public ConnectionBase getConnectionObject() {
        return connection;
    }

    public String getEncoding() {
        // Reports the closed flag as text: "CLOSED" after reconnect has run, "OPEN" before.
        return (closed ? "CLOSED" : "OPEN");
    }

    public ConnectionPool getConnection() {
        return connection.getConnection();
    }
    
    public int getSessionVersion() {
        // Returns the id given to the constructor, not anything read from the connection.
        return connectionId;
    }

    public boolean isOpen() {
        return closed;
    }

    // Close the connection
    public void reconnect() throws SQLException {
        // The flag is set before doTransaction, so a later call does nothing, including one made
        // from within doTransaction.
        if (!closed) {
            closed = true;
            connection.doTransaction(301, this);
        }
    }    
    
    public ResultSet getResultSet() throws SQLException {
        throw new UnsupportedOperationException("Method getRecordLocks() not yet implemented.");
    }

    public void setBatch(Vector batch) throws SQLException {
        throw new UnsupportedOperationException("Method setRecordLocks() not yet implemented.");
    }    
}
