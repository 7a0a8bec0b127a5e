/*
 * Implements a JDBC PreparedStatement on a CompiledSql handle that it gets from the connection and
 * returns to it on close. Each setter converts or reads its argument and ends in setParamValue,
 * which stores it in the selected slot of the handle's ParameterCache and marks that parameter's
 * flag byte. Execute methods first check that every parameter of the current slot is marked, then
 * hand the handle to runStatement. addBatch records ranges of consecutive slot indices in batchSql
 * and moves to a fresh slot. executeBatch runs each range or plain SQL string, then resets to slot
 * 0.
 */
package com.valsalia.sql;

import com.valsalia.data.ParameterCache;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteBuilder;
import com.valsalia.global.ConversionErrors;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectTable;
import com.valsalia.global.TextBuffer;
import com.valsalia.global.TextWriter;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.common.LobConversions;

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
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLType;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

/**
 * Parameter values live in the ParameterCache on the shared CompiledSql. Each batch entry gets
 * its own slot, which holds one flags array and one values array of paramCount entries.
 */
public class PreparedStatementImpl extends BaseStatement implements PreparedStatement {

  /**
   * Its parameterCache holds the real values, and this statement only keeps references into the
   * selected slot. It is null after close.
   */
  protected CompiledSql handle = null;

  /**
   * Set whenever a slot is selected or parameters are cleared. checkParamsSet scans the flags only
   * while it is true and resets it after a successful scan.
   */
  private boolean paramsDirty = false;
  /**
   * With zero parameters no slot is allocated or selected, so paramFlags and paramValues stay null
   * and every setter fails with the no-parameter error.
   */
  private int paramCount = 0;
  /**
   * One byte per parameter of the current slot. setParamValue sets bits 1 and 4, markParamFlag
   * sets bit 2, and clearParameters removes only bit 4; any nonzero byte counts as set.
   */
  protected byte[] paramFlags;
  private Object[] paramValues;
  /**
   * Passed unchanged to runStatement and to the batch ExecutionContext.
   */
  private Object pairKey;

  /**
   * A non-null stream is stored as its raw bytes through setBinaryStream.
   */
  @Override
  public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
    if (x == null) {
      setParamValue(parameterIndex, null);
    } else {
      setBinaryStream(parameterIndex, x, length);
    }
  }

  public int getParameterCount() {
    return paramCount;
  }

  protected Object[] getParamValues() {
    return this.paramValues;
  }

  /**
   * Points paramFlags and paramValues at an existing slot without clearing it, so a reused slot
   * keeps the values and flags written into it earlier. Marking dirty makes the next execution or
   * addBatch check it again.
   */
  private void selectCacheSlot(int cacheIndex) {
    if (paramCount > 0) {
      paramsDirty = true;
      paramFlags = handle.parameterCache.flags[cacheIndex];
      paramValues = handle.parameterCache.values[cacheIndex];
    }
  }

  /**
   * Makes slot requiredSize exist, adding 100 spare slots at a time. For example, the first call
   * with 0 and no arrays makes slots 0 to 99. When batchIndex reaches 100, oldLength 100 is below
   * 101, so 200 slots are built, 0 to 99 are copied and 100 to 199 get fresh zeroed arrays.
   */
  private void ensureCapacity(int requiredSize) {
    if (paramCount > 0) {
      final int oldLength = handle.parameterCache.values == null ? 0 : handle.parameterCache.values.length;
      if (oldLength < requiredSize + 1) {// length is one more than last index
        final int newLength = requiredSize + 100;
        byte[][] newParamFlagss = new byte[newLength][];
        Object[][] newParamValuess = new Object[newParamFlagss.length][];
        if (oldLength > 0) {
          System.arraycopy(handle.parameterCache.flags, 0, newParamFlagss, 0, oldLength);
          System.arraycopy(handle.parameterCache.values, 0, newParamValuess, 0, oldLength);
        }
        // Only new slots get new arrays. Copied slots keep the same array objects, so the
        // references held in paramFlags and paramValues stay valid after growth.
        for (int i = oldLength; i < newLength; i++) {
          newParamFlagss[i] = new byte[paramCount];
          newParamValuess[i] = new Object[paramCount];
        }
        handle.parameterCache.flags = newParamFlagss;
        handle.parameterCache.values = newParamValuess;
      }
    }
  }

  /**
   * The first statement to find the handle without a cache creates the cache; for a callable
   * statement it also creates the out-parameter table and binds every statement. A later statement
   * on the same handle reuses the cache but restarts batching at slot 0.
   */
  protected PreparedStatementImpl(final AbstractConnection connection, final String sql,
                                  final int resultSetType, final int resultSetConcurrency, final int resultSetHoldability, final Object pairKey) throws SQLException {
    super(connection, resultSetType, resultSetConcurrency, resultSetHoldability);
    handle = connection.getCommand(sql, false);
    if (handle.parameterCache == null) {
      handle.parameterCacheCreated = true;
      handle.parameterCache = new ParameterCache();
      if (this instanceof CallableStatement) {
        if (handle.outParameters == null) {
          handle.outParameters = new ObjectTable(32, true);
        }
        for (int i = 0; i < handle.statements.length; i++) {
          handle.bind(i, this);
        }
      }
    } else {
      handle.parameterCache.batchIndex = 0;
    }
    // Must be set before ensureCapacity, which sizes each slot's arrays by this count.
    this.paramCount = handle.parameters.count;
    ensureCapacity(0);
    selectCacheSlot(0);
    this.pairKey = pairKey;
    // close passes isPoolable() to releaseCommand, so the handle is released as poolable unless
    // this is changed later.
    setPoolable(true);
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public ResultSet executeQuery() throws SQLException {
    checkNotClosed();
    checkParamsSet();
    return (ResultSet) runStatement(63, handle, pairKey);
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public int executeUpdate() throws SQLException {
    checkNotClosed();
    checkParamsSet();
    final Object result = runStatement(65, handle, pairKey);
    // A null result from runStatement is reported as an update count of 0.
    if (result == null) {
      return 0;
    }
    return ((Number) result).intValue();
  }

  /**
   * Assigns parameterValues[i] to parameter i + 1 in the current slot and leaves the other
   * parameters as they are. It then runs the given statement id without the all-set check and
   * returns every entry of results as an array.
   */
  protected Object[] executeWith(int statementId, Object[] parameterValues) throws SQLException {
    checkNotClosed();
    if (parameterValues != null) {
      for (int i = 0; i < parameterValues.length; i++) {
        setParamValue(i + 1, parameterValues[i]);
      }
    }
    runStatement(statementId, handle, pairKey);
    return results.toArray();
  }

  /**
   * Adds bit 2 without storing a value, which is enough for checkParamsSet to accept the
   * parameter. With no parameters the flags are null, and the NullPointerException is turned into
   * the no-parameter error.
   */
  protected void markParamFlag(final int parameterIndex) throws SQLException {
    try {
      paramFlags[parameterIndex - 1] |= 2;
    } catch (NullPointerException npe) {
      throw ConversionErrors.newException("Your statment hasn't any parameter!", 139299);
    } catch (ArrayIndexOutOfBoundsException aioobe) {
      throw ConversionErrors.newException("ParameterIndex is from 1 to " + paramValues.length +
              ", but you have used " + parameterIndex, 139299);
    }
  }

  /**
   * Converts the 1-based index to 0-based before writing. With three parameters, index 4 hits
   * position 3 and is reported as outside 1 to 3, with the original index restored by adding 1.
   * Null is stored like any other value, so setNull also marks the parameter as set.
   */
  private void setParamValue(int parameterIndex, Object value) throws SQLException {
    try {
      parameterIndex--;
      paramFlags[parameterIndex] |= 1;
      paramFlags[parameterIndex] |= 4;
      paramValues[parameterIndex] = value;
    } catch (NullPointerException npe) {
      throw ConversionErrors.newException("Your statment hasn't any parameter!", 139299);
    } catch (ArrayIndexOutOfBoundsException aioobe) {
      throw ConversionErrors.newException("ParameterIndex is from 1 to " + paramValues.length +
              ", but you have used " + (parameterIndex + 1), 139299);
    }
  }

  @Override
  public void setNull(int parameterIndex, int jdbcType) throws SQLException {
    setParamValue(parameterIndex, null);
  }

  @Override
  public void setBoolean(int parameterIndex, boolean x) throws SQLException {
    setParamValue(parameterIndex, x ? Boolean.TRUE : Boolean.FALSE);
  }

  @Override
  public void setByte(int parameterIndex, byte x) throws SQLException {
    setParamValue(parameterIndex, new Byte(x));
  }

  @Override
  public void setShort(int parameterIndex, short x) throws SQLException {
    setParamValue(parameterIndex, new Short(x));
  }

  @Override
  public void setInt(int parameterIndex, int x) throws SQLException {
    setParamValue(parameterIndex, ValueConverter.boxInt(x));
  }

  @Override
  public void setLong(int parameterIndex, long x) throws SQLException {
    setParamValue(parameterIndex, ValueConverter.boxLong(x));
  }

  @Override
  public void setFloat(int parameterIndex, float x) throws SQLException {
    setParamValue(parameterIndex, new Float(x));
  }

  @Override
  public void setDouble(int parameterIndex, double x) throws SQLException {
    setParamValue(parameterIndex, ValueConverter.boxDouble(x));
  }

  @Override
  public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
    setParamValue(parameterIndex, x);
  }

  @Override
  public void setString(int parameterIndex, String x) throws SQLException {
    setParamValue(parameterIndex, x);
  }

  @Override
  public void setBytes(int parameterIndex, byte[] x) throws SQLException {
    setParamValue(parameterIndex, x);
  }

  @Override
  public void setDate(int parameterIndex, Date x) throws SQLException {
    // The two-argument date, time and timestamp setters pass the statement's calendar, so both
    // forms go through the same ValueConverter call.
    setDate(parameterIndex, x, getCalendar());
  }

  @Override
  public void setTime(int parameterIndex, Time x) throws SQLException {
    setTime(parameterIndex, x, getCalendar());
  }

  @Override
  public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
    setTimestamp(parameterIndex, x, getCalendar());
  }

  @Override
  public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
    if (x == null) {
      setParamValue(parameterIndex, null);
    } else {
      setBinaryStream(parameterIndex, x, length);
    }
  }

  @Override
  public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
    // A non-negative length reads until that many bytes arrive or the stream ends, then trims
    // the array. A negative length reads in 1024-byte chunks until end of stream.
    if (x == null) {
      setParamValue(parameterIndex, null);
    } else if (length >= 0) {
      // A length of 0 gives an empty array, and the stream is never read.
      byte[] buf = new byte[length];
      try {
        int read = 0;
        // The loop body is empty: read advances by n after each call, and the loop stops once
        // length bytes have arrived or read returns -1. For example, length 10 with a 6-byte
        // stream ends with read 6, so the buffer is trimmed to 6 bytes.
        for (int n = 0; read < length && (n = x.read(buf, read, length - read)) >= 0; read += n) {
        }
        if (read < length) {
          buf = ArrayUtil.subArray(buf, 0, read);
        }
      } catch (java.io.IOException e) {
        // I/O failures surface as SQLException through ConversionErrors; no value is stored then.
        throw ConversionErrors.wrapException(e, 393216);
      }
      setParamValue(parameterIndex, buf);
    } else {
      final byte[] buf = new byte[1024];
      final ByteBuilder out = new ByteBuilder(4096);
      try {
        for (int n; (n = x.read(buf)) >= 0; ) {
          out.write(buf, 0, n);
        }
      } catch (java.io.IOException e) {
        throw ConversionErrors.wrapException(e, 393216);
      }
      setParamValue(parameterIndex, out.toByteArray());
    }
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public void clearParameters() throws SQLException {
    // Does work only when a slot is selected, that is when the statement has parameters.
    if (paramValues != null) {
      for (int i = 0; i < paramValues.length; i++) {
        paramValues[i] = null;
        // Removes bit 4 only. Bits 1 and 2 stay, so a parameter set earlier still passes
        // checkParamsSet afterwards, now holding null.
        if ((paramFlags[i] & 4) != 0) {
          paramFlags[i] -= 4;
        }
      }
      paramsDirty = true;
    }
  }

  /**
   * Throws for the first parameter whose flag byte is zero, numbered from 1. A successful scan
   * clears paramsDirty, so repeated executions of the same slot skip the scan until the slot
   * changes or parameters are cleared.
   */
  private void checkParamsSet() throws SQLException {
    if (paramsDirty) {
      for (int i = 0; i < paramValues.length; i++) {
        if (paramFlags[i] == 0) {
          throw ConversionErrors.newException("Please set value for parameter " + (i + 1) + '.', 139299);
        }
      }
      paramsDirty = false;
    }
  }

  @Override
  public void setObject(int parameterIndex, Object x, int targetJdbcType, int scaleFactor) throws SQLException {
    // Null skips conversion and is stored as null. Any other x is converted to the Java type for
    // targetJdbcType and kept as is when it already has that type. For stream-capable types, an
    // InputStream or Reader is read at once with scaleFactor as its length, and the method returns
    // early because the stream setter stores the value.
    if (x != null) {
      switch (targetJdbcType) {
        case Types.BIT:
          if (!(x instanceof Boolean)) {
            x = ValueConverter.parseBoolean(x, getDatabaseName());
          }
          break;
        case Types.TINYINT:
          if (!(x instanceof Byte)) {
            x = new Byte(ValueConverter.toByte(x, getDatabaseName()));
          }
          break;
        // BIGINT and INTEGER always pass through the converter, even when x already has the
        // matching type.
        case Types.BIGINT:
          x = ValueConverter.toLong(x, getDatabaseName());
          break;
        case Types.LONGVARBINARY:
        case Types.VARBINARY:
        case Types.BINARY:
        case 1113:
        case 1114:
        case 1117:
          if (x instanceof InputStream) {
            setBinaryStream(parameterIndex, (InputStream) x, scaleFactor);
            return;
          } else if (!(x instanceof byte[])) {
            x = ValueConverter.toBytes(x, getDatabaseName());
          }
          break;
        case Types.LONGVARCHAR:
          if (x instanceof Reader) {
            setCharacterStream(parameterIndex, (Reader) x, scaleFactor);
            return;
          }
          // other values fall through to the string conversion
        case Types.CHAR:
        case Types.VARCHAR:
          if (!(x instanceof String)) {
            x = ValueConverter.toStr(x, getDatabaseName());
          }
          break;
        case Types.NUMERIC:
        case Types.DECIMAL:
          if (!(x instanceof BigDecimal)) {
            // scaleFactor is the target scale here; the three-argument setObject passes 0 for
            // DECIMAL and NUMERIC.
            x = ValueConverter.toScaledBigDecimal(x, scaleFactor, getDatabaseName());
          }
          break;
        case Types.INTEGER:
          x = ValueConverter.toInteger(x, getDatabaseName());
          break;
        case Types.SMALLINT:
        case 1116:
          if (!(x instanceof Short)) {
            x = new Short(ValueConverter.toShort(x, getDatabaseName()));
          }
          break;
        case Types.FLOAT:
        case Types.DOUBLE:
          if (!(x instanceof Double)) {
            x = ValueConverter.toDouble(x, getDatabaseName(), null);
          }
          break;
        case Types.REAL:
          if (!(x instanceof Float)) {
            x = ValueConverter.toFloat(x, getDatabaseName());
          }
          break;
        case Types.DATE:
          if (!(x instanceof Date)) {
            x = ValueConverter.toDate(x, getDatabaseName(), null);
          }
          break;
        case Types.TIME:
          if (!(x instanceof Time)) {
            x = ValueConverter.toTime(x, getDatabaseName(), null);
          }
          break;
        case Types.TIMESTAMP:
          if (!(x instanceof Timestamp)) {
            x = ValueConverter.toTimestamp(x, getDatabaseName(), null);
          }
          break;
        case 1115:
          if (!(x instanceof Character)) {
            x = ValueConverter.toCharacter(x);
          }
          break;
        case 1118:
        case Types.JAVA_OBJECT:
          // deserialize runs on every non-null value of these types, with no type check first.
          x = ValueConverter.deserialize(x);
          break;
        case 1132:
        case 1133:
          if (!(x instanceof TextBuffer || x instanceof String)) {
            x = ValueConverter.toStr(x, getDatabaseName());
          }
          break;
        case Types.BLOB:
          if (x instanceof InputStream) {
            setBinaryStream(parameterIndex, (InputStream) x, scaleFactor);
            return;
          } else if (!(x instanceof byte[]) && !(x instanceof Blob)) {
            // byte[] and Blob values pass unchanged; other values become a Blob through
            // LobConversions.
            x = LobConversions.toBlob(x, getDatabaseName());
          }
          break;
        case Types.CLOB:
          if (x instanceof Reader) {
            setCharacterStream(parameterIndex, (Reader) x, scaleFactor);
            return;
          } else if (!(x instanceof char[]) && !(x instanceof Clob)) {
            x = LobConversions.toClob(x, getDatabaseName());
          }
          break;
        default:
          break;
      }
    }
    setParamValue(parameterIndex, x);
  }

  @Override
  public void setObject(int parameterIndex, Object x, int targetJdbcType) throws SQLException {
    // Any other type gets -1, which the stream branches treat as read to the end. For example,
    // setObject(i, stream, Types.BLOB) reads the whole stream through setBinaryStream.
    final int scale;
    switch (targetJdbcType) {
      case Types.DECIMAL:
      case Types.NUMERIC:
        scale = 0;
        break;
      default:
        scale = -1;
    }
    setObject(parameterIndex, x, targetJdbcType, scale);
  }

  @Override
  public void setObject(int parameterIndex, Object x) throws SQLException {
    // Stores x exactly as given, without the conversion the typed overloads apply.
    setParamValue(parameterIndex, x);
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public boolean execute() throws SQLException {
    checkNotClosed();
    checkParamsSet();
    // Returns true only when runStatement yields a ResultSet; an update count or null gives false.
    return runStatement(-80298029, handle, pairKey) instanceof ResultSet;
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public void close() throws SQLException {
    // The handle check makes a second close skip releaseCommand, because handle is nulled the
    // first time.
    super.close();
    if (handle != null) {
      connection.releaseCommand(handle, isPoolable());
      handle = null;
      paramFlags = null;
      paramValues = null;
    }
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public ResultSetMetaData getMetaData() throws SQLException {
    checkNotClosed();
    // Binds statement 0 only. Metadata comes from a SelectCommand's plan columns, and any other
    // bound command gives null.
    final BoundStatement resultFactory = handle.bind(0, this);
    if (resultFactory instanceof SelectCommand) {
      final QueryPlan fieldData = (QueryPlan) resultFactory.plan;
      return new com.valsalia.sql.common.ResultSetMetaDataImpl(((SelectCommand) resultFactory).source,
          ColumnDefinition.toMetaData(fieldData.columns, getDatabaseName()));
    }
    return null;
  }

  @Override
  public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
    setParamValue(parameterIndex, ValueConverter.toTimestamp(x, cal, null, null, false));
  }

  @Override
  public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
    setParamValue(parameterIndex, ValueConverter.toTime(x, cal, null, null, false));
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
    setParamValue(parameterIndex, ValueConverter.toDate(x, cal, null, null, false));
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public void setArray(int i, Array x) throws SQLException {
    setParamValue(i, x);
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public void setClob(int i, Clob x) throws SQLException {
    // Copies the whole Clob into a String at once. JDBC positions start at 1, and the length is
    // cast to int.
    if (x == null) {
      setParamValue(i, null);
    } else {
      setParamValue(i, x.getSubString(1, (int) x.length()));
    }
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public void setBlob(int i, Blob x) throws SQLException {
    if (x == null) {
      setParamValue(i, null);
    } else {
      // Copies the whole Blob into a byte array, from position 1 for its full length cast to int.
      setParamValue(i, x.getBytes(1, (int) x.length()));
    }
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public void setRef(int i, Ref x) throws SQLException {
    setParamValue(i, x);
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public void setNull(int parameterIndex, int sqlType, String typeName)
      throws SQLException {
    setParamValue(parameterIndex, null);
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public void setCharacterStream(int parameterIndex, Reader reader, int length)
      throws SQLException {
    if (reader == null) {
      setParamValue(parameterIndex, null);
    } else {
      // For a negative length, the 512-char array serves only as a read buffer; the collected text
      // replaces it after the loop.
      char[] chars = new char[length >= 0 ? length : 512];
      try {
        if (length >= 0) {
          int read = 0;
          // Uses the same empty-body loop as setBinaryStream and trims the array when the reader
          // ends early.
          for (int n = 0; read < length && (n = reader.read(chars, read, length - read)) >= 0; read += n) {
          }
          if (read < length) {
            chars = ArrayUtil.subArray(chars, 0, read);
          }
        } else {
          final TextWriter out = new TextWriter(1024);
          for (int n; (n = reader.read(chars)) != -1; ) {
            out.write(chars, 0, n);
          }
          chars = out.toCharArray();
        }
      } catch (java.io.IOException e) {
        throw ConversionErrors.wrapException(e, 393216);
      }
      // The stored value is a char array, not a String.
      setParamValue(parameterIndex, chars);
    }
  }

  @Override
  public void clearBatch() throws SQLException {
    super.clearBatch();
    // Resetting batchIndex and reselecting slot 0 makes the next addBatch start again at slot 0.
    handle.parameterCache.batchIndex = 0;
    selectCacheSlot(0);
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public void addBatch() throws SQLException {
    // Every parameter of the current slot must be set before its entry is recorded.
    checkParamsSet();
    int[] batchRecord = null;
    // If the last batch item is a slot range, this entry extends it by setting its end to the
    // current slot, so consecutive addBatch calls share one {first, last} array. After a plain SQL
    // string a new range starts. For example, three calls in a row give {0, 2}.
    if (batchSql.size() > 0) {
      final Object last = batchSql.get(batchSql.size() - 1);
      if (last instanceof int[]) {
        batchRecord = (int[]) last;
        batchRecord[1] = handle.parameterCache.batchIndex;
      }
    }
    if (batchRecord == null) {
      batchRecord = new int[]{handle.parameterCache.batchIndex, handle.parameterCache.batchIndex};
      batchSql.add(batchRecord);
    }
    // Moves to the next slot, growing the cache if needed, and selects it so its parameters are
    // checked at the next addBatch.
    handle.parameterCache.batchIndex++;
    ensureCapacity(handle.parameterCache.batchIndex);
    selectCacheSlot(handle.parameterCache.batchIndex);
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public int[] executeBatch() throws SQLException {
    checkNotClosed();
    // Carries each slot range to runStatement and receives its update counts back.
    final ExecutionContext arguments = new ExecutionContext(pairKey);
    // Remembers how many results existed, so a failure reports only counts added by this batch.
    final int prevSize = results.size();
    try {
      handle.parameterCache.batchIndex = 0;
      // A single item's counts are returned directly. Several items have their counts concatenated
      // in batch order through IntList.
      if (batchSql.size() == 1) {
        Object element = batchSql.get(0);
        if (element instanceof int[]) {
          arguments.range = (int[]) element;
          runStatement(65, handle, arguments);
        } else {
          // Plain SQL strings in the batch run through executeUpdateInternal, giving one count
          // each.
          arguments.updateCounts = new int[]{executeUpdateInternal((String)element, pairKey)};
        }
      } else {
        final IntList out = new IntList();
        for (int i = 0; i < batchSql.size(); i++) {
          Object element = batchSql.get(i);
          if (element instanceof int[]) {
            arguments.range = (int[]) element;
            runStatement(65, handle, arguments);
            out.addAll(arguments.updateCounts);
          } else {
            out.add(executeUpdateInternal((String)element, pairKey));
          }
        }
        arguments.updateCounts = out.toArray();
      }
      handle.parameterCache.batchIndex = 0;
      selectCacheSlot(0);
      return arguments.updateCounts;
    } catch (SQLException e) {
      // If a range has been run, arguments.updateCounts is reported as it stands. Otherwise the
      // counts are rebuilt from results added since prevSize, with non-Number entries left at 0.
      if (arguments.range == null) {
        arguments.updateCounts = new int[results.size() - prevSize];
        for (int i = 0; i < arguments.updateCounts.length; i++) {
          Object element = results.get(prevSize + i);
          if (element instanceof Number) {
            arguments.updateCounts[i] = ((Number) element).intValue();
          }
        }
      }
      final BatchUpdateException batchEx = new BatchUpdateException(
          e.toString(),
          e.getSQLState(),
          e.getErrorCode(),
          arguments.updateCounts);
      // Chains the original SQLException so its details stay reachable from the batch exception.
      batchEx.setNextException(e);
      throw batchEx;
    } finally {
      // Runs on success and on failure, emptying the batch and returning to slot 0.
      clearBatch();
    }
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public void setURL(int parameterIndex, URL x) throws SQLException {
    setParamValue(parameterIndex, x);
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public ParameterMetaData getParameterMetaData()
      throws SQLException {
    // Binds every statement before the metadata is built from them.
    for (int i = 0; i < handle.statements.length; i++) {
      handle.bind(i, this);
    }
    return ParameterMetaDataImpl.create(handle.statements, paramCount);
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public void setRowId(int parameterIndex, RowId x) throws SQLException {
    // Always throws, so a RowId never reaches a slot.
    throw ConversionErrors.newException(
        "PreparedStatement.setRowId(int parameterIndex, RowId x) isn't supported now.",
        40960);
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public void setNString(int parameterIndex, String value)
      throws SQLException {
    setString(parameterIndex, value);
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public void setNCharacterStream(int parameterIndex, Reader value, long length)
      throws SQLException {
    if (value == null) {
      setParamValue(parameterIndex, null);
    } else {
      // Works like setCharacterStream, but casts the long length to int for the array size and
      // each read.
      char[] chars = new char[length >= 0 ? (int) length : 512];
      try {
        if (length >= 0) {
          long read = 0;
          for (int n = 0; read < length && (n = value.read(chars, (int) read, (int) (length - read))) >= 0; read += n) {
          }
          if (read < length) {
            chars = ArrayUtil.subArray(chars, 0, (int) read);
          }
        } else {
          final TextWriter out = new TextWriter(1024);
          for (int n; (n = value.read(chars)) != -1; ) {
            out.write(chars, 0, n);
          }
          chars = out.toCharArray();
        }
      } catch (java.io.IOException e) {
        throw ConversionErrors.wrapException(e, 393216);
      }
      setParamValue(parameterIndex, chars);
    }
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public void setNClob(int parameterIndex, NClob nClob) throws SQLException {
    if (nClob == null) {
      setParamValue(parameterIndex, null);
    } else {
      // Passes the NClob's length, so at most that many characters are stored, as a char array.
      setNCharacterStream(parameterIndex, nClob.getCharacterStream(), nClob.length());
    }
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public void setClob(int parameterIndex, Reader reader, long length)
      throws SQLException {
    setCharacterStream(parameterIndex, reader, length);
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public void setBlob(int parameterIndex, InputStream inputStream, long length)
      throws SQLException {
    setBinaryStream(parameterIndex, inputStream, length);
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public void setNClob(int parameterIndex, Reader reader, long length)
      throws SQLException {
    setNCharacterStream(parameterIndex, reader, length);
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public void setSQLXML(int parameterIndex, SQLXML xmlObject)
      throws SQLException {
    if (xmlObject == null) {
      setParamValue(parameterIndex, null);
    } else {
      setCharacterStream(parameterIndex, xmlObject.getCharacterStream());
    }
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public void setAsciiStream(int parameterIndex, InputStream x, long length)
      throws SQLException {
    if (x == null) {
      setParamValue(parameterIndex, null);
    } else {
      setBinaryStream(parameterIndex, x, length);
    }
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public void setBinaryStream(int parameterIndex, InputStream x, long length)
      throws SQLException {
    // Casts the long length to int and uses the int overload, so a negative length still reads to
    // the end.
    setBinaryStream(parameterIndex, x, (int) length);
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public void setCharacterStream(int parameterIndex, Reader reader, long length)
      throws SQLException {
    setCharacterStream(parameterIndex, reader, (int) length);
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
    if (x == null) {
      setParamValue(parameterIndex, null);
    } else {
      setBinaryStream(parameterIndex, x);
    }
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
    // -1 selects the read-to-end branch.
    setBinaryStream(parameterIndex, x, -1);
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
    setCharacterStream(parameterIndex, reader, -1);
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
    setNCharacterStream(parameterIndex, value, -1L);
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public void setClob(int parameterIndex, Reader reader) throws SQLException {
    setCharacterStream(parameterIndex, reader);
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
    setBinaryStream(parameterIndex, inputStream);
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public void setNClob(int parameterIndex, Reader reader) throws SQLException {
    setNCharacterStream(parameterIndex, reader);
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public void setObject(int parameterIndex, Object x, SQLType targetSqlType, int scaleOrLength)
      throws SQLException {
    // Uses the SQLType's vendor type number as the JDBC type code.
    setObject(parameterIndex, x, targetSqlType.getVendorTypeNumber().intValue(), scaleOrLength);
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public void setObject(int parameterIndex, Object x, SQLType targetSqlType)
      throws SQLException {
    setObject(parameterIndex, x, targetSqlType.getVendorTypeNumber().intValue());
  }

  /**
   *
   * {@inheritDoc}
   */
  @Override
  public long executeLargeUpdate() throws SQLException {
    checkNotClosed();
    checkParamsSet();
    // Same as executeUpdate, but the count is returned as a long.
    final Object result = runStatement(65, handle, pairKey);
    if (result == null) {
      return 0;
    }
    return ((Number) result).longValue();
  }
}
