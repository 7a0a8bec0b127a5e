/*
 * Implements CallableStatement on top of the prepared statement, reading parameter values back by
 * 1-based index or by name. On construction it scans the parsed statement's columns for IndexInfo
 * entries, checks each against the connection's procedure metadata and caches one
 * CallStatementHolder per entry in the shared paramCache. invokeProcedure later copies the current
 * row's slice of values into that holder's inner statement, executes it, and writes the inner
 * values and the result back into the outer row. Every typed getter goes through getColumnValue,
 * which also records the raw value so that wasNull can report on the last read. Name-based getters
 * and setters first resolve the index with findParameterIndex.
 */
package com.valsalia.sql;

import java.sql.SQLFeatureNotSupportedException;
import java.sql.RowId;
import java.sql.SQLXML;
import java.sql.NClob;
import com.dorlafen.global.ObjectHashMap;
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

public class StoredProcedureStatement extends PreparedStatementImpl implements CallableStatement {
   /**
    * Raw value from the latest getColumnValue call, before any conversion. wasNull tests it and
    * close resets it.
    */
   private Object lastReadValue = null;

   public StoredProcedureStatement(JdbcConnection connection, String sql, int type, int concurrency, int holdability) throws SQLException {
      super(connection, sql, type, concurrency, holdability, null);
      // cursor is the inherited parsed statement state. When its paramCache already has entries,
      // no procedures are looked up again.
      BaseStatement cursor = this.state;
      if(cursor.paramCache == null || cursor.paramCache.size() == 0) {
         if(cursor.paramCache == null) {
            cursor.paramCache = new ObjectHashMap(32, true);
         }

         // Each IndexInfo column registers one holder; columns of other types are skipped.
         for(int i = 0; i < cursor.columns.length; ++i) {
            if(cursor.columns[i] instanceof IndexInfo) {
               this.registerParameter((IndexInfo)cursor.columns[i]);
            }
         }

      }
   }

   /**
    * Every name-based member resolves through here to the index form, so any rule for matching
    * names lives in state.getParamIndex.
    */
   public int findParameterIndex(String name) throws SQLException {
      return this.state.getParamIndex(name);
   }

   private void registerParameter(IndexInfo info) throws SQLException {
      // The procedure is looked up by the column's name in the connection's current catalog and
      // database. The call fails with 270337 when its parameter count differs from the column
      // count, for example a procedure with 3 parameters called with 2 arguments.
      StatementMetadata metadata = this.connection.getProcedure(this.connection.getCatalog(), this.connection.getDbName(), info.name);
      if(metadata.getParamCount() != info.getColumnCount()) {
         throw SqlErrors.createSqlException("Call Stored procedure with wrong parameter count.", 270337);
      } else {
         // The holder builds its own statement from the procedure's SQL and is keyed by the
         // IndexInfo, so invokeProcedure can find it.
         CallStatementHolder holder = new CallStatementHolder(this.connection, this, metadata.sql);
         this.state.paramCache.put(info, holder);
      }
   }

   /**
    * Requires that the constructor registered a holder for info and that the outer cursor is on a
    * data row, because rowIndex selects which row is read and written.
    */
   protected Object invokeProcedure(IndexInfo info, int mode) throws SQLException {
      CallStatementHolder holder = (CallStatementHolder)this.state.paramCache.get(info);
      int offset;
      if(info.columns != null) {
         // Arguments occupy a contiguous run of the outer row that starts at the first argument
         // column's index, and the run's width is the inner statement's row width. For example,
         // offset 3 with width 2 copies outer slots 3 and 4 into inner slots 0 and 1.
         offset = info.columns[0].getIndex();
         holder.callStatement.setObject(1, null);

         for(int i = 0; i < holder.callStatement.state.resultCache.byteRows[0].length; ++i) {
            // Both the byte and the object form of each argument are copied into the inner row.
            holder.callStatement.state.resultCache.byteRows[0][i] = this.state.resultCache.byteRows[this.state.resultCache.rowIndex][offset + i];
            holder.callStatement.state.resultCache.objectRows[0][i] = this.state.resultCache.objectRows[this.state.resultCache.rowIndex][offset + i];
         }
      }

      // mode is passed through unchanged, and executeFirst's return value becomes the procedure
      // result.
      Object result = this.connection.executeFirst(holder.callStatement, mode, holder.callStatement.state, new ResultHolder());
      if(info.columns != null) {
         offset = info.columns[0].getIndex();

         // Copies the inner object values back over the same outer slots; byte values flow only
         // inward.
         for(int i = 0; i < holder.callStatement.state.resultCache.byteRows[0].length; ++i) {
            this.state.resultCache.objectRows[this.state.resultCache.rowIndex][offset + i] = holder.callStatement.state.resultCache.objectRows[0][i];
         }
      }

      // When the call has a result column, the result is also stored in that slot of the current
      // row.
      if(info.column != null) {
         offset = info.column.getIndex();
         this.state.resultCache.objectRows[this.state.resultCache.rowIndex][offset] = result;
      }

      return result;
   }

   public void close() throws SQLException {
      super.close();
      // After close, wasNull returns true until another value is read.
      this.lastReadValue = null;
   }

   /**
    * index is 1-based: index 1 reads element 0, while index 0 reads element -1 and ends in the
    * invalid column index error. A null parameter array surfaces as a NullPointerException, which
    * is reported with the cursor message.
    */
   public Object getColumnValue(int index) throws SQLException {
      try {
         // lastReadValue is set before any typed conversion, so wasNull reflects the raw value
         // even when the caller's conversion later fails. When an exception is thrown it keeps its
         // previous value.
         this.lastReadValue = this.getParamValues()[index - 1];
      } catch (NullPointerException e) {
         throw SqlErrors.createSqlException("Please move the cursor to a data row first!", 139264);
      } catch (ArrayIndexOutOfBoundsException e) {
         throw SqlErrors.createSqlException((new StringBuffer()).append("Invalid column index: ").append(index).toString(), 139299);
      }

      return this.lastReadValue;
   }

   /**
    * Only the index is registered and sqlType is not used, so values are returned as stored and
    * converted by whichever getter reads them.
    */
   public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
      this.registerOutParam(parameterIndex);
   }

   /**
    * scale is dropped as well, ending in the same index-only registration.
    */
   public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
      this.registerOutParameter(parameterIndex, sqlType);
   }

   /**
    * Reflects only the most recent getter call on this statement, whether by index or by name.
    */
   public boolean wasNull() throws SQLException {
      return this.lastReadValue == null;
   }

   /**
    * Each typed getter reads the raw value and converts it with ValueConverter, passing the
    * statement's SQL text along.
    */
   public String getString(int index) throws SQLException {
      return ValueConverter.toString2(this.getColumnValue(index), this.getSqlText());
   }

   public boolean getBoolean(int index) throws SQLException {
      return ValueConverter.toBoolean(this.getColumnValue(index), this.getSqlText());
   }

   public byte getByte(int index) throws SQLException {
      return ValueConverter.toByte(this.getColumnValue(index), this.getSqlText());
   }

   public short getShort(int index) throws SQLException {
      return ValueConverter.toShort(this.getColumnValue(index), this.getSqlText());
   }

   public int getInt(int index) throws SQLException {
      return ValueConverter.toInt(this.getColumnValue(index), this.getSqlText());
   }

   public long getLong(int index) throws SQLException {
      return ValueConverter.toLong(this.getColumnValue(index), this.getSqlText());
   }

   public float getFloat(int index) throws SQLException {
      return ValueConverter.toFloat(this.getColumnValue(index), this.getSqlText());
   }

   /**
    * Unlike the other numeric getters, this uses the fallback variant of the double conversion,
    * with null as its third argument.
    */
   public double getDouble(int index) throws SQLException {
      return ValueConverter.toDoubleWithFallbacks(this.getColumnValue(index), this.getSqlText(), null);
   }

   /**
    * The converter applies the given scale to the value read.
    */
   public BigDecimal getBigDecimal(int index, int scale) throws SQLException {
      return ValueConverter.toScaledBigDecimal(this.getColumnValue(index), scale, this.getSqlText());
   }

   public byte[] getBytes(int index) throws SQLException {
      return ValueConverter.toBytes(this.getColumnValue(index), this.getSqlText());
   }

   /**
    * Getters without a Calendar use the statement's own calendar through the Calendar overloads.
    */
   public Date getDate(int index) throws SQLException {
      return this.getDate(index, this.getCalendar());
   }

   public Time getTime(int index) throws SQLException {
      return this.getTime(index, this.getCalendar());
   }

   public Timestamp getTimestamp(int index) throws SQLException {
      return this.getTimestamp(index, this.getCalendar());
   }

   public Object getObject(int index) throws SQLException {
      return this.getColumnValue(index);
   }

   public Timestamp getTimestamp(int index, Calendar calendar) throws SQLException {
      return ValueConverter.toTimestampWithCalendar(this.getColumnValue(index), calendar, this.getSqlText(), null, true);
   }

   /**
    * The calendar passed in is handed to the converter for this one read only.
    */
   public Date getDate(int index, Calendar calendar) throws SQLException {
      return ValueConverter.toDateWithCalendar(this.getColumnValue(index), calendar, this.getSqlText(), null, true);
   }

   public Time getTime(int index, Calendar calendar) throws SQLException {
      return ValueConverter.toTimeWithCalendar(this.getColumnValue(index), calendar, this.getSqlText(), null, true);
   }

   public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
      this.registerOutParam(parameterIndex);
   }

   /**
    * null passes through. Any value that is not already an Array is rejected with an error naming
    * its class and value, and no conversion is attempted.
    */
   public Array getArray(int index) throws SQLException {
      Object value = this.getColumnValue(index);
      if(value == null) {
         return null;
      } else if(value instanceof Array) {
         return (Array)value;
      } else {
         throw SqlErrors.createSqlException((new StringBuffer()).append("Failed to get a java.sql.Array object from ").append(value.getClass().getName()).append(": ").append(value).toString(), 139264);
      }
   }

   /**
    * Clob and Blob conversion is delegated to SqlValues.
    */
   public Clob getClob(int index) throws SQLException {
      return SqlValues.asClob(this.getColumnValue(index), this.getSqlText());
   }

   public Blob getBlob(int index) throws SQLException {
      return SqlValues.asBlob(this.getColumnValue(index), this.getSqlText());
   }

   /**
    * Same rule as getArray, applied to Ref values.
    */
   public Ref getRef(int index) throws SQLException {
      Object value = this.getColumnValue(index);
      if(value == null) {
         return null;
      } else if(value instanceof Ref) {
         return (Ref)value;
      } else {
         throw SqlErrors.createSqlException((new StringBuffer()).append("Failed to get a java.sql.Ref value  from ").append(value.getClass().getName()).append(": ").append(value).toString(), 139264);
      }
   }

   /**
    * The type map is not used; the raw value is returned as with getObject(int).
    */
   public Object getObject(int index, Map map) throws SQLException {
      return this.getColumnValue(index);
   }

   public BigDecimal getBigDecimal(int index) throws SQLException {
      return ValueConverter.toBigDecimal(this.getColumnValue(index), this.getSqlText());
   }

   /**
    * Name overloads of registerOutParameter resolve the index and reuse the matching index form,
    * so they too register only the index.
    */
   public void registerOutParameter(String name, int sqlType) throws SQLException {
      this.registerOutParameter(this.findParameterIndex(name), sqlType);
   }

   public void registerOutParameter(String name, int sqlType, int scale) throws SQLException {
      this.registerOutParameter(this.findParameterIndex(name), sqlType, scale);
   }

   public void registerOutParameter(String name, int sqlType, String typeName) throws SQLException {
      this.registerOutParameter(this.findParameterIndex(name), sqlType, typeName);
   }

   /**
    * URL values are converted by SqlValues.
    */
   public URL getURL(int index) throws SQLException {
      return SqlValues.asUrl(this.getColumnValue(index), this.getSqlText());
   }

   /**
    * Each named setter resolves the index and calls the inherited index setter of the same kind.
    */
   public void setURL(String name, URL url) throws SQLException {
      this.setURL(this.findParameterIndex(name), url);
   }

   public void setNull(String name, int sqlType) throws SQLException {
      this.setNull(this.findParameterIndex(name), sqlType);
   }

   public void setBoolean(String name, boolean value) throws SQLException {
      this.setBoolean(this.findParameterIndex(name), value);
   }

   public void setByte(String name, byte value) throws SQLException {
      this.setByte(this.findParameterIndex(name), value);
   }

   public void setShort(String name, short value) throws SQLException {
      this.setShort(this.findParameterIndex(name), value);
   }

   public void setInt(String name, int value) throws SQLException {
      this.setInt(this.findParameterIndex(name), value);
   }

   public void setLong(String name, long value) throws SQLException {
      this.setLong(this.findParameterIndex(name), value);
   }

   public void setFloat(String name, float value) throws SQLException {
      this.setFloat(this.findParameterIndex(name), value);
   }

   public void setDouble(String name, double value) throws SQLException {
      this.setDouble(this.findParameterIndex(name), value);
   }

   public void setBigDecimal(String name, BigDecimal value) throws SQLException {
      this.setBigDecimal(this.findParameterIndex(name), value);
   }

   public void setString(String name, String value) throws SQLException {
      this.setString(this.findParameterIndex(name), value);
   }

   public void setBytes(String name, byte[] value) throws SQLException {
      this.setBytes(this.findParameterIndex(name), value);
   }

   /**
    * Named date, time and timestamp setters without a Calendar go through the named Calendar
    * overloads, which do the single index lookup.
    */
   public void setDate(String name, Date value) throws SQLException {
      this.setDate(name, value, this.getCalendar());
   }

   public void setTime(String name, Time value) throws SQLException {
      this.setTime(name, value, this.getCalendar());
   }

   public void setTimestamp(String name, Timestamp value) throws SQLException {
      this.setTimestamp(name, value, this.getCalendar());
   }

   public void setAsciiStream(String name, InputStream stream, int length) throws SQLException {
      this.setAsciiStream(this.findParameterIndex(name), stream, length);
   }

   public void setBinaryStream(String name, InputStream stream, int length) throws SQLException {
      this.setBinaryStream(this.findParameterIndex(name), stream, length);
   }

   public void setObject(String name, Object value, int sqlType, int scale) throws SQLException {
      this.setObject(this.findParameterIndex(name), value, sqlType, scale);
   }

   public void setObject(String name, Object value, int sqlType) throws SQLException {
      this.setObject(this.findParameterIndex(name), value, sqlType);
   }

   public void setObject(String name, Object value) throws SQLException {
      this.setObject(this.findParameterIndex(name), value);
   }

   public void setCharacterStream(String name, Reader reader, int length) throws SQLException {
      this.setCharacterStream(this.findParameterIndex(name), reader, length);
   }

   public void setDate(String name, Date value, Calendar calendar) throws SQLException {
      this.setDate(this.findParameterIndex(name), value, calendar);
   }

   public void setTime(String name, Time value, Calendar calendar) throws SQLException {
      this.setTime(this.findParameterIndex(name), value, calendar);
   }

   public void setTimestamp(String name, Timestamp value, Calendar calendar) throws SQLException {
      this.setTimestamp(this.findParameterIndex(name), value, calendar);
   }

   public void setNull(String name, int sqlType, String typeName) throws SQLException {
      this.setNull(this.findParameterIndex(name), sqlType, typeName);
   }

   /**
    * Named getters resolve the index once and then behave exactly like the index forms, including
    * the update of lastReadValue.
    */
   public String getString(String name) throws SQLException {
      return this.getString(this.findParameterIndex(name));
   }

   public boolean getBoolean(String name) throws SQLException {
      return this.getBoolean(this.findParameterIndex(name));
   }

   public byte getByte(String name) throws SQLException {
      return this.getByte(this.findParameterIndex(name));
   }

   public short getShort(String name) throws SQLException {
      return this.getShort(this.findParameterIndex(name));
   }

   public int getInt(String name) throws SQLException {
      return this.getInt(this.findParameterIndex(name));
   }

   public long getLong(String name) throws SQLException {
      return this.getLong(this.findParameterIndex(name));
   }

   public float getFloat(String name) throws SQLException {
      return this.getFloat(this.findParameterIndex(name));
   }

   public double getDouble(String name) throws SQLException {
      return this.getDouble(this.findParameterIndex(name));
   }

   public byte[] getBytes(String name) throws SQLException {
      return this.getBytes(this.findParameterIndex(name));
   }

   public Date getDate(String name) throws SQLException {
      return this.getDate(this.findParameterIndex(name));
   }

   public Time getTime(String name) throws SQLException {
      return this.getTime(this.findParameterIndex(name));
   }

   public Timestamp getTimestamp(String name) throws SQLException {
      return this.getTimestamp(this.findParameterIndex(name));
   }

   public Object getObject(String name) throws SQLException {
      return this.getObject(this.findParameterIndex(name));
   }

   public BigDecimal getBigDecimal(String name) throws SQLException {
      return this.getBigDecimal(this.findParameterIndex(name));
   }

   /**
    * The map is passed on to getObject(int, Map), which ignores it.
    */
   public Object getObject(String name, Map map) throws SQLException {
      return this.getObject(this.findParameterIndex(name), map);
   }

   public Ref getRef(String name) throws SQLException {
      return this.getRef(this.findParameterIndex(name));
   }

   public Blob getBlob(String name) throws SQLException {
      return this.getBlob(this.findParameterIndex(name));
   }

   public Clob getClob(String name) throws SQLException {
      return this.getClob(this.findParameterIndex(name));
   }

   public Array getArray(String name) throws SQLException {
      return this.getArray(this.findParameterIndex(name));
   }

   public Date getDate(String name, Calendar calendar) throws SQLException {
      return this.getDate(this.findParameterIndex(name), calendar);
   }

   public Time getTime(String name, Calendar calendar) throws SQLException {
      return this.getTime(this.findParameterIndex(name), calendar);
   }

   public Timestamp getTimestamp(String name, Calendar calendar) throws SQLException {
      return this.getTimestamp(this.findParameterIndex(name), calendar);
   }

   public URL getURL(String name) throws SQLException {
      return this.getURL(this.findParameterIndex(name));
   }

   /**
    * National character variants read the value as a plain string through getCharacterStream.
    */
   public Reader getNCharacterStream(int columnIndex) throws SQLException {
      return getCharacterStream(columnIndex);
   }

   public Reader getNCharacterStream(String columnLabel) throws SQLException {
      return getCharacterStream(columnLabel);
   }

   /**
    * Reads of NClob, RowId and SQLXML values always throw SQLFeatureNotSupportedException.
    */
   public NClob getNClob(String columnLabel) throws SQLException {
      throw new SQLFeatureNotSupportedException("getNClob");
   }

   public NClob getNClob(int columnIndex) throws SQLException {
      throw new SQLFeatureNotSupportedException("getNClob");
   }

   public String getNString(String columnLabel) throws SQLException {
      return getString(columnLabel);
   }

   public String getNString(int columnIndex) throws SQLException {
      return getString(columnIndex);
   }

   /**
    * No conversion is done: the value is returned only when it is null or already an instance of
    * type. For example, an Integer requested as Number succeeds, while an Integer requested as
    * String throws.
    */
   public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
      Object value = getObject(columnIndex);
      if (value == null || type.isInstance(value)) {
         return type.cast(value);
      }
      throw new SQLException("Can't convert " + value.getClass().getName() + " to " + type.getName());
   }

   /**
    * Same rule as the index form, after the label is resolved as a parameter name.
    */
   public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
      Object value = getObject(columnLabel);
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

   public void setAsciiStream(String parameterName, InputStream inputStream, long length) throws SQLException {
      setAsciiStream(parameterName, inputStream, (int) length);
   }

   /**
    * Forms without a length pass -1 as the length to the int-length setter.
    */
   public void setAsciiStream(String parameterName, InputStream inputStream) throws SQLException {
      setAsciiStream(parameterName, inputStream, -1);
   }

   public void setBinaryStream(String parameterName, InputStream inputStream) throws SQLException {
      setBinaryStream(parameterName, inputStream, -1);
   }

   /**
    * long lengths are narrowed to int and handed to the int-length named setter.
    */
   public void setBinaryStream(String parameterName, InputStream inputStream, long length) throws SQLException {
      setBinaryStream(parameterName, inputStream, (int) length);
   }

   /**
    * Blob streams are sent as binary streams, and Clob and NClob readers as character streams, so
    * all large values go through the stream setters.
    */
   public void setBlob(String parameterName, InputStream inputStream) throws SQLException {
      setBinaryStream(parameterName, inputStream);
   }

   public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException {
      setBinaryStream(parameterName, inputStream, length);
   }

   public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
      setCharacterStream(parameterName, reader, -1);
   }

   public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
      setCharacterStream(parameterName, reader, (int) length);
   }

   public void setClob(String parameterName, Reader reader) throws SQLException {
      setCharacterStream(parameterName, reader);
   }

   public void setClob(String parameterName, Reader reader, long length) throws SQLException {
      setCharacterStream(parameterName, reader, length);
   }

   /**
    * N-prefixed setters map onto their plain counterparts with the same arguments.
    */
   public void setNCharacterStream(String parameterName, Reader reader) throws SQLException {
      setCharacterStream(parameterName, reader);
   }

   public void setNCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
      setCharacterStream(parameterName, reader, length);
   }

   public void setNClob(String parameterName, Reader reader) throws SQLException {
      setClob(parameterName, reader);
   }

   /**
    * NClob extends Clob, so the cast succeeds for any NClob and the value goes through setClob by
    * name.
    */
   public void setNClob(String parameterName, NClob nClob) throws SQLException {
      setClob(parameterName, (java.sql.Clob) nClob);
   }

   public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
      setClob(parameterName, reader, length);
   }

   public void setNString(String parameterName, String string) throws SQLException {
      setString(parameterName, string);
   }

   /**
    * Writing RowId or SQLXML values always throws SQLFeatureNotSupportedException.
    */
   public void setRowId(String parameterName, RowId rowId) throws SQLException {
      throw new SQLFeatureNotSupportedException("setRowId");
   }

   public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException {
      throw new SQLFeatureNotSupportedException("setSQLXML");
   }

   /**
    * The whole value is read as a string and wrapped in a StringReader; a null value yields a null
    * reader rather than an empty one.
    */
   public Reader getCharacterStream(int columnIndex) throws SQLException {
      String value = getString(columnIndex);
      return value == null ? null : new java.io.StringReader(value);
   }

   public Reader getCharacterStream(String columnLabel) throws SQLException {
      String value = getString(columnLabel);
      return value == null ? null : new java.io.StringReader(value);
   }

   /**
    * Resolves the name and uses the inherited index form of setBlob.
    */
   public void setBlob(String parameterName, Blob blob) throws SQLException {
      setBlob(findParameterIndex(parameterName), blob);
   }

   /**
    * Resolves the name and uses the inherited index form of setClob.
    */
   public void setClob(String parameterName, Clob clob) throws SQLException {
      setClob(findParameterIndex(parameterName), clob);
   }
}
