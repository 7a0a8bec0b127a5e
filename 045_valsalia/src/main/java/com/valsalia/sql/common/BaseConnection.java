package com.valsalia.sql.common;

import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlException;
import com.valsalia.concurrent.ConnectionConfig;

import java.lang.ref.WeakReference;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.NClob;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * The base of the drivers' connections: the connection's settings, its open statements, its
 * closed state and its event listener.
 */
public abstract class BaseConnection implements Connection {
    /**
     * Receives the connection's events (201 closed, 202 before and 203 after a statement runs, 300
     * a table opened), with the connection or the table handle they are about.
     */
    public interface Listener {
        void handle(int event, Object source);
    }

    protected ConnectionConfig sessionInfo;
    /**
     * The statements this connection opened and hasn't closed: the statements themselves in server
     * mode, else WeakReferences to them.
     */
    protected ObjectList statements = new ObjectList();
    protected volatile boolean closed;
    protected Listener eventListener;
    private BaseConnection parentConnection;
    private final Properties clientInfo = new Properties();
    /** What the driver shares among its connections (HxttDriver.sharedContext()). */
    protected final com.dorlafen.msg.MessageChannel sharedContext;

    protected BaseConnection(ConnectionConfig sessionInfo, com.dorlafen.msg.MessageChannel sharedContext) {
        this.sessionInfo = sessionInfo;
        this.sharedContext = sharedContext;
    }

    protected void registerStatement(Statement s) {
        synchronized (statements) {
            statements.add(sessionInfo.serverMode ? (Object) s : new WeakReference(s));
        }
    }

    protected void checkOpen() throws SQLException {
        if (closed) {
            throw SqlException.create("Connection is closed.", 0x8003);
        }
    }

    /** Throws when the connection can't be used. */
    public void validateState() throws SQLException {
        checkOpen();
    }

    /** The SQL text the connection is running, as its listener reads it (event 202). */
    private volatile String currentSql;

    protected void setCurrentSql(String sql) {
        currentSql = sql;
    }

    public String getCurrentSql() {
        return currentSql;
    }

    /** The table handles the connection opened (event 300), which groupByTable lists. */
    protected final java.util.Vector openTables = new java.util.Vector();

    protected void fireEvent(int event, Object source) {
        if (event == 300) {
            openTables.addElement(source);
        }
        if (eventListener != null) {
            eventListener.handle(event, source);
        }
    }

    /** The connection this one works inside of, or null. */
    public BaseConnection getParentConnection() {
        return parentConnection;
    }

    /** The name messages give the connection: its URL. */
    public String getConnectionName() {
        return sessionInfo == null ? null : sessionInfo.url;
    }

    /** The JDBC savepoint for a savepoint of the connection's transaction. */
    protected Savepoint createSavepoint(final int id, final String name) {
        return new Savepoint() {
            public int getSavepointId() {
                return id;
            }

            public String getSavepointName() {
                return name;
            }
        };
    }

    public abstract void setSchemaName(String name) throws SQLException;

    public abstract String getSchemaName() throws SQLException;

    // JDBC 4.x

    public void setSchema(String schema) throws SQLException {
        checkOpen();
        setSchemaName(schema);
    }

    public String getSchema() throws SQLException {
        checkOpen();
        return getSchemaName();
    }

    /** Whether the connection is still open; timeout is in seconds, 0 for none. */
    public boolean isValid(int timeout) throws SQLException {
        if (timeout < 0) {
            throw SqlException.create("timeout is negative", 0x22003);
        }
        return !closed;
    }

    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        if (closed) {
            throw new SQLClientInfoException("Connection is closed.", "08003", 0x8003, null);
        }
        if (value == null) {
            clientInfo.remove(name);
        } else {
            clientInfo.setProperty(name, value);
        }
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        if (closed) {
            throw new SQLClientInfoException("Connection is closed.", "08003", 0x8003, null);
        }
        clientInfo.clear();
        clientInfo.putAll(properties);
    }

    public String getClientInfo(String name) throws SQLException {
        checkOpen();
        return clientInfo.getProperty(name);
    }

    public Properties getClientInfo() throws SQLException {
        checkOpen();
        Properties copy = new Properties();
        copy.putAll(clientInfo);
        return copy;
    }

    /** Closes the connection through executor. */
    public void abort(Executor executor) throws SQLException {
        if (executor == null) {
            throw SqlException.create("executor is null", 0x22003);
        }
        if (closed) {
            return;
        }
        executor.execute(new Runnable() {
            public void run() {
                try {
                    close();
                } catch (SQLException e) {
                    // the connection is being given up
                }
            }
        });
    }

    /** The connection works on files: there is no network wait to bound. */
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        throw new SQLFeatureNotSupportedException("setNetworkTimeout");
    }

    public int getNetworkTimeout() throws SQLException {
        throw new SQLFeatureNotSupportedException("getNetworkTimeout");
    }

    public Clob createClob() throws SQLException {
        throw new SQLFeatureNotSupportedException("createClob");
    }

    public Blob createBlob() throws SQLException {
        throw new SQLFeatureNotSupportedException("createBlob");
    }

    public NClob createNClob() throws SQLException {
        throw new SQLFeatureNotSupportedException("createNClob");
    }

    public SQLXML createSQLXML() throws SQLException {
        throw new SQLFeatureNotSupportedException("createSQLXML");
    }

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw new SQLFeatureNotSupportedException("createArrayOf");
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw new SQLFeatureNotSupportedException("createStruct");
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw SqlException.create("Not a wrapper for " + iface.getName(), 0x42000);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
