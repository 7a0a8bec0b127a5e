package com.dorlafen.sql;

import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.global.ExprList;
import com.dorlafen.msg.MessageHandler;
import com.dorlafen.msg.Participant;
import com.dorlafen.msg.TransactionOwner;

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
import java.sql.Statement;
import java.sql.Struct;
import java.util.Calendar;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Executor;

/**
 * What every connection of the drivers holds: its settings, the statements it opened, the
 * listener it reports its events to (200 opened, 201 closed, 202 and 203 before and after a
 * statement, 300 and 301 a table opened and let go) and the date and number formats of its
 * properties. The subclasses run the SQL.
 */
public abstract class AbstractConnection implements Connection, TransactionOwner {
    private static int lastId;

    protected ConnectOptions settings;
    protected MessageHandler listener;
    /** The statements opened, held weakly unless the settings ask for strong references. */
    protected ExprList statements = new ExprList();
    /** The table sequences the connection has open. */
    protected Vector openSequences = new Vector();
    /** Set by the text driver's connection. */
    protected boolean textMode;
    /** What locks are taken for when a statement names no other owner. */
    public Object defaultLockOwner;
    private final int connectionId;
    private volatile boolean closed;
    private volatile String currentSql;
    private String schema;

    protected AbstractConnection(ConnectOptions settings, MessageHandler listener) throws SQLException {
        this.settings = settings;
        this.listener = listener;
        synchronized (AbstractConnection.class) {
            connectionId = ++lastId;
        }
        if (settings.calendar == null) {
            settings.calendar = Calendar.getInstance();
        }
        if (listener != null) {
            listener.handleMessage(200, this);
        }
    }

    /** Closes what the connection holds; called once by close. */
    protected abstract void closeInternal() throws SQLException;

    public void close() throws SQLException {
        if (closed) {
            return;
        }
        try {
            closeInternal();
        } finally {
            closed = true;
        }
    }

    public boolean isClosed() throws SQLException {
        return closed;
    }

    protected void checkOpen() throws SQLException {
        if (closed) {
            throw new SQLException("Failed to use a closed connection object " + this, "08003", 32771);
        }
    }

    /** Throws when the connection is closed. */
    public void ensureOpen() throws SQLException {
        checkOpen();
    }

    /** Checks that the connection can reach its database: the root folder must be there. */
    public void ensureActive() throws SQLException {
        checkOpen();
        if (settings.rootDirectory != null && !settings.rootDirectory.exists()) {
            throw new SQLException("Database " + settings.rootDirectory + " doesn't exist or can't be accessed.",
                    "08001", 188416);
        }
    }

    protected void registerStatement(Statement statement) {
        synchronized (statements) {
            statements.add(settings.strongReferences ? (Object) statement : new WeakReference(statement));
        }
    }

    /** Forgets a statement that closed. */
    public void removeStatement(Statement statement) {
        synchronized (statements) {
            for (int i = statements.size() - 1; i >= 0; i--) {
                Object entry = statements.get(i);
                Object s = entry instanceof WeakReference ? ((WeakReference) entry).get() : entry;
                if (s == statement || s == null) {
                    statements.remove(i);
                }
            }
        }
    }

    /** The settings of the connection. */
    public ConnectOptions getLinkState() {
        return settings;
    }

    public String getDatabasePath() {
        return settings.databasePath;
    }

    public Calendar getCalendar() {
        return settings.calendar;
    }

    public String getConnectionName() {
        return settings.label;
    }

    public int getConnectionId() {
        return connectionId;
    }

    public String getDescription() {
        return settings.label;
    }

    public String getSql() {
        return currentSql;
    }

    protected void setCurrentSql(String sql) {
        currentSql = sql;
    }

    /** The lock that serializes the whole connection with another one, when it shares one. */
    protected Object getSyncLockOrNull() {
        return null;
    }

    public MessageHandler getDispatcher() {
        return listener;
    }

    /** Tells the listener about an event of the connection or of one of its objects. */
    protected void fireEvent(int code, com.dorlafen.msg.Message message) throws SQLException {
        if (listener != null) {
            listener.handleMessage(code, message);
        }
    }

    public void post(int code, Participant participant) {
        try {
            fireEvent(code, participant);
        } catch (SQLException ignored) {
            // a listener's failure doesn't stop the statement
        }
    }

    /** Where the connection runs. */
    public Environment getEnvironment() {
        return Environment.current;
    }

    /** Facts of the JVM the connection runs in. */
    public static final class Environment {
        static final Environment current = new Environment();

        /** Whether the JVM serves a web application, where the local drives aren't listed. */
        public final boolean webApplication = System.getProperty("catalina.home") != null;
    }

    public String toString() {
        return settings == null ? "" : settings.label;
    }

    // ---- JDBC 4

    public boolean isValid(int timeout) throws SQLException {
        if (timeout < 0) {
            throw new SQLException("Negative timeout " + timeout, "22023");
        }
        if (closed) {
            return false;
        }
        try {
            ensureActive();
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    public Clob createClob() throws SQLException {
        throw new SQLFeatureNotSupportedException("The drivers keep no large objects outside their tables.");
    }

    public Blob createBlob() throws SQLException {
        throw new SQLFeatureNotSupportedException("The drivers keep no large objects outside their tables.");
    }

    public NClob createNClob() throws SQLException {
        throw new SQLFeatureNotSupportedException("The drivers keep no large objects outside their tables.");
    }

    public SQLXML createSQLXML() throws SQLException {
        throw new SQLFeatureNotSupportedException("The drivers have no SQLXML type.");
    }

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw new SQLFeatureNotSupportedException("The drivers have no array type of their own.");
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw new SQLFeatureNotSupportedException("The drivers have no structured types.");
    }

    /** The drivers take no client info; setting it reports the names as refused. */
    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        java.util.Map<String, java.sql.ClientInfoStatus> failed = new java.util.HashMap<String, java.sql.ClientInfoStatus>();
        failed.put(name, java.sql.ClientInfoStatus.REASON_UNKNOWN_PROPERTY);
        throw new SQLClientInfoException("Client info " + name + " is not known", failed);
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        java.util.Map<String, java.sql.ClientInfoStatus> failed = new java.util.HashMap<String, java.sql.ClientInfoStatus>();
        for (Object key : properties.keySet()) {
            failed.put(String.valueOf(key), java.sql.ClientInfoStatus.REASON_UNKNOWN_PROPERTY);
        }
        if (!failed.isEmpty()) {
            throw new SQLClientInfoException("Client info is not known", failed);
        }
    }

    public String getClientInfo(String name) throws SQLException {
        checkOpen();
        return null;
    }

    public Properties getClientInfo() throws SQLException {
        checkOpen();
        return new Properties();
    }

    /** The schema is kept for the caller; the drivers name every schema of a folder "dbo". */
    public void setSchema(String schema) throws SQLException {
        checkOpen();
        this.schema = schema;
    }

    public String getSchema() throws SQLException {
        checkOpen();
        return schema;
    }

    public void abort(Executor executor) throws SQLException {
        if (executor == null) {
            throw new SQLException("No executor to abort with", "22023");
        }
        executor.execute(new Runnable() {
            public void run() {
                try {
                    close();
                } catch (SQLException ignored) {
                    // aborting anyway
                }
            }
        });
    }

    /** The drivers read local files and never wait on a network. */
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        checkOpen();
    }

    public int getNetworkTimeout() throws SQLException {
        checkOpen();
        return 0;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw new SQLException("Not a wrapper of " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
