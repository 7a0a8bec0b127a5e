package com.valsalia.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.Executor;

/**
 * A handle on a physical connection that a pool hands out: every call goes to the connection, and
 * its errors are reported to the pooled connection before they are thrown. The statements it
 * makes are wrapped the same way. Closing the handle leaves the physical connection open.
 */
public abstract class ConnectionWrapper implements Connection {
    protected final PooledConnectionSupport owner;
    private final Connection physical;
    protected boolean closed;

    protected ConnectionWrapper(PooledConnectionSupport owner, Connection physical) {
        this.owner = owner;
        this.physical = physical;
    }

    /** The physical connection calls go to. */
    protected Connection getConnection() throws SQLException {
        return physical;
    }

    /** Reports an error of the connection to the pooled connection. */
    protected void handleError(SQLException error) {
        if (owner != null) {
            owner.onConnectionError(error);
        }
    }

    /** Reports an error of a statement this handle made. */
    protected void handleStatementError(Statement statement, SQLException error) {
        if (owner != null && statement instanceof PreparedStatement) {
            owner.onStatementError((PreparedStatement) statement, error);
        }
        handleError(error);
    }

    /** Closes the handle; ISABORT when it is aborted. */
    protected void closeConnection(boolean isAbort) throws SQLException {
        closed = true;
    }

    @Override
    public void close() throws SQLException {
        closeConnection(false);
    }

    @Override
    public void abort(Executor executor) throws SQLException {
        closeConnection(true);
    }

    @Override
    public boolean isClosed() throws SQLException {
        return closed;
    }

    @Override
    public Statement createStatement() throws SQLException {
        try {
            return new StatementWrapper(getConnection().createStatement(), this);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public Statement createStatement(int a0, int a1) throws SQLException {
        try {
            return new StatementWrapper(getConnection().createStatement(a0, a1), this);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public Statement createStatement(int a0, int a1, int a2) throws SQLException {
        try {
            return new StatementWrapper(getConnection().createStatement(a0, a1, a2), this);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public PreparedStatement prepareStatement(String a0) throws SQLException {
        try {
            return new PreparedStatementWrapper(getConnection().prepareStatement(a0), this);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public PreparedStatement prepareStatement(String a0, int a1) throws SQLException {
        try {
            return new PreparedStatementWrapper(getConnection().prepareStatement(a0, a1), this);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public PreparedStatement prepareStatement(String a0, int[] a1) throws SQLException {
        try {
            return new PreparedStatementWrapper(getConnection().prepareStatement(a0, a1), this);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public PreparedStatement prepareStatement(String a0, String[] a1) throws SQLException {
        try {
            return new PreparedStatementWrapper(getConnection().prepareStatement(a0, a1), this);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public PreparedStatement prepareStatement(String a0, int a1, int a2) throws SQLException {
        try {
            return new PreparedStatementWrapper(getConnection().prepareStatement(a0, a1, a2), this);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public PreparedStatement prepareStatement(String a0, int a1, int a2, int a3) throws SQLException {
        try {
            return new PreparedStatementWrapper(getConnection().prepareStatement(a0, a1, a2, a3), this);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        return getConnection().unwrap(iface);
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this) || getConnection().isWrapperFor(iface);
    }

    @Override
    public void beginRequest() throws SQLException {
        try {
            getConnection().beginRequest();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public void clearWarnings() throws SQLException {
        try {
            getConnection().clearWarnings();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public void commit() throws SQLException {
        try {
            getConnection().commit();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public java.sql.Array createArrayOf(String a0, Object[] a1) throws SQLException {
        try {
            return getConnection().createArrayOf(a0, a1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public java.sql.Blob createBlob() throws SQLException {
        try {
            return getConnection().createBlob();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public java.sql.Clob createClob() throws SQLException {
        try {
            return getConnection().createClob();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public java.sql.NClob createNClob() throws SQLException {
        try {
            return getConnection().createNClob();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public java.sql.SQLXML createSQLXML() throws SQLException {
        try {
            return getConnection().createSQLXML();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public java.sql.Struct createStruct(String a0, Object[] a1) throws SQLException {
        try {
            return getConnection().createStruct(a0, a1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public void endRequest() throws SQLException {
        try {
            getConnection().endRequest();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public boolean getAutoCommit() throws SQLException {
        try {
            return getConnection().getAutoCommit();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public String getCatalog() throws SQLException {
        try {
            return getConnection().getCatalog();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public java.util.Properties getClientInfo() throws SQLException {
        try {
            return getConnection().getClientInfo();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public String getClientInfo(String a0) throws SQLException {
        try {
            return getConnection().getClientInfo(a0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public int getHoldability() throws SQLException {
        try {
            return getConnection().getHoldability();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public java.sql.DatabaseMetaData getMetaData() throws SQLException {
        try {
            return getConnection().getMetaData();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public int getNetworkTimeout() throws SQLException {
        try {
            return getConnection().getNetworkTimeout();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public String getSchema() throws SQLException {
        try {
            return getConnection().getSchema();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public int getTransactionIsolation() throws SQLException {
        try {
            return getConnection().getTransactionIsolation();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public java.util.Map getTypeMap() throws SQLException {
        try {
            return getConnection().getTypeMap();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public java.sql.SQLWarning getWarnings() throws SQLException {
        try {
            return getConnection().getWarnings();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public boolean isReadOnly() throws SQLException {
        try {
            return getConnection().isReadOnly();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public boolean isValid(int a0) throws SQLException {
        try {
            return getConnection().isValid(a0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public String nativeSQL(String a0) throws SQLException {
        try {
            return getConnection().nativeSQL(a0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public java.sql.CallableStatement prepareCall(String a0, int a1, int a2, int a3) throws SQLException {
        try {
            return getConnection().prepareCall(a0, a1, a2, a3);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public java.sql.CallableStatement prepareCall(String a0, int a1, int a2) throws SQLException {
        try {
            return getConnection().prepareCall(a0, a1, a2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public java.sql.CallableStatement prepareCall(String a0) throws SQLException {
        try {
            return getConnection().prepareCall(a0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public void releaseSavepoint(java.sql.Savepoint a0) throws SQLException {
        try {
            getConnection().releaseSavepoint(a0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public void rollback() throws SQLException {
        try {
            getConnection().rollback();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public void rollback(java.sql.Savepoint a0) throws SQLException {
        try {
            getConnection().rollback(a0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public void setAutoCommit(boolean a0) throws SQLException {
        try {
            getConnection().setAutoCommit(a0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public void setCatalog(String a0) throws SQLException {
        try {
            getConnection().setCatalog(a0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public void setClientInfo(String a0, String a1) throws java.sql.SQLClientInfoException {
        try {
            getConnection().setClientInfo(a0, a1);
        } catch (java.sql.SQLClientInfoException e) {
            handleError(e);
            throw e;
        } catch (SQLException e) {
            handleError(e);
            throw new java.sql.SQLClientInfoException(e.getMessage(), e.getSQLState(), e.getErrorCode(), null, e);
        }
    }

    @Override
    public void setClientInfo(java.util.Properties a0) throws java.sql.SQLClientInfoException {
        try {
            getConnection().setClientInfo(a0);
        } catch (java.sql.SQLClientInfoException e) {
            handleError(e);
            throw e;
        } catch (SQLException e) {
            handleError(e);
            throw new java.sql.SQLClientInfoException(e.getMessage(), e.getSQLState(), e.getErrorCode(), null, e);
        }
    }

    @Override
    public void setHoldability(int a0) throws SQLException {
        try {
            getConnection().setHoldability(a0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public void setNetworkTimeout(java.util.concurrent.Executor a0, int a1) throws SQLException {
        try {
            getConnection().setNetworkTimeout(a0, a1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public void setReadOnly(boolean a0) throws SQLException {
        try {
            getConnection().setReadOnly(a0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public java.sql.Savepoint setSavepoint() throws SQLException {
        try {
            return getConnection().setSavepoint();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public java.sql.Savepoint setSavepoint(String a0) throws SQLException {
        try {
            return getConnection().setSavepoint(a0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public void setSchema(String a0) throws SQLException {
        try {
            getConnection().setSchema(a0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public void setShardingKey(java.sql.ShardingKey a0, java.sql.ShardingKey a1) throws SQLException {
        try {
            getConnection().setShardingKey(a0, a1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public void setShardingKey(java.sql.ShardingKey a0) throws SQLException {
        try {
            getConnection().setShardingKey(a0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public boolean setShardingKeyIfValid(java.sql.ShardingKey a0, int a1) throws SQLException {
        try {
            return getConnection().setShardingKeyIfValid(a0, a1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public boolean setShardingKeyIfValid(java.sql.ShardingKey a0, java.sql.ShardingKey a1, int a2) throws SQLException {
        try {
            return getConnection().setShardingKeyIfValid(a0, a1, a2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public void setTransactionIsolation(int a0) throws SQLException {
        try {
            getConnection().setTransactionIsolation(a0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    @Override
    public void setTypeMap(java.util.Map a0) throws SQLException {
        try {
            getConnection().setTypeMap(a0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

}
