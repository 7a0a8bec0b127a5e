/*
 * Wraps a driver's PreparedStatement so that each SQLException raised by a forwarded call goes to
 * the DelegatingConnection's onError before being rethrown unchanged. Nearly every method passes
 * its arguments straight to the wrapped statement inside the same try/catch and returns the result
 * untouched. The methods that hand out result sets wrap them in ResultSetWrapper, and
 * getParameterMetaData uses ParameterMetaDataWrapper, so the same error reporting follows the
 * caller into those objects. Of the JDBC methods, only isWrapperFor and unwrap have no try/catch.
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
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Timestamp;
import java.util.Calendar;

public class PreparedStatementWrapper implements PreparedStatement {

  /**
   * Receives every forwarded call. It is set only by the constructor and has package visibility,
   * so other classes in com.valsalia.sql can reach the raw statement directly.
   */
  PreparedStatement statement;

  /**
   * Passed on to every ResultSetWrapper and ParameterMetaDataWrapper this object creates, so
   * errors from the statement and the objects built from it all reach the same onError.
   */
  DelegatingConnection errorHandler;

  /**
   * Stores both references without null checks; a null pst shows up as a NullPointerException on
   * the first forwarded call, and since that is not a SQLException it does not reach handleError.
   */
  public PreparedStatementWrapper(PreparedStatement pst, DelegatingConnection con) {
    this.statement = pst;
    this.errorHandler = con;
  }

  /**
   * The single hook every catch block uses. It only reports, and each caller rethrows afterwards,
   * so a subclass overriding it changes how errors are reported but not what the caller receives.
   */
  protected void handleError(SQLException e) {
    errorHandler.onError(e);
  }

  /**
   * A failure while closing is reported too, and it still propagates, so try-with-resources
   * callers get it as the primary or a suppressed exception.
   */
  @Override
  public void close() throws SQLException {
    try {
      statement.close();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  /**
   * Under the JDBC Statement contract, the SQL-string execute methods are not meant to be called
   * on a PreparedStatement, and drivers usually throw; that throw is reported like any other.
   */
  @Override
  public boolean execute(String sql) throws SQLException {
    try {
      return statement.execute(sql);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  /**
   * Returns whatever the wrapped statement reports, which need not be the DelegatingConnection
   * that owns this wrapper.
   */
  @Override
  public Connection getConnection() throws SQLException {
    try {
      return statement.getConnection();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public SQLWarning getWarnings() throws SQLException {
    try {
      return statement.getWarnings();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public void clearWarnings() throws SQLException {
    try {
      statement.clearWarnings();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  /**
   * A null from the driver stays null rather than being wrapped, so a caller's null check behaves
   * as it would on the raw driver; a non-null result gets the shared handler and a reference to
   * this wrapper.
   */
  @Override
  public ResultSet executeQuery(String sql) throws SQLException {
    try {
      ResultSet rs = statement.executeQuery(sql);
      return rs == null ? null : new ResultSetWrapper(rs, errorHandler, this);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public int executeUpdate(String sql) throws SQLException {
    try {
      return statement.executeUpdate(sql);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public int getMaxFieldSize() throws SQLException {
    try {
      return statement.getMaxFieldSize();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public void setMaxFieldSize(int max) throws SQLException {
    try {
      statement.setMaxFieldSize(max);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public int getMaxRows() throws SQLException {
    try {
      return statement.getMaxRows();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  /**
   * The value is passed on unchecked; in JDBC, 0 means no limit and a negative value makes the
   * driver throw, and that exception is reported before the rethrow.
   */
  @Override
  public void setMaxRows(int max) throws SQLException {
    try {
      statement.setMaxRows(max);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public void setEscapeProcessing(boolean enable) throws SQLException {
    try {
      statement.setEscapeProcessing(enable);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }

  }

  @Override
  public int getQueryTimeout() throws SQLException {
    try {
      return statement.getQueryTimeout();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  /**
   * The timeout is in seconds; 0 means no limit in JDBC, and the driver rejects a negative value
   * with a SQLException that goes through handleError.
   */
  @Override
  public void setQueryTimeout(int seconds) throws SQLException {
    try {
      statement.setQueryTimeout(seconds);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  /**
   * JDBC allows cancel to be called from a thread other than the one executing; this wrapper adds
   * no locking of its own and relies on the driver for that.
   */
  @Override
  public void cancel() throws SQLException {
    try {
      statement.cancel();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public void setCursorName(String name) throws SQLException {
    try {
      statement.setCursorName(name);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }

  }

  /**
   * Each call builds a fresh ResultSetWrapper, so two calls return two distinct wrappers even when
   * the driver hands back the same ResultSet. Null means the current result is an update count or
   * no results remain.
   */
  @Override
  public ResultSet getResultSet() throws SQLException {
    try {
      ResultSet rs = statement.getResultSet();
      return rs == null ? null : new ResultSetWrapper(rs, errorHandler, this);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  /**
   * A value of -1 from the driver means the current result is a ResultSet or none remain; it is
   * passed on unchanged.
   */
  @Override
  public int getUpdateCount() throws SQLException {
    try {
      return statement.getUpdateCount();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  /**
   * In JDBC, advancing closes any ResultSet returned earlier, and wrappers already handed out
   * still refer to that closed set.
   */
  @Override
  public boolean getMoreResults() throws SQLException {
    try {
      return statement.getMoreResults();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public void setFetchDirection(int direction) throws SQLException {
    try {
      statement.setFetchDirection(direction);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public int getFetchDirection() throws SQLException {
    try {
      return statement.getFetchDirection();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  /**
   * Only a hint: the driver may ignore it, and 0 leaves the choice to the driver.
   */
  @Override
  public void setFetchSize(int rows) throws SQLException {
    try {
      statement.setFetchSize(rows);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }

  }

  @Override
  public int getFetchSize() throws SQLException {
    try {
      return statement.getFetchSize();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public int getResultSetConcurrency() throws SQLException {
    try {
      return statement.getResultSetConcurrency();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public int getResultSetType() throws SQLException {
    try {
      return statement.getResultSetType();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public void addBatch(String sql) throws SQLException {
    try {
      statement.addBatch(sql);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public void clearBatch() throws SQLException {
    try {
      statement.clearBatch();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }

  }

  /**
   * A failing batch usually arrives as BatchUpdateException, a subclass of SQLException. It is
   * caught here, reported, and rethrown as that same object, so its per-statement update counts
   * are kept.
   */
  @Override
  public int[] executeBatch() throws SQLException {
    try {
      return statement.executeBatch();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  /**
   * JDBC parameter indexes start at 1. For example, setBoolean(1, true) binds the first '?', while
   * setBoolean(0, true) makes the driver throw, and that exception is reported before the rethrow.
   */
  @Override
  public void setBoolean(int i, boolean x) throws SQLException {
    try {
      statement.setBoolean(i, x);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public void setByte(int i, byte x) throws SQLException {
    try {
      statement.setByte(i, x);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public void setShort(int i, short x) throws SQLException {
    try {
      statement.setShort(i, x);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }

  }

  @Override
  public void setInt(int i, int x) throws SQLException {
    try {
      statement.setInt(i, x);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public void setLong(int i, long x) throws SQLException {
    try {
      statement.setLong(i, x);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public void setFloat(int i, float x) throws SQLException {
    try {
      statement.setFloat(i, x);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public void setDouble(int i, double x) throws SQLException {
    try {
      statement.setDouble(i, x);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public void setTime(int parameterIndex, java.sql.Time x) throws SQLException {
    try {
      statement.setTime(parameterIndex, x);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  /**
   * The Calendar tells the driver which time zone to use for the conversion; it is handed over
   * untouched, as in the Date and Timestamp overloads.
   */
  @Override
  public void setTime(int parameterIndex, java.sql.Time x, Calendar cal) throws SQLException {
    try {
      statement.setTime(parameterIndex, x, cal);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  /**
   * Returns true when the first result is a ResultSet. That set is not wrapped here; it has to be
   * fetched through getResultSet, which wraps it.
   */
  @Override
  public boolean execute() throws SQLException {
    try {
      return statement.execute();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  /**
   * Unlike the result-set methods, this returns the driver's ResultSetMetaData unwrapped, so
   * errors raised later by its own methods do not reach onError; in JDBC it may also be null when
   * the driver cannot describe the result.
   */
  @Override
  public ResultSetMetaData getMetaData() throws SQLException {
    try {
      return statement.getMetaData();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  /**
   * Each execution yields a new ResultSetWrapper. In JDBC, re-executing implicitly closes the
   * statement's open ResultSet, so a wrapper from an earlier run is left over a closed set.
   */
  @Override
  public ResultSet executeQuery() throws SQLException {
    try {
      ResultSet rs = statement.executeQuery();
      return rs == null ? null : new ResultSetWrapper(rs, errorHandler, this);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public int executeUpdate() throws SQLException {
    try {
      return statement.executeUpdate();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  /**
   * Adds the currently bound parameter values as one batch entry. Bound values stay in force
   * afterwards, so only the changed ones need setting before the next addBatch.
   */
  @Override
  public void addBatch() throws SQLException {
    try {
      statement.addBatch();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }

  }

  /**
   * This overload is for user-defined and REF parameters; sqlType is a java.sql.Types code, and
   * both it and typeName are passed on unchanged.
   */
  @Override
  public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
    try {
      statement.setNull(parameterIndex, sqlType, typeName);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public void setNull(int parameterIndex, int sqlType) throws SQLException {
    try {
      statement.setNull(parameterIndex, sqlType);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
    try {
      statement.setBigDecimal(parameterIndex, x);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }

  }

  @Override
  public void setString(int parameterIndex, String x) throws SQLException {
    try {
      statement.setString(parameterIndex, x);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }

  }

  @Override
  public void setBytes(int parameterIndex, byte[] x) throws SQLException {
    try {
      statement.setBytes(parameterIndex, x);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public void setDate(int parameterIndex, Date x) throws SQLException {
    try {
      statement.setDate(parameterIndex, x);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }

  }

  @Override
  public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
    try {
      statement.setDate(parameterIndex, x, cal);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
    try {
      statement.setTimestamp(parameterIndex, x);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
    try {
      statement.setTimestamp(parameterIndex, x, cal);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }

  }

  /**
   * The driver, not this wrapper, reads the stream as needed, so the caller must keep it open and
   * unconsumed until the statement has used it.
   */
  @Override
  public void setAsciiStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException {
    try {
      statement.setAsciiStream(parameterIndex, x, length);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  /**
   * setUnicodeStream is deprecated in JDBC, and the annotation only silences the compiler warning;
   * a driver that does not support it throws SQLFeatureNotSupportedException, which is reported
   * like any SQLException.
   */
  @SuppressWarnings("deprecation")
  @Override
  public void setUnicodeStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException {
    try {
      statement.setUnicodeStream(parameterIndex, x, length);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public void setBinaryStream(int parameterIndex, java.io.InputStream x, int length) throws SQLException {
    try {
      statement.setBinaryStream(parameterIndex, x, length);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  /**
   * Bound values otherwise persist between executions, so this is needed when a reused statement
   * must start from no bindings.
   */
  @Override
  public void clearParameters() throws SQLException {
    try {
      statement.clearParameters();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  /**
   * The driver picks the SQL type from the Java class of x; a class it cannot map makes it throw,
   * and that exception goes through handleError.
   */
  @Override
  public void setObject(int parameterIndex, Object x) throws SQLException {
    try {
      statement.setObject(parameterIndex, x);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
    try {
      statement.setObject(parameterIndex, x, targetSqlType);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  /**
   * scaleOrLength means digits after the decimal point for DECIMAL or NUMERIC targets and the data
   * length for stream or reader values; the wrapper passes it on unchecked.
   */
  @Override
  public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
    try {
      statement.setObject(parameterIndex, x, targetSqlType, scaleOrLength);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
    try {
      statement.setCharacterStream(parameterIndex, reader, length);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public void setRef(int i, Ref x) throws SQLException {
    try {
      statement.setRef(i, x);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public void setBlob(int i, Blob x) throws SQLException {
    try {
      statement.setBlob(i, x);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public void setClob(int i, Clob x) throws SQLException {
    try {
      statement.setClob(i, x);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }

  }

  @Override
  public void setArray(int i, Array x) throws SQLException {
    try {
      statement.setArray(i, x);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  /**
   * Subject to the same JDBC rule as the other SQL-string execute methods; a driver rejection is
   * reported before the rethrow.
   */
  @Override
  public boolean execute(String sql, int[] columnIndexes) throws SQLException {
    try {
      return statement.execute(sql, columnIndexes);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
    try {
      return statement.execute(sql, autoGeneratedKeys);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public boolean execute(String sql, String[] columnNames) throws SQLException {
    try {
      return statement.execute(sql, columnNames);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
    try {
      return statement.executeUpdate(sql, columnIndexes);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public int executeUpdate(String sql, String[] columnNames) throws SQLException {
    try {
      return statement.executeUpdate(sql, columnNames);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
    try {
      return statement.executeUpdate(sql, autoGeneratedKeys);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  /**
   * current is one of Statement.CLOSE_CURRENT_RESULT, KEEP_CURRENT_RESULT or CLOSE_ALL_RESULTS,
   * and it decides whether earlier result sets, and so their wrappers, stay usable.
   */
  @Override
  public boolean getMoreResults(int current) throws SQLException {
    try {
      return statement.getMoreResults(current);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  /**
   * Wrapped like query results, so errors while reading generated keys are reported as well; a
   * null from the driver stays null.
   */
  @Override
  public ResultSet getGeneratedKeys() throws SQLException {
    try {
      ResultSet rs = statement.getGeneratedKeys();
      return rs == null ? null : new ResultSetWrapper(rs, errorHandler, this);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public int getResultSetHoldability() throws SQLException {
    try {
      return statement.getResultSetHoldability();
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  @Override
  public void setURL(int parameterIndex, URL x) throws SQLException {
    try {
      statement.setURL(parameterIndex, x);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  /**
   * Uses the factory so that metadata lookups report errors to the same connection; the null check
   * matters because wrap itself does not test for null.
   */
  @Override
  public ParameterMetaData getParameterMetaData() throws SQLException {
    try {
      ParameterMetaData md = statement.getParameterMetaData();
      return md == null ? null : ParameterMetaDataWrapper.wrap(md, errorHandler);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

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
   * In JDBC this does not throw just because the statement is closed, so an exception here comes
   * from some other driver error.
   */
  public boolean isClosed() throws SQLException {
    try {
      return statement.isClosed();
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
   * This wrapper's own types are checked first, so isWrapperFor(PreparedStatement.class) is true
   * without asking the driver; a failure in the driver call is not passed to onError.
   */
  public boolean isWrapperFor(Class<?> iface) throws SQLException {
    return iface.isInstance(this) || statement.isWrapperFor(iface);
  }

  /**
   * The long-length overloads allow lengths above Integer.MAX_VALUE; length reaches the driver as
   * a long, without narrowing to int.
   */
  public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
    try {
      statement.setAsciiStream(parameterIndex, x, length);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  /**
   * With no length given, the driver reads until end of stream; the same holds for the other
   * length-free stream and reader overloads below.
   */
  public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
    try {
      statement.setAsciiStream(parameterIndex, x);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
    try {
      statement.setBinaryStream(parameterIndex, x, length);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
    try {
      statement.setBinaryStream(parameterIndex, x);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setBlob(int parameterIndex, InputStream x, long length) throws SQLException {
    try {
      statement.setBlob(parameterIndex, x, length);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setBlob(int parameterIndex, InputStream x) throws SQLException {
    try {
      statement.setBlob(parameterIndex, x);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setCharacterStream(int parameterIndex, Reader x, long length) throws SQLException {
    try {
      statement.setCharacterStream(parameterIndex, x, length);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setCharacterStream(int parameterIndex, Reader x) throws SQLException {
    try {
      statement.setCharacterStream(parameterIndex, x);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setClob(int parameterIndex, Reader x, long length) throws SQLException {
    try {
      statement.setClob(parameterIndex, x, length);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setClob(int parameterIndex, Reader x) throws SQLException {
    try {
      statement.setClob(parameterIndex, x);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setNCharacterStream(int parameterIndex, Reader x, long length) throws SQLException {
    try {
      statement.setNCharacterStream(parameterIndex, x, length);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  /**
   * The N-variants bind national character data, and this wrapper handles them exactly like their
   * non-N counterparts.
   */
  public void setNCharacterStream(int parameterIndex, Reader x) throws SQLException {
    try {
      statement.setNCharacterStream(parameterIndex, x);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setNClob(int parameterIndex, Reader x, long length) throws SQLException {
    try {
      statement.setNClob(parameterIndex, x, length);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setNClob(int parameterIndex, Reader x) throws SQLException {
    try {
      statement.setNClob(parameterIndex, x);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setNClob(int parameterIndex, NClob x) throws SQLException {
    try {
      statement.setNClob(parameterIndex, x);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setNString(int parameterIndex, String x) throws SQLException {
    try {
      statement.setNString(parameterIndex, x);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  /**
   * Only a hint for any statement pool; the value is forwarded and can be read back through
   * isPoolable.
   */
  public void setPoolable(boolean poolable) throws SQLException {
    try {
      statement.setPoolable(poolable);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setRowId(int parameterIndex, RowId x) throws SQLException {
    try {
      statement.setRowId(parameterIndex, x);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  public void setSQLXML(int parameterIndex, SQLXML x) throws SQLException {
    try {
      statement.setSQLXML(parameterIndex, x);
    } catch (SQLException e) {
      handleError(e);
      throw e;
    }
  }

  /**
   * unwrap(PreparedStatement.class) returns this wrapper itself, so reaching the driver's own
   * statement means asking for a driver-specific class, which the wrapped statement's unwrap then
   * resolves.
   */
  public <T> T unwrap(Class<T> iface) throws SQLException {
    return iface.isInstance(this) ? iface.cast(this) : statement.unwrap(iface);
  }
}
