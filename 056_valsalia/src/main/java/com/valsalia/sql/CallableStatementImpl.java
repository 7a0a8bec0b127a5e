/*
 * Implements JDBC CallableStatement on top of the base statement. Parameters are set through the
 * inherited index setters, and values are read back as columns of the current row; every named
 * variant first resolves the name to an index through the session context. On construction it
 * fills a per-session cache that maps each ProcedureParam found among the session's expressions to
 * a ProcedureInvocation built from that procedure's body. invokeProcedure uses the cache to copy
 * argument slots into the inner statement, run it, and copy values and the result back into the
 * current parameter row. Every typed getter reads through getCurrentColumn, which also records the
 * value that wasNull checks.
 */
package com.valsalia.sql;

import com.valsalia.global.ErrorFactory;
import com.valsalia.global.HashUtil;
import com.valsalia.global.ValueUtil;
import com.valsalia.sql.common.TypeNames;

import java.math.BigDecimal;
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
 * Callable statement that runs user-defined stored procedures.
 */
public class CallableStatementImpl extends BaseStatement implements CallableStatement{

    /**
     * Holds the last value read by getCurrentColumn; wasNull tests it for null, and close clears
     * it.
     */
    private Object currentValue = null;

    /**
     * The super call runs first so that sessionContext is set up before the cache is filled; a
     * registration error thrown below aborts construction.
     */
    public CallableStatementImpl(DbConnection dbConnection,String strSQL,int resultSetType,int resultSetConcurrency,int resultSetHoldability)
        throws SQLException {
        super(dbConnection,strSQL,resultSetType,resultSetConcurrency,resultSetHoldability,null);
        // the procedure cache is built once per session context
        if(sessionContext.procedures==null || sessionContext.procedures.size()==0){
            // A null cache is created here, while an existing empty one is reused; in both cases
            // the scan below fills it, and a non-empty cache skips the scan entirely.
            if(sessionContext.procedures == null)
                sessionContext.procedures = new HashUtil(32,true);
            // Every expression is checked, but only ProcedureParam instances are registered; other
            // expression kinds are ignored.
            for(int i=0;i<sessionContext.expressions.length;i++){
                if(sessionContext.expressions[i] instanceof ProcedureParam)
                    registerProcedure((ProcedureParam)sessionContext.expressions[i]);
            }
        }
    }

    /**
     * Resolves a parameter name to the index that all named setters and getters use; the session
     * context does the lookup.
     */
    protected int findParameterIndex(String parameterName) throws SQLException{
        return sessionContext.parameterIndex(parameterName);
    }

    //注册用户自定义存储过程
    private void registerProcedure(ProcedureParam param) throws SQLException{
        // The definition is looked up by the param's procedure name in the connection's current
        // catalog and schema at the time of registration.
        ProcedureDef pdef = connection.findProcedure(connection.getCatalog(),connection.currentSchema(),param.procedureName);
        // Parameter counts must match exactly; for example, a call with 2 arguments against a
        // 3-parameter definition fails with error 270337 before anything is cached.
        if(pdef.parameterCount()!=param.parameterCount())
            throw ErrorFactory.create("Call Stored procedure with wrong parameter count.",270337);
        // The invocation is built on the procedure body and stored under the param itself, which
        // is the key invokeProcedure later uses for the lookup.
        ProcedureInvocation inv = new ProcedureInvocation(connection,this,pdef.body);
        sessionContext.procedures.put(param,inv);
    }

    //执行用户自定义存储过程
    protected Object invokeProcedure(ProcedureParam param,int paramIndex) throws SQLException{
        // Relies on the constructor having registered this param; the cached invocation carries
        // the inner statement that runs the body.
        ProcedureInvocation inv = (ProcedureInvocation)sessionContext.procedures.get(param);
        if(param.arguments!=null){
            // Arguments are treated as a contiguous run of slots starting at the first argument's
            // slot; with slot 3 and an inner buffer of 2 columns, outer columns 3 and 4 of the
            // current row feed inner columns 0 and 1.
            int svx = param.arguments[0].slot();
            // Parameter 1 of the inner statement is set to null through its setter before the copy
            // below overwrites row 0 of its buffer.
            inv.statement.setObject(1,null);

            // The loop length comes from the inner buffer's column count, so the outer row must
            // hold at least slot plus that many columns.
            for(int i=0;i<inv.statement.sessionContext.paramBuffer.types[0].length;i++){
                inv.statement.sessionContext.paramBuffer.types[0][i] = sessionContext.paramBuffer.types[sessionContext.paramBuffer.row][svx+i];
                inv.statement.sessionContext.paramBuffer.values[0][i] = sessionContext.paramBuffer.values[sessionContext.paramBuffer.row][svx+i];
            }
        }
        // Runs the inner statement through the connection with paramIndex and a fresh
        // ParamBinding; the returned object is the procedure's result.
        Object o = connection.callProcedure(inv.statement,paramIndex,inv.statement.sessionContext,new ParamBinding());
        // After the call only values are copied back, not types, into the same outer slots, so
        // whatever the procedure left in its parameters appears in the caller's row.
        if(param.arguments!=null){
            int svx = param.arguments[0].slot();
            for(int i=0;i<inv.statement.sessionContext.paramBuffer.types[0].length;i++){
                sessionContext.paramBuffer.values[sessionContext.paramBuffer.row][svx+i] = inv.statement.sessionContext.paramBuffer.values[0][i];
            }
        }
        // When the call has a result slot, the returned object is stored there in the current row
        // as well as returned.
        if(param.result!=null){
            int ros = param.result.slot();
            sessionContext.paramBuffer.values[sessionContext.paramBuffer.row][ros] = o;
        }
        return o;
    }

    /**
     * <p>Releases this <code>Statement</code> object's database
     * and JDBC resources immediately instead of waiting for
     * this to happen when it is automatically closed.
     * It is generally good practice to release resources as soon as
     * you are finished with them to avoid tying up database
     * resources.</p>
     *
     * <p>Calling the method <code>close</code> on a <code>Statement</code>
     * object that is already closed has no effect.</p>
     *
     * @throws SQLException if a database access error occurs
     */
    public void close() throws SQLException{
        // The base close runs first; clearing currentValue afterwards makes wasNull report true
        // after close.
        super.close();
        currentValue = null;
    }

    /**
     * Converts the 1-based columnIndex to an array position, so index 1 reads element 0, and index
     * 0 reads -1 and is reported as an invalid column.
     */
    protected Object getCurrentColumn(int columnIndex) throws SQLException{
        try{
            // currentValue is assigned only after the read succeeds, so on either failure below it
            // keeps its previous value.
            currentValue = currentRow()[columnIndex - 1];
            return currentValue;
        }
        catch(NullPointerException e){
            throw ErrorFactory.create("Please move the cursor to a data row first!", 139264);
        }
        catch(ArrayIndexOutOfBoundsException e){
            throw ErrorFactory.create("Invalid column index: " + columnIndex, 139299);
        }
    }

    /**
     * Only the index is marked as an out parameter; sqlType is not recorded here, and values are
     * later read back with the typed getters below.
     */
    public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException{
        markOutParameter(parameterIndex);
    }

    /**
     * The scale is dropped and the call is passed to the two-argument form.
     */
    public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException{
        registerOutParameter(parameterIndex,sqlType);
    }

    /**
     * Reflects only the most recent getCurrentColumn read, so it is meaningful only after a getter
     * has been called.
     */
    public boolean wasNull() throws SQLException{
        return (currentValue == null);
    }

    public String getString(int columnIndex) throws SQLException{
        return ValueUtil.asString(getCurrentColumn(columnIndex), conversionContext());
    }

    public boolean getBoolean(int columnIndex) throws SQLException{
        return ValueUtil.asBoolean(getCurrentColumn(columnIndex), conversionContext());
    }

    public byte getByte(int columnIndex) throws SQLException{
        return ValueUtil.asByte(getCurrentColumn(columnIndex), conversionContext());
    }

    public short getShort(int columnIndex) throws SQLException{
        return ValueUtil.asShort(getCurrentColumn(columnIndex), conversionContext());
    }

    public int getInt(int columnIndex) throws SQLException{
        return ValueUtil.asInt(getCurrentColumn(columnIndex), conversionContext());
    }

    public long getLong(int columnIndex) throws SQLException{
        return ValueUtil.asLong(getCurrentColumn(columnIndex), conversionContext());
    }

    public float getFloat(int columnIndex) throws SQLException{
        return ValueUtil.asFloat(getCurrentColumn(columnIndex), conversionContext());
    }

    public double getDouble(int columnIndex) throws SQLException{
        return ValueUtil.asDouble(getCurrentColumn(columnIndex),conversionContext(),null);
    }

    /**
     * <p>Get the value of a column in the current row as a <code>BigDecimal</code>.</p>
     *
     * <p>This method is deprecated and the versions
     * <code>getBigDecimal(int)</code> and
     * <code>getBigDecimal(String)</code>
     * should be used instead.
     *
     * @param columnIndex the first column is 1, the second
     * is 2, ...
     * @param scale the number of digits to the right
     * of the decimal
     * @return the column value
     * @exception SQLException if a database access error occurs
     * @deprecated
     */
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException{
        return ValueUtil.asScaledBigDecimal(getCurrentColumn(columnIndex), scale, conversionContext());
    }

    public byte[] getBytes(int columnIndex) throws SQLException{
        return ValueUtil.asBytes(getCurrentColumn(columnIndex), conversionContext());
    }

    /**
     * Uses the statement's default calendar; getTime and getTimestamp below follow the same
     * pattern.
     */
    public Date getDate(int columnIndex) throws SQLException{
        return getDate(columnIndex,defaultCalendar());
    }

    public Time getTime(int columnIndex) throws SQLException{
        return getTime(columnIndex,defaultCalendar());
    }

    public Timestamp getTimestamp(int columnIndex) throws SQLException{
        return getTimestamp(columnIndex,defaultCalendar());
    }

    public Object getObject(int columnIndex) throws SQLException{
        return getCurrentColumn(columnIndex);
    }

    public Timestamp getTimestamp(int columnIndex,Calendar cal) throws SQLException{
        return ValueUtil.asTimestamp(getCurrentColumn(columnIndex), cal, conversionContext(), null, true);
    }

    public Date getDate(int columnIndex, Calendar cal) throws SQLException{
        return ValueUtil.asDate(getCurrentColumn(columnIndex), cal, conversionContext(), null, true);
    }

    public Time getTime(int columnIndex, Calendar cal) throws SQLException{
        return ValueUtil.asTime(getCurrentColumn(columnIndex), cal, conversionContext(), null, true);
    }

    /**
     * Like the other overloads, this only marks the index; typeName is not kept.
     */
    public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException{
        markOutParameter(parameterIndex);
    }

    public Array getArray(int columnIndex) throws SQLException{
        // This local shadows the field, but getCurrentColumn still updates the field, so wasNull
        // stays correct after getArray.
        Object currentValue = getCurrentColumn(columnIndex);
        // Null passes through as null, an Array is returned as is, and any other value fails with
        // error 139264 naming its class and value.
        if(currentValue == null)
            return null;
        else if(currentValue instanceof Array)
            return (Array)currentValue;
        else
            throw ErrorFactory.create("Failed to get a java.sql.Array object " +
                                 "from " + currentValue.getClass().getName() +
                                 ": " + currentValue, 139264);
    }

    public Clob getClob(int columnIndex) throws SQLException{
        // Clob, Blob and URL conversion is delegated to TypeNames with the statement's conversion
        // context.
        return TypeNames.asClob(getCurrentColumn(columnIndex),conversionContext());
    }

    public Blob getBlob(int columnIndex) throws SQLException{
        return TypeNames.asBlob(getCurrentColumn(columnIndex),conversionContext());
    }

    public java.sql.Ref getRef(int columnIndex) throws SQLException{
    // Same pattern as getArray: null passes through, a Ref is cast, and anything else raises error
    // 139264.
    Object currentValue = getCurrentColumn(columnIndex);
    if(currentValue == null)
        return null;
    else if(currentValue instanceof Ref)
        return (Ref)currentValue;
    else
        throw ErrorFactory.create("Failed to get a java.sql.Ref value " +
                             " from " + currentValue.getClass().getName() + ": " + currentValue, 139264);
    }

    /**
     * <p>Get the value of a column in the current row as a Java object.
     *
     * <p>The type map is not used; the stored value is returned as is.
     *
     * @param columnIndex the first column is 1, the second
     * is 2, ...
     * @param map a map from SQL Type names to Java classes
     * @return a Object holding the column value
     * @exception SQLException if a database access error occurs
     */
    public Object getObject(int columnIndex, Map map) throws SQLException{
        return getCurrentColumn(columnIndex);
    }

    public BigDecimal getBigDecimal(int columnIndex) throws SQLException{
        return ValueUtil.asBigDecimal(getCurrentColumn(columnIndex),conversionContext());
    }
    /**
     * All name-based overloads resolve the name once and delegate to the index form, so they share
     * its checks and errors.
     */
    public void registerOutParameter(String parameterName, int sqlType) throws SQLException{
        registerOutParameter(findParameterIndex(parameterName), sqlType);
    }

    public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException{
        registerOutParameter(findParameterIndex(parameterName), sqlType, scale);
    }

    public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException{
        registerOutParameter(findParameterIndex(parameterName), sqlType, typeName);
    }

    /**
     * Reads the current row's column at parameterIndex, which is the same value array the column
     * getters use.
     */
    public java.net.URL getURL(int parameterIndex) throws SQLException{
        return TypeNames.asURL(getCurrentColumn(parameterIndex),conversionContext());
    }

    /**
     * Setters by name rely on the index setters inherited from the base statement.
     */
    public void setURL(String parameterName, java.net.URL val) throws SQLException{
        setURL(findParameterIndex(parameterName), val);
    }

    public void setNull(String parameterName, int sqlType) throws SQLException{
        setNull(findParameterIndex(parameterName), sqlType);
    }

    public void setBoolean(String parameterName, boolean x) throws SQLException{
        setBoolean(findParameterIndex(parameterName), x);
    }

    public void setByte(String parameterName, byte x) throws SQLException{
        setByte(findParameterIndex(parameterName), x);
    }

    public void setShort(String parameterName, short x) throws SQLException{
        setShort(findParameterIndex(parameterName), x);
    }

    public void setInt(String parameterName, int x) throws SQLException{
        setInt(findParameterIndex(parameterName), x);
    }

    public void setLong(String parameterName, long x) throws SQLException{
        setLong(findParameterIndex(parameterName), x);
    }

    public void setFloat(String parameterName, float x) throws SQLException{
        setFloat(findParameterIndex(parameterName), x);
    }

    public void setDouble(String parameterName, double x) throws SQLException{
        setDouble(findParameterIndex(parameterName), x);
    }

    public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException{
        setBigDecimal(findParameterIndex(parameterName), x);
    }

    public void setString(String parameterName, String x) throws SQLException{
        setString(findParameterIndex(parameterName), x);
    }

    public void setBytes(String parameterName, byte[] x) throws SQLException{
        setBytes(findParameterIndex(parameterName), x);
    }

    public void setDate(String parameterName, Date x) throws SQLException{
        // Named date, time and timestamp setters without a calendar go through the named calendar
        // overload with the default calendar, and that overload then resolves the index.
        setDate(parameterName, x,defaultCalendar());
    }

    public void setTime(String parameterName, Time x) throws SQLException{
        setTime(parameterName, x,defaultCalendar());
    }

    public void setTimestamp(String parameterName, Timestamp x) throws SQLException{
        setTimestamp(parameterName, x,defaultCalendar());
    }

    public void setAsciiStream(String parameterName, java.io.InputStream x, int length) throws SQLException{
        setAsciiStream(findParameterIndex(parameterName), x, length);
    }

    public void setBinaryStream(String parameterName, java.io.InputStream x, int length) throws SQLException{
        setBinaryStream(findParameterIndex(parameterName), x, length);
    }

    public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException{
        setObject(findParameterIndex(parameterName), x, targetSqlType, scale);
    }

    public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException{
        setObject(findParameterIndex(parameterName), x, targetSqlType);
    }

    public void setObject(String parameterName, Object x) throws SQLException{
        setObject(findParameterIndex(parameterName), x);
    }

    public void setCharacterStream(String parameterName, java.io.Reader reader, int length) throws SQLException{
        setCharacterStream(findParameterIndex(parameterName), reader, length);
    }

    public void setDate(String parameterName, Date x, java.util.Calendar cal) throws SQLException{
        setDate(findParameterIndex(parameterName), x, cal);
    }

    public void setTime(String parameterName, Time x, java.util.Calendar cal) throws SQLException{
        setTime(findParameterIndex(parameterName), x, cal);
    }

    public void setTimestamp(String parameterName, Timestamp x, java.util.Calendar cal) throws SQLException{
        setTimestamp(findParameterIndex(parameterName), x, cal);
    }

    public void setNull(String parameterName, int sqlType, String typeName) throws SQLException{
        setNull(findParameterIndex(parameterName), sqlType, typeName);
    }

    /**
     * Named getters mirror the setters: the session context resolves the name, and the index
     * getter does the conversion and updates the value that wasNull checks.
     */
    public String getString(String parameterName) throws SQLException{
        return getString(findParameterIndex(parameterName));
    }

    public boolean getBoolean(String parameterName) throws SQLException{
        return getBoolean(findParameterIndex(parameterName));
    }

    public byte getByte(String parameterName) throws SQLException{
        return getByte(findParameterIndex(parameterName));
    }

    public short getShort(String parameterName) throws SQLException{
        return getShort(findParameterIndex(parameterName));
    }

    public int getInt(String parameterName) throws SQLException{
        return getInt(findParameterIndex(parameterName));
    }

    public long getLong(String parameterName) throws SQLException{
        return getLong(findParameterIndex(parameterName));
    }

    public float getFloat(String parameterName) throws SQLException{
        return getFloat(findParameterIndex(parameterName));
    }

    public double getDouble(String parameterName) throws SQLException{
        return getDouble(findParameterIndex(parameterName));
    }

    public byte[] getBytes(String parameterName) throws SQLException{
        return getBytes(findParameterIndex(parameterName));
    }

    public Date getDate(String parameterName) throws SQLException{
        return getDate(findParameterIndex(parameterName));
    }

    public Time getTime(String parameterName) throws SQLException{
        return getTime(findParameterIndex(parameterName));
    }

    public Timestamp getTimestamp(String parameterName) throws SQLException{
        return getTimestamp(findParameterIndex(parameterName));
    }

    public Object getObject(String parameterName) throws SQLException{
        return getObject(findParameterIndex(parameterName));
    }

    public BigDecimal getBigDecimal(String parameterName) throws SQLException{
        return getBigDecimal(findParameterIndex(parameterName));
    }

    /**
     * The map is passed on, but the index form returns the stored value without using it.
     */
    public Object getObject(String parameterName, Map map) throws SQLException{
        return getObject(findParameterIndex(parameterName), map);
    }

    public java.sql.Ref getRef(String parameterName) throws SQLException{
        return getRef(findParameterIndex(parameterName));
    }

    public Blob getBlob(String parameterName) throws SQLException{
        return getBlob(findParameterIndex(parameterName));
    }

    public Clob getClob(String parameterName) throws SQLException{
        return getClob(findParameterIndex(parameterName));
    }

    public Array getArray(String parameterName) throws SQLException{
        return getArray(findParameterIndex(parameterName));
    }

    public Date getDate(String parameterName, java.util.Calendar cal) throws SQLException{
        return getDate(findParameterIndex(parameterName), cal);
    }

    public Time getTime(String parameterName, java.util.Calendar cal) throws SQLException{
        return getTime(findParameterIndex(parameterName), cal);
    }

    public Timestamp getTimestamp(String parameterName, java.util.Calendar cal) throws SQLException{
        return getTimestamp(findParameterIndex(parameterName), cal);
    }

    public java.net.URL getURL(String parameterName) throws SQLException{
        return getURL(findParameterIndex(parameterName));
    }
}
