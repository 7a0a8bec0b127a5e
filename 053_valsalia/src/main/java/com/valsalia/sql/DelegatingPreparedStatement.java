/*
 * Wraps a JDBC PreparedStatement and forwards each call to the driver statement it was built with.
 * Parameter setters and the two metadata calls catch a failing call's SQLException, report it
 * through BaseStatement.reportError and rethrow the same object. The execute methods send it
 * instead through handleError, which gives the shared ErrorHandler this wrapper as well. Result
 * sets from executeQuery are wrapped in DelegatingResultSet, and parameter metadata is wrapped in
 * ParameterMetaDataWrapper, both with the same handler. The setters from setRowId onward forward
 * with no catch, so their exceptions reach the caller unreported.
 */
package com.valsalia.sql;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public class DelegatingPreparedStatement extends BaseStatement implements
    PreparedStatement {

  /**
   * Gives the error handler this wrapper along with the exception, so the handler can tell which
   * statement failed. Only the three execute methods use it; the setters go through reportError.
   * It does not swallow anything: each caller rethrows after it returns.
   */
  protected void handleError(SQLException e) {
    super.errorHandler.handle(this, e);
    return;
  }

  /**
   * The same driver statement handed to the BaseStatement constructor, held here under its
   * PreparedStatement type so parameter and execute calls reach it without a cast.
   */
  PreparedStatement delegate;

  /**
   * Both arguments go to BaseStatement first; the handler is then read back as super.errorHandler
   * by handleError and by the result set and metadata wrappers.
   */
  public DelegatingPreparedStatement(PreparedStatement delegate, ErrorHandler errorHandler) {
    super(delegate, errorHandler);
    this.delegate = delegate;
    return;
  }

  /**
   * Setters share one shape: forward to the driver, and on failure report through reportError and
   * then rethrow the very same exception, so callers see the driver's error unchanged. As in JDBC,
   * parameterIndex starts at 1.
   */
  public void setBoolean(int parameterIndex, boolean x) throws SQLException {
    try {
      delegate.setBoolean(parameterIndex, x);
      return;
    }
    catch (SQLException ex) {
      super.reportError(ex);
      throw ex;
    }
  }

  public void setByte(int parameterIndex, byte x) throws SQLException {
    try {
      delegate.setByte(parameterIndex, x);
      return;
    }
    catch (SQLException ex) {
      super.reportError(ex);
      throw ex;
    }
  }

  public void setShort(int parameterIndex, short x) throws SQLException {
    try {
      delegate.setShort(parameterIndex, x);
      return;
    }
    catch (SQLException ex) {
      super.reportError(ex);
      throw ex;
    }
  }

  public void setInt(int parameterIndex, int x) throws SQLException {
    try {
      delegate.setInt(parameterIndex, x);
      return;
    }
    catch (SQLException ex) {
      super.reportError(ex);
      throw ex;
    }
  }

  public void setLong(int parameterIndex, long x) throws SQLException {
    try {
      delegate.setLong(parameterIndex, x);
      return;
    }
    catch (SQLException ex) {
      super.reportError(ex);
      throw ex;
    }
  }

  public void setFloat(int parameterIndex, float x) throws SQLException {
    try {
      delegate.setFloat(parameterIndex, x);
      return;
    }
    catch (SQLException ex) {
      super.reportError(ex);
      throw ex;
    }
  }

  public void setDouble(int parameterIndex, double x) throws SQLException {
    try {
      delegate.setDouble(parameterIndex, x);
      return;
    }
    catch (SQLException ex) {
      super.reportError(ex);
      throw ex;
    }
  }

  /**
   * Without a Calendar the driver converts the time using the JVM's default time zone, as JDBC
   * defines.
   */
  public void setTime(int parameterIndex, Time x) throws SQLException {
    try {
      delegate.setTime(parameterIndex, x);
      return;
    }
    catch (SQLException ex) {
      super.reportError(ex);
      throw ex;
    }
  }

  /**
   * The Calendar is passed through untouched; the driver uses its time zone to build the stored
   * value.
   */
  public void setTime(int parameterIndex, Time x, Calendar cal) throws
      SQLException {
    try {
      delegate.setTime(parameterIndex, x, cal);
      return;
    }
    catch (SQLException ex) {
      super.reportError(ex);
      throw ex;
    }
  }

  /**
   * Failures go to handleError rather than reportError, so the handler receives this wrapper. The
   * driver's boolean, true when the first result is a result set, comes back as is.
   */
  public boolean execute() throws SQLException {
    try {
      return delegate.execute();
    }
    catch (SQLException ex) {
      handleError(ex);
      throw ex;
    }
  }

  /**
   * Returned unwrapped, unlike getParameterMetaData; per JDBC a driver may return null here when
   * it cannot describe the columns before execution.
   */
  public ResultSetMetaData getMetaData() throws SQLException {
    try {
      return delegate.getMetaData();
    }
    catch (SQLException ex) {
      super.reportError(ex);
      throw ex;
    }
  }

  /**
   * A driver result set is wrapped with this statement's error handler and with this wrapper as
   * its owning statement; a null from the driver stays null instead of being wrapped.
   */
  public ResultSet executeQuery() throws SQLException {
    try {
      ResultSet r = delegate.executeQuery();
      return r == null ? null : new DelegatingResultSet(r, super.errorHandler,
          this);
    }
    catch (SQLException ex) {
      handleError(ex);
      throw ex;
    }
  }

  /**
   * The driver's row count is returned unchanged; like execute, failures pass through handleError
   * before the rethrow.
   */
  public int executeUpdate() throws SQLException {
    try {
      return delegate.executeUpdate();
    }
    catch (SQLException ex) {
      handleError(ex);
      throw ex;
    }
  }

  /**
   * The batch lives only in the delegate: this wrapper queues nothing, so the batch holds whatever
   * parameters the driver has at this point.
   */
  public void addBatch() throws SQLException {
    try {
      delegate.addBatch();
      return;
    }
    catch (SQLException ex) {
      super.reportError(ex);
      throw ex;
    }
  }

  /**
   * This overload carries the SQL type name alongside the type code, which JDBC uses for
   * user-defined and REF parameters.
   */
  public void setNull(int parameterIndex, int sqlType, String typeName) throws
      SQLException {
    try {
      delegate.setNull(parameterIndex, sqlType, typeName);
      return;
    }
    catch (SQLException ex) {
      super.reportError(ex);
      throw ex;
    }
  }

  public void setNull(int parameterIndex, int sqlType) throws SQLException {
    try {
      delegate.setNull(parameterIndex, sqlType);
      return;
    }
    catch (SQLException ex) {
      super.reportError(ex);
      throw ex;
    }
  }

  public void setBigDecimal(int parameterIndex, BigDecimal x) throws
      SQLException {
    try {
      delegate.setBigDecimal(parameterIndex, x);
      return;
    }
    catch (SQLException ex) {
      super.reportError(ex);
      throw ex;
    }
  }

  public void setString(int parameterIndex, String x) throws SQLException {
    try {
      delegate.setString(parameterIndex, x);
      return;
    }
    catch (SQLException ex) {
      super.reportError(ex);
      throw ex;
    }
  }

  public void setBytes(int parameterIndex, byte[] x) throws SQLException {
    try {
      delegate.setBytes(parameterIndex, x);
      return;
    }
    catch (SQLException ex) {
      super.reportError(ex);
      throw ex;
    }
  }

  public void setDate(int parameterIndex, Date x) throws SQLException {
    try {
      delegate.setDate(parameterIndex, x);
      return;
    }
    catch (SQLException ex) {
      super.reportError(ex);
      throw ex;
    }
  }

  public void setDate(int parameterIndex, Date x, Calendar cal) throws
      SQLException {
    try {
      delegate.setDate(parameterIndex, x, cal);
      return;
    }
    catch (SQLException ex) {
      super.reportError(ex);
      throw ex;
    }
  }

  public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
    try {
      delegate.setTimestamp(parameterIndex, x);
      return;
    }
    catch (SQLException ex) {
      super.reportError(ex);
      throw ex;
    }
  }

  public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws
      SQLException {
    try {
      delegate.setTimestamp(parameterIndex, x, cal);
      return;
    }
    catch (SQLException ex) {
      super.reportError(ex);
      throw ex;
    }
  }

  /**
   * Only the stream reference is forwarded; the driver reads it, so the caller must keep the
   * stream open until the statement executes.
   */
  public void setAsciiStream(int parameterIndex, InputStream x, int length) throws
      SQLException {
    try {
      delegate.setAsciiStream(parameterIndex, x, length);
      return;
    }
    catch (SQLException ex) {
      super.reportError(ex);
      throw ex;
    }
  }

  /**
   * Forwarded even though JDBC deprecates setUnicodeStream; whether it works depends on the
   * driver.
   */
  public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws
      SQLException {
    try {
      delegate.setUnicodeStream(parameterIndex, x, length);
      return;
    }
    catch (SQLException ex) {
      super.reportError(ex);
      throw ex;
    }
  }

  public void setBinaryStream(int parameterIndex, InputStream x, int length) throws
      SQLException {
    try {
      delegate.setBinaryStream(parameterIndex, x, length);
      return;
    }
    catch (SQLException ex) {
      super.reportError(ex);
      throw ex;
    }
  }

  /**
   * Clears values only inside the driver statement; the wrapper keeps no copy of parameters to
   * reset.
   */
  public void clearParameters() throws SQLException {
    try {
      delegate.clearParameters();
      return;
    }
    catch (SQLException ex) {
      super.reportError(ex);
      throw ex;
    }
  }

  /**
   * With no target type the driver picks the SQL type from the Java class of x.
   */
  public void setObject(int parameterIndex, Object x) throws SQLException {
    try {
      delegate.setObject(parameterIndex, x);
      return;
    }
    catch (SQLException ex) {
      super.reportError(ex);
      throw ex;
    }
  }

  public void setObject(int parameterIndex, Object x, int targetSqlType) throws
      SQLException {
    try {
      delegate.setObject(parameterIndex, x, targetSqlType);
      return;
    }
    catch (SQLException ex) {
      super.reportError(ex);
      throw ex;
    }
  }

  /**
   * Per JDBC, scale matters for DECIMAL and NUMERIC targets; it is passed through without checks.
   */
  public void setObject(int parameterIndex, Object x, int targetSqlType,
                        int scale) throws SQLException {
    try {
      delegate.setObject(parameterIndex, x, targetSqlType, scale);
      return;
    }
    catch (SQLException ex) {
      super.reportError(ex);
      throw ex;
    }
  }

  public void setCharacterStream(int parameterIndex, Reader reader, int length) throws
      SQLException {
    try {
      delegate.setCharacterStream(parameterIndex, reader, length);
      return;
    }
    catch (SQLException ex) {
      super.reportError(ex);
      throw ex;
    }
  }

  public void setRef(int parameterIndex, Ref x) throws SQLException {
    try {
      delegate.setRef(parameterIndex, x);
      return;
    }
    catch (SQLException ex) {
      super.reportError(ex);
      throw ex;
    }
  }

  public void setBlob(int parameterIndex, Blob x) throws SQLException {
    try {
      delegate.setBlob(parameterIndex, x);
      return;
    }
    catch (SQLException ex) {
      super.reportError(ex);
      throw ex;
    }
  }

  public void setClob(int parameterIndex, Clob x) throws SQLException {
    try {
      delegate.setClob(parameterIndex, x);
      return;
    }
    catch (SQLException ex) {
      super.reportError(ex);
      throw ex;
    }
  }

  public void setArray(int parameterIndex, Array x) throws SQLException {
    try {
      delegate.setArray(parameterIndex, x);
      return;
    }
    catch (SQLException ex) {
      super.reportError(ex);
      throw ex;
    }
  }

  public void setURL(int parameterIndex, URL x) throws SQLException {
    try {
      delegate.setURL(parameterIndex, x);
      return;
    }
    catch (SQLException ex) {
      super.reportError(ex);
      throw ex;
    }
  }

  /**
   * Non-null driver metadata is wrapped through ParameterMetaDataWrapper.wrap with this
   * statement's error handler; null is returned as null.
   */
  public ParameterMetaData getParameterMetaData() throws SQLException {
    try {
      ParameterMetaData r = delegate.getParameterMetaData();
      return r == null ? null : ParameterMetaDataWrapper.wrap(r, super.
          errorHandler);
    }
    catch (SQLException ex) {
      super.reportError(ex);
      throw ex;
    }
  }

  /**
   * From here to the end each setter forwards directly with no try block, so an SQLException
   * bypasses reportError and reaches the caller without the handler seeing it.
   */
  public void setRowId(int parameterIndex, RowId x) throws SQLException {
    delegate.setRowId(parameterIndex, x);
  }

  public void setNString(int parameterIndex, String value) throws SQLException {
    delegate.setNString(parameterIndex, value);
  }

  /**
   * These overloads take the length as a long; the int-length stream setters above are the ones
   * that report failures.
   */
  public void setNCharacterStream(int parameterIndex, Reader value, long length) throws
      SQLException {
    delegate.setNCharacterStream(parameterIndex, value, length);
  }

  public void setNClob(int parameterIndex, NClob value) throws SQLException {
    delegate.setNClob(parameterIndex, value);
  }

  public void setClob(int parameterIndex, Reader reader, long length) throws
      SQLException {
    delegate.setClob(parameterIndex, reader, length);
  }

  public void setBlob(int parameterIndex, InputStream inputStream, long length) throws
      SQLException {
    delegate.setBlob(parameterIndex, inputStream, length);
  }

  public void setNClob(int parameterIndex, Reader reader, long length) throws
      SQLException {
    delegate.setNClob(parameterIndex, reader, length);
  }

  public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws
      SQLException {
    delegate.setSQLXML(parameterIndex, xmlObject);
  }

  public void setAsciiStream(int parameterIndex, InputStream x, long length) throws
      SQLException {
    delegate.setAsciiStream(parameterIndex, x, length);
  }

  public void setBinaryStream(int parameterIndex, InputStream x, long length) throws
      SQLException {
    delegate.setBinaryStream(parameterIndex, x, length);
  }

  public void setCharacterStream(int parameterIndex, Reader reader,
                                 long length) throws SQLException {
    delegate.setCharacterStream(parameterIndex, reader, length);
  }

  /**
   * With no length the driver reads the stream through to its end.
   */
  public void setAsciiStream(int parameterIndex, InputStream x) throws
      SQLException {
    delegate.setAsciiStream(parameterIndex, x);
  }

  public void setBinaryStream(int parameterIndex, InputStream x) throws
      SQLException {
    delegate.setBinaryStream(parameterIndex, x);
  }

  public void setCharacterStream(int parameterIndex, Reader reader) throws
      SQLException {
    delegate.setCharacterStream(parameterIndex, reader);
  }

  public void setNCharacterStream(int parameterIndex, Reader value) throws
      SQLException {
    delegate.setNCharacterStream(parameterIndex, value);
  }

  public void setClob(int parameterIndex, Reader reader) throws SQLException {
    delegate.setClob(parameterIndex, reader);
  }

  public void setBlob(int parameterIndex, InputStream inputStream) throws
      SQLException {
    delegate.setBlob(parameterIndex, inputStream);
  }

  public void setNClob(int parameterIndex, Reader reader) throws SQLException {
    delegate.setNClob(parameterIndex, reader);
  }

 }
