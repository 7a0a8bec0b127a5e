package com.valsalia.sql.common;

import com.valsalia.global.SQLState;
import com.valsalia.storage.DatabaseConfig;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * The base of the driver's connections (in no file; written from AbstractConnection and the text
 * driver's TextDatabase): it holds the connection's settings and the handles of the tables it has
 * open, knows whether it is closed (every call past close fails through ensureOpen), gives the
 * charset its names and text are stored in, and tells its listener, when one is set, of its events
 * (the connection opened or closed, a table opened, a batch or a commit run) with their source,
 * and the mode it opens its files in by default (getOpenFlags).
 */
public abstract class ConnectionBase implements Connection {
    /**
     * Told of a connection's events by number: 200 the connection opened, 201 it closed, 202
     * a batch run, 203 a commit, 300 a table opened.
     */
    public interface Listener {
        void handleEvent(int event, Object source);
    }

    protected DatabaseConfig config;
    protected final Vector openHandles = new Vector();
    protected volatile boolean closed = false;
    protected Listener listener = null;

    /** The place the connection opened: its catalog and schema. */
    protected ConnectionInfo info;

    protected ConnectionBase(DatabaseConfig config, Properties props, ConnectionInfo info) {
        this.config = config;
        this.info = info;
    }

    public void ensureOpen() throws SQLException {
        if (closed)
            throw SQLState.SQLException("The connection has been closed.", 393216);
    }

    protected String getCharset() {
        return config.charset;
    }

    /**
     * The mode the connection opens its files and tables in by default: the settings' options,
     * which the table factory hands a new table in the same place.
     */
    protected int getOpenFlags() {
        return config.options;
    }

    public void notifyEvent(int event, Object source) {
        Listener l = listener;
        if (l != null)
            l.handleEvent(event, source);
    }

    // JDBC 4 members the connections lacked: a local connection is valid while open, keeps its
    // client info and network timeout as given, and makes empty serial LOBs.
    private final Properties clientInfo = new Properties();
    private int networkTimeout;

    public boolean isValid(int timeout) throws SQLException {
        if (timeout < 0)
            throw SQLState.SQLException("Invalid timeout: " + timeout, 139299);
        return !closed;
    }

    /**
     * The connection names no current schema (a table's schema is given with its name, a folder
     * of the database), so it answers null and, as JDBC allows a driver without one, ignores a
     * new one.
     */
    public String getSchema() throws SQLException {
        ensureOpen();
        return null;
    }

    public void setSchema(String schema) throws SQLException {
        ensureOpen();
    }

    public void abort(java.util.concurrent.Executor executor) throws SQLException {
        if (executor == null)
            throw SQLState.SQLException("No executor to abort with.", 139299);
        if (!closed)
            close();
    }

    public java.sql.Clob createClob() throws SQLException {
        ensureOpen();
        return new javax.sql.rowset.serial.SerialClob(new char[0]);
    }

    public java.sql.Blob createBlob() throws SQLException {
        ensureOpen();
        return new javax.sql.rowset.serial.SerialBlob(new byte[0]);
    }

    public java.sql.NClob createNClob() throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("createNClob");
    }

    public java.sql.SQLXML createSQLXML() throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("createSQLXML");
    }

    public java.sql.Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("createArrayOf");
    }

    public java.sql.Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("createStruct");
    }

    public void setClientInfo(String name, String value) {
        if (value == null)
            clientInfo.remove(name);
        else
            clientInfo.setProperty(name, value);
    }

    public void setClientInfo(Properties properties) {
        clientInfo.clear();
        if (properties != null)
            clientInfo.putAll(properties);
    }

    public String getClientInfo(String name) throws SQLException {
        return clientInfo.getProperty(name);
    }

    public Properties getClientInfo() throws SQLException {
        return (Properties) clientInfo.clone();
    }

    public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException {
        if (milliseconds < 0)
            throw SQLState.SQLException("Invalid timeout: " + milliseconds, 139299);
        networkTimeout = milliseconds;
    }

    public int getNetworkTimeout() throws SQLException {
        return networkTimeout;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this))
            return iface.cast(this);
        throw SQLState.SQLException("Not a wrapper for " + iface.getName(), 139299);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }

    public ConnectionInfo getInfo() {
        return info;
    }
}
