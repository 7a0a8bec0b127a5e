/*
 * Wraps a JDBC Statement so that each call goes to the delegate. For most methods, any
 * SQLException is first passed to the owning connection handle and then rethrown unchanged. Result
 * sets from executeQuery, getResultSet and getGeneratedKeys are wrapped with the same connection
 * and this wrapper. getConnection returns the handle rather than the delegate's own connection.
 * The closed flag is set only after the delegate closes without error.
 */
package com.valsalia.sql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * Delegate an underlying statement and notify the owning connection wrapper
 * of any SQLException.
 */
public class StatementWrapper implements Statement {
    /**
     * Wrapper for a {@link Connection} handed out to clients.
     */
    protected ConnectionHandle connection;
    /**
     * My delegate.
     */
    private Statement delegate;
    /**
     * Set only by a successful close and read only by checkOpen; isClosed asks the delegate
     * instead.
     */
    private boolean closed;

    /**
     * Create a wrapper for the Statement which traps SQLException on all calls
     * and notifies the connection.
     */
    public StatementWrapper(Statement stmt, ConnectionHandle conn) {
        connection = conn;
        delegate = stmt;
    }

    /** Notify the connection of a generated error. */
    protected void handleError(SQLException e) {
        // Runs before the rethrow in every trapped call, so the connection sees the error even if
        // the caller catches it.
        connection.notifyError(e);
    }

    // ---------------------------------------------------------------------
    // Statement methods, delegated
    // ---------------------------------------------------------------------
    public void close() throws SQLException {
        try {
            delegate.close();
            // Set after the delegate returns, so a close that throws leaves checkOpen treating the
            // wrapper as open.
            closed = true;
        } catch (SQLException e) {
            handleError(e);
            // The same exception object is rethrown, so the caller sees the delegate's error, not
            // a new one.
            throw (e);
        }
    }

    public boolean execute(String sql) throws SQLException {
        try {
            // Only the delegate's flag is returned; the results themselves are read through
            // getResultSet or getUpdateCount.
            return delegate.execute(sql);
        } catch (SQLException e) {
            handleError(e);
            throw (e);
        }
    }

    public java.sql.Connection getConnection() throws SQLException {
        // Returns the client-facing handle, so the delegate's own connection is never exposed
        // through this statement.
        return connection;
    }

    public SQLWarning getWarnings() throws SQLException {
        try {
            // Warnings are passed through as the delegate returns them, without wrapping.
            return delegate.getWarnings();
        } catch (SQLException e) {
            handleError(e);
            throw (e);
        }
    }

    public void clearWarnings() throws SQLException {
        try {
            delegate.clearWarnings();
        } catch (SQLException e) {
            handleError(e);
            throw (e);
        }
    }

    public ResultSet executeQuery(String sql) throws SQLException {
        try {
            ResultSet r = delegate.executeQuery(sql);
            // A null result stays null; otherwise the result set is wrapped together with the
            // connection handle and this wrapper.
            return r == null ? null : new ResultSetWrapper(r, connection, this);
        } catch (SQLException e) {
            handleError(e);
            throw (e);
        }
    }

    public int executeUpdate(String sql) throws SQLException {
        try {
            // The update count is returned exactly as the delegate reports it.
            return delegate.executeUpdate(sql);
        } catch (SQLException e) {
            handleError(e);
            throw (e);
        }
    }

    public int getMaxFieldSize() throws SQLException {
        try {
            return delegate.getMaxFieldSize();
        } catch (SQLException e) {
            handleError(e);
            throw (e);
        }
    }

    public void setMaxFieldSize(int max) throws SQLException {
        try {
            // Setters only forward the value; a value the delegate rejects raises its exception
            // after the connection is notified.
            delegate.setMaxFieldSize(max);
        } catch (SQLException e) {
            handleError(e);
            throw (e);
        }
    }

    public int getMaxRows() throws SQLException {
        try {
            return delegate.getMaxRows();
        } catch (SQLException e) {
            handleError(e);
            throw (e);
        }
    }

    public void setMaxRows(int max) throws SQLException {
        try {
            // The row limit is not checked here, so zero or negative values reach the delegate
            // unchanged.
            delegate.setMaxRows(max);
        } catch (SQLException e) {
            handleError(e);
            throw (e);
        }
    }

    public void setEscapeProcessing(boolean enable) throws SQLException {
        try {
            delegate.setEscapeProcessing(enable);
        } catch (SQLException e) {
            handleError(e);
            throw (e);
        }
    }

    public int getQueryTimeout() throws SQLException {
        try {
            return delegate.getQueryTimeout();
        } catch (SQLException e) {
            handleError(e);
            throw (e);
        }
    }

    public void setQueryTimeout(int seconds) throws SQLException {
        try {
            // The timeout in seconds is forwarded unchecked; the delegate decides which values are
            // valid.
            delegate.setQueryTimeout(seconds);
        } catch (SQLException e) {
            handleError(e);
            throw (e);
        }
    }

    public void cancel() throws SQLException {
        try {
            // Cancel failures are also reported to the connection before being rethrown.
            delegate.cancel();
        } catch (SQLException e) {
            handleError(e);
            throw (e);
        }
    }

    public void setCursorName(String name) throws SQLException {
        try {
            delegate.setCursorName(name);
        } catch (SQLException e) {
            handleError(e);
            throw (e);
        }
    }

    public ResultSet getResultSet() throws SQLException {
        try {
            // A new wrapper is built on each call, so two calls on the same current result give
            // two distinct wrapper objects.
            ResultSet r = delegate.getResultSet();
            return r == null ? null : new ResultSetWrapper(r, connection, this);
        } catch (SQLException e) {
            handleError(e);
            throw (e);
        }
    }

    public int getUpdateCount() throws SQLException {
        try {
            return delegate.getUpdateCount();
        } catch (SQLException e) {
            handleError(e);
            throw (e);
        }
    }

    public boolean getMoreResults() throws SQLException {
        try {
            return delegate.getMoreResults();
        } catch (SQLException e) {
            handleError(e);
            throw (e);
        }
    }

    public void setFetchDirection(int direction) throws SQLException {
        try {
            // The direction constant is forwarded as given; validating it is left to the delegate.
            delegate.setFetchDirection(direction);
        } catch (SQLException e) {
            handleError(e);
            throw (e);
        }
    }

    public int getFetchDirection() throws SQLException {
        try {
            return delegate.getFetchDirection();
        } catch (SQLException e) {
            handleError(e);
            throw (e);
        }
    }

    public void setFetchSize(int rows) throws SQLException {
        try {
            delegate.setFetchSize(rows);
        } catch (SQLException e) {
            handleError(e);
            throw (e);
        }
    }

    public int getFetchSize() throws SQLException {
        try {
            return delegate.getFetchSize();
        } catch (SQLException e) {
            handleError(e);
            throw (e);
        }
    }

    public int getResultSetConcurrency() throws SQLException {
        try {
            return delegate.getResultSetConcurrency();
        } catch (SQLException e) {
            handleError(e);
            throw (e);
        }
    }

    public int getResultSetType() throws SQLException {
        try {
            return delegate.getResultSetType();
        } catch (SQLException e) {
            handleError(e);
            throw (e);
        }
    }

    public void addBatch(String sql) throws SQLException {
        try {
            // Batch entries live only in the delegate; this wrapper keeps no copy of them.
            delegate.addBatch(sql);
        } catch (SQLException e) {
            handleError(e);
            throw (e);
        }
    }

    public void clearBatch() throws SQLException {
        try {
            delegate.clearBatch();
        } catch (SQLException e) {
            handleError(e);
            throw (e);
        }
    }

    public int[] executeBatch() throws SQLException {
        try {
            // The array of per-statement counts comes straight from the delegate.
            return delegate.executeBatch();
        } catch (SQLException e) {
            handleError(e);
            throw (e);
        }
    }

    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        try {
            // The key-returning variants of execute and executeUpdate forward their extra argument
            // untouched.
            return delegate.execute(sql, columnIndexes);
        } catch (SQLException e) {
            handleError(e);
            throw (e);
        }
    }

    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        try {
            return delegate.execute(sql, autoGeneratedKeys);
        } catch (SQLException e) {
            handleError(e);
            throw (e);
        }
    }

    public boolean execute(String sql, String[] columnNames) throws SQLException {
        try {
            return delegate.execute(sql, columnNames);
        } catch (SQLException e) {
            handleError(e);
            throw (e);
        }
    }

    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        try {
            return delegate.executeUpdate(sql, columnIndexes);
        } catch (SQLException e) {
            handleError(e);
            throw (e);
        }
    }

    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        try {
            return delegate.executeUpdate(sql, autoGeneratedKeys);
        } catch (SQLException e) {
            handleError(e);
            throw (e);
        }
    }

    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        try {
            return delegate.executeUpdate(sql, columnNames);
        } catch (SQLException e) {
            handleError(e);
            throw (e);
        }
    }

    public boolean getMoreResults(int current) throws SQLException {
        try {
            // current is passed as given; its meaning follows the Statement constants for keeping
            // or closing open results.
            return delegate.getMoreResults(current);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public ResultSet getGeneratedKeys() throws SQLException {
        try {
            ResultSet r = delegate.getGeneratedKeys();
            // Generated keys are wrapped the same way as query results.
            return r == null ? null : new ResultSetWrapper(r, connection, this);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public int getResultSetHoldability() throws SQLException {
        try {
            return delegate.getResultSetHoldability();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public Object unwrap(Class iface) throws SQLException {
        try {
            // Casts this wrapper, not the delegate, so only types this class implements succeed; a
            // failed cast becomes an SQLException.
            return iface.cast(this);
        } catch (ClassCastException cce) {
            throw com.dorlafen.global.SqlErrors.create("Unable to unwrap to " + iface.toString(), 217353);
        }
    }

    public boolean isWrapperFor(Class iface) throws SQLException {
        // A null interface gives false instead of throwing.
        return iface != null && iface.isInstance(this);
    }

    public boolean isClosed() throws SQLException {
        // From here on, calls go straight to the delegate with no try block, so their exceptions
        // reach the caller without the connection being notified.
        return delegate.isClosed();
    }

    public void setPoolable(boolean poolable) throws SQLException {
        delegate.setPoolable(poolable);
    }

    public boolean isPoolable() throws SQLException {
        return delegate.isPoolable();
    }

    public void closeOnCompletion() throws SQLException {
        delegate.closeOnCompletion();
    }

    public boolean isCloseOnCompletion() throws SQLException {
        return delegate.isCloseOnCompletion();
    }

    /**
     * Throw an exception if the statement is closed.
     */
    protected void checkOpen() throws SQLException {
        // Only the wrapper's own flag is checked, so a delegate closed by other means passes this
        // test.
        if (closed) {
            throw com.dorlafen.global.SqlErrors.create("This statement is already closed.", 270339);
        }
    }
}
