/*
 * Implements a JDBC prepared statement whose placeholder values are kept locally and sent to the
 * remote session as one Object array when the statement runs. Setters convert their input and
 * store it through setParameter, which also records in a per-position flag byte that the slot was
 * filled. execute, executeQuery, executeUpdate and addBatch first run checkParametersSet, which
 * refuses to proceed while any flag byte is zero. Streams, readers, Blobs and Clobs are read fully
 * into byte arrays, char arrays or Strings at bind time. addBatch queues the current value array
 * and allocates fresh ones, and executeBatch replays each queued entry and clears the batch
 * afterwards.
 */
package com.valsalia.sql.remote;

import java.sql.SQLFeatureNotSupportedException;
import java.sql.RowId;
import java.sql.SQLXML;
import java.sql.NClob;
import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.CharBuilder;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.json.JsonValue;
import com.dorlafen.sql.SqlValues;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Blob;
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
import java.sql.Types;
import java.util.Calendar;

/**
 * PreparedStatement for the remote data provider.
 */
public class RemotePreparedStatement extends RemoteStatement2 implements PreparedStatement {

  /**
   * One byte per placeholder, parallel to parameterValues. setParameter sets 0x01 and 0x04, and
   * markParameterFlag sets 0x02 for registered out parameters. clearParameters removes only 0x04,
   * and checkParametersSet treats any nonzero byte as filled. The field is null when there are no
   * placeholders, and after close.
   */
  private byte[] parameterFlags;

  /**
   * Unicode streams are stored as raw bytes via setBinaryStream, with no character decoding; a
   * null stream binds null.
   */
  public void setUnicodeStream(int columnIndex, InputStream x, int length) throws SQLException {
    if (x == null) {
      setParameter(columnIndex, null);
    } else {
      setBinaryStream(columnIndex, x, length);
    }
  }

  /**
   * Placeholder count given at construction; zero leaves both arrays null, so every setter reports
   * that the statement has no parameters.
   */
  private int parameterCount = 0;

  /**
   * Used only when executeBatch runs String entries through executeUpdateInternal.
   */
  private Object sessionInfo;

  /**
   * Sent as the argument array of each execution; index 0 holds placeholder 1. A new array
   * replaces it on every addBatch, because the old one stays in the batch list.
   */
  private Object[] parameterValues;

  /**
   * pCount must equal the number of placeholders; initParameters uses it to size both arrays and
   * to arm the pre-execution check.
   */
  public RemotePreparedStatement(RemoteProtocol protocol,
                                 RemoteConnection2 session,
                                 int resultSetType,
                                 int resultSetConcurrency,
                                 int resultSetHoldability,
                                 int pCount,
                                 Object sessionInfo) throws SQLException {
    super(protocol, session, resultSetType, resultSetConcurrency, resultSetHoldability);
    this.parameterCount = pCount;
    this.initParameters();

    this.sessionInfo = sessionInfo;
  }

  /**
   * True while every parameter still needs checking. initParameters, clearParameters and addBatch
   * set it, and only a successful scan clears it.
   */
  private boolean pendingCheck = false;

  /**
   * With at least one placeholder, allocates fresh all-zero flag and value arrays and arms the
   * check. With zero placeholders it leaves the fields as they are.
   */
  private void initParameters() {
    if (this.parameterCount > 0) {
      this.pendingCheck = true;
      this.parameterFlags = new byte[parameterCount];
      this.parameterValues = new Object[parameterCount];
    }
  }

  /**
   * Stores x at the 1-based position and marks it as set. Null arrays (no placeholders) raise
   * NullPointerException, which is swallowed so control reaches the final no-parameter error. An
   * out-of-range index gets the range message instead: with three placeholders, index 4 reports
   * from 1 to 3 but used 4, and index 0 lands in the same branch.
   */
  private void setParameter(int parameterIndex, Object x) throws SQLException {
    try {
      this.parameterValues[parameterIndex - 1] = x;
      this.parameterFlags[parameterIndex - 1] |= 0x01;
      this.parameterFlags[parameterIndex - 1] |= 0x04;
      return;
    } catch (NullPointerException e) {
    } catch (ArrayIndexOutOfBoundsException e) {
      throw SqlErrors.createSqlException(
              "ParameterIndex is from 1 to " + this.parameterValues.length + ", but you have used " + parameterIndex, 139299);
    }

    throw SqlErrors.createSqlException("Your statment hasn't any parameter!", 139299);
  }

  /**
   * Scans once per arming: the first flag byte equal to zero raises an error naming its 1-based
   * position. Only when every byte passes is pendingCheck cleared, so later executions skip the
   * scan until something re-arms it.
   */
  private void checkParametersSet() throws SQLException {
    if (this.pendingCheck) {
      for (int i = 0; i < this.parameterValues.length; i++) {
        if (this.parameterFlags[i] == 0) {
          throw SqlErrors.createSqlException("Please set value for parameter " + (i + 1) + ".", 139299);
        }
      }
      this.pendingCheck = false;
    }
  }

  /**
   * A null result is reported as an update count of 0; any other result must be a Number and is
   * narrowed to int.
   */
  private int executeUpdateCount(Object[] parameters) throws SQLException {
    Object result = executeCommand(71, parameters);
    if (result == null) {
      return 0;
    } else {
      return ((Number) result).intValue();
    }
  }

  /**
   * Only sets the out-parameter bit and leaves the value slot untouched. Error handling matches
   * setParameter: no placeholders and a bad index give the same two messages.
   */
  protected void markParameterFlag(int parameterIndex) throws SQLException {
    try {
      this.parameterFlags[parameterIndex - 1] |= 0x02;
      return;
    } catch (NullPointerException e) {
    } catch (ArrayIndexOutOfBoundsException e) {
      throw SqlErrors.createSqlException(
              "ParameterIndex is from 1 to " + this.parameterValues.length + ", but you have used " + parameterIndex, 139299);
    }

    throw SqlErrors.createSqlException("Your statment hasn't any parameter!", 139299);
  }

  /**
   * The open and parameter checks run before anything is sent; the command result is cast to
   * ResultSet without a type check.
   */
  public ResultSet executeQuery() throws SQLException {
    this.checkOpen();
    this.checkParametersSet();
    return (ResultSet) executeCommand(69, this.parameterValues);
  }

  public int executeUpdate() throws SQLException {
    this.checkOpen();
    this.checkParametersSet();
    return this.executeUpdateCount(this.parameterValues);
  }

  public void setNull(int parameterIndex, int sqlType) throws SQLException {
    this.setParameter(parameterIndex, null);
  }

  public void setBoolean(int parameterIndex, boolean x) throws SQLException {
    // Uses the shared Boolean constants rather than new instances.
    this.setParameter(parameterIndex, (x) ? (Boolean.TRUE) : (Boolean.FALSE));
  }

  public void setByte(int parameterIndex, byte x) throws SQLException {
    this.setParameter(parameterIndex, new Byte(x));
  }

  public void setShort(int parameterIndex, short x) throws SQLException {
    this.setParameter(parameterIndex, new Short(x));
  }

  public void setInt(int parameterIndex, int x) throws SQLException {
    this.setParameter(parameterIndex, ValueConverter.integerObject(x));
  }

  public void setLong(int parameterIndex, long x) throws SQLException {
    this.setParameter(parameterIndex, ValueConverter.longObject(x));
  }

  public void setFloat(int parameterIndex, float x) throws SQLException {
    this.setParameter(parameterIndex, new Float(x));
  }

  public void setDouble(int parameterIndex, double x) throws SQLException {
    this.setParameter(parameterIndex, ValueConverter.doubleObject(x));
  }

  public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
    this.setParameter(parameterIndex, x);
  }

  public void setString(int parameterIndex, String x) throws SQLException {
    this.setParameter(parameterIndex, x);
  }

  public void setBytes(int parameterIndex, byte x[]) throws SQLException {
    this.setParameter(parameterIndex, x);
  }

  /**
   * Default-calendar forms delegate to the calendar overloads further down.
   */
  public void setDate(int parameterIndex, Date x) throws SQLException {
    this.setDate(parameterIndex, x, this.getCalendar());
  }

  public void setTime(int parameterIndex, Time x) throws SQLException {
    this.setTime(parameterIndex, x, this.getCalendar());
  }

  public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
    this.setTimestamp(parameterIndex, x, this.getCalendar());
  }

  /**
   * ASCII streams are stored as raw bytes through setBinaryStream; a null stream binds null.
   */
  public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
    if (x == null) {
      this.setParameter(parameterIndex, null);
    } else {
      this.setBinaryStream(parameterIndex, x, length);
    }
  }

  /**
   * A null stream binds null. For length >= 0 exactly length bytes are allocated and read until
   * the array is full or read returns 0 or -1. The array keeps its full size, so a stream that
   * ends early leaves zero bytes at the tail. For a negative length the stream is copied in
   * 1024-byte chunks until end of stream. An IOException becomes an SQLException with code 393216.
   */
  public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
    if (x == null) {
      this.setParameter(parameterIndex, null);
      return;
    }

    if (length >= 0) {
      byte[] PARAM = new byte[length];
      try {
        int off = 0;
        for (int n; off < length && (n = x.read(PARAM, off, length - off)) > 0;) off += n;
      } catch (IOException ex) {
        throw SqlErrors.createSqlExceptionFromCause(ex, 393216);
      }

      this.setParameter(parameterIndex, PARAM);
    } else {

      byte[] acBuf = new byte[1024];
      int n;
      ByteBuilder paramBuffer = new ByteBuilder(4096);
      try {
        while ((n = x.read(acBuf)) >= 0) {
          paramBuffer.write(acBuf, 0, n);
        }
      } catch (IOException ex) {
        throw SqlErrors.createSqlExceptionFromCause(ex, 393216);
      }

      byte[] PARAM = paramBuffer.toByteArray();
      this.setParameter(parameterIndex, PARAM);
    }
  }

  /**
   * Nulls every value and drops only the 0x04 bit. 0x01 and 0x02 remain, so the re-armed check
   * still counts previously set positions as filled. With no placeholders nothing changes.
   */
  public void clearParameters() throws SQLException {
    if (this.parameterValues != null) {
      for (int i = 0; i < this.parameterValues.length; i++) {
        this.parameterValues[i] = null;
        if ((this.parameterFlags[i] & 0x04) != 0) {
          this.parameterFlags[i] -= 4;
        }
      }
      this.pendingCheck = true;
    }
  }


  /**
   * Converts a non-null x to the Java type used for targetSqlType, then stores it; a null x skips
   * conversion and binds null. For binary, BLOB, LONGVARCHAR and CLOB targets, a stream or Reader
   * is read at once, using scale as its length, and the method returns early. Types not listed are
   * stored unchanged.
   */
  public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException {
    if (x != null) {
      // codes above 1111 are driver-specific type codes
      switch (targetSqlType) {
        case Types.BIT:
          if (!(x instanceof Boolean)) {
            x = ValueConverter.toBooleanObject(x, this.getUrl());
          }
          break;
        case Types.TINYINT:
          if (!(x instanceof Byte)) {
            x = new Byte(ValueConverter.toByte(x, this.getUrl()));
          }
          break;
        case Types.BIGINT:
          // BIGINT and INTEGER always go through the converter, even when x already has the target
          // type.
          x = ValueConverter.toLongObject(x, this.getUrl());
          break;
        case Types.LONGVARBINARY:
        case Types.VARBINARY:
        case Types.BINARY:
        case 1113:
        case 1114:
        case 1117: {
          if (x instanceof InputStream) {
            this.setBinaryStream(parameterIndex, (InputStream) x, scale);
            return;
          }
          if (!(x instanceof byte[])) {
            x = ValueConverter.toBytes(x, this.getUrl());
          }
          break;
        }
        // A Reader is read as a character stream; any other value falls through to the string
        // conversion used by the CHAR cases.
        case Types.LONGVARCHAR:
          if (x instanceof Reader) {
            this.setCharacterStream(parameterIndex, (Reader) x, scale);
            return;
          }
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.SQLXML:
          if (!(x instanceof String)) {
            x = ValueConverter.toString2(x, this.getUrl());
          }
          break;
        case Types.NUMERIC:
        case Types.DECIMAL:
          if (!(x instanceof BigDecimal)) {
            // scale comes from the caller; the three-argument setObject passes 0 for these types.
            x = ValueConverter.toScaledBigDecimal(x, scale, this.getUrl());
          }
          break;
        case Types.INTEGER:
          x = ValueConverter.toIntegerObject(x, this.getUrl());
          break;
        case Types.SMALLINT:
        case 1116:
          if (!(x instanceof Short)) {
            x = new Short(ValueConverter.toShort(x, this.getUrl()));
          }
          break;
        case Types.FLOAT:
        case Types.DOUBLE:
          if (!(x instanceof Double)) {
            x = ValueConverter.toDoubleObject(x, this.getUrl(), null);
          }
          break;
        case Types.REAL:
          if (!(x instanceof Float)) {
            x = ValueConverter.toFloatObject(x, this.getUrl());
          }
          break;
        case Types.DATE:
          if (!(x instanceof Date)) {
            x = ValueConverter.toDateWithFallbacks(x, this.getUrl(), null);
          }
          break;
        case Types.TIME:
          if (!(x instanceof Time)) {
            x = ValueConverter.toTimeWithFallbacks(x, this.getUrl(), null);
          }
          break;
        case Types.TIMESTAMP:
          if (!(x instanceof Timestamp)) {
            x = ValueConverter.toTimestampWithFallbacks(x, this.getUrl(), null);
          }
          break;
        case 1115:
          if (!(x instanceof Character)) {
            x = ValueConverter.toCharacter(x);
          }
          break;
        // x is always passed through ValueConverter.deserialize for these codes.
        case 1118:
        case Types.JAVA_OBJECT:
          x = ValueConverter.deserialize(x);
          break;
        case 1132:
        case 1133:
        case 1134:
          // Values that are already JsonValue or String are kept; anything else becomes its string
          // form.
          if (x instanceof JsonValue || x instanceof String) {
            break;
          }
          x = ValueConverter.toString2(x, this.getUrl());
          break;
        case Types.BLOB: {
          if (x instanceof InputStream) {
            this.setBinaryStream(parameterIndex, (InputStream) x, scale);
            return;
          }
          // byte[] and Blob values are kept as they are; other values become a Blob through
          // SqlValues.
          if (!(x instanceof byte[]) && !(x instanceof Blob)) {
            x = SqlValues.asBlob(x, this.getUrl());
          }
          break;
        }
        case Types.CLOB: {
          if (x instanceof Reader) {
            this.setCharacterStream(parameterIndex, (Reader) x, scale);
            return;
          }
          // char[] and Clob values are kept; other values become a Clob through SqlValues.
          if (!(x instanceof char[]) && !(x instanceof Clob)) {
            x = SqlValues.asClob(x, this.getUrl());
          }
          break;
        }
        default:
          break;
      }
    }

    this.setParameter(parameterIndex, x);
  }

  /**
   * Picks a default scale: 0 for NUMERIC and DECIMAL, and -1 otherwise. -1 also means read to the
   * end when x is a stream or Reader for a binary or character target.
   */
  public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
    int scale = -1;
    switch (targetSqlType) {
      case Types.NUMERIC:
      case Types.DECIMAL:
        scale = 0;
        break;
    }
    this.setObject(parameterIndex, x, targetSqlType, scale);
  }

  /**
   * Stores x exactly as given, with no conversion.
   */
  public void setObject(int parameterIndex, Object x) throws SQLException {
    this.setParameter(parameterIndex, x);
  }

  /**
   * Returns true only when the remote result is a ResultSet.
   */
  public boolean execute() throws SQLException {
    this.checkOpen();
    this.checkParametersSet();
    Object result = executeCommand(-80298029, this.parameterValues);
    return (result instanceof ResultSet);
  }

  /**
   * Drops both arrays so the statement holds no bound values, then closes the parent.
   */
  public void close() throws SQLException {
    if (this.parameterValues != null) {
      this.parameterFlags = null;
      this.parameterValues = null;
    }

    super.close();
  }

  /**
   * Input values are converted with the given calendar and a null URL; the false flag differs from
   * the true passed by the out-parameter getters.
   */
  public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
    this.setParameter(parameterIndex, ValueConverter.toTimestampWithCalendar(x, cal, null, null, false));
  }

  public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
    this.setParameter(parameterIndex, ValueConverter.toTimeWithCalendar(x, cal, null, null, false));
  }

  public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
    this.setParameter(parameterIndex, ValueConverter.toDateWithCalendar(x, cal, null, null, false));
  }

  public void setArray(int i, Array x) throws SQLException {
    this.setParameter(i, x);
  }


  /**
   * Reads the full Clob text into a String at bind time with getSubString(1, length); the long
   * length is narrowed to int.
   */
  public void setClob(int i, Clob x) throws SQLException {
    if (x == null) {
      this.setParameter(i, null);
    } else {
      this.setParameter(i, x.getSubString(1, (int) x.length()));
    }
  }

  /**
   * Reads the full Blob into a byte array at bind time; the long length is narrowed to int.
   */
  public void setBlob(int i, Blob x) throws SQLException {
    if (x == null) {
      this.setParameter(i, null);
    } else {
      this.setParameter(i, x.getBytes(1, (int) x.length()));
    }
  }

  public void setRef(int i, Ref x) throws SQLException {
    this.setParameter(i, x);
  }

  public void setNull(int paramIndex, int sqlType, String typeName) throws SQLException {
    this.setParameter(paramIndex, null);
  }

  /**
   * Metadata comes from the session, not from a query run by this statement.
   */
  public ResultSetMetaData getMetaData() throws SQLException {
    this.checkOpen();
    return this.session.getMetaData();
  }

  /**
   * A null reader binds null. With length >= 0, up to length chars are read, and the array is
   * trimmed if the reader ends early: length 10 with only 6 chars available stores a 6-element
   * array. A negative length reads 512-char chunks until -1. The value is stored as a char array,
   * and an IOException becomes an SQLException with code 393216.
   */
  public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
    if (reader == null) {
      this.setParameter(parameterIndex, null);
    } else {
      //去读reader中的值
      char[] PARAM;
      if (length >= 0) {
        PARAM = new char[length];
        int totalread = 0;
        for (int s; totalread < length; totalread += s) {
          try {
            s = reader.read(PARAM, totalread, length - totalread);
          } catch (IOException ex) {
            throw SqlErrors.createSqlExceptionFromCause(ex, 393216);
          }
          if (s < 0) {
            break;
          }
        }
        if (totalread < length) {
          PARAM = ArrayUtil.copyRange(PARAM, 0, totalread);
        }
      } else {
        PARAM = new char[512];
        CharBuilder buffer = new CharBuilder(1024);

        try {
          int s;
          for (; (s = reader.read(PARAM)) != -1; buffer.appendCharRange(PARAM, 0, s)) {
            ;
          }
        } catch (IOException ex) {
          throw SqlErrors.createSqlExceptionFromCause(ex, 393216);
        }

        PARAM = buffer.toCharArray();
      }

      this.setParameter(parameterIndex, PARAM);
    }
  }


  public void clearBatch() throws SQLException {
    super.clearBatch();
  }


  /**
   * Queues the current value array itself, then allocates fresh arrays so later setters cannot
   * change the queued entry. The new flags are all zero, so every placeholder must be set again
   * before the next addBatch or execution.
   */
  public void addBatch() throws SQLException {
    this.checkParametersSet();
    this.batchCommands.add(this.parameterValues);
    this.initParameters();
    this.pendingCheck = this.parameterCount > 0;
  }

  /**
   * Runs queued entries in order: String entries through executeUpdateInternal with sessionInfo,
   * others as parameter arrays. On the first failure a BatchUpdateException carries the counts of
   * entries that finished and chains the original exception. For example, a failure at entry 2
   * reports a two-element array.
   */
  public int[] executeBatch() throws SQLException {
    this.checkOpen();
    try {
      int[] retInt = new int[this.batchCommands.size()];

      for (int i = 0; i < this.batchCommands.size(); i++) {
        try {
          if (this.batchCommands.get(i) instanceof String) {
            retInt[i] = this.executeUpdateInternal((String) this.batchCommands.get(i), this.sessionInfo);
          } else {
            retInt[i] = this.executeUpdateCount((Object[]) this.batchCommands.get(i));
          }
        } catch (SQLException e) {
          int[] retInt2 = new int[i];
          System.arraycopy(retInt, 0, retInt2, 0, i);
          BatchUpdateException be = new BatchUpdateException(e.toString(), e.getSQLState(), e.getErrorCode(), retInt2);
          be.setNextException(e);
          throw be;
        }
      }
      return retInt;
    } finally {
      // 不论是否执行成功都清除所有的命令
      this.clearBatch();
    }
  }

  public void setURL(int parameterIndex, URL x) throws SQLException {
    this.setParameter(parameterIndex, x);
  }

  /**
   * Parameter metadata is not provided; callers get null.
   */
  public ParameterMetaData getParameterMetaData() throws SQLException {
    return null;
  }

  /**
   * Stream and reader overloads without a length pass -1, which reads to the end; long lengths are
   * narrowed to int.
   */
  public void setAsciiStream(int parameterIndex, InputStream inputStream) throws SQLException {
    setAsciiStream(parameterIndex, inputStream, -1);
  }

  public void setAsciiStream(int parameterIndex, InputStream inputStream, long length) throws SQLException {
    setAsciiStream(parameterIndex, inputStream, (int) length);
  }

  public void setBinaryStream(int parameterIndex, InputStream inputStream) throws SQLException {
    setBinaryStream(parameterIndex, inputStream, -1);
  }

  public void setBinaryStream(int parameterIndex, InputStream inputStream, long length) throws SQLException {
    setBinaryStream(parameterIndex, inputStream, (int) length);
  }

  /**
   * Blob streams are bound exactly like binary streams, as byte arrays.
   */
  public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
    setBinaryStream(parameterIndex, inputStream);
  }

  public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
    setBinaryStream(parameterIndex, inputStream, length);
  }

  public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
    setCharacterStream(parameterIndex, reader, -1);
  }

  public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
    setCharacterStream(parameterIndex, reader, (int) length);
  }

  /**
   * Clob, NCharacterStream and NClob readers all become char arrays through setCharacterStream.
   */
  public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
    setCharacterStream(parameterIndex, reader, length);
  }

  public void setClob(int parameterIndex, Reader reader) throws SQLException {
    setCharacterStream(parameterIndex, reader);
  }

  public void setNCharacterStream(int parameterIndex, Reader reader) throws SQLException {
    setCharacterStream(parameterIndex, reader);
  }

  public void setNCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
    setCharacterStream(parameterIndex, reader, length);
  }

  public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
    setClob(parameterIndex, reader, length);
  }

  public void setNClob(int parameterIndex, Reader reader) throws SQLException {
    setClob(parameterIndex, reader);
  }

  /**
   * NClob is a Clob subtype; its text is read into a String by setClob.
   */
  public void setNClob(int parameterIndex, NClob nClob) throws SQLException {
    setClob(parameterIndex, (java.sql.Clob) nClob);
  }

  public void setNString(int parameterIndex, String string) throws SQLException {
    setString(parameterIndex, string);
  }

  /**
   * RowId and SQLXML binding are not supported and always throw.
   */
  public void setRowId(int parameterIndex, RowId rowId) throws SQLException {
    throw new SQLFeatureNotSupportedException("setRowId");
  }

  public void setSQLXML(int parameterIndex, SQLXML sQLXML) throws SQLException {
    throw new SQLFeatureNotSupportedException("setSQLXML");
  }
}
