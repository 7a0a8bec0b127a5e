/*
 * Lets code that calls stored procedures work through one object that also reports failures to the
 * connection state it was built with. Input values set by name, OUT parameter registrations and
 * the OUT values read back by index or name all pass straight to statement3, while execution and
 * the methods shared with plain statements come from StatementWrapper. No state is kept here
 * beyond statement3 and the inherited connection field, so registrations, bound values and the
 * wasNull flag live only in the driver statement. Only SQLException is caught, so runtime
 * exceptions from the driver skip handleError.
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
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Delegates each CallableStatement method declared here to statement3. When a call fails, its
 * SQLException is first handed to handleError and then rethrown as the same object, so callers still
 * see the exception the driver raised. Every interface method not declared here is inherited from
 * StatementWrapper or above, since this class is not abstract.
 */
public class CallableStatementWrapper extends StatementWrapper implements CallableStatement {
	/**
	 * The driver statement that every method here calls. It is the same object given to the super
	 * constructor, and it is only assigned in the constructor.
	 */
	private CallableStatement statement3;

	/**
	 * Neither argument is checked for null in this constructor. If stm is null and the super
	 * constructor accepts it, the first delegated call throws NullPointerException, which is not
	 * an SQLException and so never reaches handleError.
	 */
	public CallableStatementWrapper(CallableStatement stm, ConnectionState conn) {
		super(stm, conn);
		// Runs after the super call, so conn is what the inherited connection field holds once
		// construction ends, whatever the super constructor left there.
		connection = conn;
		statement3 = stm;

	}

	/**
	 * The raw Map goes to the driver unchanged, with no generic checks. The driver uses it to map
	 * SQL user-defined type names to Java classes when it builds the returned object.
	 */
	@Override
	public Object getObject(int i, Map map) throws SQLException {
		try {
			return statement3.getObject(i, map);
		} catch (SQLException ex) {
			// handleError runs before the rethrow. If handleError itself throws, that exception reaches the
			// caller and ex is dropped. Every method below follows the same pattern.
			handleError(ex);
			throw ex;
		}
	}

	/**
	 * Indices are 1-based and count the ? markers of the call text. The Java type of the result is
	 * chosen by the driver from the registered OUT type, and SQL NULL comes back as null.
	 */
	@Override
	public Object getObject(int i) throws SQLException {
		try {
			return statement3.getObject(i);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	/**
	 * Primitive getters return the driver's default for SQL NULL (false, 0 or 0.0). A caller must
	 * call wasNull straight after to tell NULL from a real false or zero.
	 */
	@Override
	public boolean getBoolean(int i) throws SQLException {
		try {
			return statement3.getBoolean(i);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public byte getByte(int i) throws SQLException {
		try {
			return statement3.getByte(i);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public short getShort(int i) throws SQLException {
		try {
			return statement3.getShort(i);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public int getInt(int i) throws SQLException {
		try {
			return statement3.getInt(i);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public long getLong(int i) throws SQLException {
		try {
			return statement3.getLong(i);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public float getFloat(int i) throws SQLException {
		try {
			return statement3.getFloat(i);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public double getDouble(int i) throws SQLException {
		try {
			return statement3.getDouble(i);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}

	}

	/**
	 * The array comes from the driver as is, and it is null when the parameter is SQL NULL.
	 */
	@Override
	public byte[] getBytes(int i) throws SQLException {
		try {
			return statement3.getBytes(i);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public String getString(int i) throws SQLException {
		try {
			return statement3.getString(i);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public Ref getRef(int i) throws SQLException {
		try {
			return statement3.getRef(i);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public Time getTime(int i) throws SQLException {
		try {
			return statement3.getTime(i);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	/**
	 * The Calendar gives the driver the time zone to use when the stored value carries none. The
	 * one-argument form above uses the JVM default zone.
	 */
	@Override
	public Time getTime(int i, Calendar calendf) throws SQLException {
		try {
			return statement3.getTime(i, calendf);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public Date getDate(int i) throws SQLException {
		try {
			return statement3.getDate(i);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public Date getDate(int i, Calendar calendf) throws SQLException {
		try {
			return statement3.getDate(i, calendf);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	/**
	 * Each OUT parameter must be registered before the statement runs, or its getter fails after
	 * execution. sqlType is a java.sql.Types code.
	 */
	@Override
	public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
		try {
			statement3.registerOutParameter(parameterIndex, sqlType);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	/**
	 * typeName gives the SQL type name for user-defined and REF parameters, where the Types code
	 * alone is not enough.
	 */
	@Override
	public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException {
		try {
			statement3.registerOutParameter(parameterIndex, sqlType, typeName);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	/**
	 * scale is the number of digits after the decimal point expected for DECIMAL and NUMERIC OUT
	 * values.
	 */
	@Override
	public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
		try {
			statement3.registerOutParameter(parameterIndex, sqlType, scale);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	/**
	 * Reports on the last getter run against statement3. Every getter here delegates to that same
	 * statement, so the flag matches the last get made through this wrapper.
	 */
	@Override
	public boolean wasNull() throws SQLException {
		try {
			return statement3.wasNull();
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	/**
	 * This two-argument form is deprecated in JDBC. It asks for scale digits after the point,
	 * while the one-argument form below keeps whatever scale the driver returns.
	 */
	@Override
	public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
		try {
			return statement3.getBigDecimal(parameterIndex, scale);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
		try {
			return statement3.getBigDecimal(parameterIndex);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
		try {
			return statement3.getTimestamp(parameterIndex, cal);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public Timestamp getTimestamp(int parameterIndex) throws SQLException {
		try {
			return statement3.getTimestamp(parameterIndex);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	/**
	 * Blob, Clob and Array results are driver objects and are handed back as they are. Calls made
	 * later on them do not pass through this class, so their failures never reach handleError.
	 */
	@Override
	public Blob getBlob(int parameterIndex) throws SQLException {
		try {
			return statement3.getBlob(parameterIndex);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public Clob getClob(int parameterIndex) throws SQLException {
		try {
			return statement3.getClob(parameterIndex);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public Array getArray(int parameterIndex) throws SQLException {
		try {
			return statement3.getArray(parameterIndex);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	/**
	 * Named overloads refer to the procedure's declared parameter names, not to ? positions. What
	 * happens when one call mixes names and indices is left to the driver.
	 */
	@Override
	public BigDecimal getBigDecimal(String parameterName) throws SQLException {
		try {
			return statement3.getBigDecimal(parameterName);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public Array getArray(String parameterName) throws SQLException {
		try {
			return statement3.getArray(parameterName);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public Blob getBlob(String parameterName) throws SQLException {
		try {
			return statement3.getBlob(parameterName);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public boolean getBoolean(String parameterName) throws SQLException {
		try {
			return statement3.getBoolean(parameterName);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public byte getByte(String parameterName) throws SQLException {
		try {
			return statement3.getByte(parameterName);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public byte[] getBytes(String parameterName) throws SQLException {
		try {
			return statement3.getBytes(parameterName);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public Clob getClob(String parameterName) throws SQLException {
		try {
			return statement3.getClob(parameterName);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public Date getDate(String parameterName, Calendar cal) throws SQLException {
		try {
			return statement3.getDate(parameterName, cal);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public Date getDate(String parameterName) throws SQLException {
		try {
			return statement3.getDate(parameterName);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public double getDouble(String parameterName) throws SQLException {
		try {
			return statement3.getDouble(parameterName);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}

	}

	/**
	 * Named form of the Map-based getObject above, with the same type-mapping role for map.
	 */
	@Override
	public Object getObject(String parameterName, Map map) throws SQLException {
		try {
			return statement3.getObject(parameterName, map);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public Object getObject(String parameterName) throws SQLException {
		try {
			return statement3.getObject(parameterName);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public Ref getRef(String parameterName) throws SQLException {
		try {
			return statement3.getRef(parameterName);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public short getShort(String parameterName) throws SQLException {
		try {
			return statement3.getShort(parameterName);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public String getString(String parameterName) throws SQLException {
		try {
			return statement3.getString(parameterName);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public Time getTime(String parameterName, Calendar cal) throws SQLException {
		try {
			return statement3.getTime(parameterName, cal);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public Time getTime(String parameterName) throws SQLException {
		try {
			return statement3.getTime(parameterName);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	/**
	 * The driver turns the value into java.net.URL and throws SQLException when it is not a
	 * well-formed URL. That failure takes the same handleError path as any other.
	 */
	@Override
	public URL getURL(String parameterName) throws SQLException {
		try {
			return statement3.getURL(parameterName);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public URL getURL(int parameterIndex) throws SQLException {
		try {
			return statement3.getURL(parameterIndex);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	/**
	 * A bound value stays on statement3 until it is replaced or the parameters are cleared, so one
	 * binding is reused across repeated executions of the call.
	 */
	@Override
	public void setBoolean(String parameterName, boolean x) throws SQLException {
		try {
			statement3.setBoolean(parameterName, x);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public void setByte(String parameterName, byte x) throws SQLException {
		try {
			statement3.setByte(parameterName, x);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public void setShort(String parameterName, short x) throws SQLException {
		try {
			statement3.setShort(parameterName, x);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public void setInt(String parameterName, int x) throws SQLException {
		try {
			statement3.setInt(parameterName, x);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public void setLong(String parameterName, long x) throws SQLException {
		try {
			statement3.setLong(parameterName, x);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public void setFloat(String parameterName, float x) throws SQLException {
		try {
			statement3.setFloat(parameterName, x);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public void setDouble(String parameterName, double x) throws SQLException {
		try {
			statement3.setDouble(parameterName, x);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public void setURL(String parameterName, URL val) throws SQLException {
		try {
			statement3.setURL(parameterName, val);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	/**
	 * This is the only indexed setter declared in this class. Its parameter is a ? position,
	 * unlike the name taken by the neighbouring setURL.
	 */
	@Override
	public void setURL(int parameterIndex, URL x) throws SQLException {
		try {
			statement3.setURL(parameterIndex, x);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
		try {
			statement3.setTime(parameterName, x, cal);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public void setTime(String parameterName, Time x) throws SQLException {
		try {
			statement3.setTime(parameterName, x);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	/**
	 * sqlType is a java.sql.Types code for the parameter. The three-argument form below adds
	 * typeName for user-defined and REF types.
	 */
	@Override
	public void setNull(String parameterName, int sqlType) throws SQLException {
		try {
			statement3.setNull(parameterName, sqlType);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
		try {
			statement3.setNull(parameterName, sqlType, typeName);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
		try {
			statement3.setBigDecimal(parameterName, x);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public void setString(String parameterName, String x) throws SQLException {
		try {
			statement3.setString(parameterName, x);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public void setBytes(String parameterName, byte[] x) throws SQLException {
		try {
			statement3.setBytes(parameterName, x);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public void setDate(String parameterName, Date x) throws SQLException {
		try {
			statement3.setDate(parameterName, x);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
		try {
			statement3.setDate(parameterName, x, cal);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
		try {
			statement3.setTimestamp(parameterName, x);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
		try {
			statement3.setTimestamp(parameterName, x, cal);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	/**
	 * The driver may not read the stream until execution, so the stream must stay open until the
	 * call runs. length is the number of bytes to read. The long-length overloads further down
	 * work the same way, and the no-length ones read to end of stream.
	 */
	@Override
	public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
		try {
			statement3.setAsciiStream(parameterName, x, length);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
		try {
			statement3.setBinaryStream(parameterName, x, length);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	/**
	 * targetSqlType tells the driver which SQL type to convert x to before sending it. The
	 * four-argument form adds scale for DECIMAL and NUMERIC targets.
	 */
	@Override
	public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
		try {
			statement3.setObject(parameterName, x, targetSqlType);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public void setObject(String parameterName, Object x) throws SQLException {
		try {
			statement3.setObject(parameterName, x);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
		try {
			statement3.setObject(parameterName, x, targetSqlType, scale);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException {
		try {
			statement3.setCharacterStream(parameterName, reader, length);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	/**
	 * Named counterparts of the indexed registrations above, where typeName and scale mean the
	 * same as there.
	 */
	@Override
	public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException {
		try {
			statement3.registerOutParameter(parameterName, sqlType, typeName);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
		try {
			statement3.registerOutParameter(parameterName, sqlType, scale);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
		try {
			statement3.registerOutParameter(parameterName, sqlType);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public Timestamp getTimestamp(String parameterName) throws SQLException {
		try {
			return statement3.getTimestamp(parameterName);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
		try {
			return statement3.getTimestamp(parameterName, cal);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public int getInt(String parameterName) throws SQLException {
		try {
			return statement3.getInt(parameterName);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public long getLong(String parameterName) throws SQLException {
		try {
			return statement3.getLong(parameterName);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public float getFloat(String parameterName) throws SQLException {
		try {
			return statement3.getFloat(parameterName);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	/**
	 * RowId, NClob, SQLXML and the N-string methods arrived with JDBC 4.0. A driver without them
	 * throws SQLFeatureNotSupportedException, which is a subclass of SQLException, so that case
	 * also reaches handleError before the rethrow.
	 */
	@Override
	public RowId getRowId(int parameterIndex) throws SQLException {
		try {
			return statement3.getRowId(parameterIndex);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public RowId getRowId(String parameterName) throws SQLException {
		try {
			return statement3.getRowId(parameterName);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public void setRowId(String parameterName, RowId x) throws SQLException {
		try {
			statement3.setRowId(parameterName, x);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public void setNString(String parameterName, String value) throws SQLException {
		try {
			statement3.setNString(parameterName, value);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public void setNCharacterStream(String parameterName, Reader value, long length) throws SQLException {
		try {
			statement3.setNCharacterStream(parameterName, value, length);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public void setNClob(String parameterName, NClob value) throws SQLException {
		try {
			statement3.setNClob(parameterName, value);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public void setClob(String parameterName, Reader reader, long length) throws SQLException {
		try {
			statement3.setClob(parameterName, reader, length);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException {
		try {
			statement3.setBlob(parameterName, inputStream, length);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public void setNClob(String parameterName, Reader reader, long length) throws SQLException {
		try {
			statement3.setNClob(parameterName, reader, length);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public NClob getNClob(int parameterIndex) throws SQLException {
		try {
			return statement3.getNClob(parameterIndex);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public NClob getNClob(String parameterName) throws SQLException {
		try {
			return statement3.getNClob(parameterName);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	/**
	 * The SQLXML object must hold its content before this call, since the driver reads it as it
	 * binds.
	 */
	@Override
	public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException {
		try {
			statement3.setSQLXML(parameterName, xmlObject);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public SQLXML getSQLXML(int parameterIndex) throws SQLException {
		try {
			return statement3.getSQLXML(parameterIndex);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public SQLXML getSQLXML(String parameterName) throws SQLException {
		try {
			return statement3.getSQLXML(parameterName);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public String getNString(int parameterIndex) throws SQLException {
		try {
			return statement3.getNString(parameterIndex);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public String getNString(String parameterName) throws SQLException {
		try {
			return statement3.getNString(parameterName);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	/**
	 * The returned Reader reads from the driver directly. Read failures surface as IOException
	 * from the Reader, which is outside this catch and never reaches handleError.
	 */
	@Override
	public Reader getNCharacterStream(int parameterIndex) throws SQLException {
		try {
			return statement3.getNCharacterStream(parameterIndex);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public Reader getNCharacterStream(String parameterName) throws SQLException {
		try {
			return statement3.getNCharacterStream(parameterName);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public Reader getCharacterStream(int parameterIndex) throws SQLException {
		try {
			return statement3.getCharacterStream(parameterIndex);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public Reader getCharacterStream(String parameterName) throws SQLException {
		try {
			return statement3.getCharacterStream(parameterName);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	/**
	 * The Blob and Clob setters bind an existing LOB object. The Reader and InputStream overloads
	 * below instead stream the content through the driver.
	 */
	@Override
	public void setBlob(String parameterName, Blob x) throws SQLException {
		try {
			statement3.setBlob(parameterName, x);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public void setClob(String parameterName, Clob x) throws SQLException {
		try {
			statement3.setClob(parameterName, x);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public void setAsciiStream(String parameterName, InputStream x, long length) throws SQLException {
		try {
			statement3.setAsciiStream(parameterName, x, length);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public void setBinaryStream(String parameterName, InputStream x, long length) throws SQLException {
		try {
			statement3.setBinaryStream(parameterName, x, length);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException {
		try {
			statement3.setCharacterStream(parameterName, reader, length);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public void setAsciiStream(String parameterName, InputStream x) throws SQLException {
		try {
			statement3.setAsciiStream(parameterName, x);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public void setBinaryStream(String parameterName, InputStream x) throws SQLException {
		try {
			statement3.setBinaryStream(parameterName, x);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public void setCharacterStream(String parameterName, Reader reader) throws SQLException {
		try {
			statement3.setCharacterStream(parameterName, reader);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public void setNCharacterStream(String parameterName, Reader value) throws SQLException {
		try {
			statement3.setNCharacterStream(parameterName, value);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public void setClob(String parameterName, Reader reader) throws SQLException {
		try {
			statement3.setClob(parameterName, reader);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public void setBlob(String parameterName, InputStream inputStream) throws SQLException {
		try {
			statement3.setBlob(parameterName, inputStream);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	@Override
	public void setNClob(String parameterName, Reader reader) throws SQLException {
		try {
			statement3.setNClob(parameterName, reader);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}
	/**
	 * type asks the driver to convert the value to that Java class. A conversion the driver
	 * refuses becomes an SQLException that goes through the same catch. T is inferred from type,
	 * so the caller needs no cast.
	 */
	@Override
	public <T> T getObject(int i, Class<T> type) throws SQLException {
		try {
			return statement3.getObject(i, type);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}

	/**
	 * Named form of the conversion above, with the same result for an unsupported type.
	 */
	@Override
	public <T> T getObject(String parameterName, Class<T> type) throws SQLException {
		try {
			return statement3.getObject(parameterName, type);
		} catch (SQLException ex) {
			handleError(ex);
			throw ex;
		}
	}
}
