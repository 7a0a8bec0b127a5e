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

    public java.sql.PreparedStatement prepareStatement(java.lang.String p0) throws java.sql.SQLException {
        return physical().prepareStatement(p0);
    }

    public java.sql.CallableStatement prepareCall(java.lang.String p0) throws java.sql.SQLException {
        return physical().prepareCall(p0);
    }

    public java.lang.String nativeSQL(java.lang.String p0) throws java.sql.SQLException {
        return physical().nativeSQL(p0);
    }

    public void setAutoCommit(boolean p0) throws java.sql.SQLException {
        physical().setAutoCommit(p0);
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

    public void setReadOnly(boolean p0) throws java.sql.SQLException {
        physical().setReadOnly(p0);
    }

    public boolean isReadOnly() throws java.sql.SQLException {
        return physical().isReadOnly();
    }

    public void setCatalog(java.lang.String p0) throws java.sql.SQLException {
        physical().setCatalog(p0);
    }

    public java.lang.String getCatalog() throws java.sql.SQLException {
        return physical().getCatalog();
    }

    public void setTransactionIsolation(int p0) throws java.sql.SQLException {
        physical().setTransactionIsolation(p0);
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

    public java.sql.Statement createStatement(int p0, int p1) throws java.sql.SQLException {
        return physical().createStatement(p0, p1);
    }

    public java.sql.PreparedStatement prepareStatement(java.lang.String p0, int p1, int p2) throws java.sql.SQLException {
        return physical().prepareStatement(p0, p1, p2);
    }

    public java.sql.CallableStatement prepareCall(java.lang.String p0, int p1, int p2) throws java.sql.SQLException {
        return physical().prepareCall(p0, p1, p2);
    }

    public void setTypeMap(java.util.Map<java.lang.String, java.lang.Class<?>> p0) throws java.sql.SQLException {
        physical().setTypeMap(p0);
    }

    public void setHoldability(int p0) throws java.sql.SQLException {
        physical().setHoldability(p0);
    }

    public int getHoldability() throws java.sql.SQLException {
        return physical().getHoldability();
    }

    public java.sql.Savepoint setSavepoint() throws java.sql.SQLException {
        return physical().setSavepoint();
    }

    public java.sql.Savepoint setSavepoint(java.lang.String p0) throws java.sql.SQLException {
        return physical().setSavepoint(p0);
    }

    public void rollback(java.sql.Savepoint p0) throws java.sql.SQLException {
        physical().rollback(p0);
    }

    public void releaseSavepoint(java.sql.Savepoint p0) throws java.sql.SQLException {
        physical().releaseSavepoint(p0);
    }

    public java.sql.Statement createStatement(int p0, int p1, int p2) throws java.sql.SQLException {
        return physical().createStatement(p0, p1, p2);
    }

    public java.sql.PreparedStatement prepareStatement(java.lang.String p0, int p1, int p2, int p3) throws java.sql.SQLException {
        return physical().prepareStatement(p0, p1, p2, p3);
    }

    public java.sql.CallableStatement prepareCall(java.lang.String p0, int p1, int p2, int p3) throws java.sql.SQLException {
        return physical().prepareCall(p0, p1, p2, p3);
    }

    public java.sql.PreparedStatement prepareStatement(java.lang.String p0, int p1) throws java.sql.SQLException {
        return physical().prepareStatement(p0, p1);
    }

    public java.sql.PreparedStatement prepareStatement(java.lang.String p0, int[] p1) throws java.sql.SQLException {
        return physical().prepareStatement(p0, p1);
    }

    public java.sql.PreparedStatement prepareStatement(java.lang.String p0, java.lang.String[] p1) throws java.sql.SQLException {
        return physical().prepareStatement(p0, p1);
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

    public boolean isValid(int p0) throws java.sql.SQLException {
        return physical().isValid(p0);
    }

    public void setClientInfo(java.lang.String p0, java.lang.String p1) throws java.sql.SQLClientInfoException {
        try {
            physical().setClientInfo(p0, p1);
        } catch (java.sql.SQLClientInfoException e) {
            throw e;
        } catch (SQLException e) {
            throw new java.sql.SQLClientInfoException(e.getMessage(), null, e);
        }
    }

    public void setClientInfo(java.util.Properties p0) throws java.sql.SQLClientInfoException {
        try {
            physical().setClientInfo(p0);
        } catch (java.sql.SQLClientInfoException e) {
            throw e;
        } catch (SQLException e) {
            throw new java.sql.SQLClientInfoException(e.getMessage(), null, e);
        }
    }

    public java.lang.String getClientInfo(java.lang.String p0) throws java.sql.SQLException {
        return physical().getClientInfo(p0);
    }

    public java.util.Properties getClientInfo() throws java.sql.SQLException {
        return physical().getClientInfo();
    }

    public java.sql.Array createArrayOf(java.lang.String p0, java.lang.Object[] p1) throws java.sql.SQLException {
        return physical().createArrayOf(p0, p1);
    }

    public java.sql.Struct createStruct(java.lang.String p0, java.lang.Object[] p1) throws java.sql.SQLException {
        return physical().createStruct(p0, p1);
    }

    public void setSchema(java.lang.String p0) throws java.sql.SQLException {
        physical().setSchema(p0);
    }

    public java.lang.String getSchema() throws java.sql.SQLException {
        return physical().getSchema();
    }

    public void abort(java.util.concurrent.Executor p0) throws java.sql.SQLException {
        physical().abort(p0);
    }

    public void setNetworkTimeout(java.util.concurrent.Executor p0, int p1) throws java.sql.SQLException {
        physical().setNetworkTimeout(p0, p1);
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
