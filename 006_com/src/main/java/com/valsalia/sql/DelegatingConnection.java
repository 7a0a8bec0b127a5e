/*
 * Wraps a JDBC Connection so that each call goes to an underlying connection, and most failures
 * are passed to the owning PooledConnection before being rethrown. Statements from createStatement
 * and prepareStatement come back wrapped in StatementWrapper or PreparedStatementWrapper with this
 * connection attached. Callable statements, metadata, savepoints and the JDBC 4 objects are
 * returned straight from the delegate. Every delegated call goes through getDelegate, which fails
 * once closeDelegate has cleared the delegate. Closing rolls back any open transaction before the
 * real connection is closed.
 */
package com.valsalia.sql;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.Map;

import com.dorlafen.global.ErrorFactory;

class DelegatingConnection implements Connection {
    /**
     * The real connection, set by the constructor. closeDelegate sets it to null only after the
     * underlying close returns normally, and from then on getDelegate throws.
     */
    private Connection delegate = null;

    /**
     * Set in a finally block by closeDelegate, so it becomes true even when closing the underlying
     * connection fails. isClosed reports this flag rather than asking the delegate.
     */
    protected boolean closed = false;

    /**
     * Receives every SQLException that the wrapping methods report. It may be null, in which case
     * reportError does nothing.
     */
    private PooledConnection errorListener = null;

    /**
     * Forwards the exception to the listener without rethrowing it, because callers rethrow it
     * themselves. closeDelegate also calls this with null.
     */
    protected void reportError(SQLException e) {
        if (errorListener != null) {
            errorListener.handleError(e);
        }
    }

    /**
     * Synchronized on the same monitor as close. This method does not report the closed-connection
     * exception itself, but most callers call it inside their try block, so the exception reaches
     * reportError there before being rethrown.
     */
    protected synchronized Connection getDelegate() throws SQLException {
        if (delegate == null) {
            throw ErrorFactory.create(
                "Try to use a closed connection.", 32768);
        }
        return delegate;
    }

    /**
     * Either argument may be null. A null listener turns reporting off. A null connection makes
     * getDelegate throw from the first call, as if the wrapper were already closed.
     */
    public DelegatingConnection(PooledConnection p, Connection c) {
        errorListener = p;
        delegate = c;
    }

    /**
     * Always passes reset as true, so a close that returns normally ends with the listener being
     * called with null.
     */
    public synchronized void close() throws SQLException {
        closeDelegate(true);
    }

    /**
     * Runs at most once, because the closed check makes later calls no-ops. A connection left with
     * auto-commit off is rolled back first, so uncommitted work is discarded before the real
     * connection closes. A failure in that check or in the rollback is reported and swallowed, so
     * the close still goes ahead. A failure from the underlying close propagates to the caller,
     * but closed is still set.
     */
    protected void closeDelegate(boolean reset) throws SQLException {
        if (!closed) {
            try {
                try {
                    if (!getAutoCommit()) {
                        rollback();
                    }
                } catch (SQLException e) {
                    reportError(e);
                }
                getDelegate().close();
                // Being protected, this lets a subclass close without the null report. The null
                // report happens only after the underlying close returned normally.
                if (reset) {
                    reportError(null);
                }
                delegate = null;
            } finally {
                closed = true;
            }
        }
    }

    /**
     * Closes the wrapper during garbage collection if the caller did not close it. Any failure is
     * dropped, because finalize cannot throw a checked exception. After an explicit close this is
     * a no-op because of the closed flag.
     */
    protected void finalize() {
        try {
            close();
        } catch (SQLException ignored) {
        }
    }

    /**
     * Same pattern as every method up to the JDBC 4 section: call the delegate, and on
     * SQLException notify the listener, then rethrow the same exception unchanged.
     */
    public void clearWarnings() throws SQLException {
        try {
            getDelegate().clearWarnings();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void commit() throws SQLException {
        try {
            getDelegate().commit();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    /**
     * A null statement from the delegate is returned as null rather than wrapped. Otherwise the
     * wrapper is given this connection, not the raw one, so statements report through the same
     * listener.
     */
    public Statement createStatement() throws SQLException {
        try {
            Statement delegateStmt = getDelegate().createStatement();
            return (delegateStmt == null ? null : new StatementWrapper(delegateStmt, this));
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public PreparedStatement prepareStatement(String sql) throws SQLException {
        try {
            PreparedStatement delegateStmt = getDelegate().prepareStatement(sql);
            return (delegateStmt == null ? null :
                new PreparedStatementWrapper(delegateStmt, this));
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    /**
     * closeDelegate also calls this. When called from there, a failure is reported here and
     * reported again by that method's catch before being swallowed.
     */
    public boolean getAutoCommit() throws SQLException {
        try {
            return getDelegate().getAutoCommit();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public String getCatalog() throws SQLException {
        try {
            return getDelegate().getCatalog();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        try {
            return getDelegate().getMetaData();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public int getTransactionIsolation() throws SQLException {
        try {
            return getDelegate().getTransactionIsolation();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public SQLWarning getWarnings() throws SQLException {
        try {
            return getDelegate().getWarnings();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    /**
     * Reads only the flag, so it still answers after close, when getDelegate would throw.
     */
    public boolean isClosed() throws SQLException {
        return closed;
    }

    public boolean isReadOnly() throws SQLException {
        try {
            return getDelegate().isReadOnly();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public String nativeSQL(String sql) throws SQLException {
        try {
            return getDelegate().nativeSQL(sql);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    /**
     * Unlike prepareStatement, the CallableStatement is returned unwrapped from the delegate.
     */
    public CallableStatement prepareCall(String sql) throws SQLException {
        try {
            return getDelegate().prepareCall(sql);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    /**
     * closeDelegate calls this when auto-commit is off. Outside of close, a failure is reported
     * and rethrown like in the other methods.
     */
    public void rollback() throws SQLException {
        try {
            getDelegate().rollback();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException {
        try {
            getDelegate().setAutoCommit(autoCommit);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setCatalog(String catalog) throws SQLException {
        try {
            getDelegate().setCatalog(catalog);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
        try {
            getDelegate().setReadOnly(readOnly);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setTransactionIsolation(int level) throws SQLException {
        try {
            getDelegate().setTransactionIsolation(level);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public Map getTypeMap() throws SQLException {
        try {
            return getDelegate().getTypeMap();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setTypeMap(Map map) throws SQLException {
        try {
            getDelegate().setTypeMap(map);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public Statement createStatement(int i, int j) throws SQLException {
        try {
            Statement delegateStmt = getDelegate().createStatement(i, j);
            return (delegateStmt == null ? null : new StatementWrapper(delegateStmt, this));
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public CallableStatement prepareCall(String sql, int i, int j)
        throws SQLException {
        try {
            return getDelegate().prepareCall(sql, i, j);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public PreparedStatement prepareStatement(String sql, int i, int j)
        throws SQLException {
        try {
            PreparedStatement delegateStmt = getDelegate().prepareStatement(sql, i, j);
            return (delegateStmt == null ? null : new PreparedStatementWrapper(delegateStmt, this));
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void setHoldability(int holdable) throws SQLException {
        try {
            getDelegate().setHoldability(holdable);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public int getHoldability() throws SQLException {
        try {
            return getDelegate().getHoldability();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    /**
     * The Savepoint comes back unwrapped from the delegate. rollback(Savepoint) and
     * releaseSavepoint pass the caller's savepoint straight through.
     */
    public Savepoint setSavepoint() throws SQLException {
        try {
            return getDelegate().setSavepoint();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public Savepoint setSavepoint(String s) throws SQLException {
        try {
            return getDelegate().setSavepoint(s);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void rollback(Savepoint savepoint) throws SQLException {
        try {
            getDelegate().rollback(savepoint);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        try {
            getDelegate().releaseSavepoint(savepoint);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency,
                                     int resultSetHoldability) throws SQLException {
        try {
            Statement delegateStmt = getDelegate().createStatement(
                resultSetType, resultSetConcurrency, resultSetHoldability);
            return (delegateStmt == null ? null : new StatementWrapper(delegateStmt, this));
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public PreparedStatement prepareStatement(String sql, int resultSetType,
                                              int resultSetConcurrency, int resultSetHoldability)
        throws SQLException {
        try {
            PreparedStatement delegateStmt = getDelegate().prepareStatement(sql,
                resultSetType, resultSetConcurrency, resultSetHoldability);
            return (delegateStmt == null ? null :
                new PreparedStatementWrapper(delegateStmt, this));
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
                                         int resultSetHoldability) throws SQLException {
        try {
            return getDelegate().prepareCall(sql, resultSetType, resultSetConcurrency,
                resultSetHoldability);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
        throws SQLException {
        try {
            PreparedStatement delegateStmt =
                getDelegate().prepareStatement(sql, autoGeneratedKeys);
            return (delegateStmt == null ? null :
                new PreparedStatementWrapper(delegateStmt, this));
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public PreparedStatement prepareStatement(String sql, int columnIndexes[])
        throws SQLException {
        try {
            PreparedStatement delegateStmt =
                getDelegate().prepareStatement(sql, columnIndexes);
            return (delegateStmt == null ? null :
                new PreparedStatementWrapper(delegateStmt, this));
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public PreparedStatement prepareStatement(String sql, String columnNames[])
        throws SQLException {
        try {
            PreparedStatement delegateStmt =
                getDelegate().prepareStatement(sql, columnNames);
            return (delegateStmt == null ? null :
                new PreparedStatementWrapper(delegateStmt, this));
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    // JDBC 4 members

    public boolean isValid(int timeout) throws SQLException {
        // The JDBC 4 methods from here on call the delegate directly with no try block. Their
        // failures, including the closed-connection error from getDelegate, go to the caller
        // without reaching reportError.
        return getDelegate().isValid(timeout);
    }

    public void abort(java.util.concurrent.Executor executor) throws SQLException {
        getDelegate().abort(executor);
    }

    public java.sql.Clob createClob() throws SQLException {
        return getDelegate().createClob();
    }

    public java.sql.Blob createBlob() throws SQLException {
        return getDelegate().createBlob();
    }

    public java.sql.NClob createNClob() throws SQLException {
        return getDelegate().createNClob();
    }

    public java.sql.SQLXML createSQLXML() throws SQLException {
        return getDelegate().createSQLXML();
    }

    /**
     * Connection.setClientInfo may only throw SQLClientInfoException. An exception already of that
     * type passes through. Any other SQLException, including the closed-connection error, is
     * converted, keeping its message, SQL state, error code and cause, with no failed-property
     * map.
     */
    public void setClientInfo(java.util.Properties properties) throws java.sql.SQLClientInfoException {
        try {
            getDelegate().setClientInfo(properties);
        } catch (java.sql.SQLClientInfoException e) {
            throw e;
        } catch (SQLException e) {
            throw new java.sql.SQLClientInfoException(e.getMessage(), e.getSQLState(), e.getErrorCode(), null, e);
        }
    }

    public void setClientInfo(String name, String value) throws java.sql.SQLClientInfoException {
        try {
            getDelegate().setClientInfo(name, value);
        } catch (java.sql.SQLClientInfoException e) {
            throw e;
        } catch (SQLException e) {
            throw new java.sql.SQLClientInfoException(e.getMessage(), e.getSQLState(), e.getErrorCode(), null, e);
        }
    }

    public java.util.Properties getClientInfo() throws SQLException {
        return getDelegate().getClientInfo();
    }

    public String getClientInfo(String name) throws SQLException {
        return getDelegate().getClientInfo(name);
    }

    public java.sql.Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        return getDelegate().createArrayOf(typeName, elements);
    }

    public java.sql.Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        return getDelegate().createStruct(typeName, attributes);
    }

    public void setSchema(String schema) throws SQLException {
        getDelegate().setSchema(schema);
    }

    public String getSchema() throws SQLException {
        return getDelegate().getSchema();
    }

    public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException {
        getDelegate().setNetworkTimeout(executor, milliseconds);
    }

    public int getNetworkTimeout() throws SQLException {
        return getDelegate().getNetworkTimeout();
    }

    /**
     * Returns this wrapper when it already implements the requested type, so a request for
     * Connection or DelegatingConnection gets the wrapper. Only other types are unwrapped from the
     * delegate.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        return getDelegate().unwrap(iface);
    }

    /**
     * Checks the wrapper first. The delegate is asked only when this wrapper is not an instance of
     * iface.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this) || getDelegate().isWrapperFor(iface);
    }
}
