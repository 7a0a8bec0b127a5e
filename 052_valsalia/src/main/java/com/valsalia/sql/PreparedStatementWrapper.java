/*
 * Forwards each PreparedStatement call to one delegate. Methods that hand back result sets wrap
 * them in ResultSetWrapper, and parameter metadata is wrapped in ParameterMetaDataWrapper, both
 * with the same error handler. The connection and ResultSetMetaData are returned as the delegate
 * gives them. The wrapper keeps no state beyond its two references, so open, closed, parameter and
 * batch state all live in the delegate. Only SQLException and its subclasses are reported;
 * unchecked exceptions pass through untouched.
 */
package com.valsalia.sql;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Delegates to a PreparedStatement and reports every SQLException to the
 * error handler before rethrowing it.
 */
public class PreparedStatementWrapper implements PreparedStatement {
    /**
     * Package-private and not final, so code in this package can reach it directly; every
     * forwarding method dereferences it without a null check.
     */
    PreparedStatement delegate;

    /**
     * Shared with every ResultSetWrapper and ParameterMetaDataWrapper this wrapper creates.
     */
    SqlErrorHandler errorHandler;

    /**
     * Neither argument is checked; a null delegate shows up as a NullPointerException on the first
     * call, which the catch blocks do not report.
     */
    public PreparedStatementWrapper(PreparedStatement delegate,
	    SqlErrorHandler errorHandler) {
	super();
	this.delegate = delegate;
	this.errorHandler = errorHandler;
    }

    /**
     * Protected hook called in every catch block before the rethrow; overriding it changes
     * reporting for all forwarded methods at once.
     */
    protected void handleError(SQLException e) {
	errorHandler.handle(e);
    }

    /**
     * The wrapper has no closed flag; after this call, isClosed and every other method depend on
     * the delegate's own closed state.
     */
    public void close() throws SQLException {
	try {
	    delegate.close();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    /**
     * The boolean is the delegate's: true means a result set is waiting, and getResultSet returns
     * it wrapped.
     */
    public boolean execute(String sql) throws SQLException {
	try {
	    return delegate.execute(sql);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    /**
     * Returns the delegate's Connection unwrapped, so calls made through it are not reported to
     * errorHandler.
     */
    public Connection getConnection() throws SQLException {
	try {
	    return delegate.getConnection();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    /**
     * Warnings come straight from the delegate; only a failure to read them is reported, not the
     * warnings themselves.
     */
    public SQLWarning getWarnings() throws SQLException {
	try {
	    return delegate.getWarnings();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    /**
     * Clears the delegate's warning chain; a later getWarnings reads whatever the delegate then
     * holds.
     */
    public void clearWarnings() throws SQLException {
	try {
	    delegate.clearWarnings();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public ResultSet executeQuery(String sql) throws SQLException {
	try {
	    ResultSet r = delegate.executeQuery(sql);
	    // A null result set stays null instead of being wrapped; otherwise this wrapper, not the
	    // delegate, is passed as the owning statement.
	    return r == null ? null : new ResultSetWrapper(r, errorHandler, this);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    /**
     * The update count is returned unchanged; a failure is reported once, before the caller sees
     * the exception.
     */
    public int executeUpdate(String sql) throws SQLException {
	try {
	    return delegate.executeUpdate(sql);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public int getMaxFieldSize() throws SQLException {
	try {
	    return delegate.getMaxFieldSize();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    /**
     * Limits and timeouts are not validated here; a negative value reaches the delegate, and any
     * SQLException it raises is reported, then rethrown.
     */
    public void setMaxFieldSize(int max) throws SQLException {
	try {
	    delegate.setMaxFieldSize(max);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public int getMaxRows() throws SQLException {
	try {
	    return delegate.getMaxRows();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void setMaxRows(int max) throws SQLException {
	try {
	    delegate.setMaxRows(max);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void setEscapeProcessing(boolean enable) throws SQLException {
	try {
	    delegate.setEscapeProcessing(enable);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public int getQueryTimeout() throws SQLException {
	try {
	    return delegate.getQueryTimeout();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void setQueryTimeout(int seconds) throws SQLException {
	try {
	    delegate.setQueryTimeout(seconds);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    /**
     * No locking is added, so a cancel from another thread goes straight to the delegate while an
     * execute on this wrapper may still be running.
     */
    public void cancel() throws SQLException {
	try {
	    delegate.cancel();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void setCursorName(String name) throws SQLException {
	try {
	    delegate.setCursorName(name);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public ResultSet getResultSet() throws SQLException {
	try {
	    ResultSet r = delegate.getResultSet();
	    // Each call builds a new ResultSetWrapper, so two calls return two distinct wrapper
	    // objects around whatever the delegate returns.
	    return r == null ? null : new ResultSetWrapper(r, errorHandler, this);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public int getUpdateCount() throws SQLException {
	try {
	    return delegate.getUpdateCount();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    /**
     * Moving on can close the delegate's current result set, and a ResultSetWrapper handed out
     * earlier still refers to that delegate result set.
     */
    public boolean getMoreResults() throws SQLException {
	try {
	    return delegate.getMoreResults();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void setFetchDirection(int direction) throws SQLException {
	try {
	    delegate.setFetchDirection(direction);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public int getFetchDirection() throws SQLException {
	try {
	    return delegate.getFetchDirection();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    /**
     * Only a hint passed through; the wrapper neither stores nor checks the row count.
     */
    public void setFetchSize(int rows) throws SQLException {
	try {
	    delegate.setFetchSize(rows);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public int getFetchSize() throws SQLException {
	try {
	    return delegate.getFetchSize();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public int getResultSetConcurrency() throws SQLException {
	try {
	    return delegate.getResultSetConcurrency();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public int getResultSetType() throws SQLException {
	try {
	    return delegate.getResultSetType();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    /**
     * Batched SQL is queued in the delegate; clearBatch and executeBatch act on that same queue.
     */
    public void addBatch(String sql) throws SQLException {
	try {
	    delegate.addBatch(sql);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void clearBatch() throws SQLException {
	try {
	    delegate.clearBatch();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    /**
     * BatchUpdateException extends SQLException, so it is also reported and rethrown with its
     * per-statement update counts intact; the returned array is the delegate's own.
     */
    public int[] executeBatch() throws SQLException {
	try {
	    return delegate.executeBatch();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    /**
     * The primitive setters pass index and value through; range checks on the index, which counts
     * from 1, happen only in the delegate.
     */
    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
	try {
	    delegate.setBoolean(parameterIndex, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void setByte(int parameterIndex, byte x) throws SQLException {
	try {
	    delegate.setByte(parameterIndex, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void setShort(int parameterIndex, short x) throws SQLException {
	try {
	    delegate.setShort(parameterIndex, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void setInt(int parameterIndex, int x) throws SQLException {
	try {
	    delegate.setInt(parameterIndex, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void setLong(int parameterIndex, long x) throws SQLException {
	try {
	    delegate.setLong(parameterIndex, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void setFloat(int parameterIndex, float x) throws SQLException {
	try {
	    delegate.setFloat(parameterIndex, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void setDouble(int parameterIndex, double x) throws SQLException {
	try {
	    delegate.setDouble(parameterIndex, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void setTime(int parameterIndex, Time x) throws SQLException {
	try {
	    delegate.setTime(parameterIndex, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    /**
     * The Calendar overloads forward cal unchanged, including null, and leave time-zone handling
     * to the delegate.
     */
    public void setTime(int parameterIndex, Time x, Calendar cal)
	    throws SQLException {
	try {
	    delegate.setTime(parameterIndex, x, cal);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    /**
     * Runs the prepared SQL with the parameters set so far; getResultSet or getUpdateCount then
     * read the outcome.
     */
    public boolean execute() throws SQLException {
	try {
	    return delegate.execute();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    /**
     * Unlike getParameterMetaData, this result is not wrapped, so SQLExceptions thrown later by
     * the ResultSetMetaData methods bypass errorHandler.
     */
    public ResultSetMetaData getMetaData() throws SQLException {
	try {
	    return delegate.getMetaData();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public ResultSet executeQuery() throws SQLException {
	try {
	    ResultSet r = delegate.executeQuery();
	    // The parameterless form runs the prepared SQL; its result set gets the same handler and
	    // owner as in executeQuery(String).
	    return r == null ? null : new ResultSetWrapper(r, errorHandler, this);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public int executeUpdate() throws SQLException {
	try {
	    return delegate.executeUpdate();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    /**
     * Adds the current parameter values to the delegate's batch; the wrapper keeps no copy of
     * them.
     */
    public void addBatch() throws SQLException {
	try {
	    delegate.addBatch();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    /**
     * typeName is forwarded as given, including null, and is judged only by the delegate.
     */
    public void setNull(int parameterIndex, int sqlType, String typeName)
	    throws SQLException {
	try {
	    delegate.setNull(parameterIndex, sqlType, typeName);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void setNull(int parameterIndex, int sqlType) throws SQLException {
	try {
	    delegate.setNull(parameterIndex, sqlType);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    /**
     * Null BigDecimal, String, byte array and date values are forwarded as is, and the byte array
     * is passed as the same object; what null means is up to the delegate.
     */
    public void setBigDecimal(int parameterIndex, BigDecimal x)
	    throws SQLException {
	try {
	    delegate.setBigDecimal(parameterIndex, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void setString(int parameterIndex, String x) throws SQLException {
	try {
	    delegate.setString(parameterIndex, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void setBytes(int parameterIndex, byte x[]) throws SQLException {
	try {
	    delegate.setBytes(parameterIndex, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void setDate(int parameterIndex, Date x) throws SQLException {
	try {
	    delegate.setDate(parameterIndex, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void setDate(int parameterIndex, Date x, Calendar cal)
	    throws SQLException {
	try {
	    delegate.setDate(parameterIndex, x, cal);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void setTimestamp(int parameterIndex, Timestamp x)
	    throws SQLException {
	try {
	    delegate.setTimestamp(parameterIndex, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal)
	    throws SQLException {
	try {
	    delegate.setTimestamp(parameterIndex, x, cal);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    /**
     * The int-length stream setters forward the stream and length unchanged; the delegate reads
     * the stream, and the wrapper does not close it.
     */
    public void setAsciiStream(int parameterIndex, InputStream x, int length)
	    throws SQLException {
	try {
	    delegate.setAsciiStream(parameterIndex, x, length);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    /**
     * Deprecated in the JDBC interface but forwarded like the other stream setters.
     */
    public void setUnicodeStream(int parameterIndex, InputStream x, int length)
	    throws SQLException {
	try {
	    delegate.setUnicodeStream(parameterIndex, x, length);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void setBinaryStream(int parameterIndex, InputStream x, int length)
	    throws SQLException {
	try {
	    delegate.setBinaryStream(parameterIndex, x, length);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    /**
     * Clears parameter values held by the delegate; nothing is cached in the wrapper to reset.
     */
    public void clearParameters() throws SQLException {
	try {
	    delegate.clearParameters();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    /**
     * The setObject overloads differ only in how many type hints they forward; the delegate does
     * all conversion of x.
     */
    public void setObject(int parameterIndex, Object x) throws SQLException {
	try {
	    delegate.setObject(parameterIndex, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType)
	    throws SQLException {
	try {
	    delegate.setObject(parameterIndex, x, targetSqlType);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType,
	    int scale) throws SQLException {
	try {
	    delegate.setObject(parameterIndex, x, targetSqlType, scale);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void setCharacterStream(int parameterIndex, Reader reader, int length)
	    throws SQLException {
	try {
	    delegate.setCharacterStream(parameterIndex, reader, length);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void setRef(int parameterIndex, Ref x) throws SQLException {
	try {
	    delegate.setRef(parameterIndex, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void setBlob(int parameterIndex, Blob x) throws SQLException {
	try {
	    delegate.setBlob(parameterIndex, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void setClob(int parameterIndex, Clob x) throws SQLException {
	try {
	    delegate.setClob(parameterIndex, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void setArray(int parameterIndex, Array x) throws SQLException {
	try {
	    delegate.setArray(parameterIndex, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    /**
     * sql and columnIndexes are forwarded unchanged; generated keys are read through getGeneratedKeys,
     * which wraps them.
     */
    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
	try {
	    return delegate.execute(sql, columnIndexes);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
	try {
	    return delegate.execute(sql, autoGeneratedKeys);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    /**
     * The array is passed as the same object; the wrapper neither copies nor checks the names.
     */
    public boolean execute(String sql, String[] columnNames) throws SQLException {
	try {
	    return delegate.execute(sql, columnNames);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
	try {
	    return delegate.executeUpdate(sql, columnIndexes);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
	try {
	    return delegate.executeUpdate(sql, columnNames);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    /**
     * Returns the delegate's row count; the key-request argument only changes what
     * getGeneratedKeys can later return.
     */
    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
	try {
	    return delegate.executeUpdate(sql, autoGeneratedKeys);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    /**
     * current is one of the Statement KEEP or CLOSE constants, and the delegate uses it to decide
     * whether earlier result sets, and so wrappers already handed out, stay usable.
     */
    public boolean getMoreResults(int current) throws SQLException {
	try {
	    return delegate.getMoreResults(current);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public ResultSet getGeneratedKeys() throws SQLException {
	try {
	    ResultSet r = delegate.getGeneratedKeys();
	    // A null from the delegate stays null; otherwise the keys are wrapped with this wrapper as
	    // owner, like any query result.
	    return r == null ? null : new ResultSetWrapper(r, errorHandler, this);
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

    public void setURL(int parameterIndex, URL x) throws SQLException {
	try {
	    delegate.setURL(parameterIndex, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public ParameterMetaData getParameterMetaData() throws SQLException {
	try {
		ParameterMetaData m = delegate.getParameterMetaData();
	    // A null metadata object stays null; otherwise it is wrapped so that its own SQLExceptions
	    // reach the same errorHandler, unlike getMetaData.
	    return m==null ? null : ParameterMetaDataWrapper.wrap(m, errorHandler);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }


    public void setAsciiStream(int parameterIndex, java.io.InputStream x) throws SQLException {
	try {
	    delegate.setAsciiStream(parameterIndex, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    /**
     * The long-length overloads are separate methods from the int ones and go to the matching
     * delegate overload, so a length above Integer.MAX_VALUE is not truncated here.
     */
    public void setAsciiStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException {
	try {
	    delegate.setAsciiStream(parameterIndex, x, length);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    /**
     * The length-free stream setters leave it to the delegate to read the stream to its end.
     */
    public void setBinaryStream(int parameterIndex, java.io.InputStream x) throws SQLException {
	try {
	    delegate.setBinaryStream(parameterIndex, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void setBinaryStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException {
	try {
	    delegate.setBinaryStream(parameterIndex, x, length);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void setCharacterStream(int parameterIndex, java.io.Reader x) throws SQLException {
	try {
	    delegate.setCharacterStream(parameterIndex, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void setCharacterStream(int parameterIndex, java.io.Reader x, long length) throws SQLException {
	try {
	    delegate.setCharacterStream(parameterIndex, x, length);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    /**
     * The InputStream form is a different overload from setBlob(int, Blob); the stream is
     * forwarded without being read here.
     */
    public void setBlob(int parameterIndex, java.io.InputStream x) throws SQLException {
	try {
	    delegate.setBlob(parameterIndex, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void setBlob(int parameterIndex, java.io.InputStream x, long length) throws SQLException {
	try {
	    delegate.setBlob(parameterIndex, x, length);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void setClob(int parameterIndex, java.io.Reader x, long length) throws SQLException {
	try {
	    delegate.setClob(parameterIndex, x, length);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void setClob(int parameterIndex, java.io.Reader x) throws SQLException {
	try {
	    delegate.setClob(parameterIndex, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void setRowId(int parameterIndex, java.sql.RowId x) throws SQLException {
	try {
	    delegate.setRowId(parameterIndex, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    /**
     * The national-character setters follow the same forward, report and rethrow path;
     * character-set handling belongs to the delegate.
     */
    public void setNString(int parameterIndex, String x) throws SQLException {
	try {
	    delegate.setNString(parameterIndex, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void setNCharacterStream(int parameterIndex, java.io.Reader x) throws SQLException {
	try {
	    delegate.setNCharacterStream(parameterIndex, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void setNCharacterStream(int parameterIndex, java.io.Reader x, long length) throws SQLException {
	try {
	    delegate.setNCharacterStream(parameterIndex, x, length);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void setNClob(int parameterIndex, java.io.Reader x, long length) throws SQLException {
	try {
	    delegate.setNClob(parameterIndex, x, length);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void setNClob(int parameterIndex, java.io.Reader x) throws SQLException {
	try {
	    delegate.setNClob(parameterIndex, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void setNClob(int parameterIndex, java.sql.NClob x) throws SQLException {
	try {
	    delegate.setNClob(parameterIndex, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public void setSQLXML(int parameterIndex, java.sql.SQLXML x) throws SQLException {
	try {
	    delegate.setSQLXML(parameterIndex, x);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    /**
     * Answers from the delegate alone, so it reflects a close done through any other reference to
     * the same statement.
     */
    public boolean isClosed() throws SQLException {
	try {
	    return delegate.isClosed();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    /**
     * Poolability is a hint stored by the delegate; the wrapper keeps no copy of the flag.
     */
    public void setPoolable(boolean poolable) throws SQLException {
	try {
	    delegate.setPoolable(poolable);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public boolean isPoolable() throws SQLException {
	try {
	    return delegate.isPoolable();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    /**
     * The delegate decides when to close itself; the wrapper holds no flag of its own, so
     * isCloseOnCompletion and isClosed are read from the delegate.
     */
    public void closeOnCompletion() throws SQLException {
	try {
	    delegate.closeOnCompletion();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public boolean isCloseOnCompletion() throws SQLException {
	try {
	    return delegate.isCloseOnCompletion();
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    /**
     * This wrapper for a type it is, else what the delegate unwraps to.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
	// Checked before the delegate, so unwrap(PreparedStatement.class) or unwrap(Statement.class)
	// returns this wrapper rather than the driver's statement; only other types reach the
	// delegate.
	if (iface.isInstance(this)) {
	    return iface.cast(this);
	}
	try {
	    return delegate.unwrap(iface);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
	// Answers true at once for any type the wrapper implements, without calling the delegate, so
	// no error can be reported on that path.
	if (iface.isInstance(this)) {
	    return true;
	}
	try {
	    return delegate.isWrapperFor(iface);
	} catch (SQLException e) {
	    handleError(e);
	    throw e;
	}
    }
}
