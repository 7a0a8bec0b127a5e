/*
 * Implements a JDBC PreparedStatement whose SQL is compiled once, at construction, with bound
 * values kept in a ParamSource that is passed along with each request. The ParamSource holds one
 * slot per batch entry, each made of a state array and a value array. When the statement has
 * parameters, paramStates and paramValues point at the current slot, and every setter writes into
 * it through setParam. State 0 means unset, 2 means set, and 3 means marked by setParamNull;
 * checkParamsSet rejects any 0 before execution. addBatch moves to a new or reused slot,
 * executeBatch replays the slots by stepping the ParamSource position, and clearBatch returns to
 * slot 0.
 */
package com.valsalia.sql;

import com.valsalia.expr.ParamSource;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.CharBuilder;
import com.valsalia.global.DateUtil;
import com.valsalia.global.SQLState;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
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

public class HxttPreparedStatement extends JdbcStatement
    implements
      PreparedStatement {
  @Override
  public void setUnicodeStream(int parameterIndex,
                               InputStream x,
                               int length) throws SQLException {
    // Unicode streams are stored the same way as binary streams, as raw bytes with no decoding.
    if (x == null) {
      setParam(parameterIndex, null);
    }
    else {
      setBinaryStream(parameterIndex, x, length);
    }
  }

  /**
   * Compiled form of the SQL. It is null after close, which is how close detects a repeated call.
   */
  private CompiledStatement stmt = null;
  /**
   * Set whenever the current slot may hold unset values. checkParamsSet scans only while this is
   * true and clears it after a scan that passes.
   */
  private boolean paramsChanged = false;
  /**
   * Number of placeholders found when the SQL was parsed. With zero, loadBatch and addBatchSlot
   * never create or switch slot arrays.
   */
  private int paramCount = 0;
  protected byte[] paramStates;
  private Object[] paramValues;
  /**
   * Holds all batch slots plus the position of the slot in use, and is handed to each request that
   * is run.
   */
  private ParamSource batchData;
  private Object extra;

  public int getParamCount() {
    return paramCount;
  }

  protected Object[] getParamValues() {
    return paramValues;
  }

  /**
   * Makes slot index the current one. An index past the last slot throws
   * IndexOutOfBoundsException, and advanceBatch depends on that.
   */
  private void loadBatch(int index) {
    if (paramCount > 0) {
      paramStates = batchData.states[index];
      paramValues = batchData.values[index];
    }
  }

  /**
   * Appends a fresh slot by copying the slot arrays into arrays one element longer. For example,
   * with two slots, count is 2, the new arrays have length 3, and slot 2 becomes current with all
   * states 0, so paramsChanged forces a check before it is used.
   */
  private void addBatchSlot() {
    if (paramCount > 0) {
      paramsChanged = true;
      paramStates = new byte[paramCount];
      paramValues = new Object[paramCount];
      int count = 0;
      if (batchData.values != null) {
        count = batchData.values.length;
      }
      byte[][] states = new byte[count + 1][];
      Object[][] values = new Object[states.length][];
      if (count > 0) {
        System.arraycopy(batchData.states, 0, states, 0, count);
        System.arraycopy(batchData.values, 0, values, 0, count);
      }
      batchData.states = states;
      batchData.values = values;
      batchData.states[count] = paramStates;
      batchData.values[count] = paramValues;
    }
  }

  /**
   * Moves to the next slot, reusing it if an earlier batch left it in place and appending a new
   * one otherwise.
   */
  private void advanceBatch() {
    try {
      batchData.position++;
      loadBatch(batchData.position);
    }
    catch (IndexOutOfBoundsException ex) {
      addBatchSlot();
    }
  }

  public HxttPreparedStatement(BaseConnection connection,
                               String sql,
                               int resultSetType,
                               int resultSetConcurrency,
                               int resultSetHoldability,
                               Object extra) throws SQLException {
    super(connection, resultSetType, resultSetConcurrency,
          resultSetHoldability);
    stmt = createRequest(-1, sql);
    stmt.closed = true;
    paramCount = stmt.parsedStatement.paramCount;
    batchData = new com.valsalia.expr.ParamSource();
    // Slot 0 is created here, before any setter can run, so setParam always has arrays to write
    // into while parameters exist.
    addBatchSlot();
    this.extra=extra;
  }

  public ResultSet executeQuery() throws SQLException {
    checkOpen();
    checkParamsSet();
    return (ResultSet)
        runRequest(62, stmt, batchData,extra);
  }

  public int executeUpdate() throws SQLException {
    checkOpen();
    checkParamsSet();
    return runUpdate();
  }

  /**
   * Binds params in order to indexes 1, 2, and so on, then runs the request with the caller's type
   * code and returns lastResults. Unlike the public execute methods, it does not call
   * checkParamsSet.
   */
  protected Object[] executeWith(int type, Object[] params) throws SQLException {
    checkOpen();
    if (params != null) {
      for (int i = 0; i < params.length; i++) {
        this.setParam(i + 1, params[i]);
      }
    }
    runRequest(type, stmt, batchData, extra);
    return this.lastResults;
  }

  private int runUpdate() throws SQLException {
    Object rc = runRequest(63, stmt, batchData,extra);
    // A null result counts as zero rows. Otherwise the count is the int value of the result.
    if (rc == null) {
      return 0;
    }
    return ((Number) rc).intValue();
  }

  /**
   * Sets state 3 and leaves the stored value alone. clearParameters keeps this state, and
   * checkParamsSet accepts it.
   */
  protected void setParamNull(int parameterIndex) throws SQLException {
    try {
      paramStates[parameterIndex - 1] = 3;
    }
    catch (NullPointerException ex) {
      throw SQLState.SQLException("Your statment hasn't any parameter!",
                                  139299);
    }
    catch (ArrayIndexOutOfBoundsException ex) {
      throw SQLState.SQLException("ParameterIndex is from 1 to " +
                                  paramValues.length +
                                  ", but you have used " + parameterIndex,
                                  139299);
    }
  }

  private void setParam(int parameterIndex, Object paramObj) throws
      SQLException {
    // Indexes are 1-based, so index 1 writes slot 0. Null arrays (no placeholders, or a closed
    // statement) surface as NullPointerException. Indexes outside 1..paramCount, including 0,
    // surface as ArrayIndexOutOfBoundsException. Both are turned into SQLExceptions.
    try {
      paramValues[parameterIndex - 1] = paramObj;
      paramStates[parameterIndex - 1] = 2;
    }
    catch (NullPointerException ex) {
      throw SQLState.SQLException("Your statment hasn't any parameter!",
                                  139299);
    }
    catch (ArrayIndexOutOfBoundsException ex) {
      throw SQLState.SQLException("ParameterIndex is from 1 to " +
                                  paramValues.length +
                                  ", but you have used " + parameterIndex,
                                  139299);
    }
  }

  public void setNull(int parameterIndex, int sqlType) throws SQLException {
    // The SQL type is ignored; null is stored with state 2 like any other value.
    setParam(parameterIndex, null);
  }

  public void setBoolean(int parameterIndex, boolean x) throws SQLException {
    setParam(parameterIndex,
             (x ? Boolean.TRUE : Boolean.FALSE));
  }

  public void setByte(int parameterIndex, byte x) throws SQLException {
    setParam(parameterIndex, new Byte(x));
  }

  public void setShort(int parameterIndex, short x) throws SQLException {
    setParam(parameterIndex, new Short(x));
  }

  public void setInt(int parameterIndex, int x) throws SQLException {
    // int, long and double are boxed through DateUtil helpers, while byte, short and float are
    // boxed directly.
    setParam(parameterIndex, DateUtil.integerOf(x));
  }

  public void setLong(int parameterIndex, long x) throws SQLException {
    setParam(parameterIndex, DateUtil.longOf(x));
  }

  public void setFloat(int parameterIndex, float x) throws SQLException {
    setParam(parameterIndex, new Float(x));
  }

  public void setDouble(int parameterIndex, double x) throws SQLException {
    setParam(parameterIndex, DateUtil.doubleOf(x));
  }

  public void setBigDecimal(int parameterIndex, BigDecimal x) throws
      SQLException {
    setParam(parameterIndex, x);
  }

  public void setString(int parameterIndex, String x) throws SQLException {
    setParam(parameterIndex, x);
  }

  public void setBytes(int parameterIndex, byte x[]) throws SQLException {
    setParam(parameterIndex, x);
  }

  public void setDate(int parameterIndex, Date x) throws SQLException {
    setParam(parameterIndex, x);
  }

  public void setTime(int parameterIndex, Time x) throws SQLException {
    setParam(parameterIndex, x);
  }

  public void setTimestamp(int parameterIndex, Timestamp x) throws
      SQLException {
    setParam(parameterIndex, x);
  }

  /**
   * ASCII streams are stored as raw bytes by way of setBinaryStream.
   */
  public void setAsciiStream(int parameterIndex,
                             InputStream x,
                             int length) throws SQLException {
    if (x == null) {
      setParam(parameterIndex, null);
    }
    else {
      setBinaryStream(parameterIndex, x, length);
    }
  }

  public void setBinaryStream(int parameterIndex,
                              InputStream x,
                              int length) throws SQLException {
    if (x == null) {
      setParam(parameterIndex, null);
    }
    else {
      // The array always holds length bytes; if the stream ends sooner, the unread tail stays
      // zero. Read failures become SQLExceptions.
      byte[] ret = new byte[length];
      try {
        x.readNBytes(ret, 0, length);
      }
      catch (IOException ex) {
        throw SQLState.SQLException(ex.toString(), 393216);
      }
      setParam(parameterIndex, ret);
    }
  }

  /**
   * Clears every value in the current slot only, and resets state 2 to 0 so each value must be set
   * again. Slots marked 3 by setParamNull keep that state.
   */
  public void clearParameters() throws SQLException {
    if (paramValues != null) {
      for (int i = 0; i < paramValues.length; i++) {
        paramValues[i] = null;
        if (paramStates[i] == 2) {
          paramStates[i] = 0;
        }
      }
      paramsChanged = true;
    }
  }

  /**
   * Reports the first unset parameter by its 1-based index. With states {2, 0, 2}, the message
   * names parameter 2.
   */
  private void checkParamsSet() throws SQLException {
    if (paramsChanged) {
      for (int i = 0; i < paramValues.length; i++) {
        if (paramStates[i] == 0) {
          throw SQLState.SQLException("Please set value for parameter " +
                                      (i + 1) + ".",
                                      139299);
        }
      }
      paramsChanged = false;
    }
  }

  public void setObject(int parameterIndex,
                        Object x,
                        int targetJdbcType,
                        int scale) throws SQLException {
    // Converts x to the Java class that matches the target type before storing it. Null values and
    // unlisted types pass through unchanged, and scale is used only for NUMERIC and DECIMAL.
    if (x != null) {
      switch (targetJdbcType) {
        case Types.BIT:
          if (! (x instanceof Boolean)) {
            x = new Boolean(DateUtil.toBoolean(x));
          }
          break;
        case Types.TINYINT:
          if (! (x instanceof Byte)) {
            x = new Byte(DateUtil.toByte(x, getSql()));
          }
          break;
        case Types.BIGINT:
          // BIGINT and INTEGER always go through the converter, even when x already has the
          // matching class.
          x = DateUtil.toLong(x, getSql());
          break;
        case Types.LONGVARBINARY:
        case Types.VARBINARY:
        case Types.BINARY:
        // Codes 1113, 1114 and 1117 are grouped with the binary types. Below, 1116 is grouped with
        // SMALLINT and 1115 converts to Character.
        case 1113:
        case 1114:
        case 1117:
          if (! (x instanceof byte[])) {
            x = DateUtil.toBytes(x, getSql());
          }
          break;
        case Types.LONGVARCHAR:
        case Types.CHAR:
        case Types.VARCHAR:
          if (! (x instanceof String)) {
            x = DateUtil.toStringValue(x, getSql());
          }
          break;
        case Types.NUMERIC:
        case Types.DECIMAL:
          if (! (x instanceof BigDecimal)) {
              x = DateUtil.toBigDecimal(x, scale, getSql());
          }
          break;
        case Types.INTEGER:
          x = DateUtil.toInteger(x, getSql());
          break;
        case Types.SMALLINT:
        case 1116:
          if (! (x instanceof Short)) {
            x = new Short(DateUtil.toShort(x, getSql()));
          }
          break;
        case Types.FLOAT:
        case Types.DOUBLE:
          if (! (x instanceof Double)) {
            x = DateUtil.toDouble(x, getSql());
          }
          break;
        case Types.REAL:
          if (! (x instanceof Float)) {
            x = DateUtil.toFloat(x, getSql());
          }
          break;
        case Types.DATE:
          if (! (x instanceof Date)) {
            x = DateUtil.toDate(x);
          }
          break;
        case Types.TIME:
          if (! (x instanceof Time)) {
            x = DateUtil.toTime(x);
          }
          break;
        case Types.TIMESTAMP:
          if (! (x instanceof Timestamp)) {
            x = DateUtil.toTimestamp(x);
          }
          break;
        case 1115:
          if (! (x instanceof Character)) {
            x = DateUtil.toCharacter(x);
          }
          break;
        case Types.JAVA_OBJECT:
          // For JAVA_OBJECT only a byte array is converted; any other object is stored as given.
          if (x instanceof byte[]) {
            x = DateUtil.toJavaObject( (byte[]) x);
          }
          break;
        case Types.BLOB:
          // BLOB keeps byte arrays and Blob objects, and CLOB keeps char arrays and Clob objects;
          // any other value is converted.
          if (! (x instanceof byte[]) && ! (x instanceof Blob)) {
            x = DateUtil.toBlob(x, getSql());
          }
          break;
        case Types.CLOB:
          if (! (x instanceof char[]) && ! (x instanceof Clob)) {
            x = DateUtil.toClob(x, getSql());
          }
          break;
        default:
          break;
      }
    }
    setParam(parameterIndex, x);
  }

  public void setObject(int parameterIndex, Object x, int targetJdbcType) throws
      SQLException {
    setObject(parameterIndex, x, targetJdbcType, 0);
  }

  /**
   * With no target type, the object is stored as given, without conversion.
   */
  public void setObject(int parameterIndex, Object x) throws SQLException {
    setParam(parameterIndex, x);
  }

  public boolean execute() throws SQLException {
    checkOpen();
    checkParamsSet();
    Object rs = runRequest( -19720829
                           , stmt, batchData, extra);
    // True only when the request returned a ResultSet; update counts and null give false.
    return (rs instanceof ResultSet);
  }

  public void close() throws SQLException {
    // Resources are released once. stmt is set to null, so a second close skips this block and
    // only reaches super.close.
    if (stmt != null) {
      stmt.releaseResources();
      stmt = null;
      batchData.clear();
      batchData = null;
      paramStates = null;
      paramValues = null;
    }
    super.close();
  }

  public void setArray(int parameterIndex, Array x) throws SQLException {
    setParam(parameterIndex, x);
  }

  public void setClob(int parameterIndex, Clob x) throws SQLException {
    setParam(parameterIndex, x);
  }

  public void setBlob(int parameterIndex, Blob x) throws SQLException {
    setParam(parameterIndex, x);
  }


  public void setRef(int parameterIndex, Ref x) throws SQLException {
    setParam(parameterIndex, x);
  }

  public void setNull(int parameterIndex, int sqlType, String typeName) throws
      SQLException {
    setParam(parameterIndex, null);
  }

  public void setTimestamp(int parameterIndex,
                           Timestamp x,
                           Calendar cal) throws SQLException {
    setParam(parameterIndex, x);
  }

  public void setTime(int parameterIndex, Time x, Calendar cal) throws
      SQLException {
    setParam(parameterIndex, x);
  }

  public void setDate(int parameterIndex, Date x, Calendar cal) throws
      SQLException {
    setParam(parameterIndex, x);
  }

  /**
   * Retrieves a <code>ResultSetMetaData</code> object that contains information
   * about the columns of the <code>ResultSet</code> object that will be returned when this
   * <code>PreparedStatement</code> object is executed.
   * <P>
   * Because a <code>PreparedStatement</code> object is precompiled, it is possible to
   * know about the <code>ResultSet</code> object that it will return without having to
   * execute it.  Consequently, it is possible to invoke the method
   * <code>getMetaData</code> on a <code>PreparedStatement</code> object rather than waiting
   * to execute it and then invoking the <code>ResultSet.getMetaData</code> method
   * on the <code>ResultSet</code> object that is returned.
   * <P>
   * NOTE: Using this method may be expensive for some drivers due
   * to the lack of underlying DBMS support.
   * @return the description of a <code>ResultSet</code> object's columns or
   * <code>null</code> if the driver cannot return a
   * <code>ResultSetMetaData</code> object.
   * @exception SQLException if a database access error occurs
   */
  public ResultSetMetaData getMetaData() throws SQLException {
    checkOpen();
    // Plans the statement against the current ParamSource without executing it. Only a ResultPlan
    // yields metadata, built from the snapshot's select list with the SQL text as each column's
    // key; any other outcome returns null.
    ResourceOwner wt =connection.prepareExpression(this, batchData,
                                                              stmt, 0,
                                                              getSql());
    if(wt instanceof ResultPlan){
      return new com.valsalia.sql.common.ResultSetMetaDataImpl(((ResultPlan)wt).composite,
                                           ColumnInfo.
                                           fromValues( ( (RowSnapshot) wt.resource).selectList, getSql()));
    }
    return null;
  }

  public void setCharacterStream(int parameterIndex,
                                 Reader reader,
                                 int length) throws SQLException {
    if (reader == null) {
      setParam(parameterIndex, null);
      return;
    }
    try {
      char[] result;
      // With a positive length, up to length characters are read and the array is trimmed to what
      // arrived; length 10 with 6 characters available gives a 6-character array. With a length of
      // 0 or less, the reader is drained in blocks of 1024 characters.
      if (length > 0) {
        result = new char[length];
        length = readFully(reader, result, length);
        if (length < result.length) {
          result = ArrayUtil.copyOf(result, length);
        }
      }
      else {
        char[] cbuf = new char[1024];
        CharBuilder cb = new CharBuilder(1024);
        for (int i; (i = reader.read(cbuf)) != -1; ) {
          cb.appendRange(cbuf, 0, i);
        }
        result = cb.toCharArray();
      }
      // Character data is stored as a char array, not as a String.
      setParam(parameterIndex, result);
    }
    catch (IOException ex) {
      throw SQLState.SQLException(ex.toString(), 393216);
    }
  }

  /**
   * Loops because Reader.read may return fewer characters than asked for. It stops at length or at
   * end of stream and returns the number read.
   */
  private static int readFully(Reader reader,
                               char[] buffer,
                               int length) throws IOException {
    int total = 0;
    while (total < length) {
      int lastRead = reader.read(buffer, total, length - total);
      if (lastRead < 0) {
        break;
      }
      total += lastRead;
    }
    return total;
  }

  /**
   * On top of the parent's clearing, makes slot 0 current again. Later slots stay in place and are
   * reused by the next addBatch calls.
   */
  public void clearBatch() throws SQLException {
    super.clearBatch();
    batchData.position = 0;
    loadBatch(0);
  }

  /**
   * The same ParamSource object is added once per call, so the batch list gains one entry for each
   * filled slot, in order. After moving to the next slot, paramsChanged makes the next check scan
   * it.
   */
  public void addBatch() throws SQLException {
    checkParamsSet();
    batch.add(batchData);
    advanceBatch();
    paramsChanged = true;
  }

  public int[] executeBatch() throws SQLException {
    checkOpen();
    try {
      int[] results = new int[batch.size()];
      // Slots are replayed from 0. The position advances only for ParamSource entries, so SQL
      // strings added through the parent run without using up a slot.
      batchData.position = 0;
      for (int i = 0; i < batch.size(); i++) {
        try {
          if (batch.get(i) instanceof String) {
            results[i] = executeUpdateInternal( (String) batch.get(i), extra);
          }
          else {
            results[i] = runUpdate();
            batchData.position++;
          }
        }
        catch (SQLException ex) {
          // The exception carries the counts of the entries that finished before the failure; a
          // failure at entry 2 gives the counts for entries 0 and 1.
          int[] errRet = new int[i]; //由于产生一个，就对于该条SQL语句抛出的SQLExceptioon，之后就不会再执行了
          System.arraycopy(results, 0, errRet, 0, errRet.length);
          java.sql.BatchUpdateException e2 =
              new java.sql.BatchUpdateException(ex.toString(), ex.getSQLState(),
              ex.getErrorCode(), errRet);
          e2.setNextException(ex);
          throw e2;
        }
      }
      batchData.position = 0;
      return results;
    }
    finally {
      // The batch is cleared whether it succeeded or failed.
      clearBatch();
    }
  }

  public void setURL(int parameterIndex, URL x) throws SQLException {
    setParam(parameterIndex, x);
  }

  public ParameterMetaData getParameterMetaData() throws SQLException {
    checkOpen();
    ResourceOwner prev;
    // Plans each resource slot that is still null and stores the plan, so later calls reuse the
    // earlier plans.
    for (int i = 0; i < stmt.resources.length; i++) {
      if (stmt.resources[i] == null) {
        prev = connection.prepareExpression(this, batchData, stmt, i,
                                                getSql());
        stmt.resources[i] = prev;
      }
    }
    return HxttParameterMetaData.create(stmt.resources, paramCount);
  }

  public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
    setBinaryStream(parameterIndex, x, length);
  }

  public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
    setBinaryStream(parameterIndex, x);
  }

  public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
    setBinaryStream(parameterIndex, x, (int) length);
  }

  /**
   * Without a length the whole stream is read.
   */
  public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
    if (x == null) {
      setParam(parameterIndex, null);
      return;
    }
    try {
      // Reads to the end of the stream and holds the whole content in memory as one byte array.
      setParam(parameterIndex, x.readAllBytes());
    }
    catch (IOException ex) {
      throw SQLState.SQLException(ex.toString(), 393216);
    }
  }

  public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
    setCharacterStream(parameterIndex, reader, (int) length);
  }

  public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
    // A length of 0 selects the read-until-end path of the int overload.
    setCharacterStream(parameterIndex, reader, 0);
  }

  public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
    // The national-character variants share the plain character paths and are stored as char
    // arrays.
    setCharacterStream(parameterIndex, value, length);
  }

  public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
    setCharacterStream(parameterIndex, value);
  }

  public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
    setBinaryStream(parameterIndex, inputStream, length);
  }

  public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
    setBinaryStream(parameterIndex, inputStream);
  }

  public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
    setCharacterStream(parameterIndex, reader, length);
  }

  public void setClob(int parameterIndex, Reader reader) throws SQLException {
    setCharacterStream(parameterIndex, reader);
  }

  public void setNClob(int parameterIndex, java.sql.NClob value) throws SQLException {
    setClob(parameterIndex, value);
  }

  public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
    setCharacterStream(parameterIndex, reader, length);
  }

  public void setNClob(int parameterIndex, Reader reader) throws SQLException {
    setCharacterStream(parameterIndex, reader);
  }

  public void setNString(int parameterIndex, String value) throws SQLException {
    setString(parameterIndex, value);
  }

  public void setRowId(int parameterIndex, java.sql.RowId x) throws SQLException {
    // A RowId is stored as its bytes; null stays null.
    setParam(parameterIndex, x == null ? null : x.getBytes());
  }

  public void setSQLXML(int parameterIndex, java.sql.SQLXML xmlObject) throws SQLException {
    // SQLXML content is read once into a String and bound as with setString.
    setString(parameterIndex, xmlObject == null ? null : xmlObject.getString());
  }
}
