package com.valsalia.sql;

import com.valsalia.expr.ParamUtil;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SQLState;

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
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * A prepared statement that may call a stored procedure (in no file), written from
 * AbstractConnection.prepareCall, which makes one with the SQL text, type, concurrency and
 * holdability, and from the connection's batch run, which hands it a parsed CALL (statement 184)
 * to run with executeCall. The text driver keeps no stored procedures (its connection lists none
 * and answers a procedure's metadata as unsupported), so a call is refused the same way and no
 * OUT parameter ever gets a value: reading one that the statement holds no value for fails.
 * Parameters are taken by index only; by name they are not supported, as the driver's metadata
 * says (supportsNamedParameters).
 */
public class CallableStatementImpl extends PreparedStatementImpl implements CallableStatement {

	/** The java.sql.Types type registered for each OUT parameter, 1 for the first. */
	protected int[] outTypes = new int[0];
	/** The OUT values a call gave back, by index from 0; null before any call. */
	protected Object[] outputs;
	private boolean wasNull;

	protected CallableStatementImpl(AbstractConnection connection, String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		super(connection, sql, resultSetType, resultSetConcurrency, resultSetHoldability, null);
	}

	/** Runs a parsed CALL for the connection's batch, adding its results to result. */
	protected void executeCall(ObjectArrayList result, CallCommand command, int resultSetType)
			throws SQLException {
		throw SQLState.SQLException("Stored procedure " + command.name
				+ " hasn't been supported.", 40960);
	}

	private void registerOut(int parameterIndex, int sqlType) throws SQLException {
		checkOpen();
		if (parameterIndex < 1)
			throw SQLState.SQLException("Invalid parameter index: " + parameterIndex, 139299);
		if (parameterIndex > outTypes.length) {
			int[] longer = new int[parameterIndex];
			System.arraycopy(outTypes, 0, longer, 0, outTypes.length);
			outTypes = longer;
		}
		outTypes[parameterIndex - 1] = sqlType;
	}

	/** The value a call gave back for OUT parameter parameterIndex; wasNull tells if it was null. */
	private Object output(int parameterIndex) throws SQLException {
		checkOpen();
		if (outputs == null || parameterIndex < 1 || parameterIndex > outputs.length)
			throw SQLState.SQLException("No value was returned for parameter " + parameterIndex,
					139299);
		Object v = outputs[parameterIndex - 1];
		wasNull = v == null;
		return v;
	}

	public void registerOutParameter(int parameterIndex, int b) throws SQLException {
		registerOut(parameterIndex, b);
	}

	public void registerOutParameter(int parameterIndex, int b, int c) throws SQLException {
		registerOut(parameterIndex, b);
	}

	public boolean wasNull() throws SQLException {
		return wasNull;
	}

	public String getString(int parameterIndex) throws SQLException {
		return (String) ParamUtil.evaluateAs(java.sql.Types.VARCHAR, output(parameterIndex), 0, connection.getConfig().encoding);
	}

	public boolean getBoolean(int parameterIndex) throws SQLException {
		Object v = ParamUtil.evaluateAs(java.sql.Types.BOOLEAN, output(parameterIndex), 0, connection.getConfig().encoding);
		return v != null && ((Boolean) v).booleanValue();
	}

	public byte getByte(int parameterIndex) throws SQLException {
		Object v = ParamUtil.evaluateAs(java.sql.Types.TINYINT, output(parameterIndex), 0, connection.getConfig().encoding);
		return v == null ? 0 : ((Number) v).byteValue();
	}

	public short getShort(int parameterIndex) throws SQLException {
		Object v = ParamUtil.evaluateAs(java.sql.Types.SMALLINT, output(parameterIndex), 0, connection.getConfig().encoding);
		return v == null ? 0 : ((Number) v).shortValue();
	}

	public int getInt(int parameterIndex) throws SQLException {
		Object v = ParamUtil.evaluateAs(java.sql.Types.INTEGER, output(parameterIndex), 0, connection.getConfig().encoding);
		return v == null ? 0 : ((Number) v).intValue();
	}

	public long getLong(int parameterIndex) throws SQLException {
		Object v = ParamUtil.evaluateAs(java.sql.Types.BIGINT, output(parameterIndex), 0, connection.getConfig().encoding);
		return v == null ? 0 : ((Number) v).longValue();
	}

	public float getFloat(int parameterIndex) throws SQLException {
		Object v = ParamUtil.evaluateAs(java.sql.Types.REAL, output(parameterIndex), 0, connection.getConfig().encoding);
		return v == null ? 0 : ((Number) v).floatValue();
	}

	public double getDouble(int parameterIndex) throws SQLException {
		Object v = ParamUtil.evaluateAs(java.sql.Types.DOUBLE, output(parameterIndex), 0, connection.getConfig().encoding);
		return v == null ? 0 : ((Number) v).doubleValue();
	}

	public BigDecimal getBigDecimal(int parameterIndex, int b) throws SQLException {
		Object v = output(parameterIndex);
		return v == null || v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
	}

	public byte[] getBytes(int parameterIndex) throws SQLException {
		return (byte[]) ParamUtil.evaluateAs(java.sql.Types.VARBINARY, output(parameterIndex), 0, connection.getConfig().encoding);
	}

	public Date getDate(int parameterIndex) throws SQLException {
		Object v = ParamUtil.evaluateAs(java.sql.Types.DATE, output(parameterIndex), 0, connection.getConfig().encoding);
		return v == null || v instanceof Date ? (Date) v : new Date(((java.util.Date) v).getTime());
	}

	public Time getTime(int parameterIndex) throws SQLException {
		Object v = ParamUtil.evaluateAs(java.sql.Types.TIME, output(parameterIndex), 0, connection.getConfig().encoding);
		return v == null || v instanceof Time ? (Time) v : new Time(((java.util.Date) v).getTime());
	}

	public Timestamp getTimestamp(int parameterIndex) throws SQLException {
		Object v = ParamUtil.evaluateAs(java.sql.Types.TIMESTAMP, output(parameterIndex), 0, connection.getConfig().encoding);
		return v == null || v instanceof Timestamp ? (Timestamp) v : new Timestamp(((java.util.Date) v).getTime());
	}

	public Object getObject(int parameterIndex) throws SQLException {
		return output(parameterIndex);
	}

	public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
		Object v = output(parameterIndex);
		return v == null || v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(v.toString());
	}

	public Object getObject(int parameterIndex, Map<String, Class<?>> b) throws SQLException {
		return output(parameterIndex);
	}

	public Ref getRef(int parameterIndex) throws SQLException {
		Object v = output(parameterIndex);
		if (v == null || v instanceof Ref)
			return (Ref) v;
		throw SQLState.SQLException("Parameter " + parameterIndex + " is no Ref", 139299);
	}

	public Blob getBlob(int parameterIndex) throws SQLException {
		Object v = output(parameterIndex);
		if (v == null || v instanceof Blob)
			return (Blob) v;
		throw SQLState.SQLException("Parameter " + parameterIndex + " is no Blob", 139299);
	}

	public Clob getClob(int parameterIndex) throws SQLException {
		Object v = output(parameterIndex);
		if (v == null || v instanceof Clob)
			return (Clob) v;
		throw SQLState.SQLException("Parameter " + parameterIndex + " is no Clob", 139299);
	}

	public Array getArray(int parameterIndex) throws SQLException {
		Object v = output(parameterIndex);
		if (v == null || v instanceof Array)
			return (Array) v;
		throw SQLState.SQLException("Parameter " + parameterIndex + " is no Array", 139299);
	}

	public Date getDate(int parameterIndex, Calendar b) throws SQLException {
		Object v = ParamUtil.evaluateAs(java.sql.Types.DATE, output(parameterIndex), 0, connection.getConfig().encoding);
		return v == null || v instanceof Date ? (Date) v : new Date(((java.util.Date) v).getTime());
	}

	public Time getTime(int parameterIndex, Calendar b) throws SQLException {
		Object v = ParamUtil.evaluateAs(java.sql.Types.TIME, output(parameterIndex), 0, connection.getConfig().encoding);
		return v == null || v instanceof Time ? (Time) v : new Time(((java.util.Date) v).getTime());
	}

	public Timestamp getTimestamp(int parameterIndex, Calendar b) throws SQLException {
		Object v = ParamUtil.evaluateAs(java.sql.Types.TIMESTAMP, output(parameterIndex), 0, connection.getConfig().encoding);
		return v == null || v instanceof Timestamp ? (Timestamp) v : new Timestamp(((java.util.Date) v).getTime());
	}

	public void registerOutParameter(int parameterIndex, int b, String c) throws SQLException {
		registerOut(parameterIndex, b);
	}

	public void registerOutParameter(String parameterName, int b) throws SQLException {
		throw new SQLFeatureNotSupportedException("registerOutParameter by name");
	}

	public void registerOutParameter(String parameterName, int b, int c) throws SQLException {
		throw new SQLFeatureNotSupportedException("registerOutParameter by name");
	}

	public void registerOutParameter(String parameterName, int b, String c) throws SQLException {
		throw new SQLFeatureNotSupportedException("registerOutParameter by name");
	}

	public URL getURL(int parameterIndex) throws SQLException {
		Object v = output(parameterIndex);
		if (v == null || v instanceof URL)
			return (URL) v;
		throw SQLState.SQLException("Parameter " + parameterIndex + " is no URL", 139299);
	}

	public void setURL(String parameterName, URL b) throws SQLException {
		throw new SQLFeatureNotSupportedException("setURL by name");
	}

	public void setNull(String parameterName, int b) throws SQLException {
		throw new SQLFeatureNotSupportedException("setNull by name");
	}

	public void setBoolean(String parameterName, boolean b) throws SQLException {
		throw new SQLFeatureNotSupportedException("setBoolean by name");
	}

	public void setByte(String parameterName, byte b) throws SQLException {
		throw new SQLFeatureNotSupportedException("setByte by name");
	}

	public void setShort(String parameterName, short b) throws SQLException {
		throw new SQLFeatureNotSupportedException("setShort by name");
	}

	public void setInt(String parameterName, int b) throws SQLException {
		throw new SQLFeatureNotSupportedException("setInt by name");
	}

	public void setLong(String parameterName, long b) throws SQLException {
		throw new SQLFeatureNotSupportedException("setLong by name");
	}

	public void setFloat(String parameterName, float b) throws SQLException {
		throw new SQLFeatureNotSupportedException("setFloat by name");
	}

	public void setDouble(String parameterName, double b) throws SQLException {
		throw new SQLFeatureNotSupportedException("setDouble by name");
	}

	public void setBigDecimal(String parameterName, BigDecimal b) throws SQLException {
		throw new SQLFeatureNotSupportedException("setBigDecimal by name");
	}

	public void setString(String parameterName, String b) throws SQLException {
		throw new SQLFeatureNotSupportedException("setString by name");
	}

	public void setBytes(String parameterName, byte[] b) throws SQLException {
		throw new SQLFeatureNotSupportedException("setBytes by name");
	}

	public void setDate(String parameterName, Date b) throws SQLException {
		throw new SQLFeatureNotSupportedException("setDate by name");
	}

	public void setTime(String parameterName, Time b) throws SQLException {
		throw new SQLFeatureNotSupportedException("setTime by name");
	}

	public void setTimestamp(String parameterName, Timestamp b) throws SQLException {
		throw new SQLFeatureNotSupportedException("setTimestamp by name");
	}

	public void setAsciiStream(String parameterName, InputStream b, int c) throws SQLException {
		throw new SQLFeatureNotSupportedException("setAsciiStream by name");
	}

	public void setBinaryStream(String parameterName, InputStream b, int c) throws SQLException {
		throw new SQLFeatureNotSupportedException("setBinaryStream by name");
	}

	public void setObject(String parameterName, Object b, int c, int d) throws SQLException {
		throw new SQLFeatureNotSupportedException("setObject by name");
	}

	public void setObject(String parameterName, Object b, int c) throws SQLException {
		throw new SQLFeatureNotSupportedException("setObject by name");
	}

	public void setObject(String parameterName, Object b) throws SQLException {
		throw new SQLFeatureNotSupportedException("setObject by name");
	}

	public void setCharacterStream(String parameterName, Reader b, int c) throws SQLException {
		throw new SQLFeatureNotSupportedException("setCharacterStream by name");
	}

	public void setDate(String parameterName, Date b, Calendar c) throws SQLException {
		throw new SQLFeatureNotSupportedException("setDate by name");
	}

	public void setTime(String parameterName, Time b, Calendar c) throws SQLException {
		throw new SQLFeatureNotSupportedException("setTime by name");
	}

	public void setTimestamp(String parameterName, Timestamp b, Calendar c) throws SQLException {
		throw new SQLFeatureNotSupportedException("setTimestamp by name");
	}

	public void setNull(String parameterName, int b, String c) throws SQLException {
		throw new SQLFeatureNotSupportedException("setNull by name");
	}

	public String getString(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException("getString by name");
	}

	public boolean getBoolean(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException("getBoolean by name");
	}

	public byte getByte(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException("getByte by name");
	}

	public short getShort(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException("getShort by name");
	}

	public int getInt(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException("getInt by name");
	}

	public long getLong(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException("getLong by name");
	}

	public float getFloat(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException("getFloat by name");
	}

	public double getDouble(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException("getDouble by name");
	}

	public byte[] getBytes(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException("getBytes by name");
	}

	public Date getDate(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException("getDate by name");
	}

	public Time getTime(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException("getTime by name");
	}

	public Timestamp getTimestamp(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException("getTimestamp by name");
	}

	public Object getObject(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException("getObject by name");
	}

	public BigDecimal getBigDecimal(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException("getBigDecimal by name");
	}

	public Object getObject(String parameterName, Map<String, Class<?>> b) throws SQLException {
		throw new SQLFeatureNotSupportedException("getObject by name");
	}

	public Ref getRef(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException("getRef by name");
	}

	public Blob getBlob(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException("getBlob by name");
	}

	public Clob getClob(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException("getClob by name");
	}

	public Array getArray(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException("getArray by name");
	}

	public Date getDate(String parameterName, Calendar b) throws SQLException {
		throw new SQLFeatureNotSupportedException("getDate by name");
	}

	public Time getTime(String parameterName, Calendar b) throws SQLException {
		throw new SQLFeatureNotSupportedException("getTime by name");
	}

	public Timestamp getTimestamp(String parameterName, Calendar b) throws SQLException {
		throw new SQLFeatureNotSupportedException("getTimestamp by name");
	}

	public URL getURL(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException("getURL by name");
	}

	public RowId getRowId(int parameterIndex) throws SQLException {
		Object v = output(parameterIndex);
		if (v == null || v instanceof RowId)
			return (RowId) v;
		throw SQLState.SQLException("Parameter " + parameterIndex + " is no RowId", 139299);
	}

	public RowId getRowId(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException("getRowId by name");
	}

	public void setRowId(String parameterName, RowId b) throws SQLException {
		throw new SQLFeatureNotSupportedException("setRowId by name");
	}

	public void setNString(String parameterName, String b) throws SQLException {
		throw new SQLFeatureNotSupportedException("setNString by name");
	}

	public void setNCharacterStream(String parameterName, Reader b, long c) throws SQLException {
		throw new SQLFeatureNotSupportedException("setNCharacterStream by name");
	}

	public void setNClob(String parameterName, NClob b) throws SQLException {
		throw new SQLFeatureNotSupportedException("setNClob by name");
	}

	public void setClob(String parameterName, Reader b, long c) throws SQLException {
		throw new SQLFeatureNotSupportedException("setClob by name");
	}

	public void setBlob(String parameterName, InputStream b, long c) throws SQLException {
		throw new SQLFeatureNotSupportedException("setBlob by name");
	}

	public void setNClob(String parameterName, Reader b, long c) throws SQLException {
		throw new SQLFeatureNotSupportedException("setNClob by name");
	}

	public NClob getNClob(int parameterIndex) throws SQLException {
		Object v = output(parameterIndex);
		if (v == null || v instanceof NClob)
			return (NClob) v;
		throw SQLState.SQLException("Parameter " + parameterIndex + " is no NClob", 139299);
	}

	public NClob getNClob(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException("getNClob by name");
	}

	public void setSQLXML(String parameterName, SQLXML b) throws SQLException {
		throw new SQLFeatureNotSupportedException("setSQLXML by name");
	}

	public SQLXML getSQLXML(int parameterIndex) throws SQLException {
		Object v = output(parameterIndex);
		if (v == null || v instanceof SQLXML)
			return (SQLXML) v;
		throw SQLState.SQLException("Parameter " + parameterIndex + " is no SQLXML", 139299);
	}

	public SQLXML getSQLXML(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException("getSQLXML by name");
	}

	public String getNString(int parameterIndex) throws SQLException {
		return (String) ParamUtil.evaluateAs(java.sql.Types.VARCHAR, output(parameterIndex), 0, connection.getConfig().encoding);
	}

	public String getNString(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException("getNString by name");
	}

	public Reader getNCharacterStream(int parameterIndex) throws SQLException {
		String v = getString(parameterIndex);
		return v == null ? null : new java.io.StringReader(v);
	}

	public Reader getNCharacterStream(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException("getNCharacterStream by name");
	}

	public Reader getCharacterStream(int parameterIndex) throws SQLException {
		String v = getString(parameterIndex);
		return v == null ? null : new java.io.StringReader(v);
	}

	public Reader getCharacterStream(String parameterName) throws SQLException {
		throw new SQLFeatureNotSupportedException("getCharacterStream by name");
	}

	public void setBlob(String parameterName, Blob b) throws SQLException {
		throw new SQLFeatureNotSupportedException("setBlob by name");
	}

	public void setClob(String parameterName, Clob b) throws SQLException {
		throw new SQLFeatureNotSupportedException("setClob by name");
	}

	public void setAsciiStream(String parameterName, InputStream b, long c) throws SQLException {
		throw new SQLFeatureNotSupportedException("setAsciiStream by name");
	}

	public void setBinaryStream(String parameterName, InputStream b, long c) throws SQLException {
		throw new SQLFeatureNotSupportedException("setBinaryStream by name");
	}

	public void setCharacterStream(String parameterName, Reader b, long c) throws SQLException {
		throw new SQLFeatureNotSupportedException("setCharacterStream by name");
	}

	public void setAsciiStream(String parameterName, InputStream b) throws SQLException {
		throw new SQLFeatureNotSupportedException("setAsciiStream by name");
	}

	public void setBinaryStream(String parameterName, InputStream b) throws SQLException {
		throw new SQLFeatureNotSupportedException("setBinaryStream by name");
	}

	public void setCharacterStream(String parameterName, Reader b) throws SQLException {
		throw new SQLFeatureNotSupportedException("setCharacterStream by name");
	}

	public void setNCharacterStream(String parameterName, Reader b) throws SQLException {
		throw new SQLFeatureNotSupportedException("setNCharacterStream by name");
	}

	public void setClob(String parameterName, Reader b) throws SQLException {
		throw new SQLFeatureNotSupportedException("setClob by name");
	}

	public void setBlob(String parameterName, InputStream b) throws SQLException {
		throw new SQLFeatureNotSupportedException("setBlob by name");
	}

	public void setNClob(String parameterName, Reader b) throws SQLException {
		throw new SQLFeatureNotSupportedException("setNClob by name");
	}

	public <T> T getObject(int parameterIndex, Class<T> b) throws SQLException {
		return b.cast(output(parameterIndex));
	}

	public <T> T getObject(String parameterName, Class<T> b) throws SQLException {
		throw new SQLFeatureNotSupportedException("getObject by name");
	}
}
