package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.Connection;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;

/**
 * The handle an application gets for a physical connection it does not own (missing from the
 * first commit, written from HxttPooledConnection, TransactionalConnection and the metadata
 * wrappers): every call goes to the physical connection that getConnection hands out, and an
 * error is reported through handleError before it is thrown on. Closing the handle, or
 * invalidating it when its pooled connection gives out a newer one, leaves the physical connection
 * open.
 */
public class LogicalConnection implements Connection {
    private Connection physicalConnection;
    private boolean valid = true;
    protected boolean closed = false;

    public LogicalConnection(Connection physicalConnection) {
        this.physicalConnection = physicalConnection;
    }

    /** The handle's own errors go nowhere; a subclass reports them to its owner. */
    protected void handleError(SQLException e) {
    }

    protected synchronized Connection getConnection() throws SQLException {
        if (closed || !valid || physicalConnection == null)
            throw SQLState.SQLException("Try to use a closed connection.", 32768);
        return physicalConnection;
    }

    private Connection connectionForClientInfo() throws SQLClientInfoException {
        try {
            return getConnection();
        } catch (SQLException e) {
            throw new SQLClientInfoException(e.getMessage(), e.getSQLState(), e.getErrorCode(), null, e);
        }
    }

    /** An invalid handle refuses every call, as a closed one does. */
    public synchronized void setValid(boolean valid) {
        this.valid = valid;
    }

    protected void closeConnection(boolean reportClose) throws SQLException {
        closed = true;
        if (reportClose)
            handleError(null);
    }

    public void close() throws SQLException {
        closeConnection(true);
    }

    public boolean isClosed() throws SQLException {
        return closed || !valid;
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this))
            return iface.cast(this);
        return getConnection().unwrap(iface);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this) || getConnection().isWrapperFor(iface);
    }

    public void abort(java.util.concurrent.Executor executor) throws SQLException {
        try {
            getConnection().abort(executor);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void clearWarnings() throws SQLException {
        try {
            getConnection().clearWarnings();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void commit() throws SQLException {
        try {
            getConnection().commit();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        try {
            return getConnection().createArrayOf(typeName, elements);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Blob createBlob() throws SQLException {
        try {
            return getConnection().createBlob();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Clob createClob() throws SQLException {
        try {
            return getConnection().createClob();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.NClob createNClob() throws SQLException {
        try {
            return getConnection().createNClob();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.SQLXML createSQLXML() throws SQLException {
        try {
            return getConnection().createSQLXML();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Statement createStatement() throws SQLException {
        try {
            return getConnection().createStatement();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        try {
            return getConnection().createStatement(resultSetType, resultSetConcurrency);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        try {
            return getConnection().createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        try {
            return getConnection().createStruct(typeName, attributes);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public boolean getAutoCommit() throws SQLException {
        try {
            return getConnection().getAutoCommit();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public String getCatalog() throws SQLException {
        try {
            return getConnection().getCatalog();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.util.Properties getClientInfo() throws SQLException {
        try {
            return getConnection().getClientInfo();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public String getClientInfo(String name) throws SQLException {
        try {
            return getConnection().getClientInfo(name);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public int getHoldability() throws SQLException {
        try {
            return getConnection().getHoldability();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.DatabaseMetaData getMetaData() throws SQLException {
        try {
            return getConnection().getMetaData();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public int getNetworkTimeout() throws SQLException {
        try {
            return getConnection().getNetworkTimeout();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public String getSchema() throws SQLException {
        try {
            return getConnection().getSchema();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public int getTransactionIsolation() throws SQLException {
        try {
            return getConnection().getTransactionIsolation();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.util.Map<String, Class<?>> getTypeMap() throws SQLException {
        try {
            return getConnection().getTypeMap();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.SQLWarning getWarnings() throws SQLException {
        try {
            return getConnection().getWarnings();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public boolean isReadOnly() throws SQLException {
        try {
            return getConnection().isReadOnly();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public boolean isValid(int timeout) throws SQLException {
        if (isClosed())
            return false;
        try {
            return getConnection().isValid(timeout);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public String nativeSQL(String sql) throws SQLException {
        try {
            return getConnection().nativeSQL(sql);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.CallableStatement prepareCall(String sql) throws SQLException {
        try {
            return getConnection().prepareCall(sql);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        try {
            return getConnection().prepareCall(sql, resultSetType, resultSetConcurrency);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        try {
            return getConnection().prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.PreparedStatement prepareStatement(String sql) throws SQLException {
        try {
            return getConnection().prepareStatement(sql);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        try {
            return getConnection().prepareStatement(sql, columnNames);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
        try {
            return getConnection().prepareStatement(sql, autoGeneratedKeys);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        try {
            return getConnection().prepareStatement(sql, columnIndexes);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
        try {
            return getConnection().prepareStatement(sql, resultSetType, resultSetConcurrency);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        try {
            return getConnection().prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void releaseSavepoint(java.sql.Savepoint savepoint) throws SQLException {
        try {
            getConnection().releaseSavepoint(savepoint);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void rollback() throws SQLException {
        try {
            getConnection().rollback();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void rollback(java.sql.Savepoint savepoint) throws SQLException {
        try {
            getConnection().rollback(savepoint);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException {
        try {
            getConnection().setAutoCommit(autoCommit);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setCatalog(String catalog) throws SQLException {
        try {
            getConnection().setCatalog(catalog);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setClientInfo(java.util.Properties properties) throws SQLClientInfoException {
        try {
            connectionForClientInfo().setClientInfo(properties);
        } catch (SQLClientInfoException e) {
            handleError(e);
            throw e;
        }
    }

    public void setClientInfo(String name, String value) throws SQLClientInfoException {
        try {
            connectionForClientInfo().setClientInfo(name, value);
        } catch (SQLClientInfoException e) {
            handleError(e);
            throw e;
        }
    }

    public void setHoldability(int holdability) throws SQLException {
        try {
            getConnection().setHoldability(holdability);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException {
        try {
            getConnection().setNetworkTimeout(executor, milliseconds);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
        try {
            getConnection().setReadOnly(readOnly);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Savepoint setSavepoint() throws SQLException {
        try {
            return getConnection().setSavepoint();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Savepoint setSavepoint(String name) throws SQLException {
        try {
            return getConnection().setSavepoint(name);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setSchema(String schema) throws SQLException {
        try {
            getConnection().setSchema(schema);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setTransactionIsolation(int level) throws SQLException {
        try {
            getConnection().setTransactionIsolation(level);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setTypeMap(java.util.Map<String, Class<?>> map) throws SQLException {
        try {
            getConnection().setTypeMap(map);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }
}
