/*
 * Implements a JDBC CallableStatement on top of PreparedStatementImpl, and also runs
 * stored-procedure calls embedded in the parsed SQL. The constructor builds one CallableHolder for
 * each ArrayPart in handle.sqlParts and stores it in handle.procedureHolders. At execution time,
 * invokeProcedure looks up that holder and copies the current row's argument slots into the
 * holder's inner statement. It runs that statement through the connection, then writes the
 * resulting metas and the return value back into the outer row. Output getters read through
 * getColumnValue, which records lastValue for wasNull; name-based overloads resolve the name to an
 * index and delegate to the index overloads.
 */
package com.valsalia.sql;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLType;
import java.sql.SQLXML;
import java.util.Calendar;
import java.util.Map;

import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.sql.SqlTypeUtil;

/**
 * JDBC 3.0: This class also provides advanced parameter manipulation
 * methods (parameter can have a name) in the complement of the
 * PreparedStatement methods.
 *
 */
public class CallableStatementImpl extends PreparedStatementImpl implements CallableStatement{

    /**
     * Value most recently returned by getColumnValue, which every typed getter goes through;
     * wasNull reports on it and close clears it.
     */
    private Object lastValue = null;

    /**
     * The trailing null passed to the superclass is the one argument this subclass does not
     * forward from its own parameters; the holders are built only after super has parsed the SQL
     * into handle.sqlParts.
     */
    public CallableStatementImpl(BaseConnection conn,String prepare,int scrollType,int concurrency,int holdType) throws java.sql.SQLException{
        super(conn, prepare,scrollType, concurrency,holdType,null);

        // Holders are built only when the map is missing or empty, so a handle that already
        // carries holders keeps them and no procedure metadata is fetched again.
        if(handle.procedureHolders ==null || handle.procedureHolders.getCount()==0){
            if(handle.procedureHolders ==null){
                // The map is created lazily here with an initial size of 32; the second
                // constructor argument is passed through as given.
                handle.procedureHolders = new ObjectHashMap(32,true);
            }
            // Every ArrayPart in the parsed SQL gets its own holder, keyed by the part itself.
            // invokeProcedure later depends on finding an entry for each part.
            for(int k=0;k<handle.sqlParts.length;k++){
                // Parts that are not ArrayPart instances are skipped, so SQL with no procedure
                // call leaves the map empty.
                if(handle.sqlParts[k] instanceof ArrayPart){
                    prepareProcedure((ArrayPart)handle.sqlParts[k]);
                }
            }
        }
    }

    /**
     * Every name-based overload in this class goes through this lookup, so a name the handle
     * cannot resolve fails here before any value is read or written.
     */
    public int getParameterIndex(String paramName) throws SQLException{
        return handle.lookupParameter(paramName);
    }

    /**
     * Procedure metadata is fetched by the connection's current catalog and schema, with the
     * part's value used as the procedure name. Because the constructor calls this, a failure here
     * makes construction of the statement fail.
     */
    private void prepareProcedure(ArrayPart part) throws SQLException{
        ProcedureInfo pi = connection.getProcedure( connection.getCatalog(),connection.getSchema(),(String) part.getValue());
        // The declared parameter count must equal the number of sub-parts written in the SQL. For
        // example, a procedure declaring 3 parameters that is called with 2 placeholders raises
        // error 0x42001.
        if(pi.getParamCount() != part.getPartCount()){
            throw SqlErrors.create("Call Stored procedure with wrong parameter count.",0x42001);
        }
        // The holder gets this statement and the procedure's parameter list; its inner
        // callStatement is what invokeProcedure later fills and executes.
        CallableHolder holder = new CallableHolder(connection,this,pi.params);

        // The ArrayPart object itself is the key, so invokeProcedure must be given the same part
        // instance that was parsed here.
        handle.procedureHolders.put(part,holder);
    }



    /**
     * This is invoked per execution for one ArrayPart. It expects prepareProcedure to have already
     * stored a holder for this exact part.
     */
    protected Object invokeProcedure(ArrayPart part, int listSize) throws SQLException {
        // The holder was stored by prepareProcedure during construction; no holder is created here
        // if the lookup finds none.
        CallableHolder holder = (CallableHolder)handle.procedureHolders.lookup(part);


        // A part with no sub-parts takes no arguments from the outer row, so both copy steps are
        // skipped and only the call and return-value store run.
        if (part.parts != null) {
            // The offset of the first sub-part is the column in the outer row where this call's
            // arguments start. For example, offset 2 with three inner slots copies outer columns
            // 2, 3 and 4 into inner slots 0, 1 and 2.
            int current = part.parts[0].getOffset();
            //copy the current row's parameter values into the procedure statement
            holder.callStatement.setObject(1,null);

            // The loop bound comes from the inner statement's row 0, not from the outer row. Both
            // the values and the metas arrays are copied, so the inner statement sees exactly what
            // was bound on the outer statement's current row.
            for (int i = 0; i < holder.callStatement.handle.paramTable.values[0].length; i++) {
                holder.callStatement.handle.paramTable.values[0][i] = handle.paramTable.values[handle.paramTable.currentRow][current + i];
                holder.callStatement.handle.paramTable.metas[0][i] = handle.paramTable.metas[handle.paramTable.currentRow][current + i];
            }
        }

        // The inner statement runs with its own handle and a fresh ResultHolder, and listSize is
        // passed through unchanged; the object returned by the connection becomes this call's
        // result.
        Object ret = connection.executeSingle(holder.callStatement, listSize, holder.callStatement.handle, new ResultHolder());

        if (part.parts != null) {
            // The same starting offset as in the copy-in step is recomputed, so outputs land in
            // the same outer columns the arguments came from.
            int current = part.parts[0].getOffset();

            //copy the output values back
            for (int i = 0; i < holder.callStatement.handle.paramTable.values[0].length; i++) {
                // Only metas are copied back, and the values array of the outer row is left as it
                // was; this is how output parameters of the inner call reach the outer statement.
                handle.paramTable.metas[handle.paramTable.currentRow][current + i] = holder.callStatement.handle.paramTable.metas[0][i];
            }
        }

        // When the call has an owner part, the return value is written into the metas slot at the
        // owner's offset on the current row, next to the copied outputs.
        if (part.owner != null) {
            int current = part.owner.getOffset();
            //store the return value

            handle.paramTable.metas[handle.paramTable.currentRow][current] = ret;
        }
        // The same object stored in the owner slot is also returned to the caller, even when there
        // is no owner.
        return ret;
    }

    /**
     * <p/>
     * 在关闭语句时，需要将 lastValue 置 null
     *
     * @throws SQLException
     */
    public void close() throws SQLException {
        // The superclass closes first; clearing lastValue afterwards makes wasNull return true on
        // a closed statement.
        super.close();
        lastValue = null;
    }

    /**
     * 获取CallableStatement指定顺序的 "参数值"；类似于 ResultSet 的 getFooType(columnIndex) 方法。
     *
     * @param columnIndex The 1-based index of the parameter.
     * @return The "result" value, <i>as an Object</i>, and not in the standard JDBC data type;
     *         or, return the null value for a SQL NULL value.
     * @throws SQLException If there is an error getting the value, <i>or if
     *                      the cursor hasn't been positioned to a valid row</i>.
     */
    public Object getColumnValue(int columnIndex) throws SQLException {
        // The 1-based index is shifted to 0-based, so index 1 reads element 0. Index 0 becomes -1
        // and, like an index past the end, raises 0x22023. lastValue is only updated when the read
        // succeeds.
        try {
            lastValue = getParameterValues()[ columnIndex-1];
            return lastValue;
        } catch (NullPointerException e) {
            // Any NullPointerException raised while reading, including from getParameterValues, is
            // reported as 0x22000 (no current data row).
            throw SqlErrors.create("Please move the cursor to a data row first!", 0x22000);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw SqlErrors.create("Invalid column index: " + columnIndex, 0x22023);
        }
    }

    /**
     * Marks the parameter as an output parameter; the SQL type is ignored.
     */
    public void registerOutParameter(int parameterIndex, int sqlType)
            throws SQLException {
        // Output status is tracked only by the parameter flag, and no type is stored. The scale
        // and typeName overloads end up here or do the same thing, so their extra arguments have
        // no effect.
        setParameterFlag(parameterIndex);
    }

    public void registerOutParameter(int parameterIndex, int sqlType, int scale)
            throws SQLException {
        registerOutParameter(parameterIndex,sqlType);
    }

    public boolean wasNull() throws SQLException {
        // This only reflects the last value read through getColumnValue, so it is meaningful only
        // after a getter call. getRowId and getSQLXML throw before reading, so they leave it
        // unchanged.
        return lastValue == null;
    }

    public String getString(int parameterIndex) throws SQLException {
        // Each scalar getter reads the raw value once and converts it with ValueConverter using
        // the statement's charset name. The stored value itself is never converted in place.
        return ValueConverter.toStringValue(getColumnValue(parameterIndex),getCharsetName());
    }

    public boolean getBoolean(int parameterIndex) throws SQLException {
        return ValueConverter.toBoolean(getColumnValue(parameterIndex), getCharsetName());
    }

    public byte getByte(int parameterIndex) throws SQLException {
        return ValueConverter.toByte(getColumnValue(parameterIndex), getCharsetName());
    }

    public short getShort(int parameterIndex) throws SQLException {
        return ValueConverter.toShort(getColumnValue(parameterIndex), getCharsetName());
    }

    public int getInt(int parameterIndex) throws SQLException {
        return ValueConverter.toInt(getColumnValue(parameterIndex), getCharsetName());
    }

    public long getLong(int parameterIndex) throws SQLException {
        return ValueConverter.toLong(getColumnValue(parameterIndex), getCharsetName());
    }

    public float getFloat(int parameterIndex) throws SQLException {
        return ValueConverter.toFloat(getColumnValue(parameterIndex), getCharsetName());
    }

    public double getDouble(int parameterIndex) throws SQLException {
            // Unlike the other numeric getters, double uses the format-aware conversion, here with
            // a null format argument.
            return ValueConverter.toDoubleWithFormats(getColumnValue(parameterIndex), getCharsetName(),null);
    }

    public java.math.BigDecimal getBigDecimal(int parameterIndex, int scale)
            throws SQLException {
        // The requested scale is handed to the converter together with the raw value; the stored
        // value keeps whatever scale it had.
        return ValueConverter.toScaledBigDecimal(getColumnValue(parameterIndex),scale,getCharsetName());
    }

    public byte[] getBytes(int parameterIndex) throws SQLException {
        return ValueConverter.toBytes(getColumnValue(parameterIndex),getCharsetName());
    }

    public java.sql.Date getDate(int parameterIndex) throws SQLException {
        // The date, time and timestamp getters without a calendar use the session calendar, so
        // they behave the same as the calendar overloads called with that calendar.
        return getDate(parameterIndex, getSessionCalendar());
    }

    public java.sql.Time getTime(int parameterIndex) throws SQLException {
        return getTime(parameterIndex, getSessionCalendar());
    }

    public java.sql.Timestamp getTimestamp(int parameterIndex)
            throws SQLException {
      return getTimestamp(parameterIndex, getSessionCalendar());
    }

    public Object getObject(int parameterIndex) throws SQLException {
        return getColumnValue(parameterIndex);
    }

    public java.sql.Timestamp getTimestamp(int parameterIndex, Calendar cal)
            throws SQLException {
            // All three calendar conversions pass the same trailing null and true arguments, so
            // date, time and timestamp follow one conversion path.
            return ValueConverter.toTimestampWithCalendar(getColumnValue(parameterIndex), cal, getCharsetName(),null,true);
    }

    public java.sql.Date getDate(int parameterIndex, Calendar cal)
            throws SQLException {
        return ValueConverter.toDateWithCalendar(getColumnValue(parameterIndex), cal, getCharsetName(),null,true);
    }

    public java.sql.Time getTime(int parameterIndex, Calendar cal)
            throws SQLException {
            return ValueConverter.toTimeWithCalendar(getColumnValue(parameterIndex), cal, getCharsetName(),null,true);
    }

    public void registerOutParameter(int parameterIndex, int sqlType,
                                     String typeName)
            throws SQLException {
        setParameterFlag(parameterIndex);
    }

    /**
     * No conversion is attempted here. A null value returns null, an existing java.sql.Array is
     * returned as is, and anything else raises 0x22000 naming the value's class and content.
     */
    public java.sql.Array getArray(int parameterIndex) throws SQLException {
        Object obj = getColumnValue(parameterIndex);

        if (obj == null) {
            return null;
        } else if (obj instanceof Array) {
            return (Array) obj;
        } else {
            throw SqlErrors.create("Failed to get a java.sql.Array object from " +
                    obj.getClass().getName() + ": " + obj, 0x22000);
        }

    }

    public java.sql.Clob getClob(int parameterIndex) throws SQLException {
        // Clob, Blob and URL conversions go through SqlTypeUtil with the charset name rather than
        // through ValueConverter.
        return SqlTypeUtil.toClob(getColumnValue(parameterIndex), getCharsetName());
    }

    public java.sql.Blob getBlob(int parameterIndex) throws SQLException {
        return SqlTypeUtil.toBlob(getColumnValue(parameterIndex), getCharsetName());
    }

    /**
     * Same rule as getArray: null passes through, a Ref instance is returned unchanged, and any
     * other type raises 0x22000.
     */
    public Ref getRef(int parameterIndex) throws SQLException {
        Object obj = getColumnValue(parameterIndex);

        if (obj == null) {
            return null;
        } else if (obj instanceof Ref) {
            return (Ref) obj;
        } else {
            throw SqlErrors.create("Failed to get a java.sql.Ref value " +
                    " from " +  obj.getClass().getName() + ": " + obj, 0x22000);
        }
    }

    /**
     * The type map is ignored, so this returns exactly what getObject(int) returns.
     */
    public Object getObject(int parameterIndex, Map map) throws SQLException {
        return getColumnValue(parameterIndex);
    }

    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
            return ValueConverter.toBigDecimal(getColumnValue(parameterIndex), getCharsetName());
    }

    public void registerOutParameter(String parameterName, int sqlType)
            throws SQLException {
        // Named registration resolves the name once and then behaves like the index overload, so
        // sqlType is ignored here as well.
        int i = getParameterIndex(parameterName);
        registerOutParameter(i, sqlType);
    }

    public void registerOutParameter(String parameterName, int sqlType, int scale)
            throws SQLException {
        int i = this.getParameterIndex(parameterName);
        registerOutParameter(i, sqlType, scale);
    }

    public void registerOutParameter(String parameterName, int sqlType,
                                     String typeName)
            throws SQLException {
        int i = this.getParameterIndex(parameterName);
        registerOutParameter(i, sqlType, typeName);
    }

    public java.net.URL getURL(int parameterIndex) throws SQLException {
        return SqlTypeUtil.toUrl(getColumnValue(parameterIndex), getCharsetName());
    }

    /**
     * From here on, each setter that takes a parameter name resolves it through getParameterIndex
     * and delegates to the superclass index setter, so the binding rules are those of
     * PreparedStatementImpl.
     */
    public void setURL(String parameterName, java.net.URL val)
            throws SQLException {
        setURL(getParameterIndex(parameterName), val);
    }

    public void setNull(String parameterName, int sqlType)
            throws SQLException {
        setNull(getParameterIndex(parameterName), sqlType);
    }

    public void setBoolean(String parameterName, boolean x)
            throws SQLException {
        setBoolean(getParameterIndex(parameterName), x);
    }

    public void setByte(String parameterName, byte x)
            throws SQLException {
        setByte(getParameterIndex(parameterName), x);
    }

    public void setShort(String parameterName, short x)
            throws SQLException {
        setShort(getParameterIndex(parameterName), x);
    }

    public void setInt(String parameterName, int x)
            throws SQLException {
        setInt(getParameterIndex(parameterName), x);
    }

    public void setLong(String parameterName, long x)
            throws SQLException {
        setLong(getParameterIndex(parameterName), x);
    }

    public void setFloat(String parameterName, float x)
            throws SQLException {
        setFloat(getParameterIndex(parameterName), x);
    }

    public void setDouble(String parameterName, double x)
            throws SQLException {
        setDouble(getParameterIndex(parameterName), x);
    }

    public void setBigDecimal(String parameterName, BigDecimal x)
            throws SQLException {
        setBigDecimal(getParameterIndex(parameterName), x);
    }

    public void setString(String parameterName, String x)
            throws SQLException {
        setString(getParameterIndex(parameterName), x);
    }

    public void setBytes(String parameterName, byte x[])
            throws SQLException {
        setBytes(getParameterIndex(parameterName), x);
    }

    public void setDate(String parameterName, java.sql.Date x)
            throws SQLException {
                // The three temporal setters without a calendar route to the named calendar
                // overloads with the session calendar. The name is therefore resolved only once,
                // inside those overloads.
                setDate(parameterName, x, getSessionCalendar());
    }

    public void setTime(String parameterName, java.sql.Time x)
            throws SQLException {
                setTime(parameterName, x, getSessionCalendar());
    }

    public void setTimestamp(String parameterName, java.sql.Timestamp x)
            throws SQLException {
                setTimestamp(parameterName, x, getSessionCalendar());
    }

    public void setAsciiStream(String parameterName,
                               java.io.InputStream x,
                               int length)
            throws SQLException {
        setAsciiStream(getParameterIndex(parameterName), x, length);
    }

    public void setBinaryStream(String parameterName,
                                java.io.InputStream x,
                                int length)
            throws SQLException {
        setBinaryStream(getParameterIndex(parameterName), x, length);
    }

    public void setObject(String parameterName,
                          Object x,
                          int targetSqlType,
                          int scale)
            throws SQLException {
        setObject(getParameterIndex(parameterName), x, targetSqlType, scale);
    }

    public void setObject(String parameterName,
                          Object x,
                          int targetSqlType)
            throws SQLException {
        setObject(getParameterIndex(parameterName), x, targetSqlType);
    }

    public void setObject(String parameterName,
                          Object x)
            throws SQLException {
        setObject(getParameterIndex(parameterName), x);
    }

    public void setCharacterStream(String parameterName,
                                   java.io.Reader reader,
                                   int length)
            throws SQLException {
        setCharacterStream(getParameterIndex(parameterName), reader, length);
    }

    public void setDate(String parameterName,
                        java.sql.Date x,
                        java.util.Calendar cal)
            throws SQLException {
        setDate(getParameterIndex(parameterName), x, cal);
    }

    public void setTime(String parameterName,
                        java.sql.Time x,
                        java.util.Calendar cal)
            throws SQLException {
        setTime(getParameterIndex(parameterName), x, cal);
    }

    public void setTimestamp(String parameterName,
                             java.sql.Timestamp x,
                             java.util.Calendar cal)
            throws SQLException {
        setTimestamp(getParameterIndex(parameterName), x, cal);
    }

    public void setNull(String parameterName, int sqlType, String typeName)
            throws SQLException {
       // The type name is forwarded unchanged to the index overload.
       setNull(getParameterIndex(parameterName),sqlType,typeName);
    }

    /**
     * Named getters resolve the name and call the index getter, so they share its conversion, its
     * error codes and its lastValue update.
     */
    public String getString(String parameterName)
            throws SQLException {
        return getString(getParameterIndex(parameterName));
    }

    public boolean getBoolean(String parameterName)
            throws SQLException {
        return this.getBoolean(getParameterIndex(parameterName));
    }

    public byte getByte(String parameterName)
            throws SQLException {
        return this.getByte(getParameterIndex(parameterName));
    }

    public short getShort(String parameterName)
            throws SQLException {
        return this.getShort(getParameterIndex(parameterName));
    }

    public int getInt(String parameterName)
            throws SQLException {
        return this.getInt(getParameterIndex(parameterName));
    }

    public long getLong(String parameterName)
            throws SQLException {
        return this.getLong(getParameterIndex(parameterName));
    }

    public float getFloat(String parameterName)
            throws SQLException {
        return this.getFloat(getParameterIndex(parameterName));
    }

    public double getDouble(String parameterName)
            throws SQLException {
        return this.getDouble(getParameterIndex(parameterName));
    }

    public byte[] getBytes(String parameterName)
            throws SQLException {
        return this.getBytes(getParameterIndex(parameterName));
    }

    public java.sql.Date getDate(String parameterName)
            throws SQLException {
        return this.getDate(getParameterIndex(parameterName));
    }

    public java.sql.Time getTime(String parameterName)
            throws SQLException {
        return this.getTime(getParameterIndex(parameterName));
    }

    public java.sql.Timestamp getTimestamp(String parameterName)
            throws SQLException {
               return this.getTimestamp(getParameterIndex(parameterName));
    }

    public Object getObject(String parameterName)
            throws SQLException {
        return this.getObject(getParameterIndex(parameterName));
    }

    public java.math.BigDecimal getBigDecimal(String parameterName)
            throws SQLException {
               return this.getBigDecimal(getParameterIndex(parameterName));
    }

    public Object getObject(String parameterName,java.util.Map map)
            throws SQLException {
        return this.getObject(getParameterIndex(parameterName),map);
    }

    public Ref getRef(String parameterName)
            throws SQLException {
        return this.getRef(getParameterIndex(parameterName));
    }

    public Blob getBlob(String parameterName)
            throws SQLException {
               return this.getBlob(getParameterIndex(parameterName));
    }

    public Clob getClob(String parameterName)
            throws SQLException {
        return this.getClob(getParameterIndex(parameterName));
    }

    public Array getArray(String parameterName)
            throws SQLException {
               return this.getArray(getParameterIndex(parameterName));
    }

    public java.sql.Date getDate(String parameterName, java.util.Calendar cal)
            throws SQLException {
        return this.getDate(getParameterIndex(parameterName),cal);
    }

    public java.sql.Time getTime(String parameterName, java.util.Calendar cal)
            throws SQLException {
       return this.getTime(getParameterIndex(parameterName),cal);
    }

    public java.sql.Timestamp getTimestamp(String parameterName, java.util.Calendar cal)
            throws SQLException {
        return this.getTimestamp(getParameterIndex(parameterName),cal);
    }

    public java.net.URL getURL(String parameterName)
            throws SQLException {
        return this.getURL(getParameterIndex(parameterName));
    }

////////////////////// JDBC 4.0 ///////////////////////////

     public RowId getRowId(int parameterIndex) throws SQLException{
         // Reading a RowId is not supported and always raises 0xA000. The named overload resolves
         // the name first, so an unknown name fails in the lookup before reaching this.
         throw SqlErrors.create("CallableStatement.getRowId(int parameterIndex) isn't supported now." , 0xA000);
     }

     public RowId getRowId(String parameterName) throws SQLException{
         return getRowId(getParameterIndex(parameterName));
     }

     public void setRowId(String parameterName, RowId x) throws SQLException{
         // Named setters for the JDBC 4.0 types follow the same pattern: resolve the index, then
         // call the superclass setter.
         setRowId(getParameterIndex(parameterName),x);
     }

     public void setNString(String parameterName, String value) throws SQLException{
         setNString(getParameterIndex(parameterName),value);
     }

     public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException{
         setNCharacterStream(getParameterIndex(parameterName),value,length);
     }

     public void setNClob(String parameterName, NClob value) throws SQLException{
         setNClob(getParameterIndex(parameterName),value);
     }

     public void setClob(String parameterName, Reader reader, long length) throws SQLException{
         setClob(getParameterIndex(parameterName),reader,length);
     }

     public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException{
         setBlob(getParameterIndex(parameterName),inputStream,length);
     }

     public void setNClob(String parameterName, Reader reader, long length) throws SQLException{
         setNClob(getParameterIndex(parameterName),reader,length);
     }

     public NClob getNClob(int parameterIndex) throws SQLException{

         Object value = getColumnValue(parameterIndex);
         // The raw value is converted to an NClob by SqlTypeUtil using the statement's charset
         // name, in the same way as getClob.
         return SqlTypeUtil.toNClob(value, getCharsetName());
     }

     public NClob getNClob(String parameterName) throws SQLException{
         return getNClob(getParameterIndex(parameterName));
     }

    public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException{
        setSQLXML(getParameterIndex(parameterName),xmlObject);
    }

     public SQLXML getSQLXML(int parameterIndex) throws SQLException{
         // Reading SQLXML output is not supported and always raises 0xA000, whichever overload is
         // used.
         throw SqlErrors.create("CallableStatement.getSQLXML( parameterIndex) isn't supported now." , 0xA000);
     }

     public SQLXML getSQLXML(String parameterName) throws SQLException{
         return getSQLXML(getParameterIndex(parameterName));
     }

     public String getNString(int parameterIndex) throws SQLException{
         // National strings use the same conversion as getString; nothing here treats them
         // differently.
         return ValueConverter.toStringValue(getColumnValue(parameterIndex),getCharsetName());
     }

     public String getNString(String parameterName) throws SQLException{
         return getNString(getParameterIndex(parameterName));
     }

     public Reader getNCharacterStream(int parameterIndex) throws SQLException{
         // The national and plain character-stream getters share one conversion, so both return a
         // Reader built by SqlTypeUtil from the raw value.
         return SqlTypeUtil.toReader(getColumnValue(parameterIndex),getCharsetName());
     }

     public Reader getNCharacterStream(String parameterName) throws SQLException{
         return getNCharacterStream(getParameterIndex(parameterName));
     }

     public Reader getCharacterStream(int parameterIndex) throws SQLException{
         return SqlTypeUtil.toReader(getColumnValue(parameterIndex),getCharsetName());
     }

     public Reader getCharacterStream(String parameterName) throws SQLException{
         return getCharacterStream(getParameterIndex(parameterName));
     }

     public void setBlob(String parameterName, Blob x) throws SQLException{
         setBlob(getParameterIndex(parameterName),x);
     }

     public void setClob(String parameterName, Clob x) throws SQLException{
         setClob(getParameterIndex(parameterName),x);
     }

     public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException{
         setAsciiStream(getParameterIndex(parameterName),x,length);
     }

     public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException{
         setBinaryStream(getParameterIndex(parameterName),x,length);
     }

     public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException{
         setCharacterStream(getParameterIndex(parameterName),reader,length);
     }

     public void setAsciiStream(String parameterName, InputStream x) throws SQLException{
            setAsciiStream(getParameterIndex(parameterName),x);
        }

     public void setBinaryStream(String parameterName, InputStream x) throws SQLException{
            setBinaryStream(getParameterIndex(parameterName),x);
        }

        public void setCharacterStream(String parameterName, Reader reader) throws SQLException{
            setCharacterStream(getParameterIndex(parameterName),reader);
        }

        public void setNCharacterStream(String parameterName, Reader value) throws SQLException{
            setNCharacterStream(getParameterIndex(parameterName),value);
        }

        public void setClob(String parameterName, Reader reader) throws SQLException{
            setClob(getParameterIndex(parameterName),reader);
        }

     public void setBlob(String parameterName, InputStream inputStream) throws SQLException{
         setBlob(getParameterIndex(parameterName),inputStream);
     }

     public void setNClob(String parameterName, Reader reader) throws SQLException{
         setNClob(getParameterIndex(parameterName),reader);
     }

     public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
         Object value = getColumnValue(parameterIndex);

         try {
             // This is a plain cast with no conversion. A null value returns null, an Integer
             // value with Number.class succeeds, and an Integer value with String.class raises
             // 0x35109.
             return type.cast(value);
         } catch (ClassCastException e) {
             throw SqlErrors.create("Unable to cast to " + type.toString(),0x35109);
         }
     }

     public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
         return getObject(getParameterIndex(parameterName), type);
     }

    public void setObject(String parameterName, Object x, SQLType targetSqlType, int scale) throws SQLException{
        // A SQLType is reduced to its vendor type number. For JDBCType this is the java.sql.Types
        // code, for example 4 for INTEGER, which is then passed to the int-based named setter.
        setObject(parameterName,x,targetSqlType.getVendorTypeNumber().intValue(),scale);
    }
    public void setObject(String parameterName, Object x, SQLType targetSqlType) throws SQLException{
        setObject(parameterName,x,targetSqlType.getVendorTypeNumber().intValue());
    }
     public void registerOutParameter(int parameterIndex, SQLType sqlType) throws SQLException{
         // The SQLType registration overloads convert the type to its number and reuse the int
         // overloads, so the type is ignored in the end just as it is there.
         registerOutParameter(parameterIndex,sqlType.getVendorTypeNumber().intValue());
     }
     public void registerOutParameter(int parameterIndex, SQLType sqlType, int scale) throws SQLException{
         registerOutParameter(parameterIndex,sqlType.getVendorTypeNumber().intValue(),scale);
     }
     public void registerOutParameter(int parameterIndex, SQLType sqlType, String typeName) throws SQLException{
         registerOutParameter(parameterIndex,sqlType.getVendorTypeNumber().intValue(),typeName);
     }
     public void registerOutParameter(String parameterName, SQLType sqlType) throws SQLException{
           registerOutParameter(parameterName,sqlType.getVendorTypeNumber().intValue());
       }
       public void registerOutParameter(String parameterName, SQLType sqlType, int scale) throws SQLException{
           registerOutParameter(parameterName,sqlType.getVendorTypeNumber().intValue(),scale);
       }
       public void registerOutParameter(String parameterName, SQLType sqlType, String typeName) throws SQLException{
           registerOutParameter(parameterName,sqlType.getVendorTypeNumber().intValue(),typeName);
       }
}
