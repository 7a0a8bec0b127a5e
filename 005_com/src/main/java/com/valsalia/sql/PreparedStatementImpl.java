/*
 * Implements a JDBC prepared statement whose parameter bindings live directly in the batch row
 * storage of a BaseStatement obtained from the connection. paramFlags and paramValues point at the
 * arrays of the current batch row in state.resultCache, so every setter writes into that row.
 * addBatch records a row range and moves on to a fresh row, and executeBatch replays the recorded
 * ranges and SQL strings. All setters funnel through setParamValue, which marks flag bits, and the
 * execute methods check those flags before calling executeOn with a command code. close returns
 * the task to the connection and drops the row arrays.
 */
package com.valsalia.sql;

import java.sql.SQLFeatureNotSupportedException;
import java.sql.RowId;
import java.sql.SQLXML;
import java.sql.NClob;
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
import java.sql.Types;
import java.util.Arrays;
import java.util.Calendar;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.CharBuilder;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.json.JsonValue;
import com.dorlafen.sql.DorlafenResultSetMetaData;
import com.dorlafen.sql.SqlValues;
import com.valsalia.value.ValueBuffer;
import com.valsalia.xml.SequenceWrapper;
import com.valsalia.xml.XmlElement;

public class PreparedStatementImpl extends SqlStatement implements PreparedStatement {

    /**
     * Prepared task from the connection. Its resultCache holds one byte row (flags) and one object
     * row (values) per batch row, and its cursors are opened on demand for output parameters and
     * metadata. close sets it to null.
     */
    protected BaseStatement state = null;
    /**
     * Set whenever a batch row is loaded or parameters are cleared, so checkParamsSet rescans the
     * flags only after such a change and resets this once every flag passes.
     */
    private boolean paramsDirty = false;
    /**
     * Number of parameters parsed from the SQL. Zero means no row arrays are allocated, and
     * paramFlags and paramValues stay null.
     */
    private int paramCount = 0;
    /**
     * Bit flags per parameter of the current batch row: 1 input bound, 2 registered as output, 4
     * currently holds a value. This is the array in state.resultCache.byteRows itself, not a copy.
     */
    protected byte[] paramFlags;
    /**
     * Values of the current batch row, the same array as state.resultCache.objectRows at that row.
     */
    private Object[] paramValues;

    /**
     * Stores the stream's bytes unchanged, exactly as setBinaryStream does, with no character
     * decoding. A null stream binds null.
     */
    public void setUnicodeStream(int parameterIndex,
                                 InputStream x,
                                 int length) throws SQLException {
        if (x == null) {
            setParamValue(parameterIndex, null);
        } else {
            setBinaryStream(parameterIndex, x, length);
        }
    }

    public int getParamCount() {
        return paramCount;
    }

    protected Object[] getParamValues() {
        return paramValues;
    }

    /**
     * Points the parameter arrays at the given batch row and marks them dirty, so the next execute
     * or addBatch checks that row's flags. Does nothing without parameters. The row must already
     * exist, which ensureBatchCapacity provides.
     */
    private void loadBatchRow(int rowIndex) {
        if (paramCount > 0) {
            paramsDirty = true;
            paramFlags = state.resultCache.byteRows[rowIndex];
            paramValues = state.resultCache.objectRows[rowIndex];
        }
    }


    /**
     * Makes sure row index capacity exists, growing both row tables to capacity + 100 when they
     * are too short. Old rows are carried over by reference, and each new row gets fresh flag and
     * value arrays of paramCount entries. Example: on an empty cache the constructor passes 0, so
     * oldSize 0 < 1 and 100 rows are created; addBatch reaching row 100 finds 100 < 101 and grows
     * the tables to 200.
     */
    private void ensureBatchCapacity(int capacity) {
        if (paramCount > 0) {
            int oldSize = state.resultCache.objectRows == null ? 0 : state.resultCache.objectRows.length;
            if (oldSize < capacity + 1) {
                capacity += 100;
                byte[][] newByteRows = new byte[capacity][];
                Object[][] newObjectRows = new Object[newByteRows.length][];
                if (oldSize > 0) {
                    System.arraycopy(state.resultCache.byteRows, 0, newByteRows, 0, oldSize);
                    System.arraycopy(state.resultCache.objectRows, 0, newObjectRows, 0, oldSize);
                }
                for (int i = oldSize; i < capacity; i++) {
                    newByteRows[i] = new byte[paramCount];
                    newObjectRows[i] = new Object[paramCount];
                }
                state.resultCache.byteRows = newByteRows;
                state.resultCache.objectRows = newObjectRows;
            }
        }

    }

    /**
     * Object passed unchanged to every executeOn and executeUpdateInternal call, and into the
     * ResultHolder used for batches.
     */
    private Object handle;

    protected PreparedStatementImpl(JdbcConnection conn, String sql,
                                    int resultSetType,
                                    int resultSetConcurrency,
                                    int resultSetHoldability, Object handle) throws SQLException {
        super(conn, resultSetType, resultSetConcurrency, resultSetHoldability);
        state = conn.prepareTask(sql, false);

        // A null resultCache marks a task that has not been set up yet; a task that already has
        // one is reused as it is.
        if (state.resultCache == null) {
            state.forwardOnly = true;
            state.resultCache = new ValueBuffer();
            if (this instanceof CallableStatement) {
                // The parameter cache is created once per task and kept if already present.
                if (state.paramCache == null) {
                    state.paramCache = new ObjectHashMap(32, true);
                }
                // open every cursor so that output parameters are known
                for (int i = 0; i < state.cursors.length; i++) {
                    state.openCursor(i, this);
                }
            }

        } else {
            // Reused task: start again at batch row 0 and keep the rows already allocated.
            state.resultCache.rowIndex = 0;
        }
        // The count must be known before the row arrays are sized just below.
        paramCount = state.parsedQuery.index;
        // Allocate at least row 0 and point the parameter arrays at it; both steps do nothing when
        // paramCount is zero.
        ensureBatchCapacity(0);
        loadBatchRow(0);

        this.handle = handle;


        setAutoKeys(true); // default.
    }

    /**
     * @return ResultSet
     * @throws SQLException
     * @see PreparedStatement#executeQuery()
     */
    public ResultSet executeQuery() throws SQLException {
        checkOpen();
        checkParamsSet();
        // checkParamsSet runs first so an unbound parameter is reported before executeOn is
        // reached.
        return (ResultSet) executeOn(69,
                                          state,
                                          handle);
    }

    /**
     * @return int
     * @throws SQLException
     * @see PreparedStatement#executeUpdate()
     */
    public int executeUpdate() throws SQLException {
        checkOpen();
        checkParamsSet();

        Object result = executeOn(71,
                                       state,
                                       handle);
        // A null result counts as zero affected rows; any other result must be a Number.
        if (result == null) {
            return 0;
        } else {
            return ((Number) result).intValue();
        }
    }
    
    /**
     * Binds values[i] to parameter i + 1, runs the given command and returns what requests holds
     * afterwards. checkParamsSet is not called here. A null values array leaves the current
     * bindings as they are.
     */
    public Object[] executeCall(int command, Object[] values) throws SQLException {
    	checkOpen();
    	if (values != null) {
    	   for (int i=0; i<values.length; ++i) {
    		 setParamValue(i + 1, values[i]);    		
    	   }
    	} 
    	executeOn(command, state, handle);
    	return requests.toArray();
    }

    /**
     * Sets only the output bit, so an output-only parameter passes checkParamsSet without a value.
     * The pre-decrement turns the 1-based JDBC index into an array index. Missing arrays
     * (paramCount zero) end in the NullPointerException branch, an index outside 1..paramCount in
     * the bounds branch.
     */
    protected void registerOutParam(int parameterIndex) throws SQLException {
        try {
            paramFlags[--parameterIndex] |= 2; // output flag
        } catch (NullPointerException e) {
            throw SqlErrors.createSqlException("Your statment hasn't any parameter!",
                                    139299);
        } catch (ArrayIndexOutOfBoundsException e) {
            // Re-increments to report the caller's index: with three parameters, index 4 gives
            // "from 1 to 3, but you have used 4".
            throw SqlErrors.createSqlException("ParameterIndex is from 1 to " + paramValues.length + ", but you have used " + (++parameterIndex),
                                    139299);
        }
    }

    /**
     * Single write path for every setter: ORs in the input and has-value bits, keeping any output
     * bit from registerOutParam, and stores the value in the current batch row. Index handling and
     * both error cases match registerOutParam.
     */
    private void setParamValue(int parameterIndex, Object x) throws SQLException {
        try {
            paramFlags[--parameterIndex] |= 1; // input flag
            paramFlags[parameterIndex] |= 4; // has-value flag
            paramValues[parameterIndex] = x;
        } catch (NullPointerException e) {
            throw SqlErrors.createSqlException("Your statment hasn't any parameter!",
                                    139299);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw SqlErrors.createSqlException("ParameterIndex is from 1 to " + paramValues.length + ", but you have used " + (++parameterIndex),
                                    139299);
        }
    }

    /**
     * @param parameterIndex int
     * @param sqlType int
     * @throws SQLException
     * @see PreparedStatement#setNull(int, int)
     */
    public void setNull(int parameterIndex, int sqlType) throws
            SQLException {
        // The SQL type is ignored; only a null value is stored.
        setParamValue(parameterIndex, null);
    }

    /**
     * @param parameterIndex int
     * @param x boolean
     * @throws SQLException
     * @see PreparedStatement#setBoolean(int, boolean)
     */
    public void setBoolean(int parameterIndex, boolean x) throws
            SQLException {
        setParamValue(parameterIndex, x ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * @param parameterIndex int
     * @param x byte
     * @throws SQLException
     * @see PreparedStatement#setByte(int, byte)
     */
    public void setByte(int parameterIndex, byte x) throws SQLException {
        setParamValue(parameterIndex, new Byte(x));
    }

    /**
     * @param parameterIndex int
     * @param x short
     * @throws SQLException
     * @see PreparedStatement#setShort(int, short)
     */
    public void setShort(int parameterIndex, short x) throws SQLException {
        setParamValue(parameterIndex, new Short(x));
    }

    /**
     * @param parameterIndex int
     * @param x int
     * @throws SQLException
     * @see PreparedStatement#setInt(int, int)
     */
    public void setInt(int parameterIndex, int x) throws SQLException {
        setParamValue(parameterIndex, ValueConverter.integerObject(x));
    }

    /**
     * @param parameterIndex int
     * @param x long
     * @throws SQLException
     * @see PreparedStatement#setLong(int, long)
     */
    public void setLong(int parameterIndex, long x) throws SQLException {
        setParamValue(parameterIndex, ValueConverter.longObject(x));
    }

    /**
     * @param parameterIndex int
     * @param x float
     * @throws SQLException
     * @see PreparedStatement#setFloat(int, float)
     */
    public void setFloat(int parameterIndex, float x) throws SQLException {
        setParamValue(parameterIndex, new Float(x));
    }

    /**
     * @param parameterIndex int
     * @param x double
     * @throws SQLException
     * @see PreparedStatement#setDouble(int, double)
     */
    public void setDouble(int parameterIndex, double x) throws
            SQLException {
        setParamValue(parameterIndex, ValueConverter.doubleObject(x));
    }

    /**
     * @param parameterIndex int
     * @param x BigDecimal
     * @throws SQLException
     * @see PreparedStatement#setBigDecimal(int, BigDecimal)
     */
    public void setBigDecimal(int parameterIndex, BigDecimal x) throws
            SQLException {
        setParamValue(parameterIndex, x);
    }

    /**
     * @param parameterIndex int
     * @param x String
     * @throws SQLException
     * @see PreparedStatement#setString(int, String)
     */
    public void setString(int parameterIndex, String x) throws
            SQLException {
        setParamValue(parameterIndex, x);
    }


    public void setBytes(int parameterIndex, byte[] x) throws
            SQLException {
        setParamValue(parameterIndex, x);

    }


    public void setDate(int parameterIndex, Date x) throws SQLException {
        // Without a calendar, the statement's own calendar from getCalendar is used for the
        // conversion.
        setDate(parameterIndex, x, getCalendar());
    }

    public void setTime(int parameterIndex, Time x) throws
            SQLException {
        setTime(parameterIndex, x, getCalendar());
    }

    public void setTimestamp(int parameterIndex, Timestamp x) throws
            SQLException {
        setTimestamp(parameterIndex, x, getCalendar());
    }

    /**
     * setAsciiStream
     *
     * @param parameterIndex int
     * @param x InputStream
     * @param length int
     * @throws SQLException
     * @see PreparedStatement#setAsciiStream(int, InputStream, int)
     */
    public void setAsciiStream(int parameterIndex,
                               InputStream x,
                               int length) throws SQLException {
        // Bytes are stored raw through setBinaryStream, under the same length rules.
        if (x == null) {
            setParamValue(parameterIndex, null);
        } else {
            setBinaryStream(parameterIndex, x, length);
        }
    }

    public void setBinaryStream(int parameterIndex,
                                InputStream x,
                                int length) throws
            SQLException {
        if (x == null) {
            setParamValue(parameterIndex, null);
        } else {
            // Non-negative length: read at most that many bytes, looping because read may return
            // fewer than asked.
            if (length >= 0) {
                byte[] value = new byte[length];
                try {
                    int total = 0;
                    int len;
                    while (total < length && (len = x.read(value, total, length - total)) >= 0) {
                        total += len;
                    }
                    // The stream ended early, so the array is cut to what was read: length 10 with
                    // 6 bytes available binds a 6-byte array. Bytes beyond length are left unread.
                    if (total < length) {
                        value = Arrays.copyOf(value, total);
                    }
                } catch (IOException e) {
                    // I/O failures are rethrown as SQLException with the IOException as cause.
                    throw SqlErrors.createSqlExceptionFromCause(e, 393216);
                }

               setParamValue(parameterIndex, value);
            } else {
                // Negative length means unknown: the whole stream is drained in 1024-byte reads
                // into a growable buffer.
                byte[] readBuffer = new byte[1024];
                ByteBuilder baos = new  ByteBuilder (4096);
                try {
                    int len;
                    while ( (len = x.read(readBuffer)) >= 0) {
                        baos.write(readBuffer, 0, len);
                    }
                } catch (IOException e) {
                    throw com.dorlafen.global.SqlErrors.createSqlExceptionFromCause(e, 393216);
                }
                setParamValue(parameterIndex, baos.toByteArray());
            }
        }
    }


    /**
     * Clears only the current batch row. Each value becomes null and loses the has-value bit,
     * while the input and output bits stay. Subtracting 4 removes just that bit because it runs
     * only when the bit is set.
     */
    public void clearParameters() throws SQLException {
        if (paramValues != null) {
            for (int i = 0; i < paramValues.length; i++) {
                paramValues[i] = null;
                if ( (paramFlags[i] & 4) != 0) {
                    paramFlags[i] -= 4;
                }
            }
            paramsDirty = true;
        }
    }


    /**
     * Rejects the first parameter whose flag byte is zero, meaning it was never bound and never
     * registered as output; the message gives its 1-based index. When paramsDirty is false the
     * scan is skipped.
     */
    private void checkParamsSet() throws SQLException {
        if (paramsDirty) {
            for (int i = 0; i < paramValues.length; i++) {
                if (paramFlags[i] == 0) {
                    throw com.dorlafen.global.SqlErrors.createSqlException(
                            "Please set value for parameter " + (i + 1) + ".",
                            139299);
                }
            }
            paramsDirty = false;
        }
    }

    /**
     * Converts x to the Java type used for targetSqlType before binding; most branches leave x
     * alone when it already has that type. For stream-capable types an InputStream or Reader is
     * read at once, with scale as its length. A null x skips conversion and binds null, and an
     * unlisted type code stores x as given.
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType,
                          int scale) throws SQLException {
        if (x != null) {
            switch (targetSqlType) {
                case Types.BIT:
                    if (!(x instanceof Boolean)) {
                        x = ValueConverter.toBooleanObject(x, getSqlText());
                    }
                    break;
                case Types.TINYINT:
                    if (!(x instanceof Byte)) {
                        x = new Byte(ValueConverter.toByte(x, getSqlText()));
                    }
                    break;
                // BIGINT and INTEGER always go through the converter, even when the value already
                // has the target type.
                case Types.BIGINT:
                    x = ValueConverter.toLongObject(x, getSqlText());
                    break;
                case Types.LONGVARBINARY:
                case Types.VARBINARY:
                case Types.BINARY:
                // The numeric codes listed here are handled like the binary types.
                case 1113:
                case 1114:
                case 1117:
                    if (x instanceof InputStream) {
                        // scale serves as the byte count here; the -1 from the three-argument
                        // setObject reads to the end of the stream.
                        setBinaryStream(parameterIndex, (InputStream) x, scale);
                        return;
                    }
                    if (!(x instanceof byte[])) {
                        x = ValueConverter.toBytes(x, getSqlText());
                    }
                    break;
                case Types.LONGVARCHAR:
                    // A Reader is read as characters; any other value falls through to the
                    // CHAR/VARCHAR string conversion.
                    if (x instanceof Reader) {
                        setCharacterStream(parameterIndex, (Reader) x, scale);
                        return;
                    }
                case Types.CHAR:
                case Types.VARCHAR:
                    if (!(x instanceof String)) {
                        x = ValueConverter.toString2(x, getSqlText());
                    }
                    break;
                case Types.NUMERIC:
                case Types.DECIMAL:
                    // An existing BigDecimal keeps its own scale; only other values are converted
                    // with the given scale.
                    if (!(x instanceof BigDecimal)) {
                        x = ValueConverter.toScaledBigDecimal(x, scale, getSqlText());
                    }
                    break;
                case Types.INTEGER:
                    x = ValueConverter.toIntegerObject(x, getSqlText());
                    break;
                case Types.SMALLINT:
                case 1116:
                    if (!(x instanceof Short)) {
                        x = new Short(ValueConverter.toShort(x, getSqlText()));
                    }
                    break;
                case Types.FLOAT:
                case Types.DOUBLE:
                    if (!(x instanceof Double)) {
                        x = ValueConverter.toDoubleObject(x, getSqlText(),null);
                    }
                    break;
                case Types.REAL:
                    if (!(x instanceof Float)) {
                        x = ValueConverter.toFloatObject(x, getSqlText());
                    }
                    break;
                case Types.DATE:
                    if (!(x instanceof Date)) {
                        x = ValueConverter.toDateWithFallbacks(x, getSqlText(), null);
                    }
                    break;
                case Types.TIME:
                    if (!(x instanceof Time)) {
                        x = ValueConverter.toTimeWithFallbacks(x, getSqlText(), null);
                    }
                    break;
                case Types.TIMESTAMP:
                    if (!(x instanceof Timestamp)) {
                        x = ValueConverter.toTimestampWithFallbacks(x, getSqlText(), null);
                    }
                    break;
                case 1115:
                    if (!(x instanceof Character)) {
                        x = ValueConverter.toCharacter(x);
                    }
                    break;
                case 1118:
                case Types.JAVA_OBJECT:
                    // Both codes send the value through ValueConverter.deserialize whatever its
                    // type.
                    x = ValueConverter.deserialize(x);
                    break;
                case 1132:
                case 1133:
                case 1134:
                    // JsonValue and String pass through unchanged; anything else becomes a string.
                    if(x instanceof JsonValue || x instanceof String) {
                        break;
                    }
                    x = ValueConverter.toString2(x, getSqlText());
                    break;
                case Types.BLOB:

                    if (x instanceof InputStream) {
                        setBinaryStream(parameterIndex, (InputStream) x, scale);
                        return;
                    }
                    // Byte arrays and Blob objects are bound as they are; other values become a
                    // Blob through SqlValues.
                    if (x instanceof byte[] || x instanceof Blob) {
                        break;
                    }
                    x = SqlValues.asBlob(x, getSqlText());
                    break;
                case Types.CLOB:

                    if (x instanceof Reader) {
                        setCharacterStream(parameterIndex, (Reader) x, scale);
                        return;
                    }
                    // Char arrays and Clob objects are bound as they are; other values become a
                    // Clob through SqlValues.
                    if (x instanceof char[] || x instanceof Clob) {
                        break;
                    }
                    x = SqlValues.asClob(x, getSqlText());
                    break;
                case Types.SQLXML:
                    if (x instanceof XmlElement || x instanceof SequenceWrapper ||
                        x instanceof String) {
                        break;
                    }
                    x = ValueConverter.toString2(x, getSqlText());
                    break;
                default:
                    break;
            }
        }
        setParamValue(parameterIndex, x);

    }

    public void setObject(int parameterIndex,
                          Object x,
                          int targetSqlType) throws SQLException {
        // Picks a default scale: 0 for DECIMAL and NUMERIC, and -1 otherwise, which makes stream
        // values read to their end.
        int scale;
        switch (targetSqlType) {
            case Types.DECIMAL:
            case Types.NUMERIC:
                scale = 0;
                break;
            default:
                scale = -1;
        }
        setObject(parameterIndex, x, targetSqlType, scale);
    }

    /**
     * Binds x without conversion; a stream or Reader is stored as the object itself, not read.
     */
    public void setObject(int parameterIndex, Object x) throws
            SQLException {
        setParamValue(parameterIndex, x);
    }


    /**
     * execute
     *
     * @return boolean
     * @throws SQLException
     * @see PreparedStatement#execute()
     */
    public boolean execute() throws SQLException {
        checkOpen();
        checkParamsSet();
        Object result = executeOn(-80298029,
                                       state,
                                       handle);
        // True only when the command returned a ResultSet; an update count or null gives false.
        return  (result instanceof  ResultSet );
    }


    /**
     * @throws SQLException
     * @see java.sql.Statement#close()
     */
    public void close() throws SQLException {
        // The parent close runs first. The task then goes back to the connection together with the
        // isAutoKeys setting, and the row arrays are dropped. Because state becomes null, a
        // repeated close skips this block.
        super.close();
        if (state != null) {
            connection.releaseTask(state, isAutoKeys());
            state = null;
            paramFlags = null;
            paramValues = null;
        }
    }

	
    /**
     * Opens cursor 0 and builds metadata only when the returned holder is a StatementPlan, from
     * the values row of its RowState resource; any other result gives null.
     */
    public ResultSetMetaData getMetaData() throws SQLException {
        checkOpen();
        ResourceHolder resource = 
             state.openCursor(0, this);
        if (resource instanceof StatementPlan) {
             Object[] row = ((RowState) resource.resource).values;
             return new DorlafenResultSetMetaData(((StatementPlan) resource).parentFlag,
                                                    ColumnDescriptor.buildColumnArray(row, getSqlText()));
        }
        return null;
    }


    public void setTimestamp(int parameterIndex, Timestamp x,
                             Calendar cal) throws SQLException {
        setParamValue(parameterIndex, ValueConverter.toTimestampWithCalendar(x, cal, null, null,false));
    }

    public void setTime(int parameterIndex, Time x, Calendar cal) throws
            SQLException {
        setParamValue(parameterIndex, ValueConverter.toTimeWithCalendar(x, cal, null, null, false));
    }

    public void setDate(int parameterIndex, Date x, Calendar cal) throws
            SQLException {
        setParamValue(parameterIndex, ValueConverter.toDateWithCalendar(x, cal, null, null, false));
    }


    public void setArray(int i, Array x) throws SQLException {
        setParamValue(i, x);
    }


    /**
     * The whole Clob is read into a String at bind time, with its length narrowed to int, whereas
     * setCharacterStream binds a char array.
     */
    public void setClob(int i, Clob x) throws SQLException {
        if (x == null) {
            setParamValue(i, null);
        } else {
            String value = x.getSubString(1,
                    (int)x.length());
            setParamValue(i, value);
        }
    }

    /**
     * The whole Blob is read into a byte array at bind time, with its length narrowed to int.
     */
    public void setBlob(int i, Blob x) throws SQLException {
        if (x == null) {
            setParamValue(i, null);
        } else {
            byte[] value = x.getBytes(1,
                                      (int) x.length());
            setParamValue(i, value);
        }
    }

    public void setRef(int i, Ref x) throws SQLException {
        setParamValue(i, x);
    }


    public void setNull(int parameterIndex, int sqlType, String typeNode) throws
            SQLException {
        setParamValue(parameterIndex, null);
    }

    /**
     * Reads the Reader completely at bind time and binds a char array. A non-negative length sizes
     * the array and reads at most that many chars, trimming if the reader ends first. A negative
     * length uses the 512-char array as a read buffer and collects everything in a CharBuilder.
     */
    public void setCharacterStream(int parameterIndex, Reader x,
                                   int length) throws SQLException {
        if (x == null) {
            setParamValue(parameterIndex, null);
        } else {
            char[] value = new char[length >= 0 ? length : 512]; // Another approximate of the data size
            try {
                if (length >= 0) {
                    int len = 0;
                    int total = 0;
                    while (total < length && (len = x.read(value, total,
                            length - total)) >= 0) {
                        total += len;
                    }
                    if (total < length) {
                        value = ArrayUtil.copyRange(value, 0, total);
                    }
                } else {
                    CharBuilder cb = new CharBuilder(1024);
                    int len;
                    while ( (len = x.read(value)) != -1) {
                        cb.appendCharRange(value, 0, len);
                    }
                    value = cb.toCharArray();
                }
            } catch (IOException e) {
                throw com.dorlafen.global.SqlErrors.createSqlExceptionFromCause(e,
                        393216);
            }
            setParamValue(parameterIndex, value);
        }

    }


    /**
     * After the parent clears the batch list, row storage goes back to row 0. Allocated rows and
     * the values left in row 0 are kept, and row 0's flags are checked again on the next execute.
     */
    public void clearBatch() throws SQLException {
        super.clearBatch();
        state.resultCache.rowIndex = 0;
        loadBatchRow(0);
    }

    /**
     * Entries in batch are either int[] {firstRow, lastRow} ranges of parameter rows or SQL
     * strings. Consecutive calls widen the last range instead of adding an entry: three calls at
     * rows 0, 1, 2 leave one entry {0, 2}. A string entry in between makes the next call start a
     * new range at the current row.
     */
    public void addBatch() throws SQLException {
        // The current row must be complete before it joins the batch.
        checkParamsSet();
        int[] indexes = null;
        if (batch.size() > 0) {
            Object last = batch.get(batch.size() - 1);
            if (last instanceof int[]) {
                indexes = (int[]) last;
                indexes[1] = state.resultCache.rowIndex;
            }
        }
        if (indexes == null) {
            indexes = new int[] {state.resultCache.rowIndex,
                                 state.resultCache.rowIndex};
            batch.add(indexes);
        }
        // Move to the next row, growing the tables if needed, and make it current; its flags are
        // checked on the next addBatch or execute.
        ++state.resultCache.rowIndex;
        ensureBatchCapacity(state.resultCache.rowIndex);
        loadBatchRow(state.resultCache.rowIndex);
    }

    /**
     * Replays batch entries in order and returns one count per executed row or string. Row ranges
     * run through executeOn with command 71 and a ResultHolder that carries the range in indexes;
     * their counts are read back from results.offsets. String entries run through
     * executeUpdateInternal and add one count each. The finally block clears the batch in every
     * outcome.
     */
    public int[] executeBatch() throws SQLException {
        checkOpen();
        ResultHolder results = new ResultHolder (handle);
        try {
            state.resultCache.rowIndex = 0;
            // A single entry returns its counts directly without collecting them in an IntList.
            if (batch.size() == 1) {
                Object sql = batch.get(0);
                if (sql instanceof int[]) {
                    results.indexes = (int[]) sql;
                    executeOn(71,
                                            state,
                                            results
                                            );
                } else {
                    results.offsets = new int[] {
                                       executeUpdateInternal( (String) sql,
                            handle)};
                }
            } else {
                IntList counts = new IntList();
                for (int i = 0; i < batch.size(); i++) {
                    Object sql = batch.get(i);
                    if (sql instanceof int[]) {
                        results.indexes = (int[]) sql;
                        executeOn(71,
                                                state,
                                                results);
                        // A range adds all of its per-row counts, so the result can be longer than
                        // batch.size().
                        counts.addAll(results.offsets);
                    } else {
                        counts.add(executeUpdateInternal( (String) sql, handle));
                    }
                }
                results.offsets = counts.toArray();
            }
            // On success the parameter arrays go back to row 0, ready for the next use.
            state.resultCache.rowIndex = 0;
            loadBatchRow(0);
            return results.offsets;
        } catch (SQLException e) {
            // When no row range has run yet, the partial counts are rebuilt from numeric entries
            // in requests. Entries that are not numbers stay 0.
            if (results.indexes == null) {
                results.offsets = new int[requests.size()];
                for (int i = 0; i < results.offsets.length; i++) {
                    Object value = requests.get(i);
                    if (value instanceof Number) {
                        results.offsets[i] = ((Number) value).intValue();
                    }
                }
            }
            // The SQL state and error code of the cause are copied, and the cause itself is
            // chained as the next exception.
            BatchUpdateException batchE = new BatchUpdateException (e.toString(),
                    e.getSQLState(), e.getErrorCode(), results.offsets);
            batchE.setNextException(e);
            throw batchE;
        } finally {
            clearBatch();
        }
    }

    public void setURL(int parameterIndex, URL x) throws SQLException {
        setParamValue(parameterIndex, x);
    }


    /**
     * Opens every cursor first, then builds metadata from all cursors and the parsed parameter
     * count.
     */
    public ParameterMetaData getParameterMetaData() throws SQLException {
        for (int i = 0; i < state.cursors.length; i++) {
           state.openCursor(i, this);
        }
        return ParameterMetaDataFactory.createParameterMetaData(state.cursors,
                paramCount);
    }

    /**
     * Overloads without a length pass -1, which reads the stream to its end; long lengths are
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
     * Stream-based Blob binding is the same as setBinaryStream and stores bytes, not a Blob.
     */
    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
        setBinaryStream(parameterIndex, inputStream);
    }

    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
        setBinaryStream(parameterIndex, inputStream, length);
    }

    /**
     * Overloads without a length pass -1, so the Reader is read to its end; long lengths are
     * narrowed to int.
     */
    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        setCharacterStream(parameterIndex, reader, -1);
    }

    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        setCharacterStream(parameterIndex, reader, (int) length);
    }

    /**
     * Reader-based Clob, NClob and N-character setters all end in setCharacterStream and bind a
     * char array.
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
     * An NClob is handled as a plain Clob and bound as a String.
     */
    public void setNClob(int parameterIndex, NClob nClob) throws SQLException {
        setClob(parameterIndex, (java.sql.Clob) nClob);
    }

    public void setNString(int parameterIndex, String string) throws SQLException {
        setString(parameterIndex, string);
    }

    /**
     * Row ids and SQLXML objects are refused here; setObject with Types.SQLXML accepts XML values
     * instead.
     */
    public void setRowId(int parameterIndex, RowId rowId) throws SQLException {
        throw new SQLFeatureNotSupportedException("setRowId");
    }

    public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
        throw new SQLFeatureNotSupportedException("setSQLXML");
    }
}
