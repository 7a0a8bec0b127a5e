package com.valsalia.sql;

import com.valsalia.sql.common.TypeUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The connection's PreparedStatement (DatabaseConnection.prepareStatement): its SQL compiled once,
 * run with the values set for its parameter markers as the one row of the compiled statement's
 * parameter rows (CompiledSql.bindings, which its ParameterExpressions read), or a batch of such
 * rows in one run (executeFirst's batch, the range of rows and the counts it gives back).
 */
class PreparedStatementImpl extends DatabaseStatement implements PreparedStatement {
	private final CompiledSql compiled;
	private final Object generatedKeys;
	private Object[] parameters;
	private final ArrayList<Object[]> batch = new ArrayList<Object[]>();

	PreparedStatementImpl(DatabaseConnection connection, String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability, Object generatedKeys) throws SQLException {
		super(connection, resultSetType, resultSetConcurrency, resultSetHoldability);
		this.compiled = connection.compileSql(sql, false);
		this.generatedKeys = generatedKeys;
		this.parameters = new Object[compiled.parameterCount];
	}

	/** The count of the statement's parameter markers. */
	protected int parameterCount() {
		return parameters.length;
	}

	private Object run(int type) throws SQLException {
		checkClosed();
		compiled.bindings.rows = new Object[][] { parameters.clone() };
		compiled.bindings.rowIndex = 0;
		return dispatchRequest(type, compiled, null, generatedKeys);
	}

	@Override
	public ResultSet executeQuery() throws SQLException {
		return (ResultSet) run(72);
	}

	@Override
	public int executeUpdate() throws SQLException {
		Object count = run(74);
		return count instanceof Number ? ((Number) count).intValue() : 0;
	}

	@Override
	public boolean execute() throws SQLException {
		return run(-80298029) instanceof ResultSet;
	}

	@Override
	public void addBatch() throws SQLException {
		checkClosed();
		batch.add(parameters.clone());
	}

	@Override
	public void clearBatch() throws SQLException {
		batch.clear();
	}

	/** The batched rows in one run; a failed row ends it, with the counts of the rows before it. */
	@Override
	public int[] executeBatch() throws SQLException {
		checkClosed();
		if (batch.isEmpty())
			return new int[0];
		Object[] range = { new int[] { 0, batch.size() - 1 }, null };
		compiled.bindings.rows = batch.toArray(new Object[0][]);
		compiled.bindings.rowIndex = 0;
		try {
			dispatchRequest(74, compiled, range, generatedKeys);
			return (int[]) range[1];
		} catch (SQLException e) {
			BatchUpdateException failed = new BatchUpdateException(e.toString(), e.getSQLState(), e.getErrorCode(),
					range[1] == null ? new int[0] : (int[]) range[1]);
			failed.setNextException(e);
			throw failed;
		} finally {
			batch.clear();
		}
	}

	@Override
	public void close() throws SQLException {
		connection.recycleCompiledSql(compiled, isPoolable());
		super.close();
	}

	private void set(int index, Object value) throws SQLException {
		checkClosed();
		if (index < 1 || index > parameters.length)
			throw new SQLException("Invalid parameter index " + index + ".");
		parameters[index - 1] = value;
	}

	@Override
	public void clearParameters() throws SQLException {
		parameters = new Object[parameters.length];
	}

	@Override
	public void setNull(int index, int sqlType) throws SQLException {
		set(index, null);
	}

	@Override
	public void setNull(int index, int sqlType, String typeName) throws SQLException {
		set(index, null);
	}

	@Override
	public void setBoolean(int index, boolean x) throws SQLException {
		set(index, x);
	}

	@Override
	public void setByte(int index, byte x) throws SQLException {
		set(index, x);
	}

	@Override
	public void setShort(int index, short x) throws SQLException {
		set(index, x);
	}

	@Override
	public void setInt(int index, int x) throws SQLException {
		set(index, x);
	}

	@Override
	public void setLong(int index, long x) throws SQLException {
		set(index, x);
	}

	@Override
	public void setFloat(int index, float x) throws SQLException {
		set(index, x);
	}

	@Override
	public void setDouble(int index, double x) throws SQLException {
		set(index, x);
	}

	@Override
	public void setBigDecimal(int index, BigDecimal x) throws SQLException {
		set(index, x);
	}

	@Override
	public void setString(int index, String x) throws SQLException {
		set(index, x);
	}

	@Override
	public void setNString(int index, String x) throws SQLException {
		set(index, x);
	}

	@Override
	public void setBytes(int index, byte[] x) throws SQLException {
		set(index, x);
	}

	@Override
	public void setDate(int index, Date x) throws SQLException {
		set(index, x);
	}

	@Override
	public void setTime(int index, Time x) throws SQLException {
		set(index, x);
	}

	@Override
	public void setTimestamp(int index, Timestamp x) throws SQLException {
		set(index, x);
	}

	/** A date, time or timestamp read in the calendar's time zone. */
	private static long inZone(java.util.Date x, Calendar cal) {
		Calendar local = Calendar.getInstance();
		local.setTime(x);
		cal = (Calendar) cal.clone();
		cal.clear();
		cal.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH),
				local.get(Calendar.HOUR_OF_DAY), local.get(Calendar.MINUTE), local.get(Calendar.SECOND));
		cal.set(Calendar.MILLISECOND, local.get(Calendar.MILLISECOND));
		return cal.getTimeInMillis();
	}

	@Override
	public void setDate(int index, Date x, Calendar cal) throws SQLException {
		set(index, x == null || cal == null ? x : new Date(inZone(x, cal)));
	}

	@Override
	public void setTime(int index, Time x, Calendar cal) throws SQLException {
		set(index, x == null || cal == null ? x : new Time(inZone(x, cal)));
	}

	@Override
	public void setTimestamp(int index, Timestamp x, Calendar cal) throws SQLException {
		set(index, x == null || cal == null ? x : new Timestamp(inZone(x, cal)));
	}

	private static byte[] read(InputStream in, long length) throws SQLException {
		if (in == null)
			return null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; length != 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, length < 0 ? buffer.length : length))) > 0; length -= n)
				out.write(buffer, 0, n);
			return out.toByteArray();
		} catch (IOException e) {
			throw new SQLException("Failed to read the parameter's stream: " + e.getMessage());
		}
	}

	private static String read(Reader in, long length) throws SQLException {
		if (in == null)
			return null;
		try {
			StringWriter out = new StringWriter();
			char[] buffer = new char[4096];
			for (int n; length != 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, length < 0 ? buffer.length : length))) > 0; length -= n)
				out.write(buffer, 0, n);
			return out.toString();
		} catch (IOException e) {
			throw new SQLException("Failed to read the parameter's stream: " + e.getMessage());
		}
	}

	@Override
	public void setAsciiStream(int index, InputStream x, int length) throws SQLException {
		byte[] bytes = read(x, length);
		set(index, bytes == null ? null : new String(bytes, java.nio.charset.StandardCharsets.US_ASCII));
	}

	@Override
	public void setAsciiStream(int index, InputStream x, long length) throws SQLException {
		setAsciiStream(index, x, (int) length);
	}

	@Override
	public void setAsciiStream(int index, InputStream x) throws SQLException {
		setAsciiStream(index, x, -1);
	}

	@Override
	@Deprecated
	public void setUnicodeStream(int index, InputStream x, int length) throws SQLException {
		byte[] bytes = read(x, length);
		set(index, bytes == null ? null : new String(bytes, java.nio.charset.StandardCharsets.UTF_8));
	}

	@Override
	public void setBinaryStream(int index, InputStream x, int length) throws SQLException {
		set(index, read(x, length));
	}

	@Override
	public void setBinaryStream(int index, InputStream x, long length) throws SQLException {
		set(index, read(x, length));
	}

	@Override
	public void setBinaryStream(int index, InputStream x) throws SQLException {
		set(index, read(x, -1));
	}

	@Override
	public void setCharacterStream(int index, Reader x, int length) throws SQLException {
		set(index, read(x, length));
	}

	@Override
	public void setCharacterStream(int index, Reader x, long length) throws SQLException {
		set(index, read(x, length));
	}

	@Override
	public void setCharacterStream(int index, Reader x) throws SQLException {
		set(index, read(x, -1));
	}

	@Override
	public void setNCharacterStream(int index, Reader x, long length) throws SQLException {
		set(index, read(x, length));
	}

	@Override
	public void setNCharacterStream(int index, Reader x) throws SQLException {
		set(index, read(x, -1));
	}

	@Override
	public void setBlob(int index, Blob x) throws SQLException {
		set(index, x == null ? null : x.getBytes(1, (int) x.length()));
	}

	@Override
	public void setBlob(int index, InputStream x, long length) throws SQLException {
		set(index, read(x, length));
	}

	@Override
	public void setBlob(int index, InputStream x) throws SQLException {
		set(index, read(x, -1));
	}

	@Override
	public void setClob(int index, Clob x) throws SQLException {
		set(index, x == null ? null : x.getSubString(1, (int) x.length()));
	}

	@Override
	public void setClob(int index, Reader x, long length) throws SQLException {
		set(index, read(x, length));
	}

	@Override
	public void setClob(int index, Reader x) throws SQLException {
		set(index, read(x, -1));
	}

	@Override
	public void setNClob(int index, NClob x) throws SQLException {
		setClob(index, x);
	}

	@Override
	public void setNClob(int index, Reader x, long length) throws SQLException {
		set(index, read(x, length));
	}

	@Override
	public void setNClob(int index, Reader x) throws SQLException {
		set(index, read(x, -1));
	}

	@Override
	public void setObject(int index, Object x) throws SQLException {
		set(index, x);
	}

	@Override
	public void setObject(int index, Object x, int targetSqlType) throws SQLException {
		set(index, x);
	}

	@Override
	public void setObject(int index, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
		set(index, x instanceof BigDecimal ? ((BigDecimal) x).setScale(scaleOrLength, BigDecimal.ROUND_HALF_UP) : x);
	}

	@Override
	public void setRef(int index, Ref x) throws SQLException {
		set(index, x);
	}

	@Override
	public void setArray(int index, Array x) throws SQLException {
		set(index, x == null ? null : x.getArray());
	}

	@Override
	public void setURL(int index, URL x) throws SQLException {
		set(index, x == null ? null : x.toString());
	}

	@Override
	public void setRowId(int index, RowId x) throws SQLException {
		set(index, x == null ? null : x.getBytes());
	}

	@Override
	public void setSQLXML(int index, SQLXML x) throws SQLException {
		set(index, x == null ? null : x.getString());
	}

	/** The result's columns once a query has run; null before. */
	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		ResultSet result = getResultSet();
		return result == null ? null : result.getMetaData();
	}

	/** The parameters as they are set: their count, and each one's type by its value. */
	@Override
	public ParameterMetaData getParameterMetaData() throws SQLException {
		final Object[] values = parameters.clone();
		return new ParameterMetaData() {
			public int getParameterCount() {
				return values.length;
			}

			public int isNullable(int param) {
				return parameterNullableUnknown;
			}

			public boolean isSigned(int param) {
				return values[param - 1] instanceof Number;
			}

			public int getPrecision(int param) {
				return 0;
			}

			public int getScale(int param) {
				return values[param - 1] instanceof BigDecimal ? ((BigDecimal) values[param - 1]).scale() : 0;
			}

			public int getParameterType(int param) {
				return values[param - 1] == null ? Types.NULL : TypeUtil.typeCode(values[param - 1]);
			}

			public String getParameterTypeName(int param) {
				return values[param - 1] == null ? null : TypeUtil.typeNameOf(values[param - 1]);
			}

			public String getParameterClassName(int param) {
				return values[param - 1] == null ? Object.class.getName() : values[param - 1].getClass().getName();
			}

			public int getParameterMode(int param) {
				return parameterModeIn;
			}

			public <T> T unwrap(Class<T> iface) throws SQLException {
				if (iface.isInstance(this))
					return iface.cast(this);
				throw new SQLException("Not a wrapper for " + iface);
			}

			public boolean isWrapperFor(Class<?> iface) {
				return iface.isInstance(this);
			}
		};
	}
}
