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

    public void abort(java.util.concurrent.Executor arg0) throws SQLException {
        try {
            getConnection().abort(arg0);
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

    public java.sql.Array createArrayOf(String arg0, Object[] arg1) throws SQLException {
        try {
            return getConnection().createArrayOf(arg0, arg1);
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

    public java.sql.Statement createStatement(int arg0, int arg1) throws SQLException {
        try {
            return getConnection().createStatement(arg0, arg1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Statement createStatement(int arg0, int arg1, int arg2) throws SQLException {
        try {
            return getConnection().createStatement(arg0, arg1, arg2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.Struct createStruct(String arg0, Object[] arg1) throws SQLException {
        try {
            return getConnection().createStruct(arg0, arg1);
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

    public String getClientInfo(String arg0) throws SQLException {
        try {
            return getConnection().getClientInfo(arg0);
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

    public boolean isValid(int arg0) throws SQLException {
        if (isClosed())
            return false;
        try {
            return getConnection().isValid(arg0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public String nativeSQL(String arg0) throws SQLException {
        try {
            return getConnection().nativeSQL(arg0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.CallableStatement prepareCall(String arg0) throws SQLException {
        try {
            return getConnection().prepareCall(arg0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.CallableStatement prepareCall(String arg0, int arg1, int arg2) throws SQLException {
        try {
            return getConnection().prepareCall(arg0, arg1, arg2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.CallableStatement prepareCall(String arg0, int arg1, int arg2, int arg3) throws SQLException {
        try {
            return getConnection().prepareCall(arg0, arg1, arg2, arg3);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.PreparedStatement prepareStatement(String arg0) throws SQLException {
        try {
            return getConnection().prepareStatement(arg0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.PreparedStatement prepareStatement(String arg0, String[] arg1) throws SQLException {
        try {
            return getConnection().prepareStatement(arg0, arg1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.PreparedStatement prepareStatement(String arg0, int arg1) throws SQLException {
        try {
            return getConnection().prepareStatement(arg0, arg1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.PreparedStatement prepareStatement(String arg0, int[] arg1) throws SQLException {
        try {
            return getConnection().prepareStatement(arg0, arg1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.PreparedStatement prepareStatement(String arg0, int arg1, int arg2) throws SQLException {
        try {
            return getConnection().prepareStatement(arg0, arg1, arg2);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public java.sql.PreparedStatement prepareStatement(String arg0, int arg1, int arg2, int arg3) throws SQLException {
        try {
            return getConnection().prepareStatement(arg0, arg1, arg2, arg3);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void releaseSavepoint(java.sql.Savepoint arg0) throws SQLException {
        try {
            getConnection().releaseSavepoint(arg0);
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

    public void rollback(java.sql.Savepoint arg0) throws SQLException {
        try {
            getConnection().rollback(arg0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setAutoCommit(boolean arg0) throws SQLException {
        try {
            getConnection().setAutoCommit(arg0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setCatalog(String arg0) throws SQLException {
        try {
            getConnection().setCatalog(arg0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setClientInfo(java.util.Properties arg0) throws SQLClientInfoException {
        try {
            connectionForClientInfo().setClientInfo(arg0);
        } catch (SQLClientInfoException e) {
            handleError(e);
            throw e;
        }
    }

    public void setClientInfo(String arg0, String arg1) throws SQLClientInfoException {
        try {
            connectionForClientInfo().setClientInfo(arg0, arg1);
        } catch (SQLClientInfoException e) {
            handleError(e);
            throw e;
        }
    }

    public void setHoldability(int arg0) throws SQLException {
        try {
            getConnection().setHoldability(arg0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setNetworkTimeout(java.util.concurrent.Executor arg0, int arg1) throws SQLException {
        try {
            getConnection().setNetworkTimeout(arg0, arg1);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setReadOnly(boolean arg0) throws SQLException {
        try {
            getConnection().setReadOnly(arg0);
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

    public java.sql.Savepoint setSavepoint(String arg0) throws SQLException {
        try {
            return getConnection().setSavepoint(arg0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setSchema(String arg0) throws SQLException {
        try {
            getConnection().setSchema(arg0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setTransactionIsolation(int arg0) throws SQLException {
        try {
            getConnection().setTransactionIsolation(arg0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setTypeMap(java.util.Map<String, Class<?>> arg0) throws SQLException {
        try {
            getConnection().setTypeMap(arg0);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }
}
