package com.valsalia.sql.common;

import com.valsalia.collect.ConnectionInfo;
import com.valsalia.msg.ConnectionHandle;
import com.valsalia.msg.TransactionListener;

import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.NClob;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Struct;
import java.sql.Types;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Executor;

/**
 * The base of the drivers' connections: the parsed URL and properties it was opened with, the
 * listener that is told when it opens (200) and closes (201), and what the admin window shows of
 * it. The JDBC 4 members that the drivers' connections share are answered here.
 */
public abstract class BaseConnection extends ConnectionHandle implements Connection {
    /** The columns of the admin window's connection table, in the order readValue numbers them. */
    public static final String[] connectionInfoLabels = {
        "User", "Catalog", "Open Time", "ID", "Open Tables", "Host", "Statements"
    };

    private static final int[] connectionInfoTypes = {
        Types.VARCHAR, Types.VARCHAR, Types.TIMESTAMP, Types.INTEGER, Types.INTEGER, Types.VARCHAR, Types.INTEGER
    };

    protected ConnectionInfo info;
    protected Properties properties;
    protected TransactionListener transactionHandler;
    private final Properties clientInfo = new Properties();
    private String schema;
    private int networkTimeout;

    protected BaseConnection(ConnectionInfo info, Properties properties, TransactionListener notifier) {
        this.info = info;
        this.properties = properties == null ? new Properties() : properties;
        this.transactionHandler = notifier;
    }

    /** The JDBC version the drivers implement in full. */
    public static int getJdbcVersion() {
        return 3;
    }

    /** The java.sql.Types type of a column of the connection table. */
    public static int toSqlType(int column) {
        return column >= 0 && column < connectionInfoTypes.length ? connectionInfoTypes[column] : Types.OTHER;
    }

    /** Tells the listener that the connection is open. */
    public void onConnected() throws SQLException {
        if (transactionHandler != null)
            transactionHandler.doTransaction(200, this);
    }

    /** Tells the listener of an event on a table of the connection (301: released), the connection its source. */
    public void doTransaction(int event, Object table) throws SQLException {
        if (transactionHandler != null)
            transactionHandler.doTransaction(event, this);
    }

    public ConnectionInfo getConnectionInfo() {
        return info;
    }

    /** Adds the tables the connection has open to the list. */
    public abstract void handleVector(Vector tables);

    public Vector getAccessTables() {
        Vector v = new Vector();
        handleVector(v);
        return v;
    }

    public Vector getPhysicalTables() {
        return new Vector();
    }

    public int getOpenTableCount() {
        return getAccessTables().size();
    }

    public int getStatementCount() {
        return 0;
    }

    public String getCurrentSql() {
        return null;
    }

    public int getType() {
        return info == null ? 0 : info.type;
    }

    /** The URL of the service the connection came through, or its own. */
    public String getServerUrl() {
        String url = properties.getProperty("hxtt.jdbc.url");
        return url != null ? url : info == null ? null : info.url;
    }

    public String getUser() {
        return info == null ? null : info.user;
    }

    public String getHost() {
        return info == null || info.host == null ? "localhost" : info.host;
    }

    public boolean isValid(int timeout) throws SQLException {
        if (timeout < 0)
            throw new SQLException("The timeout is negative.");
        return !isClosed();
    }

    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        if (value == null)
            clientInfo.remove(name);
        else
            clientInfo.setProperty(name, value);
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        clientInfo.clear();
        if (properties != null)
            clientInfo.putAll(properties);
    }

    public String getClientInfo(String name) throws SQLException {
        return clientInfo.getProperty(name);
    }

    public Properties getClientInfo() throws SQLException {
        Properties p = new Properties();
        p.putAll(clientInfo);
        return p;
    }

    public Clob createClob() throws SQLException {
        throw new SQLFeatureNotSupportedException("The driver doesn't create large objects apart from a statement.");
    }

    public Blob createBlob() throws SQLException {
        throw new SQLFeatureNotSupportedException("The driver doesn't create large objects apart from a statement.");
    }

    public NClob createNClob() throws SQLException {
        throw new SQLFeatureNotSupportedException("The driver doesn't create large objects apart from a statement.");
    }

    public SQLXML createSQLXML() throws SQLException {
        throw new SQLFeatureNotSupportedException("The driver has no SQLXML type.");
    }

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        throw new SQLFeatureNotSupportedException("The driver has no array type.");
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        throw new SQLFeatureNotSupportedException("The driver has no structured type.");
    }

    public void setSchema(String schema) throws SQLException {
        this.schema = schema;
    }

    public String getSchema() throws SQLException {
        return schema;
    }

    public void abort(Executor executor) throws SQLException {
        close();
    }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        networkTimeout = milliseconds;
    }

    public int getNetworkTimeout() throws SQLException {
        return networkTimeout;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this))
            return iface.cast(this);
        throw new SQLFeatureNotSupportedException("Not a wrapper of " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
