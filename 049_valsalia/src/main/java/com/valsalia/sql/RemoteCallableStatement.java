/*
 * Implements JDBC callable statements on top of RemoteParamStatement by binding each procedure
 * call in the parsed SQL to a nested statement. At construction, each FunctionExpression is
 * checked against its procedure's parameter metadata and given a CallableStatementHolder. When
 * executeParameter runs, it copies the call's argument slots from this statement's current
 * parameter row into the nested statement, executes it, and copies the values and the call result
 * back. Named parameters resolve to 1-based indexes, either this statement's own or a nested
 * procedure's shifted by the call's first argument position. Getters read the current row and
 * remember the last value for wasNull.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectHashTable;
import com.valsalia.global.SQLState;

import java.sql.CallableStatement;
import java.sql.SQLException;

/**
 * implements java.sql.callablestatement
 *
 */
public class RemoteCallableStatement extends RemoteParamStatement implements CallableStatement {

	/**
	 * Binding runs after the superclass constructor has parsed the SQL, so a call whose argument
	 * count differs from its procedure's declared count makes construction itself fail.
	 */
	public RemoteCallableStatement(BaseConnection conn, String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException{
		super(conn, sql, resultSetType, resultSetConcurrency, resultSetHoldability, null);
		// Every top-level parsed statement is checked; only FunctionExpression entries are bound
		// to a nested statement.
		for(int i=0; i<parsedStatement.statements.length; i++){
			if(parsedStatement.statements[i] instanceof FunctionExpression){
				registerProcedureParam((FunctionExpression) parsedStatement.statements[i]);
			}
		}
	}

	/**
	 * Return the value for the variable name
	 *
	 * @param parameterName The name of the parameter that we want to convert to a index
	 * 1 based coordinates
	 */
	protected int getParameterIndex(String parameterName) throws SQLException{
		// This statement's own named parameters are searched first. A Variable index is 0-based,
		// hence the +1.
		if(namedParams != null){
			com.valsalia.expression.Variable p = (com.valsalia.expression.Variable) namedParams.get(parameterName);
			if(p != null){
				return p.getIndex()+1;
			}
		}

		// Otherwise each bound call is searched in table order, and the first nested statement
		// that knows the name wins. Calls with no arguments are skipped. The nested index is
		// shifted by the position of the call's first argument: a first argument at index 2 and
		// the name at nested index 1 give 2 + 1 + 1 = 4.
		if(paramBindings != null){
			Object[] exps = paramBindings.keys();
			for(int i=0; i<exps.length; i++){
				FunctionExpression fexp = (FunctionExpression)exps[i];
				if(fexp.arguments == null || fexp.arguments.length == 0){
					continue;
				}
				int offset = fexp.arguments[0].getIndex();
				CallableStatementHolder holder = (CallableStatementHolder) paramBindings.get(exps[i]);
				if(holder.callable.namedParams != null){
					com.valsalia.expression.Variable p = (com.valsalia.expression.Variable) holder.callable.namedParams.get(parameterName);
					if(p != null){
						return offset + p.getIndex() + 1;
					}
				}
			}
		}
		// Reached when neither this statement nor any bound call has the name.
		throw SQLState.SQLException("An invalid parameter name "+parameterName, 139299);
	}


	/**
	 * Creates the table on first use. A new name takes the next slot from
	 * parsedStatement.parsed.position, which is then advanced, so each distinct name gets its own
	 * index. A repeated name returns the existing Variable.
	 */
	protected com.valsalia.expression.Variable getOrCreateNamedParam(String parameterName){
		if(namedParams == null){
			namedParams = new ObjectHashTable(100, true);
		}
		com.valsalia.expression.Variable p = (com.valsalia.expression.Variable) namedParams.get(parameterName);
		if (p == null) {
			p = new com.valsalia.expression.Variable(parsedStatement.parsed.position++);
			p.setName(parameterName);
			namedParams.put(parameterName, p);
		}
		return p;
	}

	/**
	 * Maps parameter names to Variables for this statement itself; it is created lazily and
	 * released in close.
	 */
	private ObjectHashTable namedParams;
	// key -> FunctionExpression, value -> CallableStatementHolder
	protected ObjectHashTable paramBindings;
	
	/**
	 * Fetches the procedure's metadata by name in the connection's current catalog. It rejects the
	 * call when the declared parameter count differs from exp.argCount(). The nested statement is
	 * built from the metadata's SQL and keyed by the expression object, which executeParameter
	 * later uses to find it.
	 */
	private void registerProcedureParam(FunctionExpression exp) throws SQLException{
		StatementMetaData pm = connection.unsupportedProcedure(connection.getCatalog(), null, exp.name);
		if(pm.paramMeta.getParameterCount() != exp.argCount()){
			throw SQLState.SQLException("Call Stored procedure with wrong parameter count.", 270337);
		}
		CallableStatementHolder holder = new CallableStatementHolder(connection, this, pm.sql);
		if(paramBindings == null){
			paramBindings = new com.valsalia.global.ObjectHashTable(100, true);
		}
		paramBindings.put(exp, holder);
	}
	
	/**
	 * append callable-statement's parameters' value to list
	 */
	protected void executeParameter(com.valsalia.global.ObjectList list, FunctionExpression exp, int mode) throws SQLException{
		// posBegin marks where this call's results start in the shared list, so the return value
		// can be picked out after executeStatements appends to it.
		CallableStatementHolder holder = (CallableStatementHolder)paramBindings.get(exp);
		int posBegin = list.size();
		if(exp.arguments != null){
			int offset = exp.arguments[0].getIndex();
			holder.callable.setObject(1, null);
			// Copies the argument types and values from the current row of this statement into row
			// 0 of the nested statement. The source slots run from offset to offset+n-1, where n
			// is the nested statement's parameter count; for example, offset 3 and two parameters
			// copy slots 3 and 4 into 0 and 1.
			for(int index=0; index<holder.callable.paramData.types[0].length; index++){
				holder.callable.paramData.types[0][index] = paramData.types[paramData.row][offset +index];
				holder.callable.paramData.values[0][index] = paramData.values[paramData.row][offset +index];
			}
		}		
		// Runs the nested statement through the connection, which appends its results to list.
		connection.executeStatements(list, holder.callable, mode, holder.callable.parsedStatement, holder.callable.paramData, null);
		if(exp.arguments != null){
			int offset = exp.arguments[0].getIndex();
			// Copies the nested values back into the same slots so that output parameters reach
			// this statement's row. Only values are copied back, not types.
			for(int index=0; index<holder.callable.paramData.types[0].length; index++){
				paramData.values[paramData.row][offset +index] = holder.callable.paramData.values[0][index];
			}
		}
		// The call's return value is the first entry this execution appended, and it is stored in
		// the result variable's slot.
		if(exp.result != null){
			int pos = exp.result.getIndex();
			paramData.values[paramData.row][pos] = list.get(posBegin);
		}
	}

	/**
	 * Closes every nested statement before clearing both tables and the last read value, and only
	 * then closes this statement itself.
	 */
	public void close() throws SQLException{
		if(paramBindings != null){
			Object[] exps = paramBindings.values();
			for(int i=0; i<exps.length; i++){
				((CallableStatementHolder)exps[i]).closeCallable();
				exps[i] = null;
			}
			paramBindings.clear();
			paramBindings = null;
		}
		if(namedParams != null){
			namedParams.clear();
			namedParams = null;
		}
		lastValue = null;
		super.close();
	}
	
	/**
	 * Columns are 1-based, so index 1 reads element 0 of the current row, and the value is kept
	 * for wasNull. A missing current row shows up as a NullPointerException and an out-of-range
	 * index as an ArrayIndexOutOfBoundsException; each is turned into an SQLException with its own
	 * message.
	 */
	protected Object getColumnValue(int columnIndex) throws SQLException{
		try {
			lastValue = getCurrentRow()[columnIndex-1];
			return lastValue;
		} catch (NullPointerException ex) {
			throw SQLState.SQLException("Please move the cursor to a data row first!", 139264);
		} catch (ArrayIndexOutOfBoundsException ex) {
			throw SQLState.SQLException("Invalid column index: "+columnIndex, 139299);
		}
	}

	/**
	 * Only marks the index as an output parameter. The SQL type, and in the overloads the scale or
	 * type name, is not recorded.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException{
		this.markOutParameter(parameterIndex);
	}

	public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException{
		registerOutParameter(parameterIndex, sqlType);
	}


	/**
	 * Last value returned by getColumnValue, read by wasNull and cleared by close.
	 */
	private Object lastValue = null;

	/**
	 * Reports on the value last read through getColumnValue, so it is also true before any read
	 * and after close.
	 */
	public boolean wasNull() throws SQLException{
		return lastValue == null;
	}

	/**
	 * Typed getters read the raw value and convert it with ValueConverter, using the statement's
	 * encoding.
	 */
	public String getString(int columnIndex) throws SQLException{
		return com.valsalia.global.ValueConverter.toText(getColumnValue(columnIndex), getEncoding());
	}

	public boolean getBoolean(int columnIndex) throws SQLException{
		return com.valsalia.global.ValueConverter.toBoolean(getColumnValue(columnIndex));
	}

	public byte getByte(int columnIndex) throws SQLException{
		return com.valsalia.global.ValueConverter.toByte(getColumnValue(columnIndex), getEncoding());
	}

	public short getShort(int columnIndex) throws SQLException{
		return com.valsalia.global.ValueConverter.toShort(getColumnValue(columnIndex), getEncoding());
	}

	public int getInt(int columnIndex) throws SQLException{
		return com.valsalia.global.ValueConverter.toInt(getColumnValue(columnIndex), getEncoding());
	}

	public long getLong(int columnIndex) throws SQLException{
		return com.valsalia.global.ValueConverter.toLong(getColumnValue(columnIndex), getEncoding());
	}

	public float getFloat(int columnIndex) throws SQLException{
		return com.valsalia.global.ValueConverter.toFloat(getColumnValue(columnIndex), getEncoding());
	}

	public double getDouble(int columnIndex) throws SQLException{
		return com.valsalia.global.ValueConverter.toDouble(getColumnValue(columnIndex), getEncoding(), null);
	}

	public java.math.BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException{
		return com.valsalia.global.ValueConverter.toBigDecimal(getColumnValue(columnIndex), scale, getEncoding());
	}

	public byte[] getBytes(int columnIndex) throws SQLException{
		return com.valsalia.global.ValueConverter.toBytes(getColumnValue(columnIndex), getEncoding());
	}

	/**
	 * Getters without a calendar use getCalendar().
	 */
	public java.sql.Date getDate(int columnIndex) throws SQLException{
		return getDate(columnIndex, getCalendar());
	}

	public java.sql.Time getTime(int columnIndex) throws SQLException{
		return getTime(columnIndex, getCalendar());
	}

	public java.sql.Timestamp getTimestamp(int columnIndex) throws SQLException{
		return getTimestamp(columnIndex, getCalendar());
	}

	public Object getObject(int columnIndex) throws SQLException{
		return getColumnValue(columnIndex);
	}

	public java.sql.Timestamp getTimestamp(int columnIndex, java.util.Calendar cal) throws SQLException{
		return com.valsalia.global.ValueConverter.asTimestamp(getColumnValue(columnIndex), cal, getEncoding(), null, true);
	}

	public java.sql.Date getDate(int columnIndex, java.util.Calendar cal) throws SQLException{
		return com.valsalia.global.ValueConverter.asDate(getColumnValue(columnIndex), cal, getEncoding(), null, true);
	}

	public java.sql.Time getTime(int columnIndex, java.util.Calendar cal) throws SQLException{
		return com.valsalia.global.ValueConverter.asTime(getColumnValue(columnIndex), cal, getEncoding(), null, true);
	}

	public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException{
		this.markOutParameter(parameterIndex);
	}

	/**
	 * A null value gives null and a java.sql.Array is returned as is. Any other value is rejected
	 * with its class name in the message.
	 */
	public java.sql.Array getArray(int columnIndex) throws SQLException{
		Object value = getColumnValue(columnIndex);
		if(value == null){
			return null;
		}
		if(value instanceof java.sql.Array){
			return (java.sql.Array) value;
		}
		throw SQLState.SQLException("Failed to get a java.sql.Array object from " + value.getClass().getName() + ": " + value, 139264);
	}

	public java.sql.Clob getClob(int columnIndex) throws SQLException{
		return com.valsalia.global.ValueConverter.asClob(getColumnValue(columnIndex), getEncoding());
	}

	public java.sql.Blob getBlob(int columnIndex) throws SQLException{
		return com.valsalia.global.ValueConverter.asBlob(getColumnValue(columnIndex), getEncoding());
	}

	/**
	 * Same rule as getArray, for java.sql.Ref values.
	 */
	public java.sql.Ref getRef(int columnIndex) throws SQLException{
		Object value = getColumnValue(columnIndex);
		if(value == null){
			return null;
		}
		if(value instanceof java.sql.Ref){
			return (java.sql.Ref) value;
		}
		throw SQLState.SQLException("Failed to get a java.sql.Ref value  from " + value.getClass().getName() + ": " + value, 139264);
	}

	/**
	 * The type map is not consulted; the raw value is returned exactly as getObject(int) returns
	 * it.
	 */
	public Object getObject(int columnIndex, java.util.Map map) throws SQLException{
		return getColumnValue(columnIndex);
	}

	public java.math.BigDecimal getBigDecimal(int parameterIndex) throws SQLException{
		return com.valsalia.global.ValueConverter.toBigDecimal(getColumnValue(parameterIndex), getEncoding());
	}


	/**
	 * Name-based methods resolve the name with getParameterIndex and delegate to the index
	 * overload, so an unknown name fails with the invalid-name SQLException before anything is set
	 * or read.
	 */
	public void registerOutParameter(String parameterName, int sqlType) throws SQLException{
		registerOutParameter( getParameterIndex(parameterName), sqlType);
	}

	public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException{
		registerOutParameter( getParameterIndex(parameterName), sqlType, scale);
	}

	public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException{
		registerOutParameter( getParameterIndex(parameterName), sqlType, typeName);
	}

	public java.net.URL getURL(int parameterIndex) throws SQLException{
		return com.valsalia.global.ValueConverter.asURL(getColumnValue(parameterIndex), getEncoding());
	}

	/**
	 * For a name that belongs to a bound procedure, the resolved index points into that call's
	 * argument positions in this statement, the same range executeParameter copies into the nested
	 * statement.
	 */
	public void setURL(String parameterName, java.net.URL val) throws SQLException{
		setURL(getParameterIndex(parameterName), val);
	}

	public void setNull(String parameterName, int sqlType) throws SQLException{
		setNull(getParameterIndex(parameterName), sqlType);
	}

	public void setBoolean(String parameterName, boolean x) throws SQLException{
		setBoolean(getParameterIndex(parameterName), x);
	}

	public void setByte(String parameterName, byte x) throws SQLException{
		setByte(getParameterIndex(parameterName), x);
	}

	public void setShort(String parameterName, short x) throws SQLException{
		setShort(getParameterIndex(parameterName), x);
	}

	public void setInt(String parameterName, int x) throws SQLException{
		setInt(getParameterIndex(parameterName), x);
	}

	public void setLong(String parameterName, long x) throws SQLException{
		setLong(getParameterIndex(parameterName), x);
	}

	public void setFloat(String parameterName, float x) throws SQLException{
		setFloat(getParameterIndex(parameterName), x);
	}

	public void setDouble(String parameterName, double x) throws SQLException{
		setDouble(getParameterIndex(parameterName), x);
	}

	public void setBigDecimal(String parameterName, java.math.BigDecimal x) throws SQLException{
		setBigDecimal(getParameterIndex(parameterName), x);
	}

	public void setString(String parameterName, String x) throws SQLException{
		setString(getParameterIndex(parameterName), x);
	}

	public void setBytes(String parameterName, byte[] x) throws SQLException{
		setBytes(getParameterIndex(parameterName), x);
	}

	/**
	 * Goes through the named calendar overload below with the statement's default calendar, which
	 * resolves the name there.
	 */
	public void setDate(String parameterName, java.sql.Date x) throws SQLException{
		setDate(parameterName, x, getCalendar());
	}

	public void setTime(String parameterName, java.sql.Time x) throws SQLException{
		setTime(parameterName, x, getCalendar());
	}

	public void setTimestamp(String parameterName, java.sql.Timestamp x) throws SQLException{
		setTimestamp(parameterName, x, getCalendar());
	}

	public void setAsciiStream(String parameterName, java.io.InputStream x, int length) throws SQLException{
		setAsciiStream(getParameterIndex(parameterName), x, length);
	}

	public void setBinaryStream(String parameterName, java.io.InputStream x, int length) throws SQLException{
		setBinaryStream(getParameterIndex(parameterName), x, length);
	}

	public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException{
		setObject(getParameterIndex(parameterName), x, targetSqlType, scale);
	}

	public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException{
		setObject(getParameterIndex(parameterName), x, targetSqlType);
	}

	public void setObject(String parameterName, Object x) throws SQLException{
		setObject(getParameterIndex(parameterName), x);
	}

	public void setCharacterStream(String parameterName, java.io.Reader reader, int length) throws SQLException{
		setCharacterStream(getParameterIndex(parameterName), reader, length);
	}

	public void setDate(String parameterName, java.sql.Date x, java.util.Calendar cal) throws SQLException{
		setDate(getParameterIndex(parameterName), x, cal);
	}

	public void setTime(String parameterName, java.sql.Time x, java.util.Calendar cal) throws SQLException{
		setTime(getParameterIndex(parameterName), x, cal);
	}

	public void setTimestamp(String parameterName, java.sql.Timestamp x, java.util.Calendar cal) throws SQLException{
		setTimestamp(getParameterIndex(parameterName), x, cal);
	}

	public void setNull(String parameterName, int sqlType, String typeName) throws SQLException{
		setNull(getParameterIndex(parameterName), sqlType, typeName);
	}

	/**
	 * Named getters read the current-row column at the index getParameterIndex computes, including
	 * shifted indexes of bound procedures.
	 */
	public String getString(String parameterName) throws SQLException{
		return getString(getParameterIndex(parameterName));
	}

	public boolean getBoolean(String parameterName) throws SQLException{
		return getBoolean(getParameterIndex(parameterName));
	}

	public byte getByte(String parameterName) throws SQLException{
		return getByte(getParameterIndex(parameterName));
	}

	public short getShort(String parameterName) throws SQLException{
		return getShort(getParameterIndex(parameterName));
	}

	public int getInt(String parameterName) throws SQLException{
		return getInt(getParameterIndex(parameterName));
	}

	public long getLong(String parameterName) throws SQLException{
		return getLong(getParameterIndex(parameterName));
	}

	public float getFloat(String parameterName) throws SQLException{
		return getFloat(getParameterIndex(parameterName));
	}

	public double getDouble(String parameterName) throws SQLException{
		return getDouble(getParameterIndex(parameterName));
	}

	public byte[] getBytes(String parameterName) throws SQLException{
		return getBytes(getParameterIndex(parameterName));
	}

	public java.sql.Date getDate(String parameterName) throws SQLException{
		return getDate(getParameterIndex(parameterName));
	}

	public java.sql.Time getTime(String parameterName) throws SQLException{
		return getTime(getParameterIndex(parameterName));
	}

	public java.sql.Timestamp getTimestamp(String parameterName) throws SQLException{
		return getTimestamp(getParameterIndex(parameterName));
	}

	public Object getObject(String parameterName) throws SQLException{
		return getObject(getParameterIndex(parameterName));
	}

	public java.math.BigDecimal getBigDecimal(String parameterName) throws SQLException{
		return getBigDecimal(getParameterIndex(parameterName));
	}

	public Object getObject(String parameterName, java.util.Map map) throws SQLException{
		return getObject(getParameterIndex(parameterName), map);
	}

	public java.sql.Ref getRef(String parameterName) throws SQLException{
		return getRef(getParameterIndex(parameterName));
	}

	public java.sql.Blob getBlob(String parameterName) throws SQLException{
		return getBlob(getParameterIndex(parameterName));
	}

	public java.sql.Clob getClob(String parameterName) throws SQLException{
		return getClob(getParameterIndex(parameterName));
	}

	public java.sql.Array getArray(String parameterName) throws SQLException{
		return getArray(getParameterIndex(parameterName));
	}

	public java.sql.Date getDate(String parameterName, java.util.Calendar cal) throws SQLException{
		return getDate(getParameterIndex(parameterName), cal);
	}

	public java.sql.Time getTime(String parameterName, java.util.Calendar cal) throws SQLException{
		return getTime(getParameterIndex(parameterName), cal);
	}

	public java.sql.Timestamp getTimestamp(String parameterName, java.util.Calendar cal) throws SQLException{
		return getTimestamp(getParameterIndex(parameterName), cal);
	}

	public java.net.URL getURL(String parameterName) throws SQLException{
		return getURL(getParameterIndex(parameterName));
	}

	// JDBC 4.1: the parameter's value as the given class.
	public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException{
		// No conversion is done: a null value or an instance of the requested type is cast, and
		// anything else throws. For example, an Integer requested as Long throws.
		Object value = getObject(parameterIndex);
		if (value == null || type.isInstance(value))
			return type.cast(value);
		throw SQLState.transferValueException(value, type.getName());
	}

	public <T> T getObject(String parameterName, Class<T> type) throws SQLException{
		return getObject(getParameterIndex(parameterName), type);
	}

	// JDBC 4: a named parameter is set through its index.
	public void setRowId(String parameterName, java.sql.RowId x) throws SQLException{
		setRowId(getParameterIndex(parameterName), x);
	}
	public void setNString(String parameterName, String x) throws SQLException{
		setNString(getParameterIndex(parameterName), x);
	}
	public void setNCharacterStream(String parameterName, java.io.Reader x, long length) throws SQLException{
		setNCharacterStream(getParameterIndex(parameterName), x, length);
	}
	public void setNClob(String parameterName, java.sql.NClob x) throws SQLException{
		setNClob(getParameterIndex(parameterName), x);
	}
	public void setClob(String parameterName, java.io.Reader x, long length) throws SQLException{
		setClob(getParameterIndex(parameterName), x, length);
	}
	public void setBlob(String parameterName, java.io.InputStream x, long length) throws SQLException{
		setBlob(getParameterIndex(parameterName), x, length);
	}
	public void setNClob(String parameterName, java.io.Reader x, long length) throws SQLException{
		setNClob(getParameterIndex(parameterName), x, length);
	}
	public void setSQLXML(String parameterName, java.sql.SQLXML x) throws SQLException{
		setSQLXML(getParameterIndex(parameterName), x);
	}
	public void setBlob(String parameterName, java.sql.Blob x) throws SQLException{
		setBlob(getParameterIndex(parameterName), x);
	}
	public void setClob(String parameterName, java.sql.Clob x) throws SQLException{
		setClob(getParameterIndex(parameterName), x);
	}
	public void setAsciiStream(String parameterName, java.io.InputStream x, long length) throws SQLException{
		setAsciiStream(getParameterIndex(parameterName), x, length);
	}
	public void setBinaryStream(String parameterName, java.io.InputStream x, long length) throws SQLException{
		setBinaryStream(getParameterIndex(parameterName), x, length);
	}
	public void setCharacterStream(String parameterName, java.io.Reader x, long length) throws SQLException{
		setCharacterStream(getParameterIndex(parameterName), x, length);
	}
	public void setAsciiStream(String parameterName, java.io.InputStream x) throws SQLException{
		setAsciiStream(getParameterIndex(parameterName), x);
	}
	public void setBinaryStream(String parameterName, java.io.InputStream x) throws SQLException{
		setBinaryStream(getParameterIndex(parameterName), x);
	}
	public void setCharacterStream(String parameterName, java.io.Reader x) throws SQLException{
		setCharacterStream(getParameterIndex(parameterName), x);
	}
	public void setNCharacterStream(String parameterName, java.io.Reader x) throws SQLException{
		setNCharacterStream(getParameterIndex(parameterName), x);
	}
	public void setClob(String parameterName, java.io.Reader x) throws SQLException{
		setClob(getParameterIndex(parameterName), x);
	}
	public void setBlob(String parameterName, java.io.InputStream x) throws SQLException{
		setBlob(getParameterIndex(parameterName), x);
	}
	public void setNClob(String parameterName, java.io.Reader x) throws SQLException{
		setNClob(getParameterIndex(parameterName), x);
	}

	/**
	 * Always throws SQLFeatureNotSupportedException, as do getNClob and getSQLXML below. Their
	 * named variants resolve the name first, so an unknown name throws the invalid-name error
	 * instead.
	 */
	public java.sql.RowId getRowId(int parameterIndex) throws SQLException{
		throw new java.sql.SQLFeatureNotSupportedException("ROWID values are not supported");
	}
	public java.sql.RowId getRowId(String parameterName) throws SQLException{
		return getRowId(getParameterIndex(parameterName));
	}
	public java.sql.NClob getNClob(int parameterIndex) throws SQLException{
		throw new java.sql.SQLFeatureNotSupportedException("NCLOB values are not supported");
	}
	public java.sql.NClob getNClob(String parameterName) throws SQLException{
		return getNClob(getParameterIndex(parameterName));
	}
	public java.sql.SQLXML getSQLXML(int parameterIndex) throws SQLException{
		throw new java.sql.SQLFeatureNotSupportedException("SQLXML values are not supported");
	}
	public java.sql.SQLXML getSQLXML(String parameterName) throws SQLException{
		return getSQLXML(getParameterIndex(parameterName));
	}
	/**
	 * National-character getters reuse the plain string conversion.
	 */
	public String getNString(int parameterIndex) throws SQLException{
		return getString(parameterIndex);
	}
	public String getNString(String parameterName) throws SQLException{
		return getString(getParameterIndex(parameterName));
	}
	/**
	 * Wraps the converted string in a StringReader; a null value gives a null reader rather than
	 * an empty one.
	 */
	public java.io.Reader getCharacterStream(int parameterIndex) throws SQLException{
		String value = getString(parameterIndex);
		return value == null ? null : new java.io.StringReader(value);
	}
	public java.io.Reader getCharacterStream(String parameterName) throws SQLException{
		return getCharacterStream(getParameterIndex(parameterName));
	}
	public java.io.Reader getNCharacterStream(int parameterIndex) throws SQLException{
		return getCharacterStream(parameterIndex);
	}
	public java.io.Reader getNCharacterStream(String parameterName) throws SQLException{
		return getCharacterStream(getParameterIndex(parameterName));
	}
}
