/*
 * Implements a client-side prepared statement that collects parameter values locally and sends
 * them to the server in one remote call per execution. Every setter converts its argument and then
 * goes through setParam. Primitives are boxed, streams and readers are read fully into byte or
 * char arrays, Clob and Blob values are flattened, and setObject coerces values by target SQL
 * type. checkParamsSet runs before each execution and before addBatch. addBatch queues the current
 * value array in the inherited batch list and allocates a fresh one, so later setters cannot alter
 * queued rows. executeBatch replays queued rows or plain SQL strings one at a time and always
 * clears the batch afterwards.
 */
package com.valsalia.sql.remote;

import com.valsalia.collect.ArrayOps;
import com.valsalia.collect.TypeConverter;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.TextWriter;
import com.valsalia.collect.ByteBuilder;
import com.valsalia.sql.common.SqlTypes;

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
 *ClientPreparedStatement 是 PreparedStatement 的客户端实现
*
*/
public class ClientPreparedStatement
        extends ClientStatement
        implements PreparedStatement {
    /**
     * Number of placeholders; it sizes both parameter arrays, and zero leaves them null so any
     * setter fails with the "hasn't any parameter" error.
     */
    private int paramCount = 0;
    /**
     * True while the arrays may still hold unset slots; after one successful scan, checkParamsSet
     * skips the loop until clearParameters or addBatch sets this again.
     */
    private boolean unchecked = false;
    /**
     * Per-parameter bit set: 0x01 means the parameter was assigned at some point, 0x04 means it
     * currently holds a value, and 0x02 means it was marked as an output parameter.
     */
    private byte[] paramFlags;
    /**
     * Slot i holds parameter i+1; this array object itself is what is sent to the server and what
     * addBatch queues.
     */
    private Object[] paramValues;
    /**
     * Used only when a String batch entry is run through executeSqlUpdate.
     */
    private Object executeArg;

    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws
            SQLException {
        // A null stream stores SQL null; any other stream is stored as raw bytes, exactly as
        // setBinaryStream does.
        if (x==null)
            setParam(parameterIndex, null);
        else setBinaryStream(parameterIndex, x, length);
    }

    public ClientPreparedStatement(ClientConnection con,
                                   ClientContext parentContext,
                                   int resultSetType,
                                   int resultSetConcurrency,
                                   int resultSetHoldability,
                                   int paramCount,
                                   Object executeArg) throws SQLException {
        super(con, parentContext, resultSetType, resultSetConcurrency,
              resultSetHoldability);
        // The count must be stored before allocateParams, which reads it to size the arrays.
        this.paramCount = paramCount;
        allocateParams();
        this.executeArg=executeArg;
    }

    private void allocateParams() {
        // With no parameters both arrays stay null and unchecked stays false, so checkParamsSet
        // does nothing.
        if (paramCount > 0) {
            unchecked = true;
            byte[] flag = new byte[paramCount];
            paramFlags = flag;
            paramValues = new Object[paramCount];
        }
    }

    /**
     * 设置参数。
     *
     * @param parameterIndex int
     * @param s Object
     * @throws SQLException
     */
    private void setParam(int parameterIndex, Object s) throws SQLException {
        // Converts the 1-based JDBC index to a 0-based slot. Null arrays (no parameters, or after
        // close) raise a NullPointerException, and a bad index raises an
        // ArrayIndexOutOfBoundsException; both are turned into SQLExceptions. For example, with
        // three parameters, index 4 yields "ParameterIndex is from 1 to 3, but you have used 4".
        try {
            paramValues[parameterIndex - 1] = s;
            paramFlags[parameterIndex - 1] |= 0x01;
            paramFlags[parameterIndex - 1] |= 0x04;
        } catch (NullPointerException ex) {
            throw ErrorFactory.create("Your statment hasn't any parameter!",
                                      139299);
        } catch (ArrayIndexOutOfBoundsException ex) {
            throw ErrorFactory.create("ParameterIndex is from 1 to " +
                                      paramValues.length +
                                      ", but you have used " + parameterIndex,
                                      139299);
        }
    }

    /**
     * 检查参数是否都被设置了。
     * @throws SQLException
     */
    private void checkParamsSet() throws SQLException {
        if (unchecked) {
            // Any nonzero flag counts as set, so a parameter only marked with 0x02 passes. The
            // first slot with no bits set is reported with its 1-based number.
            for (int i = 0; i < paramValues.length; i++) {
                if (paramFlags[i] == 0) {
                    throw ErrorFactory.create("Please set value for parameter " +
                            (i + 1) + ".",
                                              139299);
                }
            }
            unchecked = false;
        }
    }

    private int executeUpdateWith(Object[] val) throws SQLException {
        Object count = remoteCallArray(76, val);
        // A null remote result counts as zero rows; any other result is read as a Number and
        // narrowed to int.
        return count==null?0:((Number) (count)).intValue();
    }

    protected void markOutputParam(int index) throws SQLException {
        try {
            // Sets only the output bit and leaves the stored value alone; index errors are
            // reported the same way as in setParam.
            paramFlags[index - 1] |= 0x02;
        } catch (NullPointerException ex) {
            throw ErrorFactory.create("Your statment hasn't any parameter!",
                                      139299);
        } catch (ArrayIndexOutOfBoundsException ex) {
            throw ErrorFactory.create("ParameterIndex is from 1 to " +
                                      paramValues.length +
                                      ", but you have used " + index,
                                      139299);
        }
    }

    /* (non-Javadoc)
     *  @see java.sql.PreparedStatement#executeQuery()
     */
    public ResultSet executeQuery() throws SQLException {
        checkOpen();
        checkParamsSet();
        // Sends the live paramValues array and casts the remote result directly to ResultSet.
        return (ResultSet) remoteCallArray(74, paramValues);
    }

    /* (non-Javadoc)
     *  @see java.sql.PreparedStatement#executeUpdate()
     */
    public int executeUpdate() throws SQLException {
        checkOpen();
        checkParamsSet();
        return executeUpdateWith(paramValues);
    }

    /* (non-Javadoc)
     *  @see java.sql.PreparedStatement#setNull(int, int)
     */
    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        // The SQL type argument is ignored, and a plain null is stored.
        setParam(parameterIndex, null);
    }

    /* (non-Javadoc)
     *  @see java.sql.PreparedStatement#setBoolean(int, boolean)
     */
    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        setParam(parameterIndex, x ? Boolean.TRUE : Boolean.FALSE);
    }

    /* (non-Javadoc)
     *  @see java.sql.PreparedStatement#setByte(int, byte)
     */
    public void setByte(int parameterIndex, byte x) throws SQLException {
        setParam(parameterIndex, new Byte(x));
    }

    /* (non-Javadoc)
     *  @see java.sql.PreparedStatement#setShort(int, short)
     */
    public void setShort(int parameterIndex, short x) throws SQLException {
        setParam(parameterIndex, new Short(x));
    }

    /* (non-Javadoc)
     *  @see java.sql.PreparedStatement#setInt(int, int)
     */
    public void setInt(int parameterIndex, int x) throws SQLException {
        setParam(parameterIndex, TypeConverter.integerObjectOf(x));
    }

    /* (non-Javadoc)
     *  @see java.sql.PreparedStatement#setLong(int, long)
     */
    public void setLong(int parameterIndex, long x) throws SQLException {
        setParam(parameterIndex, TypeConverter.longObjectOf(x));
    }

    /* (non-Javadoc)
     *  @see java.sql.PreparedStatement#setFloat(int, float)
     */
    public void setFloat(int parameterIndex, float x) throws SQLException {
        setParam(parameterIndex, new Float(x));
    }

    /* (non-Javadoc)
     *  @see java.sql.PreparedStatement#setDouble(int, double)
     */
    public void setDouble(int parameterIndex, double x) throws SQLException {
        setParam(parameterIndex, TypeConverter.doubleObjectOf(x));
    }

    /* (non-Javadoc)
     *  @see java.sql.PreparedStatement#setBigDecimal(int, java.math.BigDecimal)
     */
    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        setParam(parameterIndex, x);
    }

    /* (non-Javadoc)
     *  @see java.sql.PreparedStatement#setString(int, java.lang.String)
     */
    public void setString(int parameterIndex, String x) throws SQLException {
        setParam(parameterIndex, x);
    }

    /* (non-Javadoc)
     *  @see java.sql.PreparedStatement#setBytes(int, byte[])
     */
    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        setParam(parameterIndex, x);
    }

    /* (non-Javadoc)
     *  @see java.sql.PreparedStatement#setDate(int, java.sql.Date)
     */
    public void setDate(int parameterIndex, Date x) throws SQLException {
        // The no-calendar date, time and timestamp setters delegate to their calendar variants,
        // using the calendar returned by getCalendar().
        this.setDate(parameterIndex, x, getCalendar());
    }

    /* (non-Javadoc)
     *  @see java.sql.PreparedStatement#setTime(int, java.sql.Time)
     */
    public void setTime(int parameterIndex, Time x) throws SQLException {
        this.setTime(parameterIndex, x, getCalendar());
    }

    /* (non-Javadoc)
     *  @see java.sql.PreparedStatement#setTimestamp(int, java.sql.Timestamp)
     */
    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        this.setTimestamp(parameterIndex, x, getCalendar());
    }

    /* (non-Javadoc)
     *  @see java.sql.PreparedStatement#setAsciiStream(int, java.io.InputStream, int)
     */
    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws
            SQLException {
        if (x==null)
           setParam(parameterIndex, null);
        else setBinaryStream(parameterIndex, x, length);
    }

    /* (non-Javadoc)
     *  @see java.sql.PreparedStatement#setBinaryStream(int, java.io.InputStream, int)
     */
    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws
            SQLException {
     // The argument checked for null is the stream, not the length; a null stream stores SQL null
     // whatever length is given.
     if (x==null)
        setParam(parameterIndex, null);
     else if(length>=0){
           // A non-negative length fixes the array at exactly length bytes and reads until it is
           // full or the stream ends.
           byte[] bytes = new byte[length];
           try{
               int len=0;
               while(len<length){
                   int n=x.read(bytes,len,length-len);
                   if(n<0)
                       break;
                   len+=n;
               }
           }catch(IOException ex){
               // Read failures are rethrown as SQLExceptions, and no parameter is stored.
               throw ErrorFactory.create(ex,393216);
           }
           setParam(parameterIndex, bytes);
       }else{
           // A negative length reads the stream to its end in 1024-byte chunks. For example, a
           // 2500-byte stream gives reads of 1024, 1024 and 452 bytes, then -1, producing a
           // 2500-byte array.
           byte[]  rst= new byte[1024];
       ByteBuilder buf = new ByteBuilder(4096);
       try{
           int len;
           while((len=x.read(rst))>=0){
               buf.write(rst,0,len);
           }
           setParam(parameterIndex, buf.toByteArray());
       }catch(IOException ex){
           throw ErrorFactory.create(ex,393216);
       }
       }
    }

    /* (non-Javadoc)
     *  @see java.sql.PreparedStatement#clearParameters()
     */
    public void clearParameters() throws SQLException {
        // After close, or when there are no parameters, this does nothing.
        if (paramValues != null) {
            for (int i = 0; i < paramValues.length; i++) {
                paramValues[i] = null;
                // Only the 0x04 bit is removed; the 0x01 and 0x02 bits stay set.
                if ((paramFlags[i] & 4) != 0) {
                    paramFlags[i] -= 4;
                }
            }
            // Forces checkParamsSet to scan the flags again before the next execution.
            unchecked = true;
        }
    }

    /* (non-Javadoc)
     *  @see java.sql.PreparedStatement#setObject(int, java.lang.Object, int, int)
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType,
                          int scale) throws SQLException {
        Object param;
        // A null value skips all conversion, whatever the target type.
        if (x==null){
           param=null;
        }else{
            // 1113-1118 are type codes outside java.sql.Types
            switch (targetSqlType) {
            case Types.INTEGER:
               // Conversions that receive getUrl() pass the connection URL into TypeConverter, for
               // use in its conversion and error handling.
               param = TypeConverter.toIntegerObject(x,getUrl());
               break;
            case Types.SMALLINT:
            case 1116:
                param = (x instanceof Short) ? (Short)x : new Short(TypeConverter.toShort(x, getUrl()));
                break;
            case Types.TINYINT:
                param = (x instanceof Byte) ? (Byte)x : new Byte(TypeConverter.toByte(x, getUrl()));
                break;
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case 1113:
            case 1114:
            case 1117:
                if(x instanceof java.io.InputStream){
                    // The scale argument is reused as the stream length here, so -1 makes
                    // setBinaryStream read to the end of the stream.
                    setBinaryStream(parameterIndex,(java.io.InputStream)x,scale);
                    return;
                }else{
                 // Byte arrays are kept as they are; any other value is converted by
                 // TypeConverter.toBytes.
                 param = (x instanceof byte[]) ? x : TypeConverter.toBytes(x, getUrl());
                }
                break;
            case Types.LONGVARCHAR:
                if(x instanceof java.io.Reader){
                    // A Reader is read fully into a char array, with scale used as its length.
                    setCharacterStream(parameterIndex,(java.io.Reader)x,scale);
                    return;
                }else{
                   param = (x instanceof String) ? x : TypeConverter.
                               toStringValue(x, getUrl());
                }
                break;
            case Types.CHAR:
            case Types.VARCHAR:
                param = (x instanceof String) ? x : TypeConverter.
                            toStringValue(x, getUrl());
                break;
            case Types.DECIMAL:
            case Types.NUMERIC:
                // A BigDecimal argument is passed through unchanged, so scale only applies when a
                // conversion is needed.
                param = (x instanceof BigDecimal) ? (BigDecimal)x : TypeConverter.
                        toScaledBigDecimal(x,scale, getUrl());
                break;
            case Types.BIT:
                param = (x instanceof Boolean) ? (Boolean)x : TypeConverter.
                        toBoolean(x);
                break;
            case Types.TIME:
                param = (x instanceof java.sql.Time) ? (java.sql.Time)x :TypeConverter.toTime(x, getUrl(),null);
                break;
            case Types.DATE:
                param = (x instanceof java.sql.Date) ? (java.sql.Date)x : TypeConverter.toSqlDate(x, getUrl(),null);
                break;
            case Types.TIMESTAMP:
                param = (x instanceof java.sql.Timestamp) ? (java.sql.Timestamp)x : TypeConverter.toTimestamp(x, getUrl(),null);
                break;
            case Types.BIGINT:
                param = TypeConverter.toLongObject(x,getUrl());
                break;
            case Types.REAL:
                param = (x instanceof Float) ? (Float)x : TypeConverter.
                        toFloatObject(x, getUrl());
                break;
            case 1118:
            case Types.JAVA_OBJECT:
              // Both type 1118 and JAVA_OBJECT go through TypeConverter.deserialize rather than
              // storing x directly.
              param = TypeConverter.deserialize(x);
              break;
            case Types.DOUBLE:
            case Types.FLOAT:
                param = (x instanceof Double) ? (Double)x : TypeConverter.
                        toDoubleObject(x, getUrl(),null);
                break;
            case 1115:
               param = (x instanceof Character) ? (Character)x :TypeConverter.toCharacter(x);
               break;
            case Types.CLOB:
               if(x instanceof java.io.Reader){
                    setCharacterStream(parameterIndex,(java.io.Reader)x,scale);
                    return;
               }else{
                    // Clob objects and char arrays are stored unchanged; other values are
                    // converted with SqlTypes.toClob.
                    param = ((x instanceof Clob)||(x instanceof char[])) ? x : SqlTypes.toClob(x,getUrl());
                }
                break;
            case Types.BLOB:
                if(x instanceof java.io.InputStream){
                    setBinaryStream(parameterIndex,(java.io.InputStream)x,scale);
                    return;
                }else{
                   // Blob objects and byte arrays are stored unchanged; other values are converted
                   // with SqlTypes.toBlob.
                   param = ((x instanceof Blob)||(x instanceof byte[])) ? x : SqlTypes.toBlob(x,getUrl());
                }
                break;
            default:
                // Type codes not listed above store the value with no conversion.
                param = x;
                break;
            }
        }
        setParam(parameterIndex, param);
    }

    /* (non-Javadoc)
     *  @see java.sql.PreparedStatement#setObject(int, java.lang.Object, int)
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws
            SQLException {
        int scale;
        // Chooses the scale before delegating. For example, setObject(1, "12.5", Types.NUMERIC)
        // passes scale 0 to toScaledBigDecimal, while setObject(1, stream, Types.BLOB) passes -1,
        // so the stream is read to its end.
        switch (targetSqlType) {
        case Types.DECIMAL:
        case Types.NUMERIC:
            scale = 0;
            break;
        default:
            scale = -1;
            break;
        }
        this.setObject(parameterIndex, x, targetSqlType, scale);
    }

    /* (non-Javadoc)
     *  @see java.sql.PreparedStatement#setObject(int, java.lang.Object)
     */
    public void setObject(int parameterIndex, Object x) throws SQLException {
        // No type is given, so the value is stored as passed, without conversion.
        setParam(parameterIndex, x);
    }

    /* (non-Javadoc)
     *  @see java.sql.PreparedStatement#execute()
     */
    public boolean execute() throws SQLException {
        checkOpen();
        checkParamsSet();
        // Returns true only when the remote result is a ResultSet. Any other result, including
        // null or an update count, gives false.
        Object result = remoteCallArray(-80298029, paramValues);
        if (result instanceof ResultSet)
            return true;
        else
            return false;
    }

    public void close() throws SQLException {
        // The arrays are dropped before the superclass closes, so any later setter falls into
        // setParam's NullPointerException branch.
        if (paramValues != null) {
            paramFlags = null;
            paramValues = null;
        }
        super.close();
    }

    /**
     * @param x Timestamp
     * @param cal Calendar
     * @throws SQLException
     */
    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws
            SQLException {
        // The calendar and the value both go to TypeConverter, and its converted Timestamp is what
        // gets stored.
        Timestamp s = TypeConverter.toTimestampWithCalendar(x,cal,null,null,false);
        setParam(parameterIndex,s);
    }

    /**
     * @param x Time
     * @param cal Calendar
     * @throws SQLException
     */
    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
        Time s=TypeConverter.toTimeWithCalendar(x,cal,null,null,false);
        setParam(parameterIndex, s);
    }

    /**
     * @param x Date
     * @param cal Calendar
     * @throws SQLException
     */
    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
        Date s=TypeConverter.toSqlDateWithCalendar(x,cal,null,null,false);
        setParam(parameterIndex, s);
    }

    public void setArray(int i, Array x) throws SQLException {
        // Array, Ref and URL values are stored as the objects given, with no conversion.
        setParam(i, x);
    }

    public void setClob(int i, Clob x) throws SQLException {
        if (x == null)
            setParam(i, null);
        else {
            // The whole Clob is copied into a String, starting at position 1, with its length cast
            // to int.
            String cstr = x.getSubString(1, (int) x.length());
            setParam(i, cstr);
        }
    }

    public void setBlob(int i, Blob x) throws SQLException {
        if (x == null)
            setParam(i, null);
        else {
            // The whole Blob is copied into a byte array, starting at position 1, with its length
            // cast to int.
            byte[] bstr = x.getBytes(1, (int) x.length());
            setParam(i, bstr);
        }
    }

    public void setRef(int i, Ref x) throws SQLException {
        setParam(i, x);
    }

    public void setNull(int i, int x, String o) throws SQLException {
        // The type code and type name are ignored, and a plain null is stored.
        setParam(i,null);
    }

    public ResultSetMetaData getMetaData() throws SQLException {
       checkOpen();
       // Metadata comes from the inherited link object rather than from a remote call made here.
       return link.getMetaData();
    }

    public void setCharacterStream(int parameterIndex, Reader x, int length) throws
            SQLException {
        if (x==null)
            setParam(parameterIndex, null);
        else{
            // The buffer is either exactly length chars, or a 512-char chunk buffer when the
            // length is unknown.
            char[] q=new char[(length>=0 ? length : 512)];
            try{
                 int len=0;
               if(length>=0){
                  while(len<length){
                    int n= x.read(q,len,length-len);
                    if(n<0)
                        break;
                    len+=n;
                  }
                  // A stream that ends early is trimmed to the chars actually read. For example, a
                  // length of 10 with only 4 chars available stores a 4-char array.
                  if (len<length)
                    q = ArrayOps.subArray(q, 0, len);
               }else{
                // With a negative length, chunks are read until -1 and gathered in a TextWriter,
                // whose contents become the stored array.
                TextWriter st = new TextWriter(1024);
                while ( (len = x.read(q)) != -1) {
                    st.write(q,0,len);
                }
                q = st.toCharArray();
               }
            }catch(IOException ex){
              throw ErrorFactory.create(ex,393216);
            }
            // The parameter is stored as a char[], not a String.
            setParam(parameterIndex, q);
        }
    }

    public void clearBatch() throws SQLException {
        super.clearBatch();
    }

    public void addBatch() throws SQLException {
        checkParamsSet();
        // The array object itself is queued, and allocateParams then replaces it, so later setters
        // fill a new row instead of changing the queued one.
        batch.add(paramValues);
        allocateParams();
        // The new flags are all zero, so every parameter has to be set again before the next
        // addBatch or execute.
        unchecked = true;
    }

    public int[] executeBatch() throws SQLException {
        checkOpen();
        try {
            // Each entry is either a SQL string, run with executeArg, or a parameter array, sent
            // through the same remote update call as executeUpdate.
            int[] ret = new int[batch.size()];
            for (int i = 0; i < batch.size(); i++) {
                try {
                    if(batch.get(i) instanceof String)
                        ret[i] = executeSqlUpdate( (String) batch.get(i),this.executeArg);
                    else
                    ret[i] = executeUpdateWith( (Object[]) batch.get(i));
                } catch (SQLException ex) {
                    // The exception carries the update counts of the entries that succeeded before
                    // the failure. For example, a failure at entry 2 reports an array of two
                    // counts, and the original exception is chained after it.
                    int[] chopped = new int[i];
                    System.arraycopy(ret, 0, chopped, 0, i);
                    BatchUpdateException e = new BatchUpdateException(ex.toString(),
                            ex.getSQLState(), ex.getErrorCode(), chopped);
                    e.setNextException(ex);
                    throw e;
                }
            }
            return ret;
        } finally {
            // The batch is cleared whether every entry ran or one failed.
            clearBatch();
        }
    }

    public void setURL(int parameterIndex, URL x) throws SQLException {
        setParam(parameterIndex, x);
    }

    public ParameterMetaData getParameterMetaData() throws SQLException {
        return null;
    }

    // JDBC 4: streams of unknown length are read to their end, national characters as the others
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        setAsciiStream(parameterIndex, x, -1);
    }

    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
        // The long length is narrowed to int by a cast. A negative result selects the read-to-end
        // path.
        setAsciiStream(parameterIndex, x, (int) length);
    }

    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        setBinaryStream(parameterIndex, x, -1);
    }

    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
        setBinaryStream(parameterIndex, x, (int) length);
    }

    public void setCharacterStream(int parameterIndex, Reader x) throws SQLException {
        setCharacterStream(parameterIndex, x, -1);
    }

    public void setCharacterStream(int parameterIndex, Reader x, long length) throws SQLException {
        setCharacterStream(parameterIndex, x, (int) length);
    }

    public void setNCharacterStream(int parameterIndex, Reader x) throws SQLException {
        setCharacterStream(parameterIndex, x, -1);
    }

    public void setNCharacterStream(int parameterIndex, Reader x, long length) throws SQLException {
        setCharacterStream(parameterIndex, x, (int) length);
    }

    public void setBlob(int parameterIndex, InputStream x) throws SQLException {
        setBinaryStream(parameterIndex, x, -1);
    }

    public void setBlob(int parameterIndex, InputStream x, long length) throws SQLException {
        setBinaryStream(parameterIndex, x, (int) length);
    }

    public void setClob(int parameterIndex, Reader x) throws SQLException {
        setCharacterStream(parameterIndex, x, -1);
    }

    public void setClob(int parameterIndex, Reader x, long length) throws SQLException {
        setCharacterStream(parameterIndex, x, (int) length);
    }

    public void setNClob(int parameterIndex, java.sql.NClob x) throws SQLException {
        // An NClob is handled as a Clob, so its whole content is stored as a String.
        setClob(parameterIndex, x);
    }

    public void setNClob(int parameterIndex, Reader x) throws SQLException {
        setCharacterStream(parameterIndex, x, -1);
    }

    public void setNClob(int parameterIndex, Reader x, long length) throws SQLException {
        setCharacterStream(parameterIndex, x, (int) length);
    }

    public void setNString(int parameterIndex, String x) throws SQLException {
        // National strings are stored the same way as ordinary strings.
        setString(parameterIndex, x);
    }

    public void setRowId(int parameterIndex, java.sql.RowId x) throws SQLException {
        // RowId and SQLXML parameters are rejected with SQLFeatureNotSupportedException, and
        // nothing is stored.
        throw new java.sql.SQLFeatureNotSupportedException("RowId");
    }

    public void setSQLXML(int parameterIndex, java.sql.SQLXML x) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("SQLXML");
    }
}
