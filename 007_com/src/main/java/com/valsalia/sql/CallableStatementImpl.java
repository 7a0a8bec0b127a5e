/*
 * Implements JDBC CallableStatement on top of PreparedStatementImpl by reading OUT values straight
 * from the inherited parameter array. The constructor scans the statement's columns for array
 * holders. For each one it checks the procedure's parameter count and stores a CallableHolder in
 * the statement's openLobs map. invokeProcedure later copies the current row's argument columns
 * into that nested statement, executes it and copies the results back. Every getter funnels
 * through getColumnValue, which records lastValue for wasNull. Each name-based overload resolves
 * the name with findParameterIndex and delegates to the index-based method.
 */
package com.valsalia.sql;

import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.ObjectMap;
import com.dorlafen.global.ValueUtil;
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

public class CallableStatementImpl extends PreparedStatementImpl implements
		CallableStatement {
	/**
	 * Value returned by the most recent successful getColumnValue call; wasNull reads it, and
	 * close resets it to null.
	 */
	private Object lastValue = null;

	public CallableStatementImpl(BaseConnection con, String sql,
			int resultSetType, int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
		super(con, sql, resultSetType, resultSetConcurrency,
				resultSetHoldability, null);
		// Registration runs only while openLobs is null or empty, so a statement whose map is
		// already filled keeps its existing holders and is not registered again.
		if (statement.openLobs == null
				|| statement.openLobs.size() == 0) {
			if (statement.openLobs == null) {
				// The map is keyed by ColumnArrayHolder and holds the CallableHolder that
				// registerProcedure builds for it.
				statement.openLobs = new ObjectMap(32,
						true);
			}
			// Only columns that are ColumnArrayHolder instances are procedure calls; every other
			// column is skipped.
			for (int i = 0; i < this.statement.columns.length; i++) {
				if (statement.columns[i] instanceof ColumnArrayHolder) {
					registerProcedure((ColumnArrayHolder) statement.columns[i]);
				}
			}
		}
	}
	
	/**
	 * Shared by every name-based setter and getter below, so a name lookup failure surfaces from
	 * statement.findParamIndex.
	 */
	public int findParameterIndex(String column) throws SQLException{
		return statement.findParamIndex(column);
	}

	/**
	 * Looks up the procedure named by ca.text in the connection's current and default catalog,
	 * then binds a nested statement for it. That statement is built from the SQL the metadata
	 * returns.
	 */
	private void registerProcedure(ColumnArrayHolder ca) throws SQLException {
		ColumnMetaReader cm = connection
				.getProcedure(connection.getCatalog(), connection
						.getDefaultCatalog(), ca.text);
		// The call site must supply exactly as many elements as the procedure declares; for
		// example, 3 declared parameters with 2 supplied elements raises error 270337 and nothing
		// is stored.
		if (cm.getParamCount() != ca.getElementCount()) {
			throw ExceptionFactory.create(
					"Call Stored procedure with wrong parameter count.",
					270337);
		}
		CallableHolder ch = new CallableHolder(connection, this, cm.sql);
		this.statement.openLobs.put(ca, ch);
	}
	
	/**
	 * Runs the nested procedure statement for one array holder against the current buffer row and
	 * returns whatever executeFirst yields.
	 */
	protected Object invokeProcedure(ColumnArrayHolder ca, int mode) throws SQLException {
		CallableHolder ch = (CallableHolder) this.statement.openLobs
				.get(ca);
		if (ca.elements != null) {
			// The elements are taken to occupy consecutive columns starting at the first element's
			// index. With pos 4 and a nested row width of 3, columns 4, 5 and 6 of the current row
			// feed nested columns 0, 1 and 2.
			int pos = ca.elements[0].getColumnIndex();
			// setObject is called on the nested statement's first parameter before its row 0 is
			// overwritten by the direct copy below.
			ch.statement.setObject(1, null);
			// Both the raw byte form and the object form of each argument are copied, and the loop
			// length comes from the nested statement's row width.
			for (int j = 0; j < ch.statement.statement.buffer.byteRows[0].length; j++) {
				ch.statement.statement.buffer.byteRows[0][j] = this.statement.buffer.byteRows[this.statement.buffer.index][pos
						+ j];
				ch.statement.statement.buffer.objectRows[0][j] = this.statement.buffer.objectRows[this.statement.buffer.index][pos
						+ j];
			}
		}
		Object dummy=connection.executeFirst(ch.statement, mode,
				ch.statement.statement, new ResultHolder());
		// After execution only objectRows are copied back, so values the procedure changed appear
		// in the caller's current row while the caller's byteRows stay as they were.
		if (ca.elements != null) {
			int pos = ca.elements[0].getColumnIndex();
			for (int j = 0; j < ch.statement.statement.buffer.byteRows[0].length; j++) {
				this.statement.buffer.objectRows[this.statement.buffer.index][pos + j] = ch.statement.statement.buffer.objectRows[0][j];
			}
		}
		// When the holder has a target column, the procedure's result is also written into that
		// column of the current row.
		if (ca.target != null) {
			int pos = ca.target.getColumnIndex();
			this.statement.buffer.objectRows[this.statement.buffer.index][pos] = dummy;
		}
		return dummy;
	}

	public void close() throws SQLException {
		super.close();
		this.lastValue = null;
	}
	
	/**
	 * Reads the 1-based parameter value at index col - 1 and remembers it in lastValue for
	 * wasNull. A null parameter array is reported as error 139264 asking for a data row; an
	 * out-of-range index such as 0 becomes error 139299 naming the index.
	 */
	public Object getColumnValue(int col) throws SQLException{
		try{
		lastValue = this.getParamValues()[col - 1];
		return lastValue;
		}catch (NullPointerException e1){
			throw com.dorlafen.global.ExceptionFactory.create("Please move the cursor to a data row first!", 139264);
		}catch (ArrayIndexOutOfBoundsException e){
			throw com.dorlafen.global.ExceptionFactory.create("Invalid column index: "+col, 139299);
		}
	}

	/**
	 * Only marks the parameter as set through markParamSet; sqlType is not kept here, so getters
	 * convert whatever value the parameter holds.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType)
			throws SQLException {
		this.markParamSet(parameterIndex);
	}

	/**
	 * scale is dropped and the call is handled exactly like the two-argument form.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType, int scale)
			throws SQLException {
		this.registerOutParameter(parameterIndex, sqlType);
	}

	/**
	 * True when the last value read through getColumnValue was null; after close it is true until
	 * another read succeeds.
	 */
	public boolean wasNull() throws SQLException {
		return  lastValue == null;
	}

	/**
	 * Like the other scalar getters, conversion is left to ValueUtil with the database name from
	 * getDbName, so the conversion rules may differ per database.
	 */
	public String getString(int parameterIndex) throws SQLException {
		return ValueUtil.toStringValue(getColumnValue(parameterIndex),
				getDbName());
	}

	public boolean getBoolean(int parameterIndex) throws SQLException {
		return ValueUtil.toBooleanValue(getColumnValue(parameterIndex),
				getDbName());
	}

	public byte getByte(int parameterIndex) throws SQLException {
		return ValueUtil.toByteValue(getColumnValue(parameterIndex),
				getDbName());
	}

	public short getShort(int parameterIndex) throws SQLException {
		return ValueUtil.toShortValue(getColumnValue(parameterIndex),
				getDbName());
	}

	public int getInt(int parameterIndex) throws SQLException {
		return ValueUtil.toIntValue(getColumnValue(parameterIndex),
				getDbName());
	}

	public long getLong(int parameterIndex) throws SQLException {
		return ValueUtil.toLongValue(getColumnValue(parameterIndex),
				getDbName());
	}

	public float getFloat(int parameterIndex) throws SQLException {
		return ValueUtil.toFloatValue(getColumnValue(parameterIndex),
				getDbName());
	}

	public double getDouble(int parameterIndex) throws SQLException {
		return ValueUtil.toDoubleValue(getColumnValue(parameterIndex),
				getDbName(), null);
	}

	public BigDecimal getBigDecimal(int parameterIndex, int scale)
			throws SQLException {
		// scale is handed to toScaledBigDecimal, while the one-argument getBigDecimal further down
		// uses the unscaled toBigDecimal.
		return ValueUtil
				.toScaledBigDecimal(getColumnValue(parameterIndex),
						scale,getDbName());
	}

	public byte[] getBytes(int parameterIndex) throws SQLException {
		return ValueUtil.toBytes(getColumnValue(parameterIndex),
				getDbName());
	}

	public Date getDate(int parameterIndex) throws SQLException {
		// The default Calendar from getCalendar is used, so this and the Calendar overload share
		// one conversion path.
		return this.getDate(parameterIndex, getCalendar());
	}

	public Time getTime(int parameterIndex) throws SQLException {
		return this.getTime(parameterIndex, getCalendar());
	}

	public Timestamp getTimestamp(int parameterIndex) throws SQLException {
		return this.getTimestamp(parameterIndex, getCalendar());
	}

	/**
	 * Returns the stored object without conversion.
	 */
	public Object getObject(int parameterIndex) throws SQLException {
	    return this.getColumnValue(parameterIndex);
	}

	public Timestamp getTimestamp(int parameterIndex, Calendar cal)
			throws SQLException {
		// The timestamp, date and time getters pass the given Calendar, the database name, null
		// and true to ValueUtil.
		return ValueUtil
				.toTimestamp(getColumnValue(parameterIndex),
						cal, getDbName(), null,true);
	}

	public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
		return ValueUtil
				.toDate(getColumnValue(parameterIndex),
						cal, getDbName(), null,true);
	}

	public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
		return ValueUtil
				.toTime(getColumnValue(parameterIndex),
						cal, getDbName(), null,true);
	}

	/**
	 * typeName is dropped and only the parameter is marked as set.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType,
			String typeName) throws SQLException {
		markParamSet(parameterIndex);
	}

	/**
	 * A null value returns null; any value that is not already a java.sql.Array raises error
	 * 139264 naming its class.
	 */
	public Array getArray(int parameterIndex) throws SQLException {
        Object obj = getColumnValue(parameterIndex);
        if (obj == null) return null;
        if (obj instanceof java.sql.Array)
            return (Array) obj;
        else
            throw ExceptionFactory.create(
                "Failed to get a java.sql.Array object from "
                    + obj.getClass().getName() + ": " + obj,
                139264);	}

	public Clob getClob(int parameterIndex) throws SQLException {
		// The CLOB, BLOB and URL getters are converted by LobConverter rather than ValueUtil.
		return com.dorlafen.sql.LobConverter.toClob(getColumnValue(parameterIndex), getDbName());
	}

	public Blob getBlob(int parameterIndex) throws SQLException {
		return com.dorlafen.sql.LobConverter.toBlob(getColumnValue(parameterIndex), getDbName());
	}

	/**
	 * Same contract as getArray: null passes through, and a non-Ref value raises error 139264.
	 */
	public Ref getRef(int parameterIndex) throws SQLException {
        Object obj = getColumnValue(parameterIndex);
        if (obj == null) return null;
        if (obj instanceof java.sql.Ref) {
            return (Ref) obj;
        } else {
            throw ExceptionFactory.create(
                "Failed to get a java.sql.Ref value "
                    + " from " + obj.getClass().getName() + ": " + obj,
                139264);
        }
	}

	/**
	 * The type map is ignored and the stored object is returned as is.
	 */
	public Object getObject(int parameterIndex, Map map) throws SQLException {
		return getColumnValue(parameterIndex);
	}

	public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
		return ValueUtil
				.toBigDecimal(getColumnValue(parameterIndex),
						getDbName());
	}

	public void registerOutParameter(String parameterName, int sqlType)
			throws SQLException {
		registerOutParameter(findParameterIndex(parameterName), sqlType);
	}

	public void registerOutParameter(String parameterName, int sqlType,
			int scale) throws SQLException {
		registerOutParameter(findParameterIndex(parameterName), sqlType, scale);
	}

	public void registerOutParameter(String parameterName, int sqlType,
			String typeName) throws SQLException {
		registerOutParameter(findParameterIndex(parameterName), sqlType, typeName);
	}

	public URL getURL(int parameterIndex) throws SQLException {
		return com.dorlafen.sql.LobConverter.toURL(getColumnValue(parameterIndex), getDbName());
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
		// The default Calendar is taken from getCalendar before the name is resolved in the
		// three-argument overload.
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
		return getTime(findParameterIndex(parameterName),cal);
	}

	public Timestamp getTimestamp(String parameterName, Calendar cal)
			throws SQLException {
		return getTimestamp(findParameterIndex(parameterName), cal);
	}

	public URL getURL(String parameterName) throws SQLException {
		return getURL(findParameterIndex(parameterName));
	}


	// ---------------------------- JDBC 4.x -----------------------------

	public java.sql.RowId getRowId(int parameterIndex) throws SQLException {
		// Reading through getColumnValue also updates lastValue, so wasNull works after getRowId.
		final Object value = getColumnValue(parameterIndex);
		if (value == null)
			return null;
		// The bytes are converted once here, and the anonymous RowId returns that same array on
		// every getBytes call.
		final byte[] bytes = com.dorlafen.global.ValueUtil.toBytes(value, getDbName());
		return new java.sql.RowId() {
			public byte[] getBytes() {
				return bytes;
			}

			// toString shows the original parameter value, not the converted bytes.
			public String toString() {
				return String.valueOf(value);
			}
		};
	}

	public java.sql.RowId getRowId(String parameterName) throws SQLException {
		return getRowId(findParameterIndex(parameterName));
	}

	public String getNString(int parameterIndex) throws SQLException {
		// The N-string, character-stream and N-character-stream getters reuse the plain string
		// path, so no separate national-character conversion happens here.
		return getString(parameterIndex);
	}

	public String getNString(String parameterName) throws SQLException {
		return getString(parameterName);
	}

	public java.sql.NClob getNClob(int parameterIndex) throws SQLException {
		// Throws without reading the parameter, so lastValue and wasNull are left unchanged.
		throw new java.sql.SQLFeatureNotSupportedException("NCLOB out parameters are not supported; use getClob.");
	}

	public java.sql.NClob getNClob(String parameterName) throws SQLException {
		return getNClob(findParameterIndex(parameterName));
	}

	public java.sql.SQLXML getSQLXML(int parameterIndex) throws SQLException {
		// Like getNClob, this throws before any read and leaves lastValue untouched.
		throw new java.sql.SQLFeatureNotSupportedException("SQLXML out parameters are not supported.");
	}

	public java.sql.SQLXML getSQLXML(String parameterName) throws SQLException {
		return getSQLXML(findParameterIndex(parameterName));
	}

	public Reader getCharacterStream(int parameterIndex) throws SQLException {
		String text = getString(parameterIndex);
		// The whole value is converted to a String first, and a null value yields a null Reader
		// rather than an empty one.
		return text == null ? null : new java.io.StringReader(text);
	}

	public Reader getCharacterStream(String parameterName) throws SQLException {
		return getCharacterStream(findParameterIndex(parameterName));
	}

	public Reader getNCharacterStream(int parameterIndex) throws SQLException {
		return getCharacterStream(parameterIndex);
	}

	public Reader getNCharacterStream(String parameterName) throws SQLException {
		return getCharacterStream(parameterName);
	}

	/**
	 * No conversion is attempted. A null value returns null, a matching instance is cast, and
	 * anything else, such as an Integer requested as Long, raises error 139264.
	 */
	public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException {
		Object value = getObject(parameterIndex);
		if (value == null || type.isInstance(value))
			return type.cast(value);
		throw ExceptionFactory.create("Failed to get a " + type.getName() + " from "
				+ value.getClass().getName() + ": " + value, 139264);
	}

	public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
		return getObject(findParameterIndex(parameterName), type);
	}

	/**
	 * The remaining JDBC 4 setters only resolve the name and delegate to the inherited index-based
	 * setter of the same shape.
	 */
	public void setRowId(String parameterName, java.sql.RowId x) throws SQLException {
		setRowId(findParameterIndex(parameterName), x);
	}

	public void setNString(String parameterName, String value) throws SQLException {
		setNString(findParameterIndex(parameterName), value);
	}

	public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException {
		setNCharacterStream(findParameterIndex(parameterName), value, length);
	}

	public void setNCharacterStream(String parameterName, Reader value) throws SQLException {
		setNCharacterStream(findParameterIndex(parameterName), value);
	}

	public void setNClob(String parameterName, java.sql.NClob value) throws SQLException {
		setNClob(findParameterIndex(parameterName), value);
	}

	public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
		setNClob(findParameterIndex(parameterName), reader, length);
	}

	public void setNClob(String parameterName, Reader reader) throws SQLException {
		setNClob(findParameterIndex(parameterName), reader);
	}

	public void setClob(String parameterName, Clob x) throws SQLException {
		setClob(findParameterIndex(parameterName), x);
	}

	public void setClob(String parameterName, Reader reader, long length) throws SQLException {
		setClob(findParameterIndex(parameterName), reader, length);
	}

	public void setClob(String parameterName, Reader reader) throws SQLException {
		setClob(findParameterIndex(parameterName), reader);
	}

	public void setBlob(String parameterName, Blob x) throws SQLException {
		setBlob(findParameterIndex(parameterName), x);
	}

	public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException {
		setBlob(findParameterIndex(parameterName), inputStream, length);
	}

	public void setBlob(String parameterName, InputStream inputStream) throws SQLException {
		setBlob(findParameterIndex(parameterName), inputStream);
	}

	public void setSQLXML(String parameterName, java.sql.SQLXML xmlObject) throws SQLException {
		setSQLXML(findParameterIndex(parameterName), xmlObject);
	}

	public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
		setAsciiStream(findParameterIndex(parameterName), x, length);
	}

	public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
		setBinaryStream(findParameterIndex(parameterName), x, length);
	}

	public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
		setCharacterStream(findParameterIndex(parameterName), reader, length);
	}

	public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
		setAsciiStream(findParameterIndex(parameterName), x);
	}

	public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
		setBinaryStream(findParameterIndex(parameterName), x);
	}

	public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
		setCharacterStream(findParameterIndex(parameterName), reader);
	}
}
