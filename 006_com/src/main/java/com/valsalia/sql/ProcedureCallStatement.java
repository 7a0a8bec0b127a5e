/*
 * Implements CallableStatement over a prepared statement. Getters read the raw parameter value and
 * convert it per type, and named forms resolve the name to an index through the cache entry, then
 * call the index form. On construction each CallProcedure column in the cache entry gets a
 * ProcedureHandle built from the stored procedure's SQL and kept in cacheEntry.procedures. When a
 * call runs, fetchOutValue copies the argument slots of the current buffer row into the handle's
 * statement, executes it, then copies the values and the return result back. Every successful
 * getter records the raw value it read, which wasNull later tests.
 */
package com.valsalia.sql;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.Equality;
import com.dorlafen.global.ObjectHashtable;
import com.valsalia.data.Parameter;
import com.valsalia.sql.common.LobConverter;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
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

public class ProcedureCallStatement extends PreparedStatementImpl implements
		CallableStatement {
	//keep track of the last result value in order to return 
	//correct wasNull() result.
	private Object lastValue=null;
	
	public ProcedureCallStatement(AbstractConnection outer, String sql, int type, int cc, int holdability) throws SQLException {
		super(outer, sql, type, cc, holdability, null);
		// The handle map is built only when the cache entry has none or an empty one, so a
		// statement prepared on an entry that already holds handles reuses them without looking
		// the procedures up again; a failure such as a wrong argument count leaves the map null.
		if(cacheEntry.procedures==null || cacheEntry.procedures.size()==0){
			if(cacheEntry.procedures==null) cacheEntry.procedures=new ObjectHashtable(32, true);
			boolean built=false;
			try{
				// Only columns that are CallProcedure instances get a handle; other columns are
				// skipped.
				for(int i=0;i<cacheEntry.columns.length;i++){
					if(cacheEntry.columns[i] instanceof CallProcedure){
						prepareParameter((CallProcedure) cacheEntry.columns[i]);
					}
				}
				// Set only after every handle is stored, so the finally block can tell a completed
				// loop from one cut short by an exception.
				built=true;
			}finally{
				// A partly built cache is dropped so the next prepare builds every handle again.
				if(!built) cacheEntry.procedures=null;
			}
		}
	}
	
	/**
	 * Every named setter and getter resolves its name here before calling the index form; what an
	 * unknown name yields is up to the cache entry's getParamIndex.
	 */
	public int findParameterIndex(String paramterName) throws SQLException {
		return cacheEntry.getParamIndex(paramterName);
	}
	
	private void prepareParameter(CallProcedure cp) throws SQLException{
		// Looks the procedure up by the connection's catalog, config path and the call's procedure
		// name. When the counts differ, for example a procedure with three parameters called with
		// two arguments, error 270337 is thrown before any handle is put in the map.
		ObjectInfo sto = connection.getStoredProcedure(connection.getCatalog(), connection.getConfigPath(), cp.procedureName);
		if(sto.getParameterCount()!=cp.argumentCount()){
			//not matched parameter
			throw ErrorFactory.create("Call Stored procedure with wrong parameter count.", 270337);
		}
		// The handle runs the stored procedure's SQL on the same connection and is keyed by the
		// CallProcedure column, which is how fetchOutValue finds it.
		ProcedureHandle ph=new ProcedureHandle(connection, this, sto.sql);
		cacheEntry.procedures.put(cp, ph);
	}
	
	/**
	 * The arguments are taken as a consecutive run of slots starting at the first argument's
	 * position. With the first argument at position 4 and a handle row of 3 slots, slots 4, 5 and
	 * 6 of the current row are copied into slots 0, 1 and 2 of the handle. After execution, slots
	 * 0 to 2 are copied back into 4 to 6.
	 */
	protected Object fetchOutValue(CallProcedure cp, int type) throws SQLException{
		//a stored procedure
			ProcedureHandle ph=(ProcedureHandle) cacheEntry.procedures.get(cp);
			if(cp.arguments!=null){
				int startIdx=((Parameter) cp.arguments[0]).getPosition();
				//clear the first parameter before copying the arguments.
				ph.statement.setObject(1, null);
				// The loop length is the width of the handle statement's first flag row, not of
				// the caller's row; flags and values are both copied in, so the handle gets the
				// caller's flag state along with each value.
				for(int i=0;i<ph.statement.cacheEntry.buffer.flagRows[0].length;i++){
					//copy current values to the stored procedure.
					ph.statement.cacheEntry.buffer.flagRows[0][i]=cacheEntry.buffer.flagRows[cacheEntry.buffer.rowIndex][startIdx+i];
					ph.statement.cacheEntry.buffer.valueRows[0][i]=cacheEntry.buffer.valueRows[cacheEntry.buffer.rowIndex][startIdx+i];
				}
			}
			// A fresh ColumnFilter is passed for each call, and the requested type goes to the
			// connection unchanged.
			Object result = connection.executeStatement(ph.statement, type, ph.statement.cacheEntry, new ColumnFilter());
			//get out values from procedure and copy the values here!
			if(cp.arguments!=null){
				// Only values are copied back, not flags, so every slot in the argument range is
				// overwritten with what the procedure left in it.
				int startIdx=((Parameter) cp.arguments[0]).getPosition();
				for(int i=0;i<ph.statement.cacheEntry.buffer.flagRows[0].length;i++){
					//copy back values from stored procedure
					cacheEntry.buffer.valueRows[cacheEntry.buffer.rowIndex][startIdx+i]=ph.statement.cacheEntry.buffer.valueRows[0][i];
				}
			}
			//return value to out position
			if(cp.procedure!=null){
				// When the call has a return slot, the result is stored there as well as returned,
				// so reading that parameter afterwards gives the same object.
				int startIdx=((Parameter) cp.procedure).getPosition();
				cacheEntry.buffer.valueRows[cacheEntry.buffer.rowIndex][startIdx]=result;
			}
			return result;
	}

	public void close() throws SQLException {
		super.close();
		// Clearing lastValue after closing makes wasNull report true until another value is read.
		lastValue=null;
	}
	
	public Object getColumnValue(int columnIndex) throws SQLException {
		// Parameter indexes are 1-based, so index 1 reads element 0. A null value array becomes
		// error 139264, and an index outside the array becomes error 139299; index 0, for
		// instance, reaches element -1 and reports "Invalid column index: 0". lastValue changes
		// only when the read succeeds.
		try{
			lastValue=getParameterValues()[columnIndex-1];
			return lastValue;
		}catch(NullPointerException e){
			throw ErrorFactory.create("Please move the cursor to a data row first!", 139264);
		}catch(ArrayIndexOutOfBoundsException e){
			throw ErrorFactory.create("Invalid column index: "+columnIndex, 139299);
		}
	}	
	
	//**************CallableStatement*************//
	
	public void registerOutParameter(int parameterIndex, int sqlType)
			throws SQLException {
		// The SQL type is not kept; registering only marks the index as bound, and the value read
		// later is whatever the parameter slot holds.
		markParameterBound(parameterIndex);
	}

	public void registerOutParameter(int parameterIndex, int sqlType, int scale)
			throws SQLException {
		// The scale is dropped and registration goes through the two-argument form.
		registerOutParameter(parameterIndex, sqlType);
	}

	public boolean wasNull() throws SQLException {
		// Tests the raw value from the last successful read, before any conversion; a getter that
		// throws leaves the earlier value in place.
		return lastValue==null;
	}

	public String getString(int parameterIndex) throws SQLException {
		// Conversion is done by Equality and takes this statement's database name; the typed
		// getters below follow the same pattern.
		return Equality.toStringValue(getColumnValue(parameterIndex),getDbName());
	}

	public boolean getBoolean(int parameterIndex) throws SQLException {
		return Equality.toBoolean(getColumnValue(parameterIndex),getDbName());
	}

	public byte getByte(int parameterIndex) throws SQLException {
		return Equality.toByte(getColumnValue(parameterIndex),getDbName());
	}

	public short getShort(int parameterIndex) throws SQLException {
		return Equality.toShort(getColumnValue(parameterIndex),getDbName());
	}

	public int getInt(int parameterIndex) throws SQLException {
		return Equality.toInt(getColumnValue(parameterIndex),getDbName());
	}

	public long getLong(int parameterIndex) throws SQLException {
		return Equality.toLong(getColumnValue(parameterIndex),getDbName());
	}

	public float getFloat(int parameterIndex) throws SQLException {
		return Equality.toFloat(getColumnValue(parameterIndex),getDbName());
	}

	public double getDouble(int parameterIndex) throws SQLException {
		return Equality.toDouble(getColumnValue(parameterIndex),getDbName(),null);
	}

	public BigDecimal getBigDecimal(int parameterIndex, int scale)
			throws SQLException {
		// The requested scale is passed to the conversion along with the value.
		return Equality.toScaledBigDecimal(getColumnValue(parameterIndex),scale,getDbName());
	}

	public byte[] getBytes(int parameterIndex) throws SQLException {
		return Equality.toBytes(getColumnValue(parameterIndex),getDbName());
	}

	public Date getDate(int parameterIndex) throws SQLException {
		// The date and time getters without a calendar use the statement's calendar from
		// getCalendar and go through the calendar forms below.
		return getDate(parameterIndex, getCalendar());
	}

	public Time getTime(int parameterIndex) throws SQLException {
		return getTime(parameterIndex, getCalendar());
	}

	public Timestamp getTimestamp(int parameterIndex) throws SQLException {
		return getTimestamp(parameterIndex, getCalendar());
	}

	public Object getObject(int parameterIndex) throws SQLException {
		return getColumnValue(parameterIndex);
	}


	public Timestamp getTimestamp(int parameterIndex, Calendar cal)
			throws SQLException {
		return Equality.toTimestamp(getColumnValue(parameterIndex),cal,getDbName(),null,true);
	}

	public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
		return Equality.toDate(getColumnValue(parameterIndex),cal,getDbName(),null,true);
	}

	public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
		return Equality.toTime(getColumnValue(parameterIndex),cal,getDbName(),null,true);
	}

	public void registerOutParameter(int parameterIndex, int sqlType,
			String typeName) throws SQLException {
		markParameterBound(parameterIndex);
	}

	public Array getArray(int i) throws SQLException {
		// A null value gives null and an Array value is returned as it is; any other value is
		// rejected with error 139264 naming its class, and no conversion is tried.
		Object value= getColumnValue(i);
		if(value==null) return null;
		if(value instanceof Array) return (Array)value;
		throw ErrorFactory.create("Failed to get a java.sql.Array object from "+value.getClass().getName()+": "+value, 139264);
	}

	public Clob getClob(int i) throws SQLException {
		// Clob and Blob results come from LobConverter, which gets the raw value and the database
		// name.
		return LobConverter.toClob(getColumnValue(i),getDbName());
	}

	public Blob getBlob(int i) throws SQLException {
		return LobConverter.toBlob(getColumnValue(i),getDbName());
	}

	public Ref getRef(int i) throws SQLException {
		// Same rule as getArray, applied to Ref values.
		Object value= getColumnValue(i);
		if(value==null) return null;
		if(value instanceof Ref) return (Ref)value;
		throw ErrorFactory.create("Failed to get a java.sql.Ref value  from "+value.getClass().getName()+": "+value, 139264);
	}

	public Object getObject(int i, Map map) throws SQLException {
		// The type map is not consulted; the raw value is returned as getObject(int) does.
		return getColumnValue(i);
	}

	public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
		return Equality.toBigDecimal(getColumnValue(parameterIndex),getDbName());
	}

	public void registerOutParameter(String parameterName, int sqlType)
			throws SQLException {
		// Named registration resolves the index and then follows the index form, so the SQL type
		// is ignored here too.
		registerOutParameter(findParameterIndex(parameterName), sqlType);
	}

	public void registerOutParameter(String parameterName, int sqlType, int scale)
			throws SQLException {
		registerOutParameter(findParameterIndex(parameterName), sqlType, scale);
	}

	public void registerOutParameter(String parameterName, int sqlType,
			String typeName) throws SQLException {
		registerOutParameter(findParameterIndex(parameterName), sqlType,typeName);
	}

	public URL getURL(int parameterIndex) throws SQLException {
		return LobConverter.toURL(getColumnValue(parameterIndex),getDbName());
	}

	public void setURL(String parameterName, URL val) throws SQLException {
		setURL(findParameterIndex(parameterName), val);
	}

	public void setNull(String parameterName, int sqlType) throws SQLException {
		setNull(findParameterIndex(parameterName), sqlType);
	}

	public void setBoolean(String parameterName, boolean x) throws SQLException {
		setBoolean(findParameterIndex(parameterName), x);
	}

	public void setByte(String parameterName, byte x) throws SQLException {
		setByte(findParameterIndex(parameterName), x);
	}

	public void setShort(String parameterName, short x) throws SQLException {
		setShort(findParameterIndex(parameterName), x);
	}

	public void setInt(String parameterName, int x) throws SQLException {
		setInt(findParameterIndex(parameterName), x);
	}

	public void setLong(String parameterName, long x) throws SQLException {
		setLong(findParameterIndex(parameterName), x);
	}

	public void setFloat(String parameterName, float x) throws SQLException {
		setFloat(findParameterIndex(parameterName), x);
	}

	public void setDouble(String parameterName, double x) throws SQLException {
		setDouble(findParameterIndex(parameterName), x);
	}

	public void setBigDecimal(String parameterName, BigDecimal x)
			throws SQLException {
		setBigDecimal(findParameterIndex(parameterName), x);
	}

	public void setString(String parameterName, String x) throws SQLException {
		setString(findParameterIndex(parameterName), x);
	}

	public void setBytes(String parameterName, byte[] x) throws SQLException {
		setBytes(findParameterIndex(parameterName), x);
	}

	public void setDate(String parameterName, Date x) throws SQLException {
		// Goes through the named calendar form with the statement's calendar, which then resolves
		// the index; setTime and setTimestamp below do the same.
		setDate(parameterName, x, getCalendar());
	}

	public void setTime(String parameterName, Time x) throws SQLException {
		setTime(parameterName, x, getCalendar());
	}

	public void setTimestamp(String parameterName, Timestamp x)
			throws SQLException {
		setTimestamp(parameterName, x, getCalendar());
	}

	public void setAsciiStream(String parameterName, InputStream x, int length)
			throws SQLException {
		setAsciiStream(findParameterIndex(parameterName), x, length);
	}

	public void setBinaryStream(String parameterName, InputStream x, int length)
			throws SQLException {
		setBinaryStream(findParameterIndex(parameterName), x, length);
	}

	public void setObject(String parameterName, Object x, int targetSqlType,
			int scale) throws SQLException {
		setObject(findParameterIndex(parameterName), x, targetSqlType, scale);
	}

	public void setObject(String parameterName, Object x, int targetSqlType)
			throws SQLException {
		setObject(findParameterIndex(parameterName), x, targetSqlType);
	}

	public void setObject(String parameterName, Object x) throws SQLException {
		setObject(findParameterIndex(parameterName), x);
	}

	public void setCharacterStream(String parameterName, Reader reader,
			int length) throws SQLException {
		setCharacterStream(findParameterIndex(parameterName), reader, length);
	}

	public void setDate(String parameterName, Date x, Calendar cal)
			throws SQLException {
		setDate(findParameterIndex(parameterName), x, cal);
	}

	public void setTime(String parameterName, Time x, Calendar cal)
			throws SQLException {
		setTime(findParameterIndex(parameterName), x, cal);
	}

	public void setTimestamp(String parameterName, Timestamp x, Calendar cal)
			throws SQLException {
		setTimestamp(findParameterIndex(parameterName), x, cal);
	}

	public void setNull(String parameterName, int sqlType, String typeName)
			throws SQLException {
		setNull(findParameterIndex(parameterName), sqlType, typeName);
	}

	public String getString(String parameterName) throws SQLException {
		return getString(findParameterIndex(parameterName));
	}

	public boolean getBoolean(String parameterName) throws SQLException {
		return getBoolean(findParameterIndex(parameterName));
	}

	public byte getByte(String parameterName) throws SQLException {
		return getByte(findParameterIndex(parameterName));
	}

	public short getShort(String parameterName) throws SQLException {
		return getShort(findParameterIndex(parameterName));
	}

	public int getInt(String parameterName) throws SQLException {
		return getInt(findParameterIndex(parameterName));
	}

	public long getLong(String parameterName) throws SQLException {
		return getLong(findParameterIndex(parameterName));
	}

	public float getFloat(String parameterName) throws SQLException {
		return getFloat(findParameterIndex(parameterName));
	}

	public double getDouble(String parameterName) throws SQLException {
		return getDouble(findParameterIndex(parameterName));
	}

	public byte[] getBytes(String parameterName) throws SQLException {
		return getBytes(findParameterIndex(parameterName));
	}

	public Date getDate(String parameterName) throws SQLException {
		return getDate(findParameterIndex(parameterName));
	}

	public Time getTime(String parameterName) throws SQLException {
		return getTime(findParameterIndex(parameterName));
	}

	public Timestamp getTimestamp(String parameterName) throws SQLException {
		return getTimestamp(findParameterIndex(parameterName));
	}

	public Object getObject(String parameterName) throws SQLException {
		return getObject(findParameterIndex(parameterName));
	}

	public BigDecimal getBigDecimal(String parameterName) throws SQLException {
		return getBigDecimal(findParameterIndex(parameterName));
	}

	public Object getObject(String parameterName, Map map) throws SQLException {
		return getObject(findParameterIndex(parameterName), map);
	}

	public Ref getRef(String parameterName) throws SQLException {
		return getRef(findParameterIndex(parameterName));
	}

	public Blob getBlob(String parameterName) throws SQLException {
		return getBlob(findParameterIndex(parameterName));
	}

	public Clob getClob(String parameterName) throws SQLException {
		return getClob(findParameterIndex(parameterName));
	}

	public Array getArray(String parameterName) throws SQLException {
		return getArray(findParameterIndex(parameterName));
	}

	public Date getDate(String parameterName, Calendar cal) throws SQLException {
		return getDate(findParameterIndex(parameterName), cal);
	}

	public Time getTime(String parameterName, Calendar cal) throws SQLException {
		return getTime(findParameterIndex(parameterName), cal);
	}

	public Timestamp getTimestamp(String parameterName, Calendar cal)
			throws SQLException {
		return getTimestamp(findParameterIndex(parameterName), cal);
	}

	public URL getURL(String parameterName) throws SQLException {
		return getURL(findParameterIndex(parameterName));
	}


	// JDBC 4 members, done with the JDBC 3 ones this statement holds: national character values
	// are plain text, streams of a long length or none go through the int forms, a named parameter
	// through its index. Row ids, SQLXML and NClob objects are not kept by this driver.

	private static java.sql.SQLException notSupported(String what) {
		// 0A000 is the SQLSTATE class for an unsupported feature, so callers can detect these by
		// state as well as by exception type.
		return new java.sql.SQLFeatureNotSupportedException(what + " is not supported.", "0A000");
	}

	public Reader getCharacterStream(int parameterIndex) throws SQLException {
		// The stream is built by LobConverter from the raw value; getNCharacterStream and its
		// named form return this same stream.
		return LobConverter.toCharacterStream(getColumnValue(parameterIndex), getDbName());
	}

	public Reader getCharacterStream(String parameterName) throws SQLException {
		return getCharacterStream(findParameterIndex(parameterName));
	}

	public Reader getNCharacterStream(int parameterIndex) throws SQLException {
		return getCharacterStream(parameterIndex);
	}

	public Reader getNCharacterStream(String parameterName) throws SQLException {
		return getCharacterStream(findParameterIndex(parameterName));
	}

	public String getNString(int parameterIndex) throws SQLException {
		// National strings are read exactly as ordinary strings.
		return getString(parameterIndex);
	}

	public String getNString(String parameterName) throws SQLException {
		return getString(findParameterIndex(parameterName));
	}

	public java.sql.NClob getNClob(int parameterIndex) throws SQLException {
		// Throws before reading the parameter, so lastValue is unchanged.
		throw notSupported("NClob");
	}

	public java.sql.NClob getNClob(String parameterName) throws SQLException {
		throw notSupported("NClob");
	}

	public java.sql.RowId getRowId(int parameterIndex) throws SQLException {
		throw notSupported("RowId");
	}

	public java.sql.RowId getRowId(String parameterName) throws SQLException {
		throw notSupported("RowId");
	}

	public java.sql.SQLXML getSQLXML(int parameterIndex) throws SQLException {
		throw notSupported("SQLXML");
	}

	public java.sql.SQLXML getSQLXML(String parameterName) throws SQLException {
		throw notSupported("SQLXML");
	}

	/**
	 * The value as the given class: the value itself when it is one, else through the getter of
	 * that type.
	 */
	public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
		// A null value returns null for any type, and a value that already is an instance of the
		// type is returned as it is. Otherwise the matching getter reads the parameter again and
		// converts it: an Integer 5 asked for as Long goes through getLong and comes back as Long
		// 5. Primitive class objects such as int.class pass neither test and match no branch, so a
		// non-null value ends in error 139264.
		Object value = getObject(parameterIndex);
		if (value == null || type.isInstance(value)) {
			return type.cast(value);
		}
		Object converted;
		if (type == String.class) {
			converted = getString(parameterIndex);
		} else if (type == Integer.class) {
			converted = Integer.valueOf(getInt(parameterIndex));
		} else if (type == Long.class) {
			converted = Long.valueOf(getLong(parameterIndex));
		} else if (type == Short.class) {
			converted = Short.valueOf(getShort(parameterIndex));
		} else if (type == Byte.class) {
			converted = Byte.valueOf(getByte(parameterIndex));
		} else if (type == Double.class) {
			converted = Double.valueOf(getDouble(parameterIndex));
		} else if (type == Float.class) {
			converted = Float.valueOf(getFloat(parameterIndex));
		} else if (type == Boolean.class) {
			converted = Boolean.valueOf(getBoolean(parameterIndex));
		} else if (type == BigDecimal.class) {
			converted = getBigDecimal(parameterIndex);
		} else if (type == Date.class) {
			converted = getDate(parameterIndex);
		} else if (type == Time.class) {
			converted = getTime(parameterIndex);
		} else if (type == Timestamp.class) {
			converted = getTimestamp(parameterIndex);
		} else if (type == byte[].class) {
			converted = getBytes(parameterIndex);
		} else if (type == Blob.class) {
			converted = getBlob(parameterIndex);
		} else if (type == Clob.class) {
			converted = getClob(parameterIndex);
		} else {
			throw ErrorFactory.create("Can't convert " + value.getClass().getName() + " value " + value + " into "
					+ type.getName() + ".", 139264);
		}
		// Each getter already returns the requested class, so this cast only fixes the static
		// type; a getter that returns null yields null.
		return type.cast(converted);
	}

	public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
		return getObject(findParameterIndex(parameterName), type);
	}

	public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
		// This and the stream, LOB and national setters below resolve the name and call the index
		// form with the same arguments, so length and null handling are those of the index form.
		setAsciiStream(findParameterIndex(parameterName), x);
	}

	public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
		setAsciiStream(findParameterIndex(parameterName), x, length);
	}

	public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
		setBinaryStream(findParameterIndex(parameterName), x);
	}

	public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
		setBinaryStream(findParameterIndex(parameterName), x, length);
	}

	public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
		setCharacterStream(findParameterIndex(parameterName), reader);
	}

	public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
		setCharacterStream(findParameterIndex(parameterName), reader, length);
	}

	public void setBlob(String parameterName, Blob x) throws SQLException {
		setBlob(findParameterIndex(parameterName), x);
	}

	public void setBlob(String parameterName, InputStream inputStream) throws SQLException {
		setBlob(findParameterIndex(parameterName), inputStream);
	}

	public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException {
		setBlob(findParameterIndex(parameterName), inputStream, length);
	}

	public void setClob(String parameterName, Clob x) throws SQLException {
		setClob(findParameterIndex(parameterName), x);
	}

	public void setClob(String parameterName, Reader reader) throws SQLException {
		setClob(findParameterIndex(parameterName), reader);
	}

	public void setClob(String parameterName, Reader reader, long length) throws SQLException {
		setClob(findParameterIndex(parameterName), reader, length);
	}

	public void setNCharacterStream(String parameterName, Reader value) throws SQLException {
		setNCharacterStream(findParameterIndex(parameterName), value);
	}

	public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException {
		setNCharacterStream(findParameterIndex(parameterName), value, length);
	}

	public void setNClob(String parameterName, java.sql.NClob value) throws SQLException {
		setNClob(findParameterIndex(parameterName), value);
	}

	public void setNClob(String parameterName, Reader reader) throws SQLException {
		setNClob(findParameterIndex(parameterName), reader);
	}

	public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
		setNClob(findParameterIndex(parameterName), reader, length);
	}

	public void setNString(String parameterName, String value) throws SQLException {
		setNString(findParameterIndex(parameterName), value);
	}

	public void setRowId(String parameterName, java.sql.RowId x) throws SQLException {
		setRowId(findParameterIndex(parameterName), x);
	}

	public void setSQLXML(String parameterName, java.sql.SQLXML xmlObject) throws SQLException {
		setSQLXML(findParameterIndex(parameterName), xmlObject);
	}
}
