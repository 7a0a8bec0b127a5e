/*
 * Implements a JDBC prepared statement over a QueryPlan that the constructor builds once.
 * Parameter values and per-parameter flag bytes live in rows of a RowBuffer, and paramValues and
 * paramFlags point at the current row, so every setter writes into that row through setParameter.
 * addBatch moves to a fresh row and queues the buffer; executeBatch replays the queued rows in
 * order by advancing the buffer's index between updates. Each execute method first checks that
 * every parameter of the current row was set, then hands the plan, buffer and owner to
 * executeContext.
 */
package com.valsalia.sql;

import com.valsalia.global.Charsets;
import com.valsalia.global.ArrayUtils;
import com.valsalia.global.SQLState;
import com.valsalia.expr.RowBuffer;
import com.valsalia.sql.common.ResultSetMetaDataImpl;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * <p>Description: 预处理Statement的实现类。</p>
 */

public class PreparedStatementImpl extends BaseStatement
    implements PreparedStatement {

  /**
   * Becomes null after close, which is how close recognises a second call.
   */
  protected QueryPlan query = null;

  /**
   * Set whenever the current row changes or is cleared. checkParametersSet scans the flags only
   * while this is true and resets it afterwards, so repeated runs of an unchanged row skip the
   * scan.
   */
  private boolean parametersDirty = false;
  private int paramCount = 0;
  /**
   * setParameter sets bits 1 and 4 together and markParameterTouched sets bit 2; clearParameters
   * removes only bit 4.
   */
  protected byte[] paramFlags; //每个参数的设置标志
  /**
   * Points at batch.values for the current row. It stays null when the statement has no
   * parameters, and close sets it to null.
   */
  private Object[] paramValues;
  protected RowBuffer batch;
  /**
   * Handed unchanged to every executeContext and executeUpdateInternal call.
   */
  private Object owner;

  /**
   * The stream's bytes are stored as they are, without being decoded as Unicode; a null stream
   * stores SQL NULL.
   */
  public void setUnicodeStream(int parameterIndex, InputStream stream, int length) throws
      SQLException {
    if (stream == null) {
      this.setParameter(parameterIndex, null);
    }
    else {
      this.setBinaryStream(parameterIndex, stream, length);
    }
  }

  public int getParameterCount() {
    return paramCount;
  }

  protected Object[] getParamValues() {
    return paramValues;
  }

  /**
   * Points the setters at row i and forces the next execution to re-check that row's flags. With
   * no parameters nothing is assigned, so paramFlags and paramValues stay null, and setParameter
   * reports that as a statement without parameters.
   */
  private void selectBatchRow(int i) {
    if (paramCount > 0) {
      parametersDirty = true;
      paramFlags = batch.bytes[i];
      paramValues = batch.values[i];
    }
  }

  /**
   * Grows the row arrays when row i does not exist yet, leaving 100 rows of headroom: from empty,
   * i = 0 gives 100 rows, and with 100 rows, i = 100 gives 200. Existing rows are copied by
   * reference, and each new row gets fresh arrays of paramCount entries, so every row holds
   * exactly paramCount flags and values.
   */
  private void ensureBatchCapacity(int i) {
    if (paramCount > 0) {
      int capacity = batch.values == null ? 0 : batch.values.length;
      if (capacity < i + 1) {
        int newCapacity = i + 100;
        byte[][] newBytes = new byte[newCapacity][];
        Object[][] newValues = new Object[newBytes.length][];
        if (capacity > 0) {
          System.arraycopy(batch.bytes, 0, newBytes, 0, capacity);
          System.arraycopy(batch.values, 0, newValues, 0, capacity);
        }
        for (int k = capacity; k < newCapacity; k++) {
          newBytes[k] = new byte[paramCount];
          newValues[k] = new Object[paramCount];
        }
        batch.bytes = newBytes;
        batch.values = newValues;
      }
    }
  }

  protected PreparedStatementImpl(SqlConnection conn, String sql, int resultSetType,
                        int resultSetConcurrency, int resultSetHoldability,
                        Object owner) throws SQLException {
    super(conn, resultSetType, resultSetConcurrency, resultSetHoldability);
    query = createContext(0, sql);
    query.closed = true;
    batch = new RowBuffer();
    // A callable statement resolves a result handle for each column of the plan up front, using
    // the connection's catalog name.
    if (this instanceof CallableStatement) {
      for (int i = 0; i < query.columns.length; i++) {
        conn.getResultHandle(this, batch, query, i, conn.getCatalogName());
      }
    }
    // paramCount must be known before row 0 is allocated, and row 0 must exist before it is
    // selected, hence this order.
    paramCount = query.queryPlan.rowCount;
    ensureBatchCapacity(0);
    selectBatchRow(0);
    this.owner = owner;
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#executeQuery()
   */
  public ResultSet executeQuery() throws SQLException {
    checkNotClosed();
    checkParametersSet();
    // Passes operation code 62 and casts the returned object to ResultSet, so any other kind of
    // result throws ClassCastException.
    return (ResultSet) executeContext(62, query, batch, owner);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#executeUpdate()
   */
  public int executeUpdate() throws SQLException {
    checkNotClosed();
    checkParametersSet();
    return executePreparedUpdate();
  }

  /**
   * Binds params[0] to parameter 1, params[1] to parameter 2 and so on, then runs the plan with
   * the given operation type. Unlike the public execute methods it skips checkParametersSet, and
   * it returns the inherited lastResult field rather than what executeContext returned.
   */
  protected Object[] executeWithParams(int type, Object[] params) throws
      SQLException {
    checkNotClosed();
    if (params != null) {
      for (int i = 0; i < params.length; i++) {
        setParameter(i + 1, params[i]);
      }
    }
    executeContext(type, query, batch, owner);
    return lastResult;
  }

  /**
   * Runs the plan with operation code 63. A null result counts as 0 rows; any other result must be
   * a Number.
   */
  private int executePreparedUpdate() throws SQLException {
    Object o = executeContext(63, query, batch, owner);
    if (o == null) {
      return 0;
    }
    else {
      return ( (Number) o).intValue();
    }
  }

  /**
   * Sets bit 2 on a 1-based parameter without storing a value; that bit alone is enough to pass
   * checkParametersSet.
   */
  protected void markParameterTouched(int parameterIndex /*from 1*/) throws SQLException {
    try {
      paramFlags[--parameterIndex] |= 2;
    }
    catch (NullPointerException e) {
      throw SQLState.SQLException(
          "Your statment hasn't any parameter!", 139299);
    }
    catch (ArrayIndexOutOfBoundsException e) {
      // parameterIndex was already decremented, so adding 1 reports the caller's index. With 3
      // parameters and index 5 the message reads "from 1 to 3, but you have used 5"; index 0 also
      // lands here.
      throw SQLState.SQLException("ParameterIndex is from 1 to " +
                                  paramValues.length +
                                  ", but you have used " + (parameterIndex + 1),
                                  139299);
    }
  }

  /**
   * The common store behind every setter: it converts the 1-based index, sets bits 1 and 4, and
   * writes the value into the current batch row. No type conversion happens here; setObject with a
   * target type converts before calling it.
   */
  private void setParameter(int parameterIndex /*From 1 */, Object value) throws
      SQLException {
    try { //程序员的保险机制
      paramFlags[--parameterIndex] |= 1;
      paramFlags[parameterIndex] |= 4;
      paramValues[parameterIndex] = value;
    }
    catch (NullPointerException e) {
      throw SQLState.SQLException(
          "Your statment hasn't any parameter!", 139299);
    }
    catch (ArrayIndexOutOfBoundsException e) {
      throw SQLState.SQLException("ParameterIndex is from 1 to " +
                                  paramValues.length +
                                  ", but you have used " + (parameterIndex + 1),
                                  139299);
    }
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setNull(int, int)
   */
  public void setNull(int parameterIndex, int sqlType) throws SQLException {
    // The sqlType argument is ignored; NULL is stored the same way for every type.
    setParameter(parameterIndex, null);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setBoolean(int, boolean)
   */
  public void setBoolean(int parameterIndex, boolean value) throws SQLException {
    setParameter(parameterIndex, value ? Boolean.TRUE : Boolean.FALSE);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setByte(int, byte)
   */
  public void setByte(int parameterIndex, byte value) throws SQLException {
    // Byte, Short and Float values are boxed here, while int, long and double values go through
    // Charsets.valueOf.
    setParameter(parameterIndex, new Byte(value));
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setShort(int, short)
   */
  public void setShort(int parameterIndex, short value) throws SQLException {
    setParameter(parameterIndex, new Short(value));
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setInt(int, int)
   */
  public void setInt(int parameterIndex, int value) throws SQLException {
    setParameter(parameterIndex, Charsets.valueOf(value));
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setLong(int, long)
   */
  public void setLong(int parameterIndex, long value) throws SQLException {
    setParameter(parameterIndex, Charsets.valueOf(value));
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setFloat(int, float)
   */
  public void setFloat(int parameterIndex, float value) throws SQLException {
    setParameter(parameterIndex, new Float(value));
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setDouble(int, double)
   */
  public void setDouble(int parameterIndex, double value) throws SQLException {
    setParameter(parameterIndex, Charsets.valueOf(value));
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setBigDecimal(int, java.math.BigDecimal)
   */
  public void setBigDecimal(int parameterIndex, BigDecimal value) throws SQLException {
    setParameter(parameterIndex, value);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setString(int, java.lang.String)
   */
  public void setString(int parameterIndex, String value) throws SQLException {
    setParameter(parameterIndex, value);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setBytes(int, byte[])
   */
  public void setBytes(int parameterIndex, byte[] value) throws SQLException {
    setParameter(parameterIndex, value);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setDate(int, java.sql.Date)
   */
  public void setDate(int parameterIndex, Date value) throws SQLException {
    setParameter(parameterIndex, value);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setTime(int, java.sql.Time)
   */
  public void setTime(int parameterIndex, Time value) throws SQLException {
    setParameter(parameterIndex, value);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setTimestamp(int, java.sql.Timestamp)
   */
  public void setTimestamp(int parameterIndex, Timestamp value) throws SQLException {
    setParameter(parameterIndex, value);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setAsciiStream(int, java.io.InputStream, int)
   */
  public void setAsciiStream(int parameterIndex, InputStream value, int len) throws
      SQLException {
    if (value == null) {
      setParameter(parameterIndex, null);
    }
    else {
      setBinaryStream(parameterIndex, value, len);
    }
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setBinaryStream(int, java.io.InputStream, int)
   */
  public void setBinaryStream(int parameterIndex, InputStream value, int len) throws
      SQLException {
    if (value == null) {
      setParameter(parameterIndex, null);
    }
    else {
      // Allocates exactly len bytes. readNBytes stops at the end of the stream, so if fewer bytes
      // arrive the tail stays zero and the stored array is still len long.
      byte[] bs = new byte[len];
      try {
        value.readNBytes(bs, 0, len);
      }
      catch (IOException ex) {
        // IO failures become a SQLException with code 393216 that carries the exception text.
        throw SQLState.SQLException(ex.toString(),
                                    393216);
      }
      setParameter(parameterIndex, bs);
    }
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#clearParameters()
   */
  public void clearParameters() throws SQLException {
    // Nulls every value of the current row and drops bit 4, but bits 1 and 2 stay set, so a
    // parameter set before clearing still passes checkParametersSet afterwards.
    if (paramValues != null) {
      for (int i = 0; i < paramValues.length; i++) {
        paramValues[i] = null;
        if ( (paramFlags[i] & 4) != 0) {
          paramFlags[i] -= 4;
        }
      }
      parametersDirty = true;
    }
  }

  /**
   * Throws for the first parameter, counted from 1, whose flag byte is 0 in the current row,
   * meaning it was neither set nor touched since the row was allocated.
   */
  private void checkParametersSet() throws SQLException {
    if (parametersDirty) {
      for (int i = 0; i < paramValues.length; i++) {
        if (paramFlags[i] == 0) {
          throw SQLState.SQLException("Please set value for parameter " +
                                      (i + 1) + ".",
                                      139299);
        }
      }
      parametersDirty = false;
    }
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setObject(int, java.lang.Object, int, int)
   */
  public void setObject(int parameterIndex, Object value, int targetSqlType, int scale) throws
      SQLException {
    // Converts value to the Java class that matches targetSqlType before storing it. A value
    // already of that class is kept, except for BIGINT and INTEGER, which always pass through the
    // converter. A null value, or a type code with no case, is stored unchanged, and scale is used
    // only for DECIMAL and NUMERIC.
    if (value != null) {
      switch (targetSqlType) {
        case java.sql.Types.BIT:
          if (!(value instanceof Boolean)) {
            value = new Boolean(Charsets.toBoolean(value));
          }
          break;
        // -6 is the value of java.sql.Types.TINYINT.
        case -6:
          if (!(value instanceof Byte)) {
            value = new Byte(Charsets.toByte(value, getCurrentSql()));
          }
          break;
        case java.sql.Types.SMALLINT:
        // Code 1116 shares the SMALLINT conversion.
        case 1116:
          if (!(value instanceof Short)) {
            value = new Short(Charsets.toShort(value, getCurrentSql()));
          }
          break;
        case java.sql.Types.BIGINT:
          value = Charsets.toLong(value, getCurrentSql());
          break;
        case java.sql.Types.BINARY:
        case java.sql.Types.VARBINARY:
        case java.sql.Types.LONGVARBINARY:
        // Codes 1113, 1114 and 1117 share the binary conversion.
        case 1113:
        case 1114:
        case 1117:
          if (! (value instanceof byte[])) {
            value = Charsets.toBytes(value, getCurrentSql());
          }
          break;
        case java.sql.Types.LONGVARCHAR:
        case java.sql.Types.VARCHAR:
        case java.sql.Types.CHAR:
          if (! (value instanceof String)) {
            value = Charsets.toStringValue(value, getCurrentSql());
          }
          break;
        case java.sql.Types.FLOAT:
        case java.sql.Types.DOUBLE:
          if (! (value instanceof Double)) {
            value = Charsets.toDouble(value, getCurrentSql());
          }
          break;
        case java.sql.Types.REAL:
          if (! (value instanceof Float)) {
            value = Charsets.toFloat(value, getCurrentSql());
          }
          break;
        case java.sql.Types.DECIMAL:
        case java.sql.Types.NUMERIC:
          if (! (value instanceof BigDecimal)) {
            value = Charsets.toScaledBigDecimal(value, scale, getCurrentSql());
          }
          break;
        case java.sql.Types.INTEGER:
          value = Charsets.toIntegerObject(value, getCurrentSql());
          break;
        case java.sql.Types.TIMESTAMP:
          if (! (value instanceof Timestamp)) {
            value = Charsets.toTimestamp(value, getCurrentSql());
          }
          break;
        case java.sql.Types.CLOB:
          // A char[] or a Clob is accepted as it is; any other value is converted.
          if (! (value instanceof char[]) && !(value instanceof Clob)) {
            value = Charsets.toClob(value, getCurrentSql());
          }
          break;
        case java.sql.Types.JAVA_OBJECT:
          // Only byte[] input is converted; any other object is stored as given.
          if (value instanceof byte[]) {
            value = Charsets.toJavaObject( (byte[])value);
          }
          break;
        case java.sql.Types.TIME:
          if (! (value instanceof Time)) {
            value = Charsets.toTime(value, getCurrentSql());
          }
          break;
        case java.sql.Types.DATE:
          if (! (value instanceof Date)) {
            value = Charsets.toDate(value, getCurrentSql());
          }
          break;
        // Code 1115 stores a Character.
        case 1115:
          if (! (value instanceof Character)) {
            value = Charsets.toCharacter(value);
          }
          break;
        case java.sql.Types.BLOB:
          if (! (value instanceof byte[]) && !(value instanceof Blob)) {
            value = Charsets.toBlob(value, getCurrentSql());
          }
          break;
      }
    }
    setParameter(parameterIndex, value);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setObject(int, java.lang.Object, int)
   */
  public void setObject(int parameterIndex, Object value, int targetSqlType) throws
      SQLException {
    setObject(parameterIndex, value, targetSqlType, 0);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setObject(int, java.lang.Object)
   */
  public void setObject(int parameterIndex, Object value) throws SQLException {
    // Without a target type the object is stored with no conversion.
    setParameter(parameterIndex, value);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#execute()
   */
  public boolean execute() throws SQLException {
    checkNotClosed();
    checkParametersSet();
    // Returns true only when the plan produced a ResultSet.
    return executeContext(-80298029, query, batch,
                          owner) instanceof
        ResultSet;
  }

  public void close() throws SQLException {
    // A second close skips straight to the base class because query is already null. The buffer is
    // cleared before its reference is dropped.
    if (query != null) {
      query.closeResources();
      query = null;
      batch.clear();
      batch = null;
      paramFlags = null;
      paramValues = null;
    }
    super.close();
  }

  public ResultSetMetaData getMetaData() throws SQLException {
    checkNotClosed();
    // Resolves the handle for plan column 0 and builds the metadata from the parameter values held
    // in that handle's StatementState; any handle other than a CursorHandle yields null.
    ResourceHolder rs = connection.getResultHandle(this, batch, query, 0,
                                                 getCurrentSql());
    if (rs instanceof CursorHandle) {

      Object[] values = ((StatementState) rs.resources).paramValues;
      return new ResultSetMetaDataImpl( ( (CursorHandle) rs).dataFlag,
                                       ColumnMeta2.fromValues(values,
          getCurrentSql()));
    }
    else {
      return null;
    }
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setArray(int, java.sql.Array)
   */
  public void setArray(int parameterIndex, Array x) throws SQLException {
    setParameter(parameterIndex, x);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setClob(int, java.sql.Clob)
   */
  public void setClob(int parameterIndex, Clob x) throws SQLException {
    setParameter(parameterIndex, x);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setBlob(int, java.sql.Blob)
   */
  public void setBlob(int parameterIndex, Blob x) throws SQLException {
    setParameter(parameterIndex, x);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setRef(int, java.sql.Ref)
   */
  public void setRef(int parameterIndex, Ref x) throws SQLException {
    setParameter(parameterIndex, x);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setNull(int, int, java.lang.String)
   */
  public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
    setParameter(parameterIndex, null);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setTimestamp(int, java.sql.Timestamp, java.util.Calendar)
   */
  public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws
      SQLException {
    // The Calendar is ignored by this overload and by the Time and Date overloads below; the value
    // is stored as given.
    setParameter(parameterIndex, x);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setTime(int, java.sql.Time, java.util.Calendar)
   */
  public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
    setParameter(parameterIndex, x);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setDate(int, java.sql.Date, java.util.Calendar)
   */
  public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
    setParameter(parameterIndex, x);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setCharacterStream(int, java.io.Reader, int)
   */
  public void setCharacterStream(int parameterIndex, Reader reader, int len) throws
      SQLException {
    if (reader == null) {
      setParameter(parameterIndex, null);
    }
    else {
      char[] cs = null;
      try {
        // A positive len reads at most len chars and trims the array to what arrived, so len 10
        // from a reader holding 6 chars stores 6 chars. A zero or negative len reads to the end in
        // 1024-char chunks.
        if (len > 0) {
          cs = new char[len];
          int actualLen = readFully(reader, cs, len);
          if (actualLen < len) {
            cs = ArrayUtils.subChars(cs, 0, actualLen);
          }
        }
        else {
          char[] buffer = new char[1024];
          java.io.CharArrayWriter buf = new java.io.CharArrayWriter(1024);
          int actualLen;
          while ( (actualLen = reader.read(buffer)) != -1) {
            buf.write(buffer, 0, actualLen);
          }
          cs = buf.toCharArray();
        }
      }
      catch (IOException ex) {
        throw SQLState.SQLException(ex.toString(),
                                    393216);
      }
      setParameter(parameterIndex, cs);
    }
  }

  /**
   * Keeps calling read until len chars are in cs or the reader returns -1, because a single read
   * may return fewer; the result is the count actually read.
   */
  private static int readFully(Reader reader, char[] cs, int len) throws
      IOException {
    int totalLen = 0;
    int n;
    while ( (totalLen < len) && (n = reader.read(cs, totalLen, len - totalLen)) >= 0) {
      totalLen += n;
    }
    return totalLen;
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#clearBatch()
   */
  public void clearBatch() throws SQLException {
    super.clearBatch();
    // The row index is reset and the setters point at row 0 again; the row arrays keep their old
    // values and flags.
    batch.index = 0;
    this.selectBatchRow(0);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#addBatch()
   */
  public void addBatch() throws SQLException {
    // The current row must be complete before it is queued. The same RowBuffer object is appended
    // for every row, so batchSql holds one entry per row and executeBatch tells those entries from
    // plain SQL strings by their type. The index then moves to a new row, which is allocated if
    // needed and then selected.
    checkParametersSet();
    batchSql.add(batch);
    batch.index ++;
    ensureBatchCapacity(batch.index);
    this.selectBatchRow(batch.index);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#executeBatch()
   */
  public int[] executeBatch() throws SQLException {
    // Runs the entries in queue order. String entries come from the base class and run as plain
    // updates, while each buffer entry runs the row at batch.index and then advances it, so two
    // addBatch calls replay rows 0 and 1. The finally block clears the queue whether or not an
    // entry failed.
    checkNotClosed();
    try {
      int[] updates = new int[batchSql.size()];
      this.batch.index = 0;
      for (int i = 0; i < batchSql.size(); i++) {
        try {
          if (batchSql.get(i) instanceof String) {
            updates[i] = executeUpdateInternal((String) batchSql.get(i), owner);
          }
          else {
            updates[i] = executePreparedUpdate();
            this.batch.index ++;
          }
        }
        catch (SQLException ex) {
          // The update counts of the i entries that completed go into the BatchUpdateException,
          // with the original exception chained; a failure at entry 2 reports two counts.
          int[] updates2 = new int[i];
          System.arraycopy(updates, 0, updates2, 0, i);
          BatchUpdateException batchUpdateException = new
              BatchUpdateException(ex.toString(), ex.getSQLState(),
                                   ex.getErrorCode(), updates2);
          batchUpdateException.setNextException(ex);
          throw batchUpdateException;
        }
      }
      this.batch.index = 0;
      this.selectBatchRow(0);
      return updates;
    }
    finally {
      clearBatch();
    }
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#setURL(int, java.net.URL)
   */
  public void setURL(int parameterIndex, URL x) throws SQLException {
    setParameter(parameterIndex, x);
  }

  /* (non-Javadoc)
   * @see java.sql.PreparedStatement#getParameterMetaData()
   */
  public ParameterMetaData getParameterMetaData() throws SQLException {
    // Resolves a handle for each empty rowset slot and keeps it in the plan, so later calls reuse
    // it.
    for (int i = 0; i < query.rowsets.length; i++) {
      if (query.rowsets[i] == null) {
        query.rowsets[i] = connection.getResultHandle(this, batch, query, i,
            getCurrentSql());
      }
    }
    return ParameterMetaDataFactory.createParameterMetaData(query.rowsets,
        paramCount);
  }

  /**
   * This and the other long-length overloads narrow the length to int before delegating.
   */
  public void setAsciiStream(int parameterIndex, InputStream value, long len) throws
      SQLException {
    setAsciiStream(parameterIndex, value, (int) len);
  }

  /**
   * Without a length, the bytes are read to the end of the stream exactly as setBinaryStream does.
   */
  public void setAsciiStream(int parameterIndex, InputStream value) throws SQLException {
    setBinaryStream(parameterIndex, value);
  }

  public void setBinaryStream(int parameterIndex, InputStream value, long len) throws
      SQLException {
    setBinaryStream(parameterIndex, value, (int) len);
  }

  /**
   * Reads the stream to its end.
   */
  public void setBinaryStream(int parameterIndex, InputStream value) throws SQLException {
    if (value == null) {
      setParameter(parameterIndex, null);
    }
    else {
      try {
        setParameter(parameterIndex, value.readAllBytes());
      }
      catch (IOException ex) {
        throw SQLState.SQLException(ex.toString(),
                                    393216);
      }
    }
  }

  public void setCharacterStream(int parameterIndex, Reader reader, long len) throws
      SQLException {
    setCharacterStream(parameterIndex, reader, (int) len);
  }

  /**
   * A length of 0 reads the reader to its end.
   */
  public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
    setCharacterStream(parameterIndex, reader, 0);
  }

  public void setNString(int parameterIndex, String value) throws SQLException {
    setString(parameterIndex, value);
  }

  public void setNCharacterStream(int parameterIndex, Reader reader, long len) throws
      SQLException {
    setCharacterStream(parameterIndex, reader, (int) len);
  }

  public void setNCharacterStream(int parameterIndex, Reader reader) throws SQLException {
    setCharacterStream(parameterIndex, reader, 0);
  }

  public void setClob(int parameterIndex, Reader reader, long len) throws SQLException {
    setCharacterStream(parameterIndex, reader, (int) len);
  }

  public void setClob(int parameterIndex, Reader reader) throws SQLException {
    setCharacterStream(parameterIndex, reader, 0);
  }

  /**
   * NClob extends Clob, so the value is stored through setClob.
   */
  public void setNClob(int parameterIndex, java.sql.NClob value) throws SQLException {
    setClob(parameterIndex, value);
  }

  public void setNClob(int parameterIndex, Reader reader, long len) throws SQLException {
    setCharacterStream(parameterIndex, reader, (int) len);
  }

  public void setNClob(int parameterIndex, Reader reader) throws SQLException {
    setCharacterStream(parameterIndex, reader, 0);
  }

  public void setBlob(int parameterIndex, InputStream value, long len) throws SQLException {
    setBinaryStream(parameterIndex, value, (int) len);
  }

  public void setBlob(int parameterIndex, InputStream value) throws SQLException {
    setBinaryStream(parameterIndex, value);
  }

  /**
   * The engine has no ROWID or XML type.
   */
  public void setRowId(int parameterIndex, java.sql.RowId value) throws SQLException {
    throw new java.sql.SQLFeatureNotSupportedException("setRowId");
  }

  public void setSQLXML(int parameterIndex, java.sql.SQLXML value) throws SQLException {
    throw new java.sql.SQLFeatureNotSupportedException("setSQLXML");
  }
}
