package com.valsalia.sql;

import com.valsalia.expr.ParamUtil;
import com.valsalia.global.IntList;
import com.valsalia.global.SQLState;
import com.valsalia.global.TimeUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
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
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * A statement parsed once and run with its parameters (in no file), written from
 * AbstractConnection.prepareStatement, which makes one with the SQL text, the result-set type,
 * concurrency and holdability and what the caller asks back of an insert (modify, as
 * executeCommand takes it). The SQL is parsed when the statement is made; each run hands the
 * statement's parameters to the engine as the row source its parameter references read, the
 * first parameter at index 0. A batch entry is a copy of the parameters.
 */
public class PreparedStatementImpl extends BaseStatement implements PreparedStatement,
		com.valsalia.expr.RowSource {

	protected final String sql;
	protected final Object modify;
	protected StatementBatch statementBatch;
	protected Object[] parameters = new Object[8];

	protected PreparedStatementImpl(AbstractConnection connection, String sql, int resultSetType,
			int resultSetConcurrency, int resultSetHoldability, Object modify)
			throws SQLException {
		super(connection, resultSetType, resultSetConcurrency, resultSetHoldability);
		this.sql = sql;
		this.modify = modify;
		this.statementBatch = createCursor(connection.getConfig().flags, sql);
	}

	public Object valueAt(int index) {
		return index < parameters.length ? parameters[index] : null;
	}

	/** Sets parameter index (1 for the first). */
	protected void setParameter(int index, Object value) throws SQLException {
		checkOpen();
		if (index < 1)
			throw SQLState.SQLException("Invalid parameter index: " + index, 139299);
		if (index > parameters.length) {
			Object[] longer = new Object[Math.max(index, parameters.length * 2)];
			System.arraycopy(parameters, 0, longer, 0, parameters.length);
			parameters = longer;
		}
		parameters[index - 1] = value;
	}

	public ResultSet executeQuery() throws SQLException {
		checkOpen();
		return (ResultSet) executeCommand(70, statementBatch, this, null);
	}

	public int executeUpdate() throws SQLException {
		checkOpen();
		Object count = executeCommand(71, statementBatch, this, modify);
		return count == null ? 0 : ((Number) count).intValue();
	}

	public boolean execute() throws SQLException {
		checkOpen();
		return executeCommand(-80298029, statementBatch, this, modify) instanceof ResultSet;
	}

	public void addBatch() throws SQLException {
		checkOpen();
		batch.add((Object) parameters.clone());
	}

	/**
	 * Runs each parameter set as an update, as Statement.executeBatch runs each text; the
	 * parameters set last are kept.
	 */
	public int[] executeBatch() throws SQLException {
		checkOpen();
		Object[] current = parameters;
		IntList counts = new IntList(batch.size());
		try {
			for (int i = 0; i < batch.size(); i++) {
				parameters = (Object[]) batch.get2(i);
				try {
					counts.add(executeUpdate());
				} catch (SQLException se) {
					BatchUpdateException bue = new BatchUpdateException(se.toString(),
							se.getSQLState(), se.getErrorCode(), counts.toArray());
					bue.setNextException(se);
					throw bue;
				}
			}
			return counts.toArray();
		} finally {
			parameters = current;
			clearBatch();
		}
	}

	public void clearParameters() throws SQLException {
		checkOpen();
		java.util.Arrays.fill(parameters, null);
	}

	public void close() throws SQLException {
		try {
			if (statementBatch != null)
				statementBatch.release();
		} finally {
			statementBatch = null;
			super.close();
		}
	}

	/** Not known before the statement runs. */
	public ResultSetMetaData getMetaData() throws SQLException {
		checkOpen();
		return null;
	}

	public ParameterMetaData getParameterMetaData() throws SQLException {
		throw new SQLFeatureNotSupportedException("getParameterMetaData");
	}

	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		setParameter(parameterIndex, null);
	}

	public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
		setParameter(parameterIndex, null);
	}

	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		setParameter(parameterIndex, Boolean.valueOf(x));
	}

	public void setByte(int parameterIndex, byte x) throws SQLException {
		setParameter(parameterIndex, Integer.valueOf(x));
	}

	public void setShort(int parameterIndex, short x) throws SQLException {
		setParameter(parameterIndex, Integer.valueOf(x));
	}

	public void setInt(int parameterIndex, int x) throws SQLException {
		setParameter(parameterIndex, Integer.valueOf(x));
	}

	public void setLong(int parameterIndex, long x) throws SQLException {
		setParameter(parameterIndex, Long.valueOf(x));
	}

	public void setFloat(int parameterIndex, float x) throws SQLException {
		setParameter(parameterIndex, Double.valueOf(x));
	}

	public void setDouble(int parameterIndex, double x) throws SQLException {
		setParameter(parameterIndex, Double.valueOf(x));
	}

	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
		setParameter(parameterIndex, x);
	}

	public void setString(int parameterIndex, String x) throws SQLException {
		setParameter(parameterIndex, x);
	}

	public void setNString(int parameterIndex, String value) throws SQLException {
		setParameter(parameterIndex, value);
	}

	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		setParameter(parameterIndex, x);
	}

	public void setDate(int parameterIndex, Date x) throws SQLException {
		setDate(parameterIndex, x, getCalendar());
	}

	public void setTime(int parameterIndex, Time x) throws SQLException {
		setTime(parameterIndex, x, getCalendar());
	}

	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
		setTimestamp(parameterIndex, x, getCalendar());
	}

	/** A date in the calendar's zone is stored as the connection's zone reads it. */
	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
		setParameter(parameterIndex, x == null || cal == null ? x : TimeUtil.adjustDate(x, cal, false));
	}

	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
		setParameter(parameterIndex, x == null || cal == null ? x : TimeUtil.adjustTime(x, cal, false));
	}

	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
		setParameter(parameterIndex,
				x == null || cal == null ? x : TimeUtil.adjustTimestamp(x, cal, false));
	}

	public void setObject(int parameterIndex, Object x) throws SQLException {
		setParameter(parameterIndex, x);
	}

	/** The value converted to the java.sql.Types type given. */
	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
		setParameter(parameterIndex, ParamUtil.evaluateAs(targetSqlType, x, 0,
				connection.getConfig().encoding));
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength)
			throws SQLException {
		setObject(parameterIndex, x, targetSqlType);
	}

	private static byte[] readAll(InputStream in, long length) throws SQLException {
		if (in == null)
			return null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			long left = length < 0 ? Long.MAX_VALUE : length;
			for (int n; left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0; left -= n)
				out.write(buf, 0, n);
			return out.toByteArray();
		} catch (IOException e) {
			throw SQLState.SQLException("Failed to read the stream: " + e, 139299);
		}
	}

	private static String readAll(Reader in, long length) throws SQLException {
		if (in == null)
			return null;
		try {
			StringBuilder out = new StringBuilder();
			char[] buf = new char[4096];
			long left = length < 0 ? Long.MAX_VALUE : length;
			for (int n; left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0; left -= n)
				out.append(buf, 0, n);
			return out.toString();
		} catch (IOException e) {
			throw SQLState.SQLException("Failed to read the stream: " + e, 139299);
		}
	}

	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
		setAsciiStream(parameterIndex, x, (long) length);
	}

	public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
		byte[] b = readAll(x, length);
		setParameter(parameterIndex, b == null ? null : new String(b, java.nio.charset.StandardCharsets.US_ASCII));
	}

	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
		setAsciiStream(parameterIndex, x, -1L);
	}

	/** @deprecated as in PreparedStatement */
	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
		byte[] b = readAll(x, length);
		setParameter(parameterIndex, b == null ? null : new String(b, java.nio.charset.StandardCharsets.UTF_8));
	}

	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
		setParameter(parameterIndex, readAll(x, length));
	}

	public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
		setParameter(parameterIndex, readAll(x, length));
	}

	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
		setParameter(parameterIndex, readAll(x, -1L));
	}

	public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
		setParameter(parameterIndex, readAll(reader, length));
	}

	public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
		setParameter(parameterIndex, readAll(reader, length));
	}

	public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
		setParameter(parameterIndex, readAll(reader, -1L));
	}

	public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
		setParameter(parameterIndex, readAll(value, length));
	}

	public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
		setParameter(parameterIndex, readAll(value, -1L));
	}

	public void setBlob(int parameterIndex, Blob x) throws SQLException {
		setParameter(parameterIndex, x);
	}

	public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
		setParameter(parameterIndex, readAll(inputStream, length));
	}

	public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
		setParameter(parameterIndex, readAll(inputStream, -1L));
	}

	public void setClob(int parameterIndex, Clob x) throws SQLException {
		setParameter(parameterIndex, x);
	}

	public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
		setParameter(parameterIndex, readAll(reader, length));
	}

	public void setClob(int parameterIndex, Reader reader) throws SQLException {
		setParameter(parameterIndex, readAll(reader, -1L));
	}

	public void setNClob(int parameterIndex, NClob value) throws SQLException {
		setParameter(parameterIndex, value);
	}

	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
		setParameter(parameterIndex, readAll(reader, length));
	}

	public void setNClob(int parameterIndex, Reader reader) throws SQLException {
		setParameter(parameterIndex, readAll(reader, -1L));
	}

	public void setRef(int parameterIndex, Ref x) throws SQLException {
		throw new SQLFeatureNotSupportedException("setRef");
	}

	public void setArray(int parameterIndex, Array x) throws SQLException {
		throw new SQLFeatureNotSupportedException("setArray");
	}

	public void setRowId(int parameterIndex, RowId x) throws SQLException {
		setParameter(parameterIndex, x == null ? null : x.getBytes());
	}

	public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
		setParameter(parameterIndex, xmlObject == null ? null : xmlObject.getString());
	}

	public void setURL(int parameterIndex, URL x) throws SQLException {
		setParameter(parameterIndex, x == null ? null : x.toString());
	}
}
