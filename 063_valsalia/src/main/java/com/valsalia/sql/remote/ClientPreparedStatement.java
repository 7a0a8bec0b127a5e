/*
 * Implements a JDBC prepared statement whose parameter values are held on the client and shipped
 * to a remote server with each execution. Setters convert or read their input into a plain object
 * and store it through setParam, which marks the slot as set. checkParams refuses to execute until
 * every slot is marked. The execute methods pass the whole parameter array to requestWith from the
 * base class, with a request code that selects a query, an update or a general execute. Batches
 * queue each completed parameter array and replay them one by one in executeBatch, and
 * clearParameters or addBatch re-arm the completeness check.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.ArrayUtils;
import com.valsalia.global.SQLState;
import com.valsalia.global.ObjectUtils;
import com.valsalia.global.TextBuilder;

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

public class ClientPreparedStatement extends RemoteStatementBase implements PreparedStatement {

    /**
     * Number of placeholders given by the constructor; zero leaves params and paramStates null.
     */
    private int         paramCount = 0;
    /**
     * True when the parameter array must be scanned for unset slots before the next execution;
     * cleared once a scan passes, so repeated executions with the same values skip it.
     */
    private boolean     dirty      = false;
    /**
     * One state per parameter: 0 means unset and 2 means set by setParam; clearParameters only
     * resets slots that hold 2.
     */
    private byte[]      paramStates;
    /**
     * Values sent to the server, index 0 holding parameter 1; addBatch hands this very array to
     * the batch list and then allocates a new one.
     */
    private Object[]    params;

    /**
     * The stream is read as raw bytes through setBinaryStream, so no character decoding happens
     * here; a null stream stores SQL null.
     */
    public void setUnicodeStream(int parameterIndex, InputStream x,int length) throws SQLException {
        if(x==null){
            setParam(parameterIndex,null);
        }else{
            setBinaryStream(parameterIndex, x,length);
        }
    }

    public ClientPreparedStatement(RemoteProtocol connector, RemoteSocketConnection handle, int resultSetType, int resultSetConcurrency, int resultSetHoldability, int ParamCount) throws SQLException {
        super(connector, handle, resultSetType, resultSetConcurrency,resultSetHoldability);
        this.paramCount = ParamCount;
        initParams();
    }

    /**
     * Allocates fresh arrays with every state 0 and sets dirty, so all parameters must be set
     * again before the next execution; with a count of zero nothing is allocated and dirty is left
     * unchanged.
     */
    private void initParams() {
        if (paramCount > 0) {
            dirty       = true;
            this.paramStates = new byte[paramCount];
            this.params      = new Object[paramCount];
        }
    }

    /**
     * Converts a 1-based index to a slot. A null array (no placeholders) surfaces as
     * NullPointerException and an index outside 1..paramCount as ArrayIndexOutOfBoundsException,
     * each mapped to an SQLException; with three parameters, index 4 reports the range 1 to 3.
     */
    private void setParam(int parameterIndex, Object x) throws SQLException {
        try{
            params[parameterIndex - 1] = x;
            // 2 marks the parameter as set
            paramStates[parameterIndex - 1] = 2;
        }catch(NullPointerException e){
            throw SQLState.SQLException("Your statment hasn't any parameter!",139299);
        }catch (ArrayIndexOutOfBoundsException e) {
            throw SQLState.SQLException("ParameterIndex is from 1 to "+params.length+", but you have used "+parameterIndex+"", 139299);
        }
    }

    /**
     * Throws at the first unset slot, naming its 1-based number: with parameters 1 and 3 set out
     * of 3, it reports parameter 2. dirty is cleared only when no unset slot is found.
     */
    private void checkParams() throws SQLException {
        if (dirty) {
            for (int i = 0; i < params.length; i++) {
                if (paramStates[i] == 0) {
                    throw SQLState.SQLException("Please set value for parameter "+(i+1)+".", 139299);
                }
            }
            dirty = false;
        }
    }

    /**
     * Sends the parameter array as request code 63 and reads the reply as a count; a null reply
     * counts as 0.
     */
    private int executeParams(Object[] params) throws SQLException {
        Object ret = requestWith(63, params);
        if( ret==null)return 0;
        return ((Number) ret).intValue();
    }

    /**
     * Request code 62 selects a query; the decoded reply is returned as the result set.
     */
    public ResultSet executeQuery() throws SQLException {
        ifClosedThrowsException();
        checkParams();
        return (ResultSet)requestWith(62, params);
    }

    public int executeUpdate() throws SQLException {
        ifClosedThrowsException();
        checkParams();
        return executeParams(params);
    }

    /**
     * The SQL type is not sent; only a null value is stored.
     */
    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        setParam(parameterIndex, null);
    }

    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        setParam(parameterIndex, (x ? Boolean.TRUE : Boolean.FALSE));
    }

    public void setByte(int parameterIndex, byte x) throws SQLException {
        setParam(parameterIndex, new Byte(x));
    }

    public void setShort(int parameterIndex, short x) throws SQLException {
        setParam(parameterIndex, new Short(x));
    }

    public void setInt(int parameterIndex, int x) throws SQLException {
        setParam(parameterIndex, ObjectUtils.box(x));
    }

    public void setLong(int parameterIndex, long x) throws SQLException {
        setParam(parameterIndex, ObjectUtils.box(x));
    }

    public void setFloat(int parameterIndex, float x) throws SQLException {
        setParam(parameterIndex, new Float(x));
    }

    public void setDouble(int parameterIndex, double x) throws SQLException {
        setParam(parameterIndex, ObjectUtils.box(x));
    }

    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        setParam(parameterIndex, x);
    }

    public void setString(int parameterIndex, String x) throws SQLException {
        setParam(parameterIndex, (x));
    }

    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        setParam(parameterIndex, x);
    }

    public void setDate(int parameterIndex, Date x) throws SQLException {
        setParam(parameterIndex, x);
    }

    public void setTime(int parameterIndex, Time x) throws SQLException {
        setParam(parameterIndex, x);
    }

    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        setParam(parameterIndex, x);
    }

    public void setAsciiStream(int parameterIndex, InputStream x,int length) throws SQLException {
        if(x==null){
            setParam(parameterIndex,null);
        }else{
        	setBinaryStream(parameterIndex, x,length);
        }
    }

    /**
     * The length-limited form reads exactly up to length bytes into a new array and stores that
     * array; a null stream stores SQL null.
     */
    public void setBinaryStream(int parameterIndex, InputStream x,int length)throws SQLException {
        if(x==null){
            setParam(parameterIndex,null);
        }else{
            byte[] b = new byte[length];
            try{
                // readNBytes blocks until length bytes are read or the stream ends; with a shorter
                // stream the remaining bytes stay zero, so the stored array always has length
                // bytes.
                x.readNBytes(b, 0,b.length);
            }catch (java.io.IOException e) {
                throw SQLState.SQLException(e.toString(), 393216);
            }
            setParam(parameterIndex,b);
        }

    }

    /**
     * Only slots in state 2 go back to 0, and dirty is set so the next execution checks again; a
     * statement with no parameters is left untouched.
     */
    public void clearParameters() throws SQLException {
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                params[i] = null;
                if (paramStates[i] == 2) {
                    paramStates[i] = 0;
                }
            }
            dirty = true;
        }
    }

    /**
     * Coerces a non-null value to the Java class matching the target SQL type before storing it.
     * Values already of that class are kept, INTEGER and BIGINT always go through the converter,
     * and unlisted types pass unchanged. Scale is used only for NUMERIC and DECIMAL. For
     * JAVA_OBJECT the direction is reversed: a byte array is turned into an object and anything
     * else is kept.
     */
    public void setObject(int parameterIndex, Object x, int targetJavatype, int scale)                throws SQLException {
        if (x != null) {

            switch (targetJavatype) {
                default:
                    break;
                case Types.VARCHAR:
                case Types.CHAR:
                    x = (x instanceof String) ? x : ObjectUtils.toStringValue(x,getConversionContext());
                    break;
                case Types.NUMERIC:
                case Types.DECIMAL:
                    x = (x instanceof BigDecimal) ? x : ObjectUtils.toBigDecimal( x, scale,getConversionContext());
                    break;
                case Types.BIT:
                    x = (x instanceof Boolean) ? x : new Boolean(ObjectUtils.toBooleanValue( x));
                    break;
                case Types.TINYINT:
                    x = (x instanceof Byte) ? x : new Byte(ObjectUtils.toByteValue(x,getConversionContext()));
                    break;
                case Types.SMALLINT:
                    x = (x instanceof Short) ? x : new Short(ObjectUtils.toShortValue( x,getConversionContext()));
                    break;
                case Types.INTEGER:
                    x = ObjectUtils.toInteger(x,getConversionContext());
                    break;
                case Types.REAL:
                    x = (x instanceof Float) ? x : ObjectUtils.toFloat(x,getConversionContext());
                    break;
                case Types.BIGINT:
                    x = ObjectUtils.toLong(x,getConversionContext());
                    break;
                case Types.FLOAT:
                case Types.DOUBLE:
                    x = (x instanceof Double) ? x : ObjectUtils.toDouble(x,getConversionContext());
                    break;
                case Types.VARBINARY:
                case Types.BINARY:
                case Types.LONGVARBINARY:
                // These numeric codes get the same byte-array conversion as the binary types.
                case 1113:
                case 1114:
                case 1117:
                    x = (x instanceof byte[]) ? x :   ObjectUtils.toBytes(x,getConversionContext());
                    break;
                case Types.DATE:
                    x = (x instanceof Date) ? x : ObjectUtils.toDate(x,getConversionContext());
                    break;
                case Types.TIME:
                    x = (x instanceof Time) ? x : ObjectUtils.toTime(x,getConversionContext());
                    break;
                case Types.TIMESTAMP:
                    x = (x instanceof Timestamp) ? x : ObjectUtils.toTimestamp(x,getConversionContext());
                    break;
                case Types.LONGVARCHAR:
                    x = (x instanceof String) ? x : ObjectUtils.toStringValue(x,getConversionContext());
                    break;
                case Types.BLOB:
                    x = (x instanceof byte[]  ||  x instanceof Blob) ? x : ObjectUtils.toBlob(x,getConversionContext());
                    break;
                case Types.CLOB:
                    x = (x instanceof char[]  || x instanceof Clob) ? x : ObjectUtils.toClob(x,getConversionContext());
                    break;
                case 1115: x = (x instanceof Character) ? x : ObjectUtils.toCharacter(x);break;
                case 1116: x = (x instanceof Short) ? x : new Short(ObjectUtils.toShortValue( x,getConversionContext()));break;
                case Types.JAVA_OBJECT: x = (x instanceof byte[]) ? ObjectUtils.toJavaObject( (byte[])x) : x;break;
            }
        }
        // A null value skips conversion and is stored as SQL null.
        setParam(parameterIndex, x);
    }

    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        setObject(parameterIndex, x, targetSqlType, 0);
    }

    /**
     * No conversion here: the object is stored as given.
     */
    public void setObject(int parameterIndex, Object x) throws SQLException {
        setParam(parameterIndex, x);
    }

    /**
     * The result is true only when the server replies with a result set; an update count or null
     * gives false.
     */
    public boolean execute() throws SQLException {
        ifClosedThrowsException();
        checkParams();
        return requestWith(-19720829, params) instanceof ResultSet;
    }

    /**
     * Dropping both arrays makes any later setter fail in setParam with the no-parameter error.
     */
    public void close() throws SQLException {
        if (params != null) {
            paramStates = null;
            params = null;
        }
        super.close();
    }

    void reset() throws SQLException {
    };

    public void setArray(int parameterIndex, Array x)throws SQLException {
        setParam(parameterIndex, x);
    }

    public void setClob(int parameterIndex, Clob x)throws SQLException{

        setParam(parameterIndex, x);
    }

    public void setBlob(int parameterIndex, Blob x)throws SQLException {

        setParam(parameterIndex, x);
    }

    public void setRef(int parameterIndex, Ref x)throws SQLException {
        setParam(parameterIndex, x);
    }

    public void setNull(int parameterIndex, int sqlType, String typeName)throws SQLException {
        setParam(parameterIndex, null);
    }

    /**
     * The calendar is not used; the value is stored unchanged, as in the two overloads below.
     */
    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal)throws SQLException
    {
        setParam(parameterIndex, x);
    }

    public void setTime(int parameterIndex, Time x, Calendar cal)throws SQLException {

        setParam(parameterIndex, x);
    }

    public void setDate(int parameterIndex, Date x, Calendar cal)throws SQLException {
        setParam(parameterIndex, x);
    }

    /**
     * Metadata comes from the resultSet held by the base class, not from a server request.
     */
    public ResultSetMetaData getMetaData() throws SQLException {
        ifClosedThrowsException();
        return resultSet.getResultSetMetaData();
    }

    /**
     * A positive length reads at most that many characters and trims the array to what arrived:
     * length 10 on a 6-character reader stores 6 characters. Zero or a negative length reads the
     * whole reader in 1024-character chunks. The value is stored as a char array, not a String.
     */
    public void setCharacterStream(int parameterIndex, Reader reader, int length)throws SQLException {
        if (reader == null) {
            setParam(parameterIndex, null);
        } else {
            char[] bytes = null;
            try {
                if (length > 0) {
                    bytes = new char[length];
                    int count = readChars(reader, bytes, length);
                    if (count < bytes.length)
                    {
                        bytes = ArrayUtils.truncateChars(bytes, count);
                    }
                }
                else
                {
                    bytes = new char[1024];
                    int bytesread;
                    TextBuilder buff = new TextBuilder(1024);
                    while ((bytesread = reader.read(bytes)) != -1) {
                        buff.append(bytes, 0, bytesread);
                    }
                    bytes = buff.toCharArray();
                }
            } catch (IOException e) {
                throw SQLState.SQLException(e.toString(), 393216);
            }
            setParam(parameterIndex, bytes);
        }
    }

    /**
     * Repeats read because one call may return fewer characters than asked; stops at length or at
     * end of stream (-1) and returns the total.
     */
    private static int readChars(Reader reader, char[] bytes,
            int length) throws IOException
    {
        int totalCount = 0;
        while (totalCount < length)
        {
            int count = reader.read(bytes, totalCount,
                                    length - totalCount);
            if (count < 0)
                break;
            totalCount += count;
        }
        return totalCount;
    }

    public void clearBatch() throws SQLException {
        super.clearBatch();
    }

    /**
     * The current array itself goes into the batch, so initParams must replace it before any
     * further setter runs, or the queued values would change; every slot then has to be set again.
     */
    public void addBatch() throws SQLException {
        checkParams();
        batchList.add((Object)params);
        initParams();
        dirty = true;
    }

    /**
     * Runs queued entries in order: strings through executeBatchSql and parameter arrays as update
     * requests. On the first failure the counts gathered so far are kept and passed in a
     * BatchUpdateException chained to the cause; a failure at entry 2 yields an array of 2 counts.
     * The batch is cleared whether or not it succeeds.
     */
    public int[] executeBatch() throws SQLException {
        ifClosedThrowsException();
        int [] updateCount=null;
        try{
            updateCount=new int[batchList.size()];
            for (int i=0;i<batchList.size();i++) {
                try {
                    if (batchList.get(i) instanceof String){
                        updateCount[i]=executeBatchSql( (String)batchList.get(i));
                    }else{
                        updateCount[i]=this.executeParams((Object[])batchList.get(i));
                    }
                } catch (SQLException e) {

                    int[] newUpdates=new int[i];
                    System.arraycopy(updateCount,0,newUpdates,0,i);
                    updateCount = newUpdates;
                    BatchUpdateException bu=new BatchUpdateException(e.toString(),e.getSQLState(),e.getErrorCode(),updateCount);
                    bu.setNextException(e);
                    throw bu;
                }
            }
            return updateCount;
        }finally{
            clearBatch();
        }
    }

    public void setURL(int parameterIndex, java.net.URL url)throws SQLException {
        setParam(parameterIndex, url);
    }

    public ParameterMetaData getParameterMetaData() throws SQLException {
        return null;
    }

    // JDBC 4: the stream and national-character setters keep the value as the older setters do.

    private static int checkedLength(long length) throws SQLException {
        // Narrows a JDBC 4 long length to the int the older setters take: 3,000,000,000 exceeds
        // Integer.MAX_VALUE and is rejected, while 0 passes.
        if (length < 0 || length > Integer.MAX_VALUE)
            throw SQLState.SQLException("Invalid stream length " + length, 139299);
        return (int) length;
    }

    public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
        setAsciiStream(parameterIndex, x, checkedLength(length));
    }

    public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
        setBinaryStream(parameterIndex, x, checkedLength(length));
    }

    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
        setCharacterStream(parameterIndex, reader, checkedLength(length));
    }

    /** The whole stream is read. */
    public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
        if (x == null) {
            setParam(parameterIndex, null);
            return;
        }
        try {
            // The full content is held in memory as one byte array before it is stored.
            setParam(parameterIndex, x.readAllBytes());
        } catch (IOException e) {
            // Read failures map to an SQLException with the same vendor code as the length-limited
            // stream setters.
            throw SQLState.SQLException(e.toString(), 393216);
        }
    }

    /**
     * The bytes are stored unchanged, as the length-limited ASCII setter does.
     */
    public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
        setBinaryStream(parameterIndex, x);
    }

    /** A length of 0 reads the whole stream (see setCharacterStream). */
    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
        setCharacterStream(parameterIndex, reader, 0);
    }

    /**
     * National strings are stored like ordinary strings.
     */
    public void setNString(int parameterIndex, String value) throws SQLException {
        setString(parameterIndex, value);
    }

    public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
        setCharacterStream(parameterIndex, value, length);
    }

    public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
        setCharacterStream(parameterIndex, value);
    }

    public void setNClob(int parameterIndex, java.sql.NClob value) throws SQLException {
        setParam(parameterIndex, value);
    }

    /**
     * The reader is stored as a char array like a character stream, not as a Clob object.
     */
    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
        setCharacterStream(parameterIndex, reader, length);
    }

    public void setClob(int parameterIndex, Reader reader) throws SQLException {
        setCharacterStream(parameterIndex, reader);
    }

    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
        setCharacterStream(parameterIndex, reader, length);
    }

    public void setNClob(int parameterIndex, Reader reader) throws SQLException {
        setCharacterStream(parameterIndex, reader);
    }

    /**
     * Stored as a byte array like a binary stream, not as a Blob object.
     */
    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
        setBinaryStream(parameterIndex, inputStream, length);
    }

    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
        setBinaryStream(parameterIndex, inputStream);
    }

    /**
     * A RowId is stored as its byte form.
     */
    public void setRowId(int parameterIndex, java.sql.RowId x) throws SQLException {
        setParam(parameterIndex, x == null ? null : x.getBytes());
    }

    /** The XML is sent as its text. */
    public void setSQLXML(int parameterIndex, java.sql.SQLXML xmlObject) throws SQLException {
        setParam(parameterIndex, xmlObject == null ? null : xmlObject.getString());
    }
  }
