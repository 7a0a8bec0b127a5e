package com.valsalia.sql;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectUtil;
import com.dorlafen.global.SerialBuffer;
import com.dorlafen.global.TextBuffer;
import com.valsalia.aggregate.RowBuffer;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLType;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Prepared statement whose parameter values live in rows of the shared statementData.resultCache.
 * paramValues and paramFlags always point at the current row, and each addBatch moves on to a
 * fresh row.
 */
public class PreparedStatementImpl extends HxttStatement implements PreparedStatement{
    protected StatementBase statementData=null;
    /**
     * Set whenever the current row is switched or cleared, so checkParametersSet rescans the flags
     * only after such a change. A successful scan resets it, and a failed scan leaves it set so
     * the next call checks again.
     */
    private boolean paramsDirty=false;
    /**
     * Taken from statementInfo.count in the constructor. When it is zero no rows are allocated,
     * paramValues and paramFlags stay null, and every setter fails with the "hasn't any parameter"
     * error.
     */
    private int parameterCount=0;
    
    /**
     * Values set as parameters.
     */
    private Object[] paramValues;
    // per parameter flag bits: 1 and 4 when a value is set, 2 when marked by markParameterSet
    protected byte[] paramFlags;
    
    /**
     * Owner passed along when the statement is executed.
     */
    private Object owner;
    
    /**
     * Sets the designated parameter to the given input stream, which will have
     * the specified number of bytes. When a very large UNICODE value is input
     * to a <code>LONGVARCHAR</code> parameter, it may be more practical to
     * send it via a <code>java.io.InputStream</code>. Data will be read from
     * the stream as needed until end-of-file is reached. The JDBC driver will
     * do any necessary conversion from UNICODE to the database char format.
     *
     * @param parameterIndex
     *            the first parameter is 1, the second is 2, ...
     * @param x
     *            a <code>java.io.InputStream</code> object that contains the
     *            UNICODE parameter value encoded using the default encoding for
     *            the platform
     * @param length
     *            the number of bytes in the stream
     * @exception SQLException
     *                if a database access error occurs
     * @deprecated
     */
    public void setUnicodeStream(int parameterIndex, InputStream stream,
            int length) throws SQLException {
        // A null stream is stored as SQL null. Otherwise the bytes are stored as read, exactly as
        // setBinaryStream stores them.
        if (stream == null) {
            // set null
            this.setParameter(parameterIndex, (Object) null);
        } else
            this.setBinaryStream(parameterIndex, stream, length);
    }
    
    public int getParameterCount() {
        return this.parameterCount;
    }

    protected Object[] getParameterValues() {
        return paramValues;
    }
    
    /**
     * Points paramFlags and paramValues at row index of the cache; these are the row arrays
     * themselves, not copies, so setters write straight into the row. Marking dirty makes the next
     * execute or addBatch validate the newly selected row. Does nothing when the statement has no
     * parameters.
     */
    private void selectBatchRow(int index) {
        if (this.parameterCount > 0) {
            paramsDirty = true;
            paramFlags = statementData.resultCache.byteRows[index];
            paramValues = statementData.resultCache.objectRows[index];
        }
    }

    /**
     * Makes sure row index flags exists in the cache, growing both row tables together to flags +
     * 100 rows. Example: with 1 row and flags = 1, the tables grow to 101 rows; row 0 is kept by
     * reference and rows 1 to 100 get new arrays of parameterCount entries. Rows are never
     * removed.
     */
    private void ensureBatchCapacity(int flags) {
        if (this.parameterCount > 0) {
            int row = statementData.resultCache.objectRows == null ? 0
                    : statementData.resultCache.objectRows.length;
            // row is the current number of rows, so index flags exists only when row >= flags + 1.
            if (row < flags + 1) {
                flags += 100;
                byte[][] ss = new byte[flags][];
                Object[][] vs = new Object[ss.length][];
                // On first use there are no old rows to copy.
                if (row > 0) {
                    System.arraycopy(statementData.resultCache.byteRows, 0,
                            ss, 0, row);
                    System.arraycopy(statementData.resultCache.objectRows, 0,
                            vs, 0, row);
                }
                // Only the added rows get new arrays; existing rows keep their values and flags.
                for (int i = row; i < flags; i++) {
                    ss[i] = new byte[this.parameterCount];
                    vs[i] = new Object[this.parameterCount];
                }
                statementData.resultCache.byteRows = ss;
                statementData.resultCache.objectRows = vs;
            }
        }
    }
    
    /**
     * statementData comes from the connection and may already have been used by an earlier
     * statement with the same SQL. A null resultCache means first use. An existing cache is reused
     * with rowIndex reset to 0 so this statement starts at the first row.
     */
    protected PreparedStatementImpl(AbstractConnection cof, String sql,
            int resultSetType, int resultSetConcurrency,
            int resultSetHoldability, Object owner) throws SQLException {
        super(cof, resultSetType, resultSetConcurrency, resultSetHoldability);
        this.statementData=cof.getStatement(sql,false);
        if(statementData.resultCache==null){
            statementData.forwardOnly=true;
            statementData.resultCache=new RowBuffer();
            // Callable statements need a bindings table and every result resolved before any
            // parameter is set.
            if(this instanceof CallableStatement){
                if(statementData.bindings==null)
                    statementData.bindings=new com.dorlafen.global.EncodingMap(32, true);
                // resolve every result of the statement
                for(int i=0;i<statementData.results.length;i++)
                    statementData.getResult(i, this);
            }
        }else{
            statementData.resultCache.rowIndex=0;
        }
        // Must be assigned before ensureBatchCapacity and selectBatchRow, which both size and test
        // rows by parameterCount.
        this.parameterCount=statementData.statementInfo.count;
        this.ensureBatchCapacity(0);
        this.selectBatchRow(0);
        this.owner=owner;
        // close hands statementData back through closeOrCache with this poolable flag.
        this.setPoolable(true);
    }

    /**
     * Executes the SQL query in this <code>PreparedStatement</code> object
     * and returns the result set generated by the query.
     *
     * @return a <code>ResultSet</code> object that contains the data produced
     *         by the query
     * @exception SQLException
     *                if an error occours
     */
    public ResultSet executeQuery() throws SQLException {
        // checkOpen runs before checkParametersSet so a closed statement reports that first and
        // not a missing parameter.
        checkOpen();
        checkParametersSet();
        Object ret=executeStatement(65, statementData, new ResultHolder(owner));
        return (ResultSet)ret;
    }

    /**
     * Executes the SQL statement in this <code>PreparedStatement</code>
     * object, which must be an SQL Data Manipulation Language (DML) statement,
     * such as <code>INSERT</code>, <code>UPDATE</code> or
     * <code>DELETE</code>; or an SQL statement that returns nothing, such as
     * a DDL statement.
     *
     * @return either (1) the row count for SQL Data Manipulation Language (DML)
     *         statements or (2) 0 for SQL statements that return nothing
     * @exception SQLException
     *                if a database access error occurs
     */
    public int executeUpdate() throws SQLException {
        checkOpen();
        checkParametersSet();
        Object ret=executeStatement(67, statementData, new ResultHolder(owner));
        // A null result from executeStatement is reported as 0 rows.
        if(ret==null) return 0;
        return ((Number)ret).intValue();
    }
    
    /**
     * Sets the given values as parameters 1 to n, executes the statement with
     * the given type and returns the collected results.
     */
    public Object[] executeWithArgs(int type,Object[] params) throws SQLException {
        // Sets params[i] as parameter i + 1 without conversion and then runs the statement with
        // the given type. A null array keeps the current values. It does not call
        // checkParametersSet, so unset parameters are not reported here. It returns
        // results.toArray() and not the value of executeStatement.
        checkOpen();
        if(params != null){
            for (int i = 0; i < params.length; i++) {
                setParameter(i + 1, params[i]);
            }
        }
        executeStatement(type, statementData, new ResultHolder(owner));
        return results.toArray();
    }
    
    /**
     * Sets bit 2 for a 1-based index without storing a value. That alone makes checkParametersSet
     * accept the parameter, and clearParameters does not remove the bit. A null flag array gives
     * the "hasn't any parameter" error; an index outside the range gives the range error.
     */
    protected void markParameterSet(int parameterIndex)throws SQLException {
        try {
            paramFlags[--parameterIndex]|=2;
        } catch (NullPointerException e) {
            throw ErrorFactory.createError("Your statment hasn't any parameter!",
                    139299);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw ErrorFactory.createError("ParameterIndex is from 1 to "
                    + this.paramValues.length + ", but you have used "
                    + (++parameterIndex), 139299);
        }
    }
    
    /**
     * Every setter ends here. The index is 1-based and decremented once; the catch increments it
     * again so the message shows the caller's index. Example: with 3 parameters, index 4 reports
     * "from 1 to 3, but you have used 4", and index 0 reports "used 0". The flag write comes
     * before the value write, so an index out of range stores nothing.
     */
    private void setParameter(int parameterIndex, Object x)
            throws SQLException {
        try {
            --parameterIndex;
            // Bit 1 is kept by clearParameters, so a parameter set once still counts as set after
            // clearing. Bit 4 is the one clearParameters removes.
            this.paramFlags[parameterIndex]|=1;
            this.paramFlags[parameterIndex]|=4;
            this.paramValues[parameterIndex] = x;
        } catch (NullPointerException e) {
            throw ErrorFactory.createError("Your statment hasn't any parameter!",
                    139299);
        } catch (java.lang.ArrayIndexOutOfBoundsException e) {
            throw ErrorFactory.createError("ParameterIndex is from 1 to "
                    + this.paramValues.length + ", but you have used "
                    + (++parameterIndex), 139299);
        }
    }

    /**
     * Sets the designated parameter to SQL <code>NULL</code>.
     *
     * <P>
     * <B>Note:</B> You must specify the parameter's SQL type.
     *
     * @param parameterIndex
     *            the first parameter is 1, the second is 2, ...
     * @param sqlType
     *            the SQL type code defined in <code>java.sql.Types</code>
     * @exception SQLException
     *                if a database access error occurs
     */
    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        // sqlType is ignored; the parameter holds a plain null.
        this.setParameter(parameterIndex, null);
    }

    /**
     * Sets the designated parameter to a Java <code>boolean</code> value.
     * The driver converts this to an SQL <code>BIT</code> or
     * <code>BOOLEAN</code> value when it sends it to the database.
     *
     * @param parameterIndex
     *            the first parameter is 1, the second is 2, ...
     * @param x
     *            the parameter value
     * @exception SQLException
     *                if a database access error occurs
     */
    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        // Stores the shared Boolean constants rather than new instances.
        this.setParameter(parameterIndex, x ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * Sets the designated parameter to a Java <code>byte</code> value. The
     * driver converts this to an SQL <code>TINYINT</code> value when it
     * sends it to the database.
     *
     * @param parameterIndex
     *            the first parameter is 1, the second is 2, ...
     * @param x
     *            the parameter value
     * @exception SQLException
     *                if a database access error occurs
     */
    public void setByte(int parameterIndex, byte x) throws SQLException {
        this.setParameter(parameterIndex, new Byte(x));
    }

    /**
     * Sets the designated parameter to a Java <code>short</code> value. The
     * driver converts this to an SQL <code>SMALLINT</code> value when it
     * sends it to the database.
     *
     * @param parameterIndex
     *            the first parameter is 1, the second is 2, ...
     * @param x
     *            the parameter value
     * @exception SQLException
     *                if a database access error occurs
     */
    public void setShort(int parameterIndex, short x) throws SQLException {
        this.setParameter(parameterIndex, new Short(x));
    }

    /**
     * Sets the designated parameter to a Java <code>int</code> value. The
     * driver converts this to an SQL <code>INTEGER</code> value when it
     * sends it to the database.
     *
     * @param parameterIndex
     *            the first parameter is 1, the second is 2, ...
     * @param x
     *            the parameter value
     * @exception SQLException
     *                if a database access error occurs
     */
    public void setInt(int parameterIndex, int x) throws SQLException {
        this.setParameter(parameterIndex, ObjectUtil.toInteger(x));
    }

    /**
     * Sets the designated parameter to a Java <code>long</code> value. The
     * driver converts this to an SQL <code>BIGINT</code> value when it sends
     * it to the database.
     *
     * @param parameterIndex
     *            the first parameter is 1, the second is 2, ...
     * @param x
     *            the parameter value
     * @exception SQLException
     *                if a database access error occurs
     */
    public void setLong(int parameterIndex, long x) throws SQLException {
        this.setParameter(parameterIndex, ObjectUtil.toLong(x));
    }

    /**
     * Sets the designated parameter to a Java <code>float</code> value. The
     * driver converts this to an SQL <code>REAL</code> value when it sends
     * it to the database.
     *
     * @param parameterIndex
     *            the first parameter is 1, the second is 2, ...
     * @param x
     *            the parameter value
     * @exception SQLException
     *                if a database access error occurs
     */
    public void setFloat(int parameterIndex, float x) throws SQLException {
        this.setParameter(parameterIndex, new Float(x));
    }

    /**
     * Sets the designated parameter to a Java <code>double</code> value. The
     * driver converts this to an SQL <code>DOUBLE</code> value when it sends
     * it to the database.
     *
     * @param parameterIndex
     *            the first parameter is 1, the second is 2, ...
     * @param x
     *            the parameter value
     * @exception SQLException
     *                if a database access error occurs
     */
    public void setDouble(int parameterIndex, double x) throws SQLException {
        this.setParameter(parameterIndex, ObjectUtil.toDouble(x));
    }

    /**
     * Sets the designated parameter to a <code>java.math.BigDecimal</code>
     * value. The driver converts this to an SQL <code>NUMERIC</code> value
     * when it sends it to the database.
     *
     * @param parameterIndex
     *            the first parameter is 1, the second is 2, ...
     * @param x
     *            the parameter value
     * @exception SQLException
     *                if a database access error occurs
     */
    public void setBigDecimal(int parameterIndex, java.math.BigDecimal x)
            throws SQLException {
        this.setParameter(parameterIndex, x);
    }

    /**
     * Sets the designated parameter to a Java <code>String</code> value. The
     * driver converts this to an SQL <code>VARCHAR</code> or
     * <code>LONGVARCHAR</code> value (depending on the argument's size
     * relative to the driver's limits on <code>VARCHAR</code> values) when it
     * sends it to the database.
     *
     * @param parameterIndex
     *            the first parameter is 1, the second is 2, ...
     * @param x
     *            the parameter value
     * @exception SQLException
     *                if a database access error occurs
     */
    public void setString(int parameterIndex, String x) throws SQLException {
        this.setParameter(parameterIndex, x);
    }

    /**
     * Sets the designated parameter to a Java array of bytes. The driver
     * converts this to an SQL <code>VARBINARY</code> or
     * <code>LONGVARBINARY</code> (depending on the argument's size relative
     * to the driver's limits on <code>VARBINARY</code> values) when it sends
     * it to the database.
     *
     * @param parameterIndex
     *            the first parameter is 1, the second is 2, ...
     * @param x
     *            the parameter value
     * @exception SQLException
     *                if a database access error occurs
     */
    public void setBytes(int parameterIndex, byte x[]) throws SQLException {
        this.setParameter(parameterIndex, x);
    }

    /**
     * Sets the designated parameter to a <code>java.sql.Date</code> value.
     * The driver converts this to an SQL <code>DATE</code> value when it
     * sends it to the database.
     *
     * @param parameterIndex
     *            the first parameter is 1, the second is 2, ...
     * @param x
     *            the parameter value
     * @exception SQLException
     *                if a database access error occurs
     */
    public void setDate(int parameterIndex, java.sql.Date x)
            throws java.sql.SQLException {
        // Uses the statement's calendar from getCalendar for the conversion.
        this.setDate(parameterIndex, x, this.getCalendar());
    }

    /**
     * Sets the designated parameter to a <code>java.sql.Time</code> value.
     * The driver converts this to an SQL <code>TIME</code> value when it
     * sends it to the database.
     *
     * @param parameterIndex
     *            the first parameter is 1, the second is 2, ...
     * @param x
     *            the parameter value
     * @exception SQLException
     *                if a database access error occurs
     */
    public void setTime(int parameterIndex, java.sql.Time x)
            throws java.sql.SQLException {
        // Uses the statement's calendar from getCalendar for the conversion.
        this.setTime(parameterIndex, x, this.getCalendar());
    }

    /**
     * Sets the designated parameter to a <code>java.sql.Timestamp</code>
     * value. The driver converts this to an SQL <code>TIMESTAMP</code> value
     * when it sends it to the database.
     *
     * @param parameterIndex
     *            the first parameter is 1, the second is 2, ...
     * @param x
     *            the parameter value
     * @exception SQLException
     *                if a database access error occurs
     */
    public void setTimestamp(int parameterIndex, java.sql.Timestamp x)
            throws java.sql.SQLException {
        // Uses the statement's calendar from getCalendar for the conversion.
        this.setTimestamp(parameterIndex, x, this.getCalendar());
    }

    /**
     * Sets the designated parameter to the given input stream, which will have
     * the specified number of bytes. When a very large ASCII value is input to
     * a <code>LONGVARCHAR</code> parameter, it may be more practical to send
     * it via a <code>java.io.InputStream</code>. Data will be read from the
     * stream as needed until end-of-file is reached. The JDBC driver will do
     * any necessary conversion from ASCII to the database char format.
     *
     * <P>
     * <B>Note:</B> This stream object can either be a standard Java stream
     * object or your own subclass that implements the standard interface.
     * </p>
     *
     * @param parameterIndex
     *            the first parameter is 1, the second is 2, ...
     * @param x
     *            the Java input stream that contains the ASCII parameter value
     * @param length
     *            the number of bytes in the stream
     * @exception SQLException
     *                if a database access error occurs
     */
    public void setAsciiStream(int parameterIndex, InputStream x, int length)
            throws SQLException {
        // A null stream is stored as SQL null; otherwise the bytes are stored unconverted.
        if (x == null) {
            // set null
            this.setParameter(parameterIndex, (Object) null);
        } else
            this.setBinaryStream(parameterIndex, x,length);
    }

    /**
     * Sets the designated parameter to the given input stream, which will have
     * the specified number of bytes. When a very large binary value is input
     * to a <code>LONGVARBINARY</code> parameter, it may be more practical to
     * send it via a <code>java.io.InputStream</code> object. The data will be
     * read from the stream as needed until end-of-file is reached.
     *
     * <P>
     * <B>Note:</B> This stream object can either be a standard Java stream
     * object or your own subclass that implements the standard interface.
     *
     * @param parameterIndex
     *            the first parameter is 1, the second is 2, ...
     * @param x
     *            the java input stream which contains the binary parameter
     *            value
     * @param length
     *            the number of bytes in the stream
     * @exception SQLException
     *                if a database access error occurs
     */
    public void setBinaryStream(int parameterIndex, InputStream x, int length)
            throws SQLException {
        // Three cases. A null stream is stored as SQL null. A length >= 0 allocates exactly length
        // bytes and reads until they are full or the stream ends. A negative length reads to end of
        // stream. The stream is not closed here.
        if (x == null) {
            // set null
            this.setParameter(parameterIndex, (Object) null);
        } else if(length>=0){
            // Length 0 gives an empty array, and the read call then reads nothing.
            byte[] bb=new byte[length];
            try {
                int count=x.readNBytes(bb,0,length);
                if(count<length)bb=Arrays.copyOf(bb,count);
            } catch (IOException e) {
                throw ErrorFactory.createError(e,393216);
            }
            this.setParameter(parameterIndex, bb);
        }else{
            // Reads in 1024-byte chunks into a buffer that starts at 4096 bytes and grows until
            // read returns -1.
            byte[] bb=new byte[1024];
            SerialBuffer sb=new SerialBuffer(4096);
            int i=0;
            try{
                while((i=x.read(bb))>=0){
                    sb.write(bb,0,i);
                }
            }catch(IOException e){
                throw ErrorFactory.createError(e,393216);
            }
            this.setParameter(parameterIndex, sb.toByteArray());
        }
    }

    /**
     * In general, parameter values remain in force for repeated use of a
     * statement. Setting a parameter value automatically clears its previous
     * value. However, in some cases it is useful to immediately release the
     * resources used by the current parameter values; this can be done by
     * calling the method <code>clearParameters</code>.
     *
     * @exception SQLException
     *                if a database access error occurs
     */
    public void clearParameters() throws SQLException {
        // Nulls every value and clears only bit 4, so bits 1 and 2 stay set and checkParametersSet
        // still accepts these parameters. paramValues is null when the statement has no
        // parameters, and then nothing happens.
        if (paramValues != null) {
            for (int i = 0; i < paramValues.length; i++) {
                paramValues[i] = null;
                // The bit is tested first so that subtracting 4 cannot change the other bits.
                if ((paramFlags[i] & 4) != 0)
                    paramFlags[i] -= 4;
            }
            paramsDirty=true;
        }
    }
    
    /**
     * Rescans only after the row changed. A parameter fails only when its flags are 0, which means
     * it was never set or marked in this row. The message uses the 1-based index.
     */
    private void checkParametersSet() throws SQLException {
        if(this.paramsDirty){
            for (int i = 0; i < paramValues.length; i++) {
                if(this.paramFlags[i]==0){
                    String msg="Please set value for parameter "+(i+1)+".";
                    throw ErrorFactory.createError(msg,
                            139299);
                }
            }
            this.paramsDirty=false;
        }
    }

    /**
     * <p>
     * Sets the value of the designated parameter with the given object. The
     * second argument must be an object type; For integral values, the
     * <code>java.lang</code> equivalent objects should be used.
     *
     * <p>
     * The given Java object will be converted to the given targetSqlType before
     * being sent to the database.
     *
     * @param parameterIndex
     *            the first parameter is 1, the second is 2, ...
     * @param x
     *            the object containing the input parameter value
     * @param targetSqlType
     *            the SQL type (as defined in java.sql.Types) to be sent to the
     *            database. The scale argument may further qualify this type.
     *
     * @exception SQLException
     *                if a database access error occurs, or if the given Java
     *                object parameter is ambiguous
     *
     * @see Types
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType)
            throws java.sql.SQLException {
        // DECIMAL and NUMERIC get scale 0 and every other type gets -1. The four-argument overload
        // also uses scale as the stream length, so -1 reads an InputStream or Reader to its end.
        int scale;
        switch (targetSqlType) {
        case Types.DECIMAL:
        case Types.NUMERIC:
            scale = 0;
            break;
        default:
            scale=-1;
        }
        this.setObject(parameterIndex, x, targetSqlType,scale);
    }
    public void setObject(int parameterIndex, Object x, int targetSqlType,int scale)
    throws SQLException {
        // A null value skips all conversion and is stored as null whatever targetSqlType is.
        if(x!=null){
        // codes 1113 to 1133 are driver specific types
        switch (targetSqlType) {
        case Types.BIT:
            if (!(x instanceof Boolean))
                x = ObjectUtil.toBooleanObject(x,this.getCatalogName());
            break;
        case Types.TINYINT:
            if (!(x instanceof Byte))
                x = new Byte(ObjectUtil.toByte(x,this.getCatalogName()));
            break;
        // BIGINT, like INTEGER, always goes through the converter, even when x already has the
        // target type.
        case Types.BIGINT:
            x = ObjectUtil.toLongValue(x,this.getCatalogName());
            break;
        case Types.LONGVARBINARY:
        case Types.VARBINARY:
        case Types.BINARY:
        case 1113:
        case 1114:
        case 1117:
            // For binary targets an InputStream is read at once, with scale used as the byte
            // length.
            if (x instanceof InputStream) {
                this.setBinaryStream(parameterIndex, (InputStream) x, scale);
                return;
            }
            if (!(x instanceof byte[]))
                x = ObjectUtil.toBytes(x,this.getCatalogName());
            break;
        case Types.LONGVARCHAR:
            // For LONGVARCHAR a Reader is read at once, with scale used as the character count.
            if (x instanceof Reader) {
                this.setCharacterStream(parameterIndex, (Reader) x, scale);
                return;
            }
            if(!(x instanceof String)){
                x=ObjectUtil.toStringObject(x,this.getCatalogName());
            }
            break;
        case Types.CHAR:
        case Types.VARCHAR:
            if(!(x instanceof String)){
                x=ObjectUtil.toStringObject(x,this.getCatalogName());
            }
            break;
        case Types.NUMERIC:
        case Types.DECIMAL:
            // An existing BigDecimal is kept with its own scale; scale only applies when
            // converting another type.
            if (!(x instanceof BigDecimal))
                x = ObjectUtil.toBigDecimal(x,scale,this.getCatalogName());
            break;
        case Types.INTEGER:
            x = ObjectUtil.toIntegerObject(x,this.getCatalogName());
            break;
        case Types.SMALLINT:
        case 1116:
            if (!(x instanceof Short))
                x = new Short(ObjectUtil.toShortValue(x,this.getCatalogName()));
            break;
        case Types.FLOAT:
        case Types.DOUBLE:
            if (!(x instanceof Double))
                x = ObjectUtil.toDoubleObject(x,this.getCatalogName(),null);
            break;
        case Types.REAL:
            if (!(x instanceof Float))
                x = ObjectUtil.toFloat(x,this.getCatalogName());
            break;
        case Types.DATE:
            if (!(x instanceof Date))
                x = ObjectUtil.toDate(x,this.getCatalogName(),null);
            break;
        case Types.TIME:
            if (!(x instanceof Time))
                x = ObjectUtil.toTime(x,this.getCatalogName(),null);
            break;
        case Types.TIMESTAMP:
            if (!(x instanceof Timestamp))
                x = ObjectUtil.toTimestamp(x,this.getCatalogName(),null);
            break;
        case 1115:
            if (!(x instanceof Character)) {
                x = ObjectUtil.toCharacter(x);
            }
            break;
        case 1118:
        case Types.JAVA_OBJECT:
            x=ObjectUtil.toJavaObject(x);
            break;
        // For codes 1132 and 1133 a TextValue or a String is stored as given; anything else
        // becomes a String.
        case 1132:
        case 1133:
            if(!(x instanceof com.dorlafen.global.TextHolder) && !(x instanceof String)){
                x=ObjectUtil.toStringObject(x,this.getCatalogName());
            }
            break;
        // An InputStream is read into bytes; byte[] and Blob values are stored as given.
        case Types.BLOB:
            if (x instanceof InputStream) {
                this.setBinaryStream(parameterIndex, (InputStream) x, scale);
                return;
            } else if (!(x instanceof byte[]) && !(x instanceof Blob))
                x = com.valsalia.sql.common.ValueConverter.toBlob(x,this.getCatalogName());
            break;
        // A Reader is read into characters; char[] and Clob values are stored as given.
        case Types.CLOB:
            if (x instanceof Reader) {
                this.setCharacterStream(parameterIndex, (Reader) x, scale);
                return;
            } else if (!(x instanceof char[]) && !(x instanceof Clob))
                x = com.valsalia.sql.common.ValueConverter.toClob(x,this.getCatalogName());
            break;
        // Types not listed are stored without conversion.
        default:
            break;
        }
        }
        this.setParameter(parameterIndex, x);
    }

    /**
     * Sets the value of a parameter using an object; use the
     * <code>java.lang</code> equivalent objects for integral values.
     *
     * <p>
     * The object is stored as the parameter value without conversion.
     *
     * @param parameterIndex
     *            the first parameter is 1, the second is 2, ...
     * @param x
     *            the object containing the input parameter value
     *
     * @exception SQLException
     *                if a database access error occurs or if the given Java
     *                object parameter is ambiguous
     */
    public void setObject(int parameterIndex, Object x) throws SQLException {
        this.setParameter(parameterIndex, x);
    }

    /**
     * Executes the SQL statement in this <code>PreparedStatement</code>
     * object, which may be any kind of SQL statement. Some prepared statements
     * return multiple results; the <code>execute</code> method handles these
     * complex statements as well as the simpler form of statements handled by
     * <code>executeQuery</code> and <code>executeUpdate</code>.
     *
     * <P>
     * The <code>execute</code> method returns a <code>boolean</code> to
     * indicate the form of the first result. You must call
     * <code>getResultSet</code> or <code>getUpdateCount</code> to retrieve
     * the result; you must call <code>getMoreResults</code> to move to any
     * subsequent result(s).
     *
     * @return <code>true</code> if the first result is a
     *         <code>ResultSet</code> object; <code>false</code> if the
     *         first result is an update count or there is no result
     * @exception SQLException
     *                if a database access error occurs
     * @see Statement#execute
     * @see Statement#getResultSet
     * @see Statement#getUpdateCount
     * @see Statement#getMoreResults
     */
    public boolean execute() throws SQLException {
        // Returns true only when executeStatement produced a ResultSet; a null result or an update
        // count gives false.
        checkOpen();
        checkParametersSet();
        Object ret=executeStatement(-80298029, statementData, new ResultHolder(owner));
        if(ret instanceof ResultSet) return true;
        else return false;
    }

    /**
     * Releases this <code>PreparedStatement</code> object's database and JDBC
     * resources immediately instead of waiting for this to happen when it is
     * automatically closed. It is generally good practice to release resources
     * as soon as possible.
     *
     * @exception SQLException
     *                if a database access error occurs
     */
    public void close() throws SQLException {
        // Runs super.close first, then returns statementData to the connection with the poolable
        // flag. Nulling the fields makes a second close skip this block, and later setters then
        // get the "hasn't any parameter" error.
        super.close();
        if (statementData != null) {
            connection.cacheStatement(statementData,isPoolable());
            statementData = null;
            paramFlags=null;
            paramValues=null;
        }
    }

    /**
     * Retrieves a <code>ResultSetMetaData</code> object that contains
     * information about the columns of the <code>ResultSet</code> object
     * that will be returned when this
     * <code>PreparedStatement</code>object is executed.
     *
     * <P>
     * Because a <code>PreparedStatement</code> object is precompiled, it is
     * possible to know about the <code>ResultSet</code> object that it will
     * return without having to execute it. Consequently, it is possible to
     * invoke the method <code>getMetaData</code> on a
     * <code>PreparedStatement</code> object rather than waiting to execute
     * it and then invoking the <code>ResultSet.getMetaData</code> method
     * on the <code>ResultSet</code> object that is returned.
     *
     * <P>
     * <B>NOTE:</B> Using this method may be expensive for some drivers due to
     * the lack of underlying DBMS support.
     *
     * @return the description of a <code>ResultSet</code> object's columns or
     *         <code>null</code> if the driver cannot return a
     *         <code>ResultSetMetaData</code> object
     * @exception SQLException
     *                if a database access error occurs
     */
    public ResultSetMetaData getMetaData() throws SQLException {
        checkOpen();
        // Only result 0 is checked. Metadata is built only when it is a PreparedResult, from the
        // values of its WrappedTable; any other result gives null.
        StatementHolder table=statementData.getResult(0, this);
        if(table instanceof PreparedResult){
            Object[] values=((WrappedTable)table.statement).values;
            com.valsalia.sql.common.ColumnMetaData md=new com.valsalia.sql.common.ColumnMetaData
                (((PreparedResult)table).isRoot,
                 ColumnValue.toColumns(values,this.getCatalogName()));
            return md;
        }else{
            return null;
        }
    }

    /**
     * Sets the designated parameter to the given <code>java.sql.Timestamp</code>
     * value, using the given <code>Calendar</code> object. The driver uses
     * the <code>Calendar</code> object to construct an SQL <code>TIMESTAMP
     * </code> value, which the driver then sends to the database. With a
     * a <code>Calendar</code> object, the driver can calculate the timestamp
     * taking into account a custom timezone. If no <code>Calendar</code>
     * object is specified, the driver uses the default timezone, which is that
     * of the virtual machine running the application.
     *
     * @param parameterIndex
     *            the first parameter is 1, the second is 2, ...
     * @param x
     *            the parameter value
     * @param cal
     *            the <code>Calendar</code> object the driver will use to
     *            construct the timestamp
     * @exception SQLException
     *                if a database access error occurs
     */
    public void setTimestamp(int parameterIndex, java.sql.Timestamp x,
            Calendar cal) throws java.sql.SQLException {
        // The value is converted when set, so a Calendar changed later does not affect it.
        this.setParameter(parameterIndex,
                ObjectUtil.toTimestampValue(x,cal,null,null,false));
    }

    /**
     * Sets the designated parameter to the given <code>java.sql.Time</code>
     * value, using the given <code>Calendar</code> object. The driver uses
     * the <code>Calendar</code> object to construct an SQL <code>TIME</code>
     * value, which the driver then sends to the database. With a
     * a <code>Calendar</code> object, the driver can calculate the time
     * taking into account a custom timezone. If no <code>Calendar</code>
     * object is specified, the driver uses the default timezone, which is that
     * of the virtual machine running the application.
     *
     * @param parameterIndex
     *            the first parameter is 1, the second is 2, ...
     * @param x
     *            the parameter value
     * @param cal
     *            the <code>Calendar</code> object the driver will use to
     *            construct the time
     * @exception SQLException
     *                if a database access error occurs
     */
    public void setTime(int parameterIndex, java.sql.Time x, Calendar cal)
            throws java.sql.SQLException {
        this.setParameter(parameterIndex,
                ObjectUtil.toTimeValue(x,cal,null,null,false));
    }

    /**
     * Sets the designated parameter to the given <code>java.sql.Date</code>
     * value, using the given <code>Calendar</code> object. The driver uses
     * the <code>Calendar</code> object to construct an SQL <code>DATE</code>
     * value, which the driver then sends to the database. With a
     * a <code>Calendar</code> object, the driver can calculate the date
     * taking into account a custom timezone. If no <code>Calendar</code>
     * object is specified, the driver uses the default timezone, which is that
     * of the virtual machine running the application.
     *
     * @param parameterIndex
     *            the first parameter is 1, the second is 2, ...
     * @param x
     *            the parameter value
     * @param cal
     *            the <code>Calendar</code> object the driver will use to
     *            construct the date
     * @exception SQLException
     *                if a database access error occurs
     */
    public void setDate(int parameterIndex, java.sql.Date x, Calendar cal)
            throws java.sql.SQLException {
        this.setParameter(parameterIndex,
                ObjectUtil.toDateValue(x,cal,null,null,false));
    }

    /**
     * Sets the designated parameter to a Java array of elements. The driver
     * converts this to an SQL <code>ARRAY</code> value when it sends it to
     * the database.
     *
     * @param parameterIndex
     *            the first parameter is 1, the second is 2, ...
     * @param x
     *            an array of elements
     * @exception SQLException
     *                if a database access error occurs
     */
    public void setArray(int parameterIndex, java.sql.Array x)
            throws SQLException {
        this.setParameter(parameterIndex, x);
    }

    /**
     * Sets the designated parameter to a <code>Clob</code> object. The driver
     * converts this to an SQL <code>CLOB</code> value when it sends it to
     * the database.
     *
     * @param parameterIndex
     *            the first parameter is 1, the second is 2, ...
     * @param x
     *            a <code>Clob</code> object that maps an SQL <code>CLOB</code>
     * @exception SQLException
     *                if a database access error occurs
     */
    public void setClob(int parameterIndex, Clob x) throws SQLException {
        if (x == null) {
            // set null
            this.setParameter(parameterIndex, null);
        } else{
            // The Clob is read whole into a String. JDBC positions start at 1, and the length is
            // cast to int.
            this.setParameter(parameterIndex,x.getSubString(1,(int)x.length()));
        }
    }

    /**
     * Sets the designated parameter to a <code>Blob</code> object. The driver
     * converts this to an SQL <code>BLOB</code> value when it sends it to
     * the database.
     *
     * @param parameterIndex
     *            the first parameter is 1, the second is 2, ...
     * @param x
     *            a <code>Blob</code> object that maps an SQL <code>BLOB
     *            </code>
     * @exception SQLException
     *                if a database access error occurs
     */
    public void setBlob(int parameterIndex, Blob x) throws SQLException {
        if (x == null) {
            // set null
            this.setParameter(parameterIndex, null);
        } else{
            // The Blob is read whole into a byte array. JDBC positions start at 1, and the length
            // is cast to int.
            this.setParameter(parameterIndex,x.getBytes(1,(int)x.length()));
        }
    }
    
    /**
     * Sets the designated parameter to a <code>java.sql.Ref</code> object.
     * The driver converts this to an SQL
     * <code>REF</code> value when it sends it to the database.
     *
     * @param parameterIndex
     *            the first parameter is 1, the second is 2, ...
     * @param x
     *            a <code>Ref</code> object that maps an SQL <code>REF
     *       </code>
     * @exception SQLException
     *                if a database access error occurs
     */
    public void setRef(int parameterIndex, java.sql.Ref x) throws SQLException {
        this.setParameter(parameterIndex, x);
    }

    /**
     * Sets the designated parameter to SQL <code>NULL</code>. This version
     * of the method <code>setNull</code> should be used for user named
     * types and REF type parameters. Examples of user named types include:
     * STRUCT, DISTINCT, JAVA_OBJECT, and named array types.
     *
     * @param parameterIndex
     *            the first parameter is 1, the second is 2, ...
     * @param sqlType
     *            a value from <code>java.sql.Types</code>
     * @param typeName
     *            the fully-qualified name of an SQL user named type; ignored if
     *            the parameter is not a user named type or REF type
     * @exception SQLException
     *                if a database access error occurs or if this
     *                <code>PreparedStatement</code> object has been closed
     */
    public void setNull(int parameterIndex, int sqlType, String typeName)
            throws SQLException {
        // typeName and sqlType are ignored.
        this.setParameter(parameterIndex, null);
    }

    /**
     * Sets the designated parameter to the characters read from the given
     * <code>Reader</code>. A negative length reads until end-of-stream.
     *
     * @param parameterIndex
     *            the first parameter is 1, the second is 2, ...
     * @param reader
     *            the <code>java.io.Reader</code> object that contains the
     *            parameter value
     * @param length
     *            the number of characters to read
     * @exception SQLException
     *                if a database access error occurs
     */
    public void setCharacterStream(int parameterIndex, java.io.Reader reader,
            int length) throws SQLException {
        // A length >= 0 reads until that many characters have arrived or the reader ends, and a
        // short read is trimmed. Example: length 10 with 6 characters available stores a
        // 6-character array. A negative length reads to end in 512-character chunks. The value is
        // stored as char[], not String.
        if (reader == null) {
            // set null
            this.setParameter(parameterIndex, null);
        } else {
            char[] refchars = new char[(length >= 0) ? length : 512];
            try {
                if (length >= 0) {
                    int pos = 0;
                    while (pos < length) {
                        int read = reader.read(refchars, pos, length - pos);
                        if (read < 0) {
                            break;
                        } else {
                            pos += read;
                        }
                    }
                    if (pos < length)
                        refchars = ArrayUtil
                                .copyOfRange(refchars, 0, pos);
                } else {
                    TextBuffer sb = new TextBuffer(1024);
                    int count = -1;
                    while ((count = reader.read(refchars)) != -1) {
                        sb.append(refchars, 0, count);
                    }
                    refchars = sb.toCharArray();
                }
            } catch (IOException e) {
                throw ErrorFactory.createError(e, 393216);
            }
            this.setParameter(parameterIndex, refchars);
        }
    }

    /**
     * rowIndex is reset and row 0 selected again. The rows stay allocated and keep their old
     * contents for the next batch.
     */
    public void clearBatch() throws SQLException{
        super.clearBatch();
        statementData.resultCache.rowIndex=0;
        this.selectBatchRow(0);
    }
    /**
     * Adds a set of parameters to this
     * <code>PreparedStatement</code> object's
     * batch of commands.
     *
     */
    public void addBatch() throws SQLException {
        // Batch entries that are int[] hold {first row, last row}. Consecutive addBatch calls
        // extend the end of the last range instead of adding entries. Example: three calls give
        // one entry {0, 2}. A String entry in between starts a new range, such as {3, 3}.
        checkParametersSet();
        int[] indexes=null;
        if(batch.size()>0){
            Object e=batch.get(batch.size()-1);
            if(e instanceof int[]){
                indexes=(int[])e;
                indexes[1]=statementData.resultCache.rowIndex;
            }
        }
        if(indexes==null){
            indexes=new int[]{statementData.resultCache.rowIndex,statementData.resultCache.rowIndex};
            batch.add(indexes);
        }
        // Moves to the next row, allocating it if needed, so the row just added is no longer
        // written by setters.
        statementData.resultCache.rowIndex++;
        ensureBatchCapacity(statementData.resultCache.rowIndex);
        selectBatchRow(statementData.resultCache.rowIndex);
    }

    /**
     * Runs each String entry through executeUpdateInternal and each row range through
     * executeStatement with a ResultHolder, which fills widths. Counts are collected in batch order.
     * clearBatch in finally empties the batch whether or not the run succeeds.
     */
    public int[] executeBatch() throws SQLException {
        checkOpen();
        ResultHolder e=new ResultHolder(owner);
        // Number of results present before the batch; on failure the count array length is the
        // number of results added since.
        int old=results.size();
        try{
            // Row ranges are read starting from row 0.
            statementData.resultCache.rowIndex=0;
            if(batch.size()==1){
                Object s=batch.get(0);
                if(!(s instanceof int[])){
                    e.widths=new int[]{executeUpdateInternal((String)s,owner)};
                }else{
                    e.indexes=(int[])s;
                    executeStatement(67, statementData, e);
                }
            }else{
                com.dorlafen.global.IntList c=new com.dorlafen.global.IntList();
                for (int i = 0; i < batch.size(); i++) {
                    Object s=batch.get(i);
                    if(s instanceof int[]){
                        e.indexes=(int[])s;
                        executeStatement(67, statementData, e);
                        c.accumulate(e.widths);
                    }else{
                        // A String entry adds exactly one count.
                        c.add(executeUpdateInternal((String)s,owner));
                    }
                }
                e.widths=c.toArray();
            }
            // After success, row 0 is selected again so the next set of values goes to the first
            // row.
            statementData.resultCache.rowIndex=0;
            this.selectBatchRow(0);
            return e.widths;
        }catch(SQLException e1){
            // When no row range was reached, counts are rebuilt from the results list; entries
            // that are not Numbers stay 0. Otherwise the counts left in the ResultHolder are
            // reported.
            if(e.indexes==null){
                e.widths=new int[results.size()-old];
                for (int i = 0; i < e.widths.length; i++) {
                    Object o=results.get(old+i);
                    if(o instanceof Number){
                        e.widths[i]=((Number)o).intValue();
                    }
                }
            }
            BatchUpdateException e2=new BatchUpdateException(e1.toString(),
                 e1.getSQLState(),e1.getErrorCode(),
                 e.widths);
            // The original error is chained so its detail stays reachable from the
            // BatchUpdateException.
            e2.setNextException(e1);
            throw e2;
        }finally{
            clearBatch();
        }
    }

    /**
     * Sets the designated parameter to the given <code>java.net.URL</code>
     * value. The driver converts this to an SQL <code>DATALINK</code> value
     * when it sends it to the database.
     *
     * @param parameterIndex
     *            the first parameter is 1, the second is 2, ...
     * @param x
     *            the <code>java.net.URL</code> object to be set
     * @exception SQLException
     *                if a database access error occurs
     */
    public void setURL(int parameterIndex, URL x) throws SQLException {
        this.setParameter(parameterIndex, x);
    }

    /**
     * Retrieves the number, types and properties of this
     * <code>PreparedStatement</code> object's parameters.
     *
     * @return a <code>ParameterMetaData</code> object that contains information
     *         about the number, types and properties of this
     *         <code>PreparedStatement</code> object's parameters
     * @exception SQLException
     *                if a database access error occurs
     *
     * @see ParameterMetaData
     */
    public ParameterMetaData getParameterMetaData() throws SQLException {
        // Every result is resolved first, because the metadata is built from all of them.
        for (int i = 0; i < statementData.results.length; i++) {
            statementData.getResult(i, this);
        }
        return ParameterMetaDataFactory.create(statementData.results,
                this.parameterCount);
    }
    /**
     * Not supported; always throws.
     *
     * @param parameterIndex
     *            the first parameter is 1, the second is 2, ...
     * @param x
     *            the parameter value
     * @exception SQLException
     *                always
     */
    public void setRowId(int parameterIndex, RowId rowId) throws SQLException {
        // Always throws.
        String errmsg = "PreparedStatement.setRowId(int parameterIndex, RowId x) isn't supported now.";
        throw ErrorFactory.createError(errmsg,
                40960);
    }
    /**
     * National strings are stored like ordinary strings.
     */
    public void setNString(int parameterIndex, String value)
            throws SQLException {
        this.setString(parameterIndex, value);
    }
    /**
     * Same as setCharacterStream with a long length. After allocation, length is reused as the
     * count of characters read. The length is cast to int when the array is sized.
     */
    public void setNCharacterStream(int parameterIndex, Reader reader,
            long length) throws SQLException {
        if (reader == null) {
            // set null
            this.setParameter(parameterIndex, null);
        } else {
            char[] refchars = new char[(int) ((length >= 0) ? length : 512)];
            try {
                if (length >= 0) {
                    length = 0;
                    while (length < refchars.length) {
                        int read = reader.read(refchars, (int) length,
                                (int) (refchars.length - length));
                        if (read < 0) {
                            break;
                        } else {
                            length += read;
                        }
                    }
                    if (length < refchars.length)
                        refchars = ArrayUtil.copyOfRange(refchars,
                                0, (int) length);
                } else {
                    TextBuffer sb = new TextBuffer(1024);
                    int count = -1;
                    while ((count = reader.read(refchars)) != -1) {
                        sb.append(refchars, 0, count);
                    }
                    refchars = sb.toCharArray();
                }
            } catch (IOException e) {
                throw ErrorFactory.createError(e, 393216);
            }
            this.setParameter(parameterIndex, refchars);
        }
    }
    /**
     * The NClob is read through its character stream for x.length() characters.
     */
    public void setNClob(int parameterIndex, NClob x) throws SQLException {
        if (x == null) {
            // set null
            this.setParameter(parameterIndex, null);
        } else{
            // set ref stream
            this.setNCharacterStream(parameterIndex, x.getCharacterStream(),
                    x.length());
        }
    }
    public void setClob(int parameterIndex, Reader reader, long length)
            throws SQLException {
        this.setCharacterStream(parameterIndex, reader, length);
    }
    public void setBlob(int parameterIndex, InputStream inputStream,
            long length) throws SQLException {
        this.setBinaryStream(parameterIndex, inputStream, length);
    }
    public void setNClob(int parameterIndex, Reader reader, long length)
            throws SQLException {
        this.setNCharacterStream(parameterIndex, reader, length);
    }
    public void setSQLXML(int parameterIndex, SQLXML xmlObject)
            throws SQLException {
        if (xmlObject == null) {
            // set null
            this.setParameter(parameterIndex, null);
        } else
            this.setCharacterStream(parameterIndex,
                    xmlObject.getCharacterStream());
    }
    /**
     * A null stream is stored as SQL null. The long length goes to the long setBinaryStream, which
     * casts it to int.
     */
    public void setAsciiStream(int parameterIndex, InputStream x, long length)
            throws SQLException {
        if (x == null) {
            // set null
            this.setParameter(parameterIndex, null);
        } else
            this.setBinaryStream(parameterIndex, x, length);
    }
    public void setBinaryStream(int parameterIndex, InputStream x, long length)
            throws SQLException {
        // A length beyond the int range wraps when cast, and a wrapped negative value takes the
        // read-to-end path.
        this.setBinaryStream(parameterIndex, x, (int) length);
    }
    public void setCharacterStream(int parameterIndex, Reader reader,
            long length) throws SQLException {
        // The length is cast to int, so a wrapped negative value reads to end.
        this.setCharacterStream(parameterIndex, reader, (int) length);
    }
    public void setAsciiStream(int parameterIndex, InputStream x)
            throws SQLException {
        if (x == null) {
            // set null
            this.setParameter(parameterIndex, null);
        } else
            this.setBinaryStream(parameterIndex, x);
    }
    public void setBinaryStream(int parameterIndex, InputStream x)
            throws SQLException {
        // -1 selects the read-to-end path.
        this.setBinaryStream(parameterIndex, x, -1);
    }
    public void setCharacterStream(int parameterIndex, Reader reader)
            throws SQLException {
        // -1 selects the read-to-end path.
        this.setCharacterStream(parameterIndex, reader, -1);
    }
    public void setNCharacterStream(int parameterIndex, Reader value)
            throws SQLException {
        // -1 selects the read-to-end path.
        this.setNCharacterStream(parameterIndex, value, -1L);
    }
    public void setClob(int parameterIndex, Reader reader) throws SQLException {
        this.setCharacterStream(parameterIndex, reader);
    }
    public void setBlob(int parameterIndex, InputStream inputStream)
            throws SQLException {
        this.setBinaryStream(parameterIndex, inputStream);
    }
    public void setNClob(int parameterIndex, Reader reader) throws SQLException {
        this.setNCharacterStream(parameterIndex, reader);
    }
    public void setObject(int parameterIndex, Object x,
            SQLType targetSqlType, int scaleOrLength) throws SQLException {
        // The SQLType is mapped to its vendor type number and then handled like an int type code.
        this.setObject(parameterIndex, x, targetSqlType.getVendorTypeNumber().intValue(),
                scaleOrLength);
    }
    public void setObject(int parameterIndex, Object x, SQLType targetSqlType)
            throws SQLException {
        this.setObject(parameterIndex, x, targetSqlType.getVendorTypeNumber().intValue());
    }
    /**
     * Same as executeUpdate, but the count is returned as a long.
     */
    public long executeLargeUpdate() throws SQLException {
        checkOpen();
        checkParametersSet();
        Object ret = executeStatement(67, statementData, new ResultHolder(owner));
        if(ret==null) return 0L;
        return ((Number) ret).longValue();
    }
}
