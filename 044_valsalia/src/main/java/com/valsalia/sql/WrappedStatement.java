/*
 * Wraps a JDBC Statement so that every method except getConnection, unwrap and isWrapperFor passes
 * any SQLException from the delegate to handleError first. It then rethrows the same exception
 * object unchanged. Result sets from executeQuery, getResultSet and getGeneratedKeys come back
 * wrapped in ResultSetWrapper together with the connection and this statement, and a null result
 * passes through as null. getConnection returns the wrapper connection rather than the delegate's.
 * unwrap and isWrapperFor look at this object before the delegate and bypass the error hook.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class WrappedStatement implements Statement
{

    /**
     * Receives every reported error, is returned by getConnection, and is handed to each
     * ResultSetWrapper.
     */
    private WrappedConnection connection;
    /**
     * The delegate that does all real work.
     */
    private Statement statement;

    public WrappedStatement(Statement statement, WrappedConnection connection)
    {
        this.connection = connection;
        this.statement = statement;
    }

    /**
     * Every catch block here routes through this hook, so an override changes error reporting for
     * all methods at once. If it throws a runtime exception, that exception replaces the
     * SQLException.
     */
    protected void handleError(SQLException e)
    {
        connection.handleError(e);
    }

    /**
     * Closes only the delegate. Result set wrappers handed out earlier are not tracked by this
     * class.
     */
    public void close() throws SQLException
    {
        try
        {
            statement.close();
        }
        catch (SQLException e)
        {
            handleError(e);
            throw e;
        }
    }

    /**
     * Returns the delegate's flag, which is true when the first result is a result set.
     * getResultSet then returns it wrapped.
     */
    public boolean execute(java.lang.String sql) throws SQLException
    {
        try
        {
            return statement.execute(sql);
        }
        catch (SQLException e)
        {
            handleError(e);
            throw e;
        }
    }

    /**
     * Returns the wrapper connection, so code that reaches the connection through the statement
     * keeps the error hook.
     */
    public java.sql.Connection getConnection() throws SQLException
    {
        return connection;
    }

    public java.sql.SQLWarning getWarnings() throws SQLException
    {
        try
        {
            return statement.getWarnings();
        }
        catch (SQLException e)
        {
            handleError(e);
            throw e;
        }
    }

    public void clearWarnings() throws SQLException
    {
        try
        {
            statement.clearWarnings();
        }
        catch (SQLException e)
        {
            handleError(e);
            throw e;
        }
    }

    public java.sql.ResultSet executeQuery(java.lang.String sql)
            throws SQLException
    {
        try
        {
            ResultSet rs = statement.executeQuery(sql);
            // Wraps a non-null result with this statement as its owner and returns null unwrapped.
            return rs == null ? null : new ResultSetWrapper(rs, connection, this);
        }
        catch (SQLException e)
        {
            handleError(e);
            throw e;
        }
    }

    public int executeUpdate(java.lang.String sql) throws SQLException
    {
        try
        {
            // The row count passes through as is. Only a failure goes through the hook.
            return statement.executeUpdate(sql);
        }
        catch (SQLException e)
        {
            handleError(e);
            throw e;
        }
    }

    public int getMaxFieldSize() throws SQLException
    {
        try
        {
            return statement.getMaxFieldSize();
        }
        catch (SQLException e)
        {
            handleError(e);
            throw e;
        }
    }

    public void setMaxFieldSize(int max) throws SQLException
    {
        try
        {
            statement.setMaxFieldSize(max);
        }
        catch (SQLException e)
        {
            handleError(e);
            throw e;
        }
    }

    public int getMaxRows() throws SQLException
    {
        try
        {
            return statement.getMaxRows();
        }
        catch (SQLException e)
        {
            handleError(e);
            throw e;
        }
    }

    public void setMaxRows(int max) throws SQLException
    {
        try
        {
            // The limit is set on the delegate, and this class keeps no copy of it.
            statement.setMaxRows(max);
        }
        catch (SQLException e)
        {
            handleError(e);
            throw e;
        }

    }

    public void setEscapeProcessing(boolean enable) throws SQLException
    {
        try
        {
            statement.setEscapeProcessing(enable);
        }
        catch (SQLException e)
        {
            handleError(e);
            throw e;
        }
    }

    public int getQueryTimeout() throws SQLException
    {
        try
        {
            return statement.getQueryTimeout();
        }
        catch (SQLException e)
        {
            handleError(e);
            throw e;
        }
    }

    public void setQueryTimeout(int seconds) throws SQLException
    {
        try
        {
            // The value is in seconds, as in JDBC, and is stored only by the delegate.
            statement.setQueryTimeout(seconds);
        }
        catch (SQLException e)
        {
            handleError(e);
            throw e;
        }
    }

    /**
     * cancel is often called from another thread, and the error hook then runs on that thread.
     */
    public void cancel() throws SQLException
    {
        try
        {
            statement.cancel();
        }
        catch (SQLException e)
        {
            handleError(e);
            throw e;
        }
    }

    public void setCursorName(java.lang.String name) throws SQLException
    {
        try
        {
            statement.setCursorName(name);
        }
        catch (SQLException e)
        {
            handleError(e);
            throw e;
        }
    }

    /**
     * Each call builds a new wrapper, so two calls for the same result give two different
     * ResultSetWrapper objects.
     */
    public java.sql.ResultSet getResultSet() throws SQLException
    {
        try
        {
            ResultSet rs = statement.getResultSet();
            return rs == null ? null : new ResultSetWrapper(rs, connection, this);
        }
        catch (SQLException e)
        {
            handleError(e);
            throw e;
        }
    }

    /**
     * Per JDBC, this returns -1 when the current result is a result set or when no results remain.
     */
    public int getUpdateCount() throws SQLException
    {
        try
        {
            return statement.getUpdateCount();
        }
        catch (SQLException e)
        {
            handleError(e);
            throw e;
        }
    }

    /**
     * Per JDBC, this closes the delegate's current result set, which a wrapper from an earlier
     * getResultSet call still refers to.
     */
    public boolean getMoreResults() throws SQLException
    {
        try
        {
            return statement.getMoreResults();
        }
        catch (SQLException e)
        {
            handleError(e);
            throw e;
        }
    }

    public void setFetchDirection(int direction) throws SQLException
    {
        try
        {
            statement.setFetchDirection(direction);
        }
        catch (SQLException e)
        {
            handleError(e);
            throw e;
        }
    }

    public int getFetchDirection() throws SQLException
    {
        try
        {
            return statement.getFetchDirection();
        }
        catch (SQLException e)
        {
            handleError(e);
            throw e;
        }
    }

    public void setFetchSize(int rows) throws SQLException
    {
        try
        {
            statement.setFetchSize(rows);
        }
        catch (SQLException e)
        {
            handleError(e);
            throw e;
        }
    }

    public int getFetchSize() throws SQLException
    {
        try
        {
            return statement.getFetchSize();
        }
        catch (SQLException e)
        {
            handleError(e);
            throw e;
        }
    }

    public int getResultSetConcurrency() throws SQLException
    {
        try
        {
            return statement.getResultSetConcurrency();
        }
        catch (SQLException e)
        {
            handleError(e);
            throw e;
        }
    }

    public int getResultSetType() throws SQLException
    {
        try
        {
            return statement.getResultSetType();
        }
        catch (SQLException e)
        {
            handleError(e);
            throw e;
        }
    }

    /**
     * The batch lives in the delegate. This wrapper keeps no batch of its own.
     */
    public void addBatch(java.lang.String sql) throws SQLException
    {
        try
        {
            statement.addBatch(sql);
        }
        catch (SQLException e)
        {
            handleError(e);
            throw e;
        }
    }

    public void clearBatch() throws SQLException
    {
        try
        {
            statement.clearBatch();
        }
        catch (SQLException e)
        {
            handleError(e);
            throw e;
        }
    }

    /**
     * A BatchUpdateException is an SQLException, so it also goes through the hook and is rethrown
     * with its update counts intact.
     */
    public int[] executeBatch() throws SQLException
    {
        try
        {
            return statement.executeBatch();
        }
        catch (SQLException e)
        {
            handleError(e);
            throw e;
        }
    }

    /**
     * These overloads ask the delegate to keep generated keys, which getGeneratedKeys later
     * returns wrapped.
     */
    public boolean execute(java.lang.String sql, int[] columnIndexes)
            throws SQLException
    {
        try
        {
            return statement.execute(sql, columnIndexes);
        }
        catch (SQLException e)
        {
            handleError(e);
            throw e;
        }
    }

    public boolean execute(java.lang.String sql, int autoGeneratedKeys) throws SQLException
    {
        try
        {
            return statement.execute(sql, autoGeneratedKeys);
        }
        catch (SQLException e)
        {
            handleError(e);
            throw e;
        }
    }

    public boolean execute(java.lang.String sql, java.lang.String[] columnNames)
            throws SQLException
    {
        try
        {
            return statement.execute(sql, columnNames);
        }
        catch (SQLException e)
        {
            handleError(e);
            throw e;
        }
    }

    public int executeUpdate(java.lang.String sql, int[] columnIndexes)
            throws SQLException
    {
        try
        {
            return statement.executeUpdate(sql, columnIndexes);
        }
        catch (SQLException e)
        {
            handleError(e);
            throw e;
        }
    }

    public int executeUpdate(java.lang.String sql, int autoGeneratedKeys)
            throws SQLException
    {
        try
        {
            return statement.executeUpdate(sql, autoGeneratedKeys);
        }
        catch (SQLException e)
        {
            handleError(e);
            throw e;
        }
    }

    public int executeUpdate(java.lang.String sql, java.lang.String[] columnNames)
            throws SQLException
    {
        try
        {
            return statement.executeUpdate(sql, columnNames);
        }
        catch (SQLException e)
        {
            handleError(e);
            throw e;
        }
    }

    /**
     * current is one of Statement.CLOSE_CURRENT_RESULT, KEEP_CURRENT_RESULT or CLOSE_ALL_RESULTS,
     * passed through unchanged.
     */
    public boolean getMoreResults(int current) throws SQLException
    {
        try
        {
            return statement.getMoreResults(current);
        }
        catch (SQLException e)
        {
            handleError(e);
            throw e;
        }
    }

    public java.sql.ResultSet getGeneratedKeys() throws SQLException
    {
        try
        {
            ResultSet rs = statement.getGeneratedKeys();
            // Generated keys get the same wrapping and null handling as query results.
            return rs == null ? null : new ResultSetWrapper(rs, connection, this);
        }
        catch (SQLException e)
        {
            handleError(e);
            throw e;
        }
    }

    public int getResultSetHoldability() throws SQLException
    {
        try
        {
            return statement.getResultSetHoldability();
        }
        catch (SQLException e)
        {
            handleError(e);
            throw e;
        }
    }

    /**
     * Reports the delegate's state, which close above changes.
     */
    public boolean isClosed() throws SQLException {
        try {
            return statement.isClosed();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public void setPoolable(boolean poolable) throws SQLException {
        try {
            statement.setPoolable(poolable);
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public boolean isPoolable() throws SQLException {
        try {
            return statement.isPoolable();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    /**
     * The delegate closes itself once its result sets close, and the wrapper is not involved.
     */
    public void closeOnCompletion() throws SQLException {
        try {
            statement.closeOnCompletion();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    public boolean isCloseOnCompletion() throws SQLException {
        try {
            return statement.isCloseOnCompletion();
        } catch (SQLException e) {
            handleError(e);
            throw e;
        }
    }

    /**
     * Checks this object first, so asking for Statement.class or WrappedStatement.class returns
     * the wrapper, not the delegate. Other interfaces are answered by the delegate. Errors here
     * skip handleError.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        return statement.unwrap(iface);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // Mirrors unwrap by checking the wrapper first and then asking the delegate.
        return iface.isInstance(this) || statement.isWrapperFor(iface);
    }
}
