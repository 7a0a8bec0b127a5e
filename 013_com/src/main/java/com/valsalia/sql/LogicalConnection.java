package com.valsalia.sql;

import com.dorlafen.global.SqlErrors;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

/**
 * The connection a pooled connection hands out: it works on the physical connection, and closing
 * it gives the physical connection back to the pool rather than closing it.
 */
public class LogicalConnection implements Connection {
    private final PooledConnectionBase owner;
    private Connection physical;

    public LogicalConnection(PooledConnectionBase owner, Connection physical) {
        this.owner = owner;
        this.physical = physical;
    }

    private Connection physical() throws SQLException {
        if (physical == null) {
            throw SqlErrors.create("This connection is already closed.", 0x8003);
        }
        return physical;
    }

    /** Tells the pool the connection is free again; the physical connection stays open. */
    public void close() throws SQLException {
        if (physical != null) {
            physical = null;
            owner.fireConnectionEvent(new javax.sql.ConnectionEvent(owner));
        }
    }

    public boolean isClosed() throws SQLException {
        return physical == null || physical.isClosed();
    }

    public Map<String, Class<?>> getTypeMap() throws SQLException {
        return physical().getTypeMap();
    }

    public java.sql.Statement createStatement() throws java.sql.SQLException {
        return physical().createStatement();
    }

    public java.sql.PreparedStatement prepareStatement(java.lang.String sql) throws java.sql.SQLException {
        return physical().prepareStatement(sql);
    }

    public java.sql.CallableStatement prepareCall(java.lang.String sql) throws java.sql.SQLException {
        return physical().prepareCall(sql);
    }

    public java.lang.String nativeSQL(java.lang.String sql) throws java.sql.SQLException {
        return physical().nativeSQL(sql);
    }

    public void setAutoCommit(boolean autoCommit) throws java.sql.SQLException {
        physical().setAutoCommit(autoCommit);
    }

    public boolean getAutoCommit() throws java.sql.SQLException {
        return physical().getAutoCommit();
    }

    public void commit() throws java.sql.SQLException {
        physical().commit();
    }

    public void rollback() throws java.sql.SQLException {
        physical().rollback();
    }

    public java.sql.DatabaseMetaData getMetaData() throws java.sql.SQLException {
        return physical().getMetaData();
    }

    public void setReadOnly(boolean readOnly) throws java.sql.SQLException {
        physical().setReadOnly(readOnly);
    }

    public boolean isReadOnly() throws java.sql.SQLException {
        return physical().isReadOnly();
    }

    public void setCatalog(java.lang.String catalog) throws java.sql.SQLException {
        physical().setCatalog(catalog);
    }

    public java.lang.String getCatalog() throws java.sql.SQLException {
        return physical().getCatalog();
    }

    public void setTransactionIsolation(int level) throws java.sql.SQLException {
        physical().setTransactionIsolation(level);
    }

    public int getTransactionIsolation() throws java.sql.SQLException {
        return physical().getTransactionIsolation();
    }

    public java.sql.SQLWarning getWarnings() throws java.sql.SQLException {
        return physical().getWarnings();
    }

    public void clearWarnings() throws java.sql.SQLException {
        physical().clearWarnings();
    }

    public java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency) throws java.sql.SQLException {
        return physical().createStatement(resultSetType, resultSetConcurrency);
    }

    public java.sql.PreparedStatement prepareStatement(java.lang.String sql, int resultSetType, int resultSetConcurrency) throws java.sql.SQLException {
        return physical().prepareStatement(sql, resultSetType, resultSetConcurrency);
    }

    public java.sql.CallableStatement prepareCall(java.lang.String sql, int resultSetType, int resultSetConcurrency) throws java.sql.SQLException {
        return physical().prepareCall(sql, resultSetType, resultSetConcurrency);
    }

    public void setTypeMap(java.util.Map<java.lang.String, java.lang.Class<?>> map) throws java.sql.SQLException {
        physical().setTypeMap(map);
    }

    public void setHoldability(int holdability) throws java.sql.SQLException {
        physical().setHoldability(holdability);
    }

    public int getHoldability() throws java.sql.SQLException {
        return physical().getHoldability();
    }

    public java.sql.Savepoint setSavepoint() throws java.sql.SQLException {
        return physical().setSavepoint();
    }

    public java.sql.Savepoint setSavepoint(java.lang.String name) throws java.sql.SQLException {
        return physical().setSavepoint(name);
    }

    public void rollback(java.sql.Savepoint savepoint) throws java.sql.SQLException {
        physical().rollback(savepoint);
    }

    public void releaseSavepoint(java.sql.Savepoint savepoint) throws java.sql.SQLException {
        physical().releaseSavepoint(savepoint);
    }

    public java.sql.Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws java.sql.SQLException {
        return physical().createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public java.sql.PreparedStatement prepareStatement(java.lang.String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws java.sql.SQLException {
        return physical().prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public java.sql.CallableStatement prepareCall(java.lang.String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws java.sql.SQLException {
        return physical().prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
    }

    public java.sql.PreparedStatement prepareStatement(java.lang.String sql, int autoGeneratedKeys) throws java.sql.SQLException {
        return physical().prepareStatement(sql, autoGeneratedKeys);
    }

    public java.sql.PreparedStatement prepareStatement(java.lang.String sql, int[] columnIndexes) throws java.sql.SQLException {
        return physical().prepareStatement(sql, columnIndexes);
    }

    public java.sql.PreparedStatement prepareStatement(java.lang.String sql, java.lang.String[] columnNames) throws java.sql.SQLException {
        return physical().prepareStatement(sql, columnNames);
    }

    public java.sql.Clob createClob() throws java.sql.SQLException {
        return physical().createClob();
    }

    public java.sql.Blob createBlob() throws java.sql.SQLException {
        return physical().createBlob();
    }

    public java.sql.NClob createNClob() throws java.sql.SQLException {
        return physical().createNClob();
    }

    public java.sql.SQLXML createSQLXML() throws java.sql.SQLException {
        return physical().createSQLXML();
    }

    public boolean isValid(int timeout) throws java.sql.SQLException {
        return physical().isValid(timeout);
    }

    public void setClientInfo(java.lang.String name, java.lang.String value) throws java.sql.SQLClientInfoException {
        try {
            physical().setClientInfo(name, value);
        } catch (java.sql.SQLClientInfoException e) {
            throw e;
        } catch (SQLException e) {
            throw new java.sql.SQLClientInfoException(e.getMessage(), null, e);
        }
    }

    public void setClientInfo(java.util.Properties properties) throws java.sql.SQLClientInfoException {
        try {
            physical().setClientInfo(properties);
        } catch (java.sql.SQLClientInfoException e) {
            throw e;
        } catch (SQLException e) {
            throw new java.sql.SQLClientInfoException(e.getMessage(), null, e);
        }
    }

    public java.lang.String getClientInfo(java.lang.String name) throws java.sql.SQLException {
        return physical().getClientInfo(name);
    }

    public java.util.Properties getClientInfo() throws java.sql.SQLException {
        return physical().getClientInfo();
    }

    public java.sql.Array createArrayOf(java.lang.String typeName, java.lang.Object[] elements) throws java.sql.SQLException {
        return physical().createArrayOf(typeName, elements);
    }

    public java.sql.Struct createStruct(java.lang.String typeName, java.lang.Object[] attributes) throws java.sql.SQLException {
        return physical().createStruct(typeName, attributes);
    }

    public void setSchema(java.lang.String schema) throws java.sql.SQLException {
        physical().setSchema(schema);
    }

    public java.lang.String getSchema() throws java.sql.SQLException {
        return physical().getSchema();
    }

    public void abort(java.util.concurrent.Executor executor) throws java.sql.SQLException {
        physical().abort(executor);
    }

    public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws java.sql.SQLException {
        physical().setNetworkTimeout(executor, milliseconds);
    }

    public int getNetworkTimeout() throws java.sql.SQLException {
        return physical().getNetworkTimeout();
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        return physical().unwrap(iface);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this) || physical().isWrapperFor(iface);
    }
}
