/*
 * Implements the JDBC callable-statement interface on top of the prepared-statement class. Input
 * setters store values through the inherited parameter arrays. Output getters pull each value from
 * the session by position and convert it with ValueConverter or SqlValues, passing along the
 * statement's URL. Every name-based method first turns the name into a position through the
 * session's findColumn, then calls the index-based overload, so both forms share one code path.
 * The last fetched out value is kept in a field so that wasNull reports on the most recent getter
 * call, and close clears it before closing the parent statement.
 */
package com.valsalia.sql.remote;

import java.sql.SQLFeatureNotSupportedException;
import java.sql.RowId;
import java.sql.SQLXML;
import java.sql.NClob;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.sql.SqlValues;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Adds out-parameter registration and retrieval; execution, batching and input binding all come
 * from the parent class.
 */
public class RemoteCallableStatement extends RemotePreparedStatement implements CallableStatement {

  /**
   * Most recent value returned by fetchOutValue, after wrapResult. wasNull reads only this field,
   * so each value getter must go through fetchOutValue before converting. It is null before the
   * first getter call and again after close.
   */
  private Object outValue = null;


  /**
   * pCount is the number of placeholders and sizes the parent's parameter arrays; the parent's
   * session info is fixed to null, so String batch entries run with null.
   */
  public RemoteCallableStatement(RemoteProtocol proto, RemoteConnection2 session, int resultSetType, int resultSetConcurrency, int resultSetHoldability, int pCount) throws SQLException {
    super(proto, session, resultSetType, resultSetConcurrency, resultSetHoldability, pCount, null);
  }

  /**
   * Clears the cached out value first, so wasNull returns true after close, then lets the parent
   * drop its parameter arrays.
   */
  public void close() throws SQLException {
    this.outValue = null;
    super.close();
  }

  /**
   * Resolves a named parameter to its 1-based position through the session's column lookup. The
   * open check runs first, so a closed statement fails before the session is queried. Every
   * String-keyed setter and getter in this class relies on this method.
   */
  private int findParameterIndex(String parameterName) throws SQLException {
    this.checkOpen();

    return this.session.findColumn(parameterName);
  }

  /**
   * Reads the out value at parameterIndex from the session, passes it through wrapResult, and
   * caches the result in outValue before returning it. The cache is written even when the value is
   * null, so a following wasNull call reflects exactly this fetch.
   */
  private Object fetchOutValue(int parameterIndex) throws SQLException {
    this.checkOpen();

    this.outValue = super.session.getParameterValue(parameterIndex);
    this.outValue = this.wrapResult(this.outValue);

    return this.outValue;
  }

  /**
   * Only sets the 0x02 bit in the parent's flag byte for this position; sqlType is not stored
   * anywhere. That bit makes the position count as filled in the parent's pre-execution check, so
   * an OUT-only parameter needs no input value and is sent as null.
   */
  public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
    super.markParameterFlag(parameterIndex);
  }

  /**
   * The scale is dropped; registration is identical to the two-argument form.
   */
  public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
    this.registerOutParameter(parameterIndex, sqlType);
  }

  /**
   * Reports on the last value fetched by any getter, not on a particular index. Before the first
   * fetch outValue is null, so this returns true.
   */
  public boolean wasNull() throws SQLException {
    return (this.outValue == null);
  }

  /**
   * Each typed getter follows this pattern: fetch, which also updates wasNull, then convert with
   * the statement URL handed to ValueConverter.
   */
  public String getString(int parameterIndex) throws SQLException {
    return ValueConverter.toString2(this.fetchOutValue(parameterIndex), this.getUrl());
  }

  public boolean getBoolean(int parameterIndex) throws SQLException {
    return ValueConverter.toBoolean(this.fetchOutValue(parameterIndex), this.getUrl());
  }

  public byte getByte(int parameterIndex) throws SQLException {
    return ValueConverter.toByte(this.fetchOutValue(parameterIndex), this.getUrl());
  }

  public short getShort(int parameterIndex) throws SQLException {
    return ValueConverter.toShort(this.fetchOutValue(parameterIndex), this.getUrl());
  }

  public int getInt(int parameterIndex) throws SQLException {
    return ValueConverter.toInt(this.fetchOutValue(parameterIndex), this.getUrl());
  }

  public long getLong(int parameterIndex) throws SQLException {
    return ValueConverter.toLong(this.fetchOutValue(parameterIndex), this.getUrl());
  }

  public float getFloat(int parameterIndex) throws SQLException {
    return ValueConverter.toFloat(this.fetchOutValue(parameterIndex), this.getUrl());
  }

  /**
   * Uses the fallback-aware double conversion with a null third argument, unlike the other numeric
   * getters.
   */
  public double getDouble(int parameterIndex) throws SQLException {
    return ValueConverter.toDoubleWithFallbacks(this.fetchOutValue(parameterIndex), this.getUrl(), null);
  }

  /**
   * The caller's scale is handed straight to the converter.
   */
  public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
    return ValueConverter.toScaledBigDecimal(this.fetchOutValue(parameterIndex), scale, this.getUrl());
  }

  public byte[] getBytes(int parameterIndex) throws SQLException {
    return ValueConverter.toBytes(this.fetchOutValue(parameterIndex), this.getUrl());
  }

  /**
   * Delegates to the calendar overload with the statement's default calendar, so both forms
   * convert the same way.
   */
  public Date getDate(int parameterIndex) throws SQLException {
    return this.getDate(parameterIndex, this.getCalendar());
  }

  public Time getTime(int parameterIndex) throws SQLException {
    return this.getTime(parameterIndex, this.getCalendar());
  }

  public Timestamp getTimestamp(int parameterIndex) throws SQLException {
    return this.getTimestamp(parameterIndex, this.getCalendar());
  }

  /**
   * Returns the wrapped session value as is, with no type conversion.
   */
  public Object getObject(int parameterIndex) throws SQLException {
    return this.fetchOutValue(parameterIndex);
  }

  public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
    return ValueConverter.toBigDecimal(this.fetchOutValue(parameterIndex), this.getUrl());
  }

  /**
   * The trailing true flag differs from the parent's calendar setters, which pass false when
   * converting input values.
   */
  public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
    return ValueConverter.toTimestampWithCalendar(this.fetchOutValue(parameterIndex), cal, this.getUrl(), null, true);
  }

  public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
    return ValueConverter.toDateWithCalendar(this.fetchOutValue(parameterIndex), cal, this.getUrl(), null, true);
  }

  public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
    return ValueConverter.toTimeWithCalendar(this.fetchOutValue(parameterIndex), cal, this.getUrl(), null, true);
  }

  /**
   * Like the other registerOutParameter overloads, typeName is ignored and only the out-parameter
   * flag is set.
   */
  public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
    super.markParameterFlag(parameterIndex);
  }

  /**
   * A null value stays null, and an Array value is returned unchanged. Anything else raises an
   * SQLException with error code 139264 that names the value's class.
   */
  public Array getArray(int i) throws SQLException {
    Object val = this.fetchOutValue(i);
    if (val == null) {
      return null;
    } else {
      if (val instanceof Array) {
        return (Array) val;
      }
      throw SqlErrors.createSqlException("Failed to get a java.sql.Array object from " + val.getClass().getName() + ": " +
              val, 139264);
    }
  }

  /**
   * Conversion to Clob is left to SqlValues, which also receives the statement URL.
   */
  public Clob getClob(int i) throws SQLException {
    return SqlValues.asClob(this.fetchOutValue(i), this.getUrl());
  }

  public Blob getBlob(int i) throws SQLException {
    return SqlValues.asBlob(this.fetchOutValue(i), this.getUrl());
  }

  /**
   * Same rule as getArray: null passes through, a Ref is returned, and any other type raises error
   * code 139264.
   */
  public Ref getRef(int i) throws SQLException {
    Object val = this.fetchOutValue(i);
    if (val == null) {
      return null;
    } else {
      if (val instanceof Ref) {
        return (Ref) val;
      }
      throw SqlErrors.createSqlException("Failed to get a java.sql.Ref value  from " + val.getClass().getName() + ": " +
              val, 139264);
    }
  }

  /**
   * The type map is not consulted; the result equals getObject(i).
   */
  public Object getObject(int i, Map map) throws SQLException {
    return this.fetchOutValue(i);
  }

  /**
   * The name is resolved to a position first, then the index form sets the out-parameter flag
   * there.
   */
  public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
    int parameterIndex = this.findParameterIndex(parameterName);
    this.registerOutParameter(parameterIndex, sqlType);
  }

  public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
    int parameterIndex = this.findParameterIndex(parameterName);
    this.registerOutParameter(parameterIndex, sqlType, scale);
  }

  public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
    int parameterIndex = this.findParameterIndex(parameterName);
    this.registerOutParameter(parameterIndex, sqlType, typeName);
  }

  /**
   * URL conversion is left to SqlValues.asUrl.
   */
  public URL getURL(int parameterIndex) throws SQLException {
    return SqlValues.asUrl(this.fetchOutValue(parameterIndex), this.getUrl());
  }

  /**
   * Name-keyed setters resolve the position first and then reuse the parent's index setters, so
   * range checks and flag updates happen there.
   */
  public void setURL(String parameterName, URL val) throws SQLException {
    int parameterIndex = this.findParameterIndex(parameterName);
    this.setURL(parameterIndex, val);
  }

  public void setNull(String parameterName, int sqlType) throws SQLException {
    int parameterIndex = this.findParameterIndex(parameterName);
    this.setNull(parameterIndex, sqlType);
  }

  public void setBoolean(String parameterName, boolean x) throws SQLException {
    int parameterIndex = this.findParameterIndex(parameterName);
    this.setBoolean(parameterIndex, x);
  }

  public void setByte(String parameterName, byte x) throws SQLException {
    int parameterIndex = this.findParameterIndex(parameterName);
    this.setByte(parameterIndex, x);
  }

  public void setShort(String parameterName, short x) throws SQLException {
    int parameterIndex = this.findParameterIndex(parameterName);
    this.setShort(parameterIndex, x);
  }

  public void setInt(String parameterName, int x) throws SQLException {
    int parameterIndex = this.findParameterIndex(parameterName);
    this.setInt(parameterIndex, x);
  }

  public void setLong(String parameterName, long x) throws SQLException {
    int parameterIndex = this.findParameterIndex(parameterName);
    this.setLong(parameterIndex, x);
  }

  public void setFloat(String parameterName, float x) throws SQLException {
    int parameterIndex = this.findParameterIndex(parameterName);
    this.setFloat(parameterIndex, x);
  }

  public void setDouble(String parameterName, double x) throws SQLException {
    int parameterIndex = this.findParameterIndex(parameterName);
    this.setDouble(parameterIndex, x);
  }

  public void setBigDecimal(String parameterName, BigDecimal d) throws SQLException {
    int parameterIndex = this.findParameterIndex(parameterName);
    this.setBigDecimal(parameterIndex, d);
  }

  public void setString(String parameterName, String x) throws SQLException {
    int parameterIndex = this.findParameterIndex(parameterName);
    this.setString(parameterIndex, x);
  }

  public void setBytes(String parameterName, byte[] x) throws SQLException {
    int parameterIndex = this.findParameterIndex(parameterName);
    this.setBytes(parameterIndex, x);
  }

  /**
   * Routes through the name-plus-calendar overload with the default calendar, so the name is
   * resolved only once.
   */
  public void setDate(String parameterName, Date x) throws SQLException {
    this.setDate(parameterName, x, this.getCalendar());
  }

  public void setTime(String parameterName, Time x) throws SQLException {
    this.setTime(parameterName, x, this.getCalendar());
  }

  public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
    this.setTimestamp(parameterName, x, this.getCalendar());
  }

  /**
   * length is passed unchanged to the index form, where a negative value means read until the
   * stream ends.
   */
  public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
    int parameterIndex = this.findParameterIndex(parameterName);
    this.setAsciiStream(parameterIndex, x, length);
  }

  public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
    int parameterIndex = this.findParameterIndex(parameterName);
    this.setBinaryStream(parameterIndex, x, length);
  }

  /**
   * scale is passed through; for binary and character target types the parent uses it as a stream
   * length when x is a stream.
   */
  public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
    int parameterIndex = this.findParameterIndex(parameterName);
    this.setObject(parameterIndex, x, targetSqlType, scale);
  }

  public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
    int parameterIndex = this.findParameterIndex(parameterName);
    this.setObject(parameterIndex, x, targetSqlType);
  }

  public void setObject(String parameterName, Object x) throws SQLException {
    int parameterIndex = this.findParameterIndex(parameterName);
    this.setObject(parameterIndex, x);
  }

  public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException {
    int parameterIndex = this.findParameterIndex(parameterName);
    this.setCharacterStream(parameterIndex, reader, length);
  }

  public void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
    int parameterIndex = this.findParameterIndex(parameterName);
    this.setDate(parameterIndex, x, cal);
  }

  public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
    int parameterIndex = this.findParameterIndex(parameterName);
    this.setTime(parameterIndex, x, cal);
  }

  public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
    int parameterIndex = this.findParameterIndex(parameterName);
    this.setTimestamp(parameterIndex, x, cal);
  }

  public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
    int parameterIndex = this.findParameterIndex(parameterName);
    this.setNull(parameterIndex, sqlType, typeName);
  }

  /**
   * Name-keyed getters resolve the position and call the index getter, which fetches the value and
   * updates outValue.
   */
  public String getString(String parameterName) throws SQLException {
    int parameterIndex = this.findParameterIndex(parameterName);
    return this.getString(parameterIndex);
  }

  public boolean getBoolean(String parameterName) throws SQLException {
    int parameterIndex = this.findParameterIndex(parameterName);
    return this.getBoolean(parameterIndex);
  }

  public byte getByte(String parameterName) throws SQLException {
    int parameterIndex = this.findParameterIndex(parameterName);
    return this.getByte(parameterIndex);
  }

  public short getShort(String parameterName) throws SQLException {
    int parameterIndex = this.findParameterIndex(parameterName);
    return this.getShort(parameterIndex);
  }

  public int getInt(String parameterName) throws SQLException {
    int parameterIndex = this.findParameterIndex(parameterName);
    return this.getInt(parameterIndex);
  }

  public long getLong(String parameterName) throws SQLException {
    int parameterIndex = this.findParameterIndex(parameterName);
    return this.getLong(parameterIndex);
  }

  public float getFloat(String parameterName) throws SQLException {
    int parameterIndex = this.findParameterIndex(parameterName);
    return this.getFloat(parameterIndex);
  }

  public double getDouble(String parameterName) throws SQLException {
    int parameterIndex = this.findParameterIndex(parameterName);
    return this.getDouble(parameterIndex);
  }

  public byte[] getBytes(String parameterName) throws SQLException {
    int parameterIndex = this.findParameterIndex(parameterName);
    return this.getBytes(parameterIndex);
  }

  public Date getDate(String parameterName) throws SQLException {
    int parameterIndex = this.findParameterIndex(parameterName);
    return this.getDate(parameterIndex);
  }

  public Time getTime(String parameterName) throws SQLException {
    int parameterIndex = this.findParameterIndex(parameterName);
    return this.getTime(parameterIndex);
  }

  public Timestamp getTimestamp(String parameterName) throws SQLException {
    int parameterIndex = this.findParameterIndex(parameterName);
    return this.getTimestamp(parameterIndex);
  }

  public Object getObject(String parameterName) throws SQLException {
    int parameterIndex = this.findParameterIndex(parameterName);
    return this.getObject(parameterIndex);
  }

  public BigDecimal getBigDecimal(String parameterName) throws SQLException {
    int parameterIndex = this.findParameterIndex(parameterName);
    return this.getBigDecimal(parameterIndex);
  }

  /**
   * The map is passed along, but the index form ignores it.
   */
  public Object getObject(String parameterName, Map map) throws SQLException {
    int parameterIndex = this.findParameterIndex(parameterName);
    return this.getObject(parameterIndex, map);
  }

  public Ref getRef(String parameterName) throws SQLException {
    int parameterIndex = this.findParameterIndex(parameterName);
    return this.getRef(parameterIndex);
  }

  public Blob getBlob(String parameterName) throws SQLException {
    int parameterIndex = this.findParameterIndex(parameterName);
    return this.getBlob(parameterIndex);
  }

  public Clob getClob(String parameterName) throws SQLException {
    int parameterIndex = this.findParameterIndex(parameterName);
    return this.getClob(parameterIndex);
  }

  public Array getArray(String parameterName) throws SQLException {
    int parameterIndex = this.findParameterIndex(parameterName);
    return this.getArray(parameterIndex);
  }

  public Date getDate(String parameterName, Calendar cal) throws SQLException {
    int parameterIndex = this.findParameterIndex(parameterName);
    return this.getDate(parameterIndex, cal);
  }

  public Time getTime(String parameterName, Calendar cal) throws SQLException {
    int parameterIndex = this.findParameterIndex(parameterName);
    return this.getTime(parameterIndex, cal);
  }

  public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
    int parameterIndex = this.findParameterIndex(parameterName);
    return this.getTimestamp(parameterIndex, cal);
  }

  public URL getURL(String parameterName) throws SQLException {
    int parameterIndex = this.findParameterIndex(parameterName);
    return this.getURL(parameterIndex);
  }

  /**
   * Backed by getCharacterStream, so the whole value is read as a String and wrapped; no
   * national-character handling is done.
   */
  public Reader getNCharacterStream(int columnIndex) throws SQLException {
    return getCharacterStream(columnIndex);
  }

  public Reader getNCharacterStream(String columnLabel) throws SQLException {
    return getCharacterStream(columnLabel);
  }

  /**
   * NClob, RowId and SQLXML retrieval are not supported; these getters always throw
   * SQLFeatureNotSupportedException.
   */
  public NClob getNClob(String columnLabel) throws SQLException {
    throw new SQLFeatureNotSupportedException("getNClob");
  }

  public NClob getNClob(int columnIndex) throws SQLException {
    throw new SQLFeatureNotSupportedException("getNClob");
  }

  /**
   * Same as getString; the N variants have no separate handling.
   */
  public String getNString(int columnIndex) throws SQLException {
    return getString(columnIndex);
  }

  public String getNString(String columnLabel) throws SQLException {
    return getString(columnLabel);
  }

  /**
   * No conversion is attempted: a null value, or one that is an instance of type, is cast and
   * returned, and anything else throws. For example, an Integer out value requested as Long.class
   * throws, while the same value requested as Number.class succeeds.
   */
  public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
    Object value = getObject(columnLabel);
    if (value == null || type.isInstance(value)) {
      return type.cast(value);
    }
    throw new SQLException("Can't convert " + value.getClass().getName() + " to " + type.getName());
  }

  /**
   * Same rule as the name form, applied by index.
   */
  public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
    Object value = getObject(columnIndex);
    if (value == null || type.isInstance(value)) {
      return type.cast(value);
    }
    throw new SQLException("Can't convert " + value.getClass().getName() + " to " + type.getName());
  }

  public RowId getRowId(int columnIndex) throws SQLException {
    throw new SQLFeatureNotSupportedException("getRowId");
  }

  public RowId getRowId(String columnLabel) throws SQLException {
    throw new SQLFeatureNotSupportedException("getRowId");
  }

  public SQLXML getSQLXML(String columnLabel) throws SQLException {
    throw new SQLFeatureNotSupportedException("getSQLXML");
  }

  public SQLXML getSQLXML(int columnIndex) throws SQLException {
    throw new SQLFeatureNotSupportedException("getSQLXML");
  }

  /**
   * -1 tells the parent to read the stream until it ends.
   */
  public void setAsciiStream(String parameterName, InputStream inputStream) throws SQLException {
    setAsciiStream(parameterName, inputStream, -1);
  }

  /**
   * The long length is narrowed to int before delegation.
   */
  public void setAsciiStream(String parameterName, InputStream inputStream, long length) throws SQLException {
    setAsciiStream(parameterName, inputStream, (int) length);
  }

  public void setBinaryStream(String parameterName, InputStream inputStream, long length) throws SQLException {
    setBinaryStream(parameterName, inputStream, (int) length);
  }

  public void setBinaryStream(String parameterName, InputStream inputStream) throws SQLException {
    setBinaryStream(parameterName, inputStream, -1);
  }

  /**
   * A Blob given as a stream is stored the same way as any binary stream, as a byte array.
   */
  public void setBlob(String parameterName, InputStream inputStream) throws SQLException {
    setBinaryStream(parameterName, inputStream);
  }

  public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException {
    setBinaryStream(parameterName, inputStream, length);
  }

  public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
    setCharacterStream(parameterName, reader, (int) length);
  }

  public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
    setCharacterStream(parameterName, reader, -1);
  }

  /**
   * Clob, NCharacterStream and NClob readers all end in setCharacterStream, which stores the text
   * as a char array.
   */
  public void setClob(String parameterName, Reader reader) throws SQLException {
    setCharacterStream(parameterName, reader);
  }

  public void setClob(String parameterName, Reader reader, long length) throws SQLException {
    setCharacterStream(parameterName, reader, length);
  }

  public void setNCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
    setCharacterStream(parameterName, reader, length);
  }

  public void setNCharacterStream(String parameterName, Reader reader) throws SQLException {
    setCharacterStream(parameterName, reader);
  }

  /**
   * NClob is a subtype of Clob, so the cast holds; the value is then read through the parent's
   * setClob into a String.
   */
  public void setNClob(String parameterName, NClob nClob) throws SQLException {
    setClob(parameterName, (java.sql.Clob) nClob);
  }

  public void setNClob(String parameterName, Reader reader) throws SQLException {
    setClob(parameterName, reader);
  }

  public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
    setClob(parameterName, reader, length);
  }

  public void setNString(String parameterName, String string) throws SQLException {
    setString(parameterName, string);
  }

  /**
   * RowId and SQLXML binding by name are not supported and always throw.
   */
  public void setRowId(String parameterName, RowId rowId) throws SQLException {
    throw new SQLFeatureNotSupportedException("setRowId");
  }

  public void setSQLXML(String parameterName, SQLXML sQLXML) throws SQLException {
    throw new SQLFeatureNotSupportedException("setSQLXML");
  }

  /**
   * Built on getString, so the out value is fully materialised as a String before a StringReader
   * wraps it. A null value yields null rather than an empty reader.
   */
  public Reader getCharacterStream(int parameterIndex) throws SQLException {
    String value = getString(parameterIndex);
    return value == null ? null : new java.io.StringReader(value);
  }

  public Reader getCharacterStream(String parameterName) throws SQLException {
    return getCharacterStream(this.findParameterIndex(parameterName));
  }

  /**
   * The parent's setBlob reads the whole Blob into a byte array at bind time.
   */
  public void setBlob(String parameterName, Blob x) throws SQLException {
    this.setBlob(this.findParameterIndex(parameterName), x);
  }

  /**
   * The parent's setClob reads the whole Clob into a String at bind time.
   */
  public void setClob(String parameterName, Clob x) throws SQLException {
    this.setClob(this.findParameterIndex(parameterName), x);
  }
}
