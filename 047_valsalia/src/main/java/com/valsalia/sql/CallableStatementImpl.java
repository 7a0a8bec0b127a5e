/*
 * Implements JDBC CallableStatement on top of PreparedStatementImpl by turning each
 * ProcedureParameter among the handle's statements into its own ProcedureCall statement. These
 * calls are built once per handle and kept in handle.procedureCalls, keyed by their
 * ProcedureParameter. When executeProcedure runs, the caller's current batch row supplies the
 * call's parameter values, the call is executed through the connection, and its values and return
 * value are written back into that same row. Getters other than getRowId and getSQLXML, which
 * always throw, read a 1-based slot of getParamValues() through getCurrentColumn, which also
 * records the value for wasNull, and then convert it with ValueConverter or LobConversions.
 * Name-based overloads resolve the name to an index and delegate to the index-based ones, and
 * every registerOutParameter variant ends in markParamFlag.
 */
package com.valsalia.sql;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLType;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

import com.valsalia.global.ConversionErrors;
import com.valsalia.global.HashBucketBase;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.common.LobConversions;

/**
 * A JDBC-Database access class.
 *
 */
public class CallableStatementImpl extends PreparedStatementImpl implements CallableStatement{
    /**
     * The last value returned by getCurrentColumn; wasNull answers from it, so it describes the
     * most recent getter call rather than any particular parameter, and it is null before the
     * first read.
     */
    private Object currentValue = null;
    
    /**
     * Passes null as the last constructor argument of PreparedStatementImpl; the procedure lookups
     * below need the handle that super sets up, so they must come after it.
     */
    public CallableStatementImpl(AbstractConnection cc,String sql,int scrollType,int concurrrency,int holdability)throws SQLException{
        super(cc,sql,scrollType,concurrrency,holdability,null);            
        // Calls are prepared only when the handle holds none yet; if procedureCalls already has
        // entries, they are reused as they are and no procedure metadata is fetched again.
        if(handle.procedureCalls==null || handle.procedureCalls.size()==0){
            if(handle.procedureCalls == null){
                handle.procedureCalls = new HashBucketBase(32, true);
            }            
            for (int i = 0; i < handle.statements.length; i++) {
                // Only the statements that call a procedure (ProcedureParameter) get a call; the
                // others are skipped.
                if(handle.statements[i] instanceof ProcedureParameter){
                    prepareProcedure((ProcedureParameter)handle.statements[i]);
                }
            }
        }
    }          
    
    /**
     * Maps a parameter name to its index.
     */
	protected int resolveParameterIndex(String parameterName) throws SQLException {
        // Every named overload passes this result unchanged to its index-based twin, so the name
        // must map to the same numbering that getCurrentColumn and the setters expect.
        return handle.indexOf(parameterName);
	}

    
	/**
	 * Looks the procedure up by name in the connection's current catalog and schema, checks its
	 * arity, and stores a ProcedureCall for this ProcedureParameter so executeProcedure can find
	 * it by the same key later.
	 */
	private void prepareProcedure(ProcedureParameter procParam) throws SQLException {
        ProcedureMetadata procedure = connection.getProcedure(connection.getCatalog(),connection.getSchema(),procParam.procedureName);
        // The declared parameter count must equal the number of arguments in the SQL; for example,
        // a procedure with 3 parameters called with 2 arguments fails here with code 270337 before
        // any call is stored.
        if(procedure.getParameterCount() != procParam.getArgumentCount()){
            throw ConversionErrors.createException("Call Stored procedure with wrong parameter count.",270337);            
        }
        // The call is built from the procedure's own text, not from the arguments written in
        // the SQL.
        ProcedureCall call = new ProcedureCall(connection, this, procedure.toString());
        handle.procedureCalls.put(procParam, call);
	}
	
    /*
     * Created Statement can work correctly because IN and OUT parameter values will be synchronized
     * before the procedure execution and after the procedure execution.
     */
	protected Object executeProcedure(ProcedureParameter procParam,int type) throws SQLException {
        // The key is the same ProcedureParameter object that prepareProcedure stored, so this
        // lookup relies on the constructor having prepared every procedure parameter in the
        // handle.
        ProcedureCall call = (ProcedureCall)handle.procedureCalls.get(procParam);
        //pass the IN parameters to the calling statement
        if(procParam.inputs!=null){
            // The inputs are taken as one contiguous run starting at the first input's slot; for
            // example, with inputs[0] at slot 3 and a call that has 2 parameters, caller slots 3
            // and 4 fill call slots 0 and 1.
            int position = procParam.inputs[0].getParameterIndex();
            // Goes through the call statement's public setter once before its parameter arrays are
            // written directly in the loop that follows.
            call.statement.setObject(1, null);
            // The loop length comes from the call statement's own flag row, one entry per
            // procedure parameter, and the caller row is read at batchIndex so each batch row
            // passes its own values.
            for(int i=0;i<call.statement.handle.parameterCache.flags[0].length;i++){
                call.statement.handle.parameterCache.flags[0][i]=handle.parameterCache.flags[handle.parameterCache.batchIndex][position+i];
                call.statement.handle.parameterCache.values[0][i]=handle.parameterCache.values[handle.parameterCache.batchIndex][position+i];
            }
        }
        // Each execution gets a fresh ExecutionContext; the returned object is both this method's
        // result and the value stored into the output slot below.
        Object rett = connection.execute(call.statement,type,call.statement.handle,new ExecutionContext());
        
        //pass the OUT parameter to the caller statement 
        if(procParam.inputs!=null){
            // Every parameter of the call is copied back, input-only ones included, so the
            // caller's row ends up holding whatever the call statement's row 0 holds after
            // execution.
            int position = procParam.inputs[0].getParameterIndex();
            // Only the values travel back into the caller's row. The caller's flags are left as
            // they were.
            for(int i=0;i<call.statement.handle.parameterCache.flags[0].length;i++){
                handle.parameterCache.values[handle.parameterCache.batchIndex][position+i] = call.statement.handle.parameterCache.values[0][i];
            }
        }
        // This runs after the copy-back, so when the output slot falls inside the input run, the
        // return value replaces the value copied there.
        if(procParam.output!=null){
            int position = procParam.output.getParameterIndex();
            handle.parameterCache.values[handle.parameterCache.batchIndex][position] = rett;
        }
        return rett;
    }

    /**
     * Clearing the last value after the parent close makes wasNull report true until another
     * getter succeeds.
     */
    public void close() throws SQLException {
        super.close();
        currentValue = null;
    }
    /**
     * Converts the 1-based index to an array slot; a null value array surfaces as code 139264, and
     * index 0 or one past the end surfaces as code 139299. For example, index 0 reads slot -1 and
     * fails. On failure currentValue keeps its previous value, because the assignment never
     * completes.
     */
    protected Object getCurrentColumn(int columnIndex) throws SQLException{
        try{
            currentValue = getParamValues()[columnIndex -1];
            return currentValue;
        }catch(NullPointerException f){
            throw ConversionErrors.createException("Please move the cursor to a data row first!",139264);
        }catch(ArrayIndexOutOfBoundsException e){
            throw ConversionErrors.createException("Invalid column index: "+columnIndex,139299);
        }        
    }
    /**
     * Only the parameter's flag is marked; sqlType is not passed on, and the other
     * registerOutParameter variants end here or in markParamFlag directly.
     */
    public void registerOutParameter(int parameterIndex, int sqlType)throws SQLException{
        markParamFlag(parameterIndex);
    }
    /**
     * The scale is dropped; the call behaves exactly like the two-argument form.
     */
    public void registerOutParameter(int parameterIndex, int sqlType, int scale)throws SQLException{
        registerOutParameter(parameterIndex, sqlType);
    }
    /**
     * Reflects only the most recent getter on this statement, whichever index or name it used.
     */
    public boolean wasNull()throws SQLException{
        return currentValue==null;
    }
    /**
     * Each getter reads through getCurrentColumn, which updates wasNull, and then hands the raw
     * value and the database name to the converter.
     */
    public String getString(int parameterIndex)throws SQLException{
        return ValueConverter.toStr(getCurrentColumn(parameterIndex),getDatabaseName());
    }
    public boolean getBoolean(int parameterIndex)throws SQLException{
        return ValueConverter.parseBoolean(getCurrentColumn(parameterIndex),getDatabaseName());
    }
    public byte getByte(int parameterIndex)throws SQLException{
        return ValueConverter.toByte(getCurrentColumn(parameterIndex),getDatabaseName());
    }
    public short getShort(int parameterIndex)throws SQLException{
        return ValueConverter.toShort(getCurrentColumn(parameterIndex),getDatabaseName());
    }
    public int getInt(int parameterIndex)throws SQLException{
        return ValueConverter.toInt(getCurrentColumn(parameterIndex),getDatabaseName());
    }
    public long getLong(int parameterIndex) throws SQLException {
        return ValueConverter.toLongPrimitive(this.getCurrentColumn(parameterIndex),getDatabaseName());
    }

    public float getFloat(int parameterIndex)throws SQLException{
        return ValueConverter.toFloatPrimitive(this.getCurrentColumn(parameterIndex),getDatabaseName());
    }

    public double getDouble(int parameterIndex) throws SQLException {
        return ValueConverter.toDoublePrimitive(this.getCurrentColumn(parameterIndex),getDatabaseName(),null);
    }
    
    /**
     * The caller's scale is handed to the converter, unlike getBigDecimal(int), which leaves the
     * value's scale to the converter.
     */
    public BigDecimal getBigDecimal(int parameterIndex,int scale)throws SQLException{
        return ValueConverter.toScaledBigDecimal(getCurrentColumn(parameterIndex),scale,getDatabaseName());
    }
    public byte[] getBytes(int parameterIndex)throws SQLException{
        return ValueConverter.toBytes(getCurrentColumn(parameterIndex),getDatabaseName());
    }
    /**
     * The Calendar-free date and time getters use the statement's getCalendar() and then share the
     * Calendar versions below.
     */
    public Date getDate(int parameterIndex)throws SQLException{
        return getDate(parameterIndex, getCalendar());
    }

    public Time getTime(int parameterIndex) throws SQLException {
        return getTime(parameterIndex, this.getCalendar());
    }

    public Timestamp getTimestamp(int parameterIndex) throws SQLException {
        return getTimestamp(parameterIndex, this.getCalendar());
    }

    public Object getObject(int parameterIndex) throws SQLException {
        return this.getCurrentColumn(parameterIndex);
    }

    public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
        return ValueConverter.toTimestamp(this.getCurrentColumn(parameterIndex),cal,getDatabaseName(),null,true);
    }

    public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
        return ValueConverter.toDate(this.getCurrentColumn(parameterIndex),cal,getDatabaseName(),null,true);
    }

    public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
        return ValueConverter.toTime(this.getCurrentColumn(parameterIndex),cal,getDatabaseName(),null,true);
    }
    
    /**
     * typeName and sqlType are not used; only the index reaches markParamFlag.
     */
    public void registerOutParameter(int parameterIndex, int sqlType, String typeName)throws SQLException{
        markParamFlag(parameterIndex);
    }
    /**
     * No conversion takes place: null is returned as null, an Array is returned as it is, and any
     * other type fails with code 139264 and the value's class name.
     */
    public Array getArray(int parameterIndex)throws SQLException{
        Object obj = getCurrentColumn(parameterIndex);
        if(obj == null){
            return null;
        }else if(obj instanceof Array){
            return (Array)obj;
        }else{
            throw ConversionErrors.createException("Failed to get a java.sql.Array object from "+obj.getClass().getName()+": "+obj,139264);            
        }
    }
    public Clob getClob(int parameterIndex)throws SQLException{
        return LobConversions.toClob(getCurrentColumn(parameterIndex),getDatabaseName());        
    }
    
    public Blob getBlob(int parameterIndex)throws SQLException{
        return LobConversions.toBlob(getCurrentColumn(parameterIndex),getDatabaseName());        
    }
    
    /**
     * Follows the same rule as getArray: null is passed through, a Ref is returned unchanged, and
     * anything else fails with code 139264.
     */
    public Ref getRef(int parameterIndex)throws SQLException{
        Object obj = getCurrentColumn(parameterIndex);
        if(obj == null){
            return null;
        }else if(obj instanceof Ref){
            return (Ref)obj;
        }else{
            throw ConversionErrors.createException("Failed to get a java.sql.Ref value  from "+obj.getClass().getName()+": "+obj,139264);            
        }
    }
    /**
     * The type map is not consulted, so the result is the same raw value that getObject(int)
     * returns.
     */
    public Object getObject(int parameterIndex, Map map) throws SQLException {
        return getCurrentColumn(parameterIndex);
    }

    public BigDecimal getBigDecimal(int parameterIndex) throws SQLException{ 
        return ValueConverter.toBigDecimal(getCurrentColumn(parameterIndex),getDatabaseName());
    }    
    
    /**
     * Named registration resolves the name once and then follows the index path, so it also ends
     * in markParamFlag.
     */
    public void registerOutParameter(String parameterName, int sqlType)throws SQLException{
        registerOutParameter(resolveParameterIndex(parameterName), sqlType);
    }
    public void registerOutParameter(String parameterName, int sqlType, int scale)throws SQLException{
        registerOutParameter(resolveParameterIndex(parameterName),sqlType,scale);
    }
    public void registerOutParameter(String parameterName, int sqlType, String typeName)throws SQLException{
        registerOutParameter(resolveParameterIndex(parameterName),sqlType,typeName);
    }

    public URL getURL(int parameterIndex) throws SQLException {
        return LobConversions.toUrl(getCurrentColumn(parameterIndex),getDatabaseName()); 
    }

    public void setURL(String parameterName, URL url) throws SQLException {
        setURL(resolveParameterIndex(parameterName),url);
    }

    public void setNull(String parameterName, int sqlType) throws SQLException {
        setNull(resolveParameterIndex(parameterName),sqlType);
    }

    public void setBoolean(String parameterName, boolean x) throws SQLException {
        setBoolean(resolveParameterIndex(parameterName),x);
    }

    public void setByte(String parameterName, byte x) throws SQLException {
        setByte(resolveParameterIndex(parameterName),x);
    }

    public void setShort(String parameterName, short x) throws SQLException {
        setShort(resolveParameterIndex(parameterName),x);
    }

    public void setInt(String parameterName, int x) throws SQLException {
        setInt(resolveParameterIndex(parameterName),x);
    }

    public void setLong(String parameterName, long x) throws SQLException {
        setLong(resolveParameterIndex(parameterName),x);
    }

    public void setFloat(String parameterName, float x) throws SQLException {
        setFloat(resolveParameterIndex(parameterName),x);
    }

    public void setDouble(String parameterName, double x) throws SQLException {
        setDouble(resolveParameterIndex(parameterName),x);
    }

    public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
        setBigDecimal(resolveParameterIndex(parameterName),x);
    }

    public void setString(String parameterName, String x) throws SQLException {
        setString(resolveParameterIndex(parameterName), x);
    }

    public void setBytes(String parameterName, byte[] x) throws SQLException {
        setBytes(resolveParameterIndex(parameterName),x);
    }

    public void setDate(String parameterName, Date x) throws SQLException {
        // Resolution happens in the three-argument named setDate, and the statement's calendar is
        // supplied here; setTime and setTimestamp below follow the same route.
        setDate(parameterName, x, getCalendar());
    }

    public void setTime(String parameterName, Time x) throws SQLException {
        setTime(parameterName, x, getCalendar());
    }

    public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
        setTimestamp(parameterName,x, getCalendar());
    }

    public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
        setAsciiStream(resolveParameterIndex(parameterName), x, length);
    }

    public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
        setBinaryStream(resolveParameterIndex(parameterName), x, length);
    }

    public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
        setObject(resolveParameterIndex(parameterName),x,targetSqlType,scale);
    }

    public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
        setObject(resolveParameterIndex(parameterName),x,targetSqlType);
    }

    public void setObject(String parameterName, Object x) throws SQLException {
        setObject(resolveParameterIndex(parameterName),x);
    }

    public void setCharacterStream(String parameterName, Reader reader,int length) throws SQLException {
        setCharacterStream(resolveParameterIndex(parameterName),reader,length);
    }

    public void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
        setDate(resolveParameterIndex(parameterName),x,cal);
    }

    public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
        setTime(resolveParameterIndex(parameterName),x,cal);
    }

    public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
        setTimestamp(resolveParameterIndex(parameterName),x,cal);
    }

    public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
        setNull(resolveParameterIndex(parameterName),sqlType,typeName);
    }
    
    public String getString(String parameterName) throws SQLException {
        return getString(resolveParameterIndex(parameterName));
    }

    public boolean getBoolean(String parameterName) throws SQLException {
        return getBoolean(resolveParameterIndex(parameterName));
    }

    public byte getByte(String parameterName) throws SQLException {
        return getByte(resolveParameterIndex(parameterName));
    }

    public short getShort(String parameterName) throws SQLException {
        return getShort(resolveParameterIndex(parameterName));
    }

    public int getInt(String parameterName) throws SQLException {
        return getInt(resolveParameterIndex(parameterName));
    }

    public long getLong(String parameterName) throws SQLException {
        return getLong(resolveParameterIndex(parameterName));
    }

    public float getFloat(String parameterName) throws SQLException {
        return getFloat(resolveParameterIndex(parameterName));
    }

    public double getDouble(String parameterName) throws SQLException {
        return getDouble(resolveParameterIndex(parameterName));
    }

    public byte[] getBytes(String parameterName) throws SQLException {
        return getBytes(resolveParameterIndex(parameterName));
    }

    public Date getDate(String parameterName) throws SQLException {
        return getDate(resolveParameterIndex(parameterName));
    }

    public Time getTime(String parameterName) throws SQLException {
        return getTime(resolveParameterIndex(parameterName));
    }

    public Timestamp getTimestamp(String parameterName) throws SQLException {
        return getTimestamp(resolveParameterIndex(parameterName));
    }

    public Object getObject(String parameterName) throws SQLException {
        return getObject(resolveParameterIndex(parameterName));
    }

    public BigDecimal getBigDecimal(String parameterName) throws SQLException {
        return getBigDecimal(resolveParameterIndex(parameterName));
    }

    public Object getObject(String parameterName, Map map) throws SQLException {
        return getObject(resolveParameterIndex(parameterName),map);
    }

    public Ref getRef(String parameterName) throws SQLException {
        return getRef(resolveParameterIndex(parameterName));
    }

    public Blob getBlob(String parameterName) throws SQLException {
        return getBlob(resolveParameterIndex(parameterName));
    }

    public Clob getClob(String parameterName) throws SQLException {
        return getClob(resolveParameterIndex(parameterName));
    }

    public Array getArray(String parameterName) throws SQLException {
        return getArray(resolveParameterIndex(parameterName));
    }

    public Date getDate(String parameterName, Calendar cal) throws SQLException {
        return getDate(resolveParameterIndex(parameterName),cal);
    }

    public Time getTime(String parameterName, Calendar cal) throws SQLException {
        return getTime(resolveParameterIndex(parameterName),cal);
    }

    public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
        return getTimestamp(resolveParameterIndex(parameterName),cal);
    }

    public URL getURL(String parameterName) throws SQLException {
        return getURL(resolveParameterIndex(parameterName));
    }

    public RowId getRowId(int parameterIndex) throws SQLException {
        // Always throws code 40960; the named overload resolves the name first and then reaches
        // this throw.
        throw ConversionErrors.createException("CallableStatement.getRowId(int parameterIndex) isn't supported now.", 40960);
    }

    public RowId getRowId(String parameterName) throws SQLException {
        return getRowId(resolveParameterIndex(parameterName));
    }

    public void setRowId(String parameterName, RowId parameterValue) throws SQLException {
        setRowId(resolveParameterIndex(parameterName), parameterValue);
    }

    public void setNString(String parameterName, String value) throws SQLException {
        setNString(resolveParameterIndex(parameterName), value);
    }

    public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException {
        setNCharacterStream(resolveParameterIndex(parameterName), value, length);
    }

    public void setNClob(String parameterName, NClob value) throws SQLException {
        setNClob(resolveParameterIndex(parameterName), value);
    }

    public void setClob(String parameterName, Reader reader, long length) throws SQLException {
        setClob(resolveParameterIndex(parameterName), reader, length);
    }

    public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException {
        setBlob(resolveParameterIndex(parameterName), inputStream, length);
    }

    public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
        setNClob(resolveParameterIndex(parameterName), reader, length);
    }

    public NClob getNClob(int parameterIndex) throws SQLException {
        return LobConversions.toNClob(getCurrentColumn(parameterIndex),getDatabaseName());
    }

    public NClob getNClob(String parameterName) throws SQLException {
        return getNClob(resolveParameterIndex(parameterName));
    }

    public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException {
        setSQLXML(resolveParameterIndex(parameterName), xmlObject);
    }

    public SQLXML getSQLXML(int parameterIndex) throws SQLException {
        // Like getRowId, this always throws code 40960, whatever the index.
        throw ConversionErrors.createException("CallableStatement.getSQLXML( parameterIndex) isn't supported now.", 40960);
    }

    public SQLXML getSQLXML(String parameterName) throws SQLException {
        return getSQLXML(resolveParameterIndex(parameterName));
    }

    public String getNString(int parameterIndex) throws SQLException {
        // Uses the same conversion as getString, so national and plain strings are read
        // identically.
        return ValueConverter.toStr(getCurrentColumn(parameterIndex),getDatabaseName());
    }

    public String getNString(String parameterName) throws SQLException {
        return getNString(resolveParameterIndex(parameterName));
    }

    public Reader getNCharacterStream(int parameterIndex) throws SQLException {
        // getNCharacterStream and getCharacterStream both go through LobConversions.toReader, so
        // they return the same kind of reader for a slot.
        return LobConversions.toReader(getCurrentColumn(parameterIndex),getDatabaseName());
    }

    public Reader getNCharacterStream(String parameterName) throws SQLException {
        return getNCharacterStream(resolveParameterIndex(parameterName));
    }

    public Reader getCharacterStream(int parameterIndex) throws SQLException {
        return LobConversions.toReader(getCurrentColumn(parameterIndex),getDatabaseName());
    }

    public Reader getCharacterStream(String parameterName) throws SQLException {
        return getCharacterStream(resolveParameterIndex(parameterName));
    }

    public void setBlob(String parameterName, Blob x) throws SQLException {
        setBlob(resolveParameterIndex(parameterName), x);
    }

    public void setClob(String parameterName, Clob x) throws SQLException {
        setClob(resolveParameterIndex(parameterName), x);
    }


    public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
        setAsciiStream(resolveParameterIndex(parameterName), x, length);
    }

    public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
        setBinaryStream(resolveParameterIndex(parameterName), x, length);
    }

    public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
        setCharacterStream(resolveParameterIndex(parameterName), reader, length);
    }

    public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
        setAsciiStream(resolveParameterIndex(parameterName), x);
    }

    public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
        setBinaryStream(resolveParameterIndex(parameterName), x);
    }

    public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
        setCharacterStream(resolveParameterIndex(parameterName), reader);
    }

    public void setNCharacterStream(String parameterName, Reader value) throws SQLException {
        setNCharacterStream(resolveParameterIndex(parameterName), value);
    }

    public void setClob(String parameterName, Reader reader) throws SQLException {
        setClob(resolveParameterIndex(parameterName), reader);
    }

    public void setBlob(String parameterName, InputStream inputStream) throws SQLException {
        setBlob(resolveParameterIndex(parameterName), inputStream);
    }

    public void setNClob(String parameterName, Reader reader) throws SQLException {
        setNClob(resolveParameterIndex(parameterName), reader);
    }
    
    public Object getObject(int parameterIndex,Class type) throws SQLException {
        // No conversion happens, only a cast: null passes through Class.cast, while an Integer
        // value requested as Long.class fails with code 217353.
        Object value = getCurrentColumn(parameterIndex);
        try {
			return type.cast(value);
		} catch (ClassCastException e) {
			throw ConversionErrors.createException("Unable to cast to "+type.toString(), 217353);
		}
    }

    public Object getObject(String parameterName,Class type) throws SQLException {
        return getObject(resolveParameterIndex(parameterName),type);
    }

    public void setObject(String parameterName, Object x,SQLType targetSqlType, int scale) throws SQLException {
    	// The SQLType overloads map the type to its vendor type number and reuse the int-typed
    	// methods, so they behave exactly like those methods.
    	setObject(parameterName, x, targetSqlType.getVendorTypeNumber().intValue(), scale);
    }

    public void setObject(String parameterName, Object x,SQLType targetSqlType) throws SQLException {
    	setObject(parameterName, x, targetSqlType.getVendorTypeNumber().intValue());
    }
    
    public void registerOutParameter(int parameterIndex,SQLType sqlType) throws SQLException {
    	registerOutParameter(parameterIndex, sqlType.getVendorTypeNumber().intValue());
    }

    public void registerOutParameter(int parameterIndex,SQLType sqlType, int scale) throws SQLException {
    	registerOutParameter(parameterIndex, sqlType.getVendorTypeNumber().intValue(),scale);
    }

    public void registerOutParameter(int parameterIndex,SQLType sqlType, String typeName) throws SQLException {
    	registerOutParameter(parameterIndex, sqlType.getVendorTypeNumber().intValue(),typeName);
    }
    
    public void registerOutParameter(String parameterName,SQLType sqlType) throws SQLException {
    	registerOutParameter(parameterName, sqlType.getVendorTypeNumber().intValue());
    }

    public void registerOutParameter(String parameterName,SQLType sqlType, int scale) throws SQLException {
    	registerOutParameter(parameterName, sqlType.getVendorTypeNumber().intValue(),scale);
    }
    
    public void registerOutParameter(String parameterName,SQLType sqlType, String typeName) throws SQLException {
    	registerOutParameter(parameterName, sqlType.getVendorTypeNumber().intValue(),typeName);
    }
    
}
