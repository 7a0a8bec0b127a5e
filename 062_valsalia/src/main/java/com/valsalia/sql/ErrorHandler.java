package com.valsalia.sql;

import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import com.valsalia.global.ErrorFactory;

/**
 * The connection handle that a pooled connection hands out: each call goes to the physical
 * connection, and an SQLException it throws is reported to the pooled connection's listeners
 * before it reaches the caller. Closing the handle closes the physical connection and tells the
 * listeners the handle is closed. Written from HxttPooledConnection, GlobalTransactionConnection
 * and the metadata wrappers that report through it.
 */
public class ErrorHandler implements Connection {

    private final ConnectionEventSupport owner;

    private Connection connection;

    protected boolean closed;

    public ErrorHandler(ConnectionEventSupport owner, Connection connection) {
        this.owner = owner;
        this.connection = connection;
    }

    /** Tells the owner's listeners of an error, or with null, that this handle is closed. */
    protected void handleError(SQLException e) {
        if (owner != null) {
            owner.handleError(e);
        }
    }

    /** The physical connection the calls go to. */
    protected synchronized Connection openConnection() throws SQLException {
        if (closed || connection == null) {
            throw ErrorFactory.create("Try to use a closed connection.", 32768);
        }
        return connection;
    }

    protected void closeConnection(boolean isFailOver) throws SQLException {
        Connection physical;
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
            physical = connection;
            connection = null;
        }
        try {
            if (physical != null && !isFailOver) {
                physical.close();
            }
        } finally {
            handleError(null);
        }
    }

    public void close() throws SQLException {
        closeConnection(false);
    }

    public boolean isClosed() throws SQLException {
        return closed;
    }

    public boolean isValid(int timeout) throws SQLException {
        if (closed) {
            return false;
        }
        try {
            return openConnection().isValid(timeout);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void abort(Executor executor) throws SQLException {
        close();
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        return openConnection().unwrap(iface);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this) || openConnection().isWrapperFor(iface);
    }

    public Statement createStatement() throws SQLException {
        try {
            return openConnection().createStatement();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        try {
            return openConnection().prepareStatement(sql);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public CallableStatement prepareCall(String sql) throws SQLException {
        try {
            return openConnection().prepareCall(sql);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public String nativeSQL(String sql) throws SQLException {
        try {
            return openConnection().nativeSQL(sql);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException {
        try {
            openConnection().setAutoCommit(autoCommit);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public boolean getAutoCommit() throws SQLException {
        try {
            return openConnection().getAutoCommit();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void commit() throws SQLException {
        try {
            openConnection().commit();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void rollback() throws SQLException {
        try {
            openConnection().rollback();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        try {
            return openConnection().getMetaData();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
        try {
            openConnection().setReadOnly(readOnly);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public boolean isReadOnly() throws SQLException {
        try {
            return openConnection().isReadOnly();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setCatalog(String catalog) throws SQLException {
        try {
            openConnection().setCatalog(catalog);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public String getCatalog() throws SQLException {
        try {
            return openConnection().getCatalog();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setTransactionIsolation(int level) throws SQLException {
        try {
            openConnection().setTransactionIsolation(level);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public int getTransactionIsolation() throws SQLException {
        try {
            return openConnection().getTransactionIsolation();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public SQLWarning getWarnings() throws SQLException {
        try {
            return openConnection().getWarnings();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void clearWarnings() throws SQLException {
        try {
            openConnection().clearWarnings();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        try {
            return openConnection().createStatement(resultSetType, resultSetConcurrency);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        try {
            return openConnection().prepareStatement(sql, resultSetType, resultSetConcurrency);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        try {
            return openConnection().prepareCall(sql, resultSetType, resultSetConcurrency);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public Map<String, Class<?>> getTypeMap() throws SQLException {
        try {
            return openConnection().getTypeMap();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
        try {
            openConnection().setTypeMap(map);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setHoldability(int holdability) throws SQLException {
        try {
            openConnection().setHoldability(holdability);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public int getHoldability() throws SQLException {
        try {
            return openConnection().getHoldability();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public Savepoint setSavepoint() throws SQLException {
        try {
            return openConnection().setSavepoint();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        try {
            return openConnection().setSavepoint(name);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void rollback(Savepoint savepoint) throws SQLException {
        try {
            openConnection().rollback(savepoint);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        try {
            openConnection().releaseSavepoint(savepoint);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        try {
            return openConnection().createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        try {
            return openConnection().prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        try {
            return openConnection().prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        try {
            return openConnection().prepareStatement(sql, autoGeneratedKeys);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        try {
            return openConnection().prepareStatement(sql, columnIndexes);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        try {
            return openConnection().prepareStatement(sql, columnNames);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public Clob createClob() throws SQLException {
        try {
            return openConnection().createClob();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public Blob createBlob() throws SQLException {
        try {
            return openConnection().createBlob();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public NClob createNClob() throws SQLException {
        try {
            return openConnection().createNClob();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public SQLXML createSQLXML() throws SQLException {
        try {
            return openConnection().createSQLXML();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        try {
            openConnection().setClientInfo(name, value);
        } catch (SQLClientInfoException e) {
            handleError(e);
            throw e;
        } catch (SQLException e) {
            handleError(e);
            throw new SQLClientInfoException(e.getMessage(), e.getSQLState(), e.getErrorCode(), null, e);
        }
    }

    public void setClientInfo(Properties properties) throws SQLClientInfoException {
        try {
            openConnection().setClientInfo(properties);
        } catch (SQLClientInfoException e) {
            handleError(e);
            throw e;
        } catch (SQLException e) {
            handleError(e);
            throw new SQLClientInfoException(e.getMessage(), e.getSQLState(), e.getErrorCode(), null, e);
        }
    }

    public String getClientInfo(String name) throws SQLException {
        try {
            return openConnection().getClientInfo(name);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public Properties getClientInfo() throws SQLException {
        try {
            return openConnection().getClientInfo();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        try {
            return openConnection().createArrayOf(typeName, elements);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        try {
            return openConnection().createStruct(typeName, attributes);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setSchema(String schema) throws SQLException {
        try {
            openConnection().setSchema(schema);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public String getSchema() throws SQLException {
        try {
            return openConnection().getSchema();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
        try {
            openConnection().setNetworkTimeout(executor, milliseconds);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public int getNetworkTimeout() throws SQLException {
        try {
            return openConnection().getNetworkTimeout();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }
}
