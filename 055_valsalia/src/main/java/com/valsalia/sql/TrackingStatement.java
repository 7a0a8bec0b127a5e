/*
 * Wraps a JDBC Statement so that an SQLException from the wrapped statement is first reported to
 * the owning DelegatingConnection through onError and then rethrown unchanged. Each delegating
 * method follows that same try, report, rethrow shape, except isWrapperFor and unwrap, which
 * report nothing. Result sets returned by executeQuery, getResultSet and getGeneratedKeys are
 * wrapped in ResultSetWrapper with the connection and this statement, and getConnection returns
 * the delegating connection rather than the driver's.
 */
package com.valsalia.sql;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

public class TrackingStatement implements Statement
{
    /**
     * The owning connection; it receives every reported error and is what getConnection returns,
     * so it must be non-null before the first failure.
     */
    private DelegatingConnection connection;

    /**
     * The driver statement each call is forwarded to; no method here replaces it.
     */
    private Statement statement;

    public TrackingStatement(Statement statement, DelegatingConnection con)
    {
        this.connection = con;
        this.statement = statement;
    }

    /**
     * Single hook for error reporting that subclasses can override; because it runs before the
     * rethrow, the connection sees a failure before the caller does, and if onError itself throws,
     * that exception replaces the original.
     */
    protected void reportError(SQLException e)
    {
        connection.onError(e);
    }

    /**
     * The field is not cleared, so later calls still reach the closed statement and whatever it
     * then throws is reported as well.
     */
    public void close() throws SQLException
    {
        try
        {
            statement.close();
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
    }

    /**
     * A true result means the first result is a result set; reading it through getResultSet keeps
     * it wrapped.
     */
    public boolean execute(String sql) throws SQLException
    {
        try
        {
            return statement.execute(sql);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
    }

    /**
     * Answers from the stored connection without touching the statement, so it neither fails nor
     * reports.
     */
    public Connection getConnection() throws SQLException
    {
        return connection;
    }

    /**
     * Warnings come straight from the wrapped statement; a warning is not an exception, so it is
     * not reported.
     */
    public SQLWarning getWarnings() throws SQLException
    {
        try
        {
            return statement.getWarnings();
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
    }

    /**
     * Clears only the wrapped statement's warning chain.
     */
    public void clearWarnings() throws SQLException
    {
        try
        {
            statement.clearWarnings();
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
    }

    /**
     * A null from the driver is passed on as null rather than wrapped; each call creates a new
     * ResultSetWrapper.
     */
    public ResultSet executeQuery(String sql) throws SQLException
    {
        try
        {
            ResultSet ret = statement.executeQuery(sql);
            return ret == null ? null : new ResultSetWrapper(ret, connection, this);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
    }

    public int executeUpdate(String sql) throws SQLException
    {
        try
        {
            // Update counts pass through unchanged.
            return statement.executeUpdate(sql);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
    }

    /**
     * Limit in bytes as reported by the driver; per JDBC zero means no limit.
     */
    public int getMaxFieldSize() throws SQLException
    {
        try
        {
            return statement.getMaxFieldSize();
        }
        catch (SQLException e)
        {
            this.reportError(e);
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
            this.reportError(e);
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
            this.reportError(e);
            throw e;
        }
    }

    /**
     * Forwarded unchanged; it bounds the rows of result sets the driver produces, including those
     * later wrapped.
     */
    public void setMaxRows(int max) throws SQLException
    {
        try
        {
            statement.setMaxRows(max);
        }
        catch (SQLException e)
        {
            this.reportError(e);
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
            this.reportError(e);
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
            this.reportError(e);
            throw e;
        }
    }

    /**
     * Timeout in seconds, forwarded unchanged; per JDBC zero means no limit.
     */
    public void setQueryTimeout(int seconds) throws SQLException
    {
        try
        {
            statement.setQueryTimeout(seconds);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
    }

    /**
     * cancel may come from another thread while the statement runs; a failure is reported and
     * rethrown on the calling thread.
     */
    public void cancel() throws SQLException
    {
        try
        {
            statement.cancel();
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
    }

    public void setCursorName(String name) throws SQLException
    {
        try
        {
            statement.setCursorName(name);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
    }

    /**
     * Wrapped the same way as executeQuery; a null means the current result is an update count or
     * there are no more results.
     */
    public ResultSet getResultSet() throws SQLException
    {
        try
        {
            ResultSet ret = statement.getResultSet();
            return ret == null ? null : new ResultSetWrapper(ret, connection, this);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
    }

    public int getUpdateCount() throws SQLException
    {
        try
        {
            return statement.getUpdateCount();
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
    }

    /**
     * Moving on lets the driver close its current result set, which also affects any wrapper
     * around it obtained earlier.
     */
    public boolean getMoreResults() throws SQLException
    {
        try
        {
            return statement.getMoreResults();
        }
        catch (SQLException e)
        {
            this.reportError(e);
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
            this.reportError(e);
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
            this.reportError(e);
            throw e;
        }
    }

    /**
     * Fetch size is only a hint to the driver and is forwarded unchanged.
     */
    public void setFetchSize(int size) throws SQLException
    {
        try
        {
            statement.setFetchSize(size);
        }
        catch (SQLException e)
        {
            this.reportError(e);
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
            this.reportError(e);
            throw e;
        }
    }

    /**
     * Concurrency, type and holdability are read from the wrapped statement's settings.
     */
    public int getResultSetConcurrency() throws SQLException
    {
        try
        {
            return statement.getResultSetConcurrency();
        }
        catch (SQLException e)
        {
            this.reportError(e);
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
            this.reportError(e);
            throw e;
        }
    }

    /**
     * Batch SQL is queued on the wrapped statement, and clearBatch and executeBatch act on that
     * same queue.
     */
    public void addBatch(String sql) throws SQLException
    {
        try
        {
            statement.addBatch(sql);
        }
        catch (SQLException e)
        {
            this.reportError(e);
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
            this.reportError(e);
            throw e;
        }
    }

    public int[] executeBatch() throws SQLException
    {
        try
        {
            // A BatchUpdateException is an SQLException, so a partly failed batch is also reported
            // before it is rethrown.
            return statement.executeBatch();
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
    }

    public boolean execute(String sql, int[] columnIndexes)
        throws SQLException
    {
        try
        {
            // The key-returning execute and executeUpdate overloads only forward; generated keys
            // are read afterwards through getGeneratedKeys, which wraps them.
            return statement.execute(sql, columnIndexes);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
    }

    public boolean execute(String sql, int autoGeneratedKeys)
        throws SQLException
    {
        try
        {
            return statement.execute(sql, autoGeneratedKeys);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
    }

    public boolean execute(String sql, String[] columnNames)
        throws SQLException
    {
        try
        {
            return statement.execute(sql, columnNames);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
    }

    public int executeUpdate(String sql, int[] columnIndexes)
        throws SQLException
    {
        try
        {
            return statement.executeUpdate(sql, columnIndexes);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
    }

    public int executeUpdate(String sql, int autoGeneratedKeys)
        throws SQLException
    {
        try
        {
            return statement.executeUpdate(sql, autoGeneratedKeys);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
    }

    public int executeUpdate(String sql, String[] columnNames)
        throws SQLException
    {
        try
        {
            return statement.executeUpdate(sql, columnNames);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
    }

    public boolean getMoreResults(int current) throws SQLException
    {
        try
        {
            // current is one of Statement's CLOSE_CURRENT_RESULT, KEEP_CURRENT_RESULT or
            // CLOSE_ALL_RESULTS constants, passed unchanged.
            return statement.getMoreResults(current);
        }
        catch (SQLException e)
        {
            this.reportError(e);
            throw e;
        }
    }

    public ResultSet getGeneratedKeys() throws SQLException
    {
        try
        {
            // Generated keys get the same wrapper as query results, with this statement as their
            // owner.
            ResultSet ret = statement.getGeneratedKeys();
            return ret == null ? null : new ResultSetWrapper(ret, connection, this);
        }
        catch (SQLException e)
        {
            this.reportError(e);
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
            this.reportError(e);
            throw e;
        }
    }

    public void closeOnCompletion() throws SQLException {
        try {
            // With close-on-completion the driver closes its statement once its dependent result
            // sets close.
            statement.closeOnCompletion();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public boolean isCloseOnCompletion() throws SQLException {
        try {
            return statement.isCloseOnCompletion();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    /**
     * Reflects the wrapped statement's state; this wrapper keeps no closed flag of its own.
     */
    public boolean isClosed() throws SQLException {
        try {
            return statement.isClosed();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public boolean isPoolable() throws SQLException {
        try {
            return statement.isPoolable();
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        // Checks this wrapper first, so asking for TrackingStatement or Statement answers true
        // without calling the driver.
        return iface.isInstance(this) || statement.isWrapperFor(iface);
    }

    public void setPoolable(boolean poolable) throws SQLException {
        try {
            // Poolable state lives on the wrapped statement.
            statement.setPoolable(poolable);
        } catch (SQLException e) {
            reportError(e);
            throw e;
        }
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Returns this wrapper when it matches; otherwise the driver's object is returned, and
        // calls made on it skip error reporting.
        return iface.isInstance(this) ? iface.cast(this) : statement.unwrap(iface);
    }
}
