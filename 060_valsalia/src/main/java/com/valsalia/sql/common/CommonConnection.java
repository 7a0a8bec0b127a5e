package com.valsalia.sql.common;

import com.valsalia.concurrent.FileConfig;
import com.valsalia.global.BaseConfig;
import com.valsalia.global.SQLState;

import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Struct;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Executor;

/**
 * What every connection of the drivers holds: its settings, whether it is closed, the table
 * handles it has open, the source it is served from (null for local files) and the listener told
 * of its events. It also answers the JDBC 4 parts of java.sql.Connection.
 */
public abstract class CommonConnection {
    protected BaseConfig settings;
    protected boolean closed;
    protected final Vector tableHandles = new Vector();
    protected final ConnectionInfo source;
    protected TransactionListener transactionListener;
    private final Properties clientInfo = new Properties();
    private int networkTimeout;

    protected CommonConnection(FileConfig config, Properties info, ConnectionInfo source) throws SQLException {
        this.settings = config;
        this.source = source;
    }

    public abstract void close() throws SQLException;

    protected void ensureOpen() throws SQLException {
        if (closed) {
            throw SQLState.SQLException("Connection has been closed.", 0x08003);
        }
    }

    /** Above 0, every table is opened with a table lock; connections of these drivers lock rows. */
    protected int getLockLevel() {
        return 0;
    }

    /** Tells the listener, if any, of an event. */
    public void doTransaction(int event, Object target) throws SQLException {
        if (transactionListener != null) {
            transactionListener.doTransaction(event, target);
        }
    }

    public Clob createClob() throws SQLException {
        throw new SQLFeatureNotSupportedException("The driver doesn't create LOB objects.");
    }

    public Blob createBlob() throws SQLException {
        throw new SQLFeatureNotSupportedException("The driver doesn't create LOB objects.");
    }

    public NClob createNClob() throws SQLException {
        throw new SQLFeatureNotSupportedException("The driver doesn't create LOB objects.");
    }

    public SQLXML createSQLXML() throws SQLException {
        throw new SQLFeatureNotSupportedException("The driver doesn't create SQLXML objects.");
    }

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw new SQLFeatureNotSupportedException("The driver has no ARRAY type.");
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw new SQLFeatureNotSupportedException("The driver has no STRUCT type.");
    }

    public boolean isValid(int timeout) throws SQLException {
        if (timeout < 0) {
            throw SQLState.SQLException("timeout is negative", 0x22023);
        }
        return !closed;
    }

    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        if (value == null) {
            clientInfo.remove(name);
        } else {
            clientInfo.setProperty(name, value);
        }
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        clientInfo.clear();
        if (properties != null) {
            clientInfo.putAll(properties);
        }
    }

    public String getClientInfo(String name) throws SQLException {
        return clientInfo.getProperty(name);
    }

    public Properties getClientInfo() throws SQLException {
        Properties copy = new Properties();
        copy.putAll(clientInfo);
        return copy;
    }

    /** The drivers have no schemas; the request is ignored, as JDBC allows. */
    public void setSchema(String schema) throws SQLException {
        ensureOpen();
    }

    public String getSchema() throws SQLException {
        ensureOpen();
        return null;
    }

    public void abort(Executor executor) throws SQLException {
        if (executor == null) {
            throw SQLState.SQLException("executor is null", 0x22023);
        }
        if (closed) {
            return;
        }
        executor.execute(new Runnable() {
            public void run() {
                try {
                    close();
                } catch (SQLException e) {
                    java.sql.DriverManager.println(e.getMessage());
                }
            }
        });
    }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        ensureOpen();
        networkTimeout = milliseconds;
    }

    public int getNetworkTimeout() throws SQLException {
        ensureOpen();
        return networkTimeout;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw SQLState.SQLException("Not a wrapper for " + iface.getName(), 0x22023);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
