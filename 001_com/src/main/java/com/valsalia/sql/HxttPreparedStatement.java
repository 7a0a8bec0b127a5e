package com.valsalia.sql;

import com.valsalia.expression.CellValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.rmi.RemoteException;
import java.sql.Array;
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
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;

/**
 * A statement parsed once and run many times. Locally the parameter cells that the parser left
 * in each statement (under key 109) take the values set here; the query code keeps its plan for
 * the next run. With a driver server, every call goes over RMI.
 */
public class HxttPreparedStatement extends HxttStatement implements PreparedStatement {
	private HxttPreparedStatementInterface remotePrepared = null;

	private ArrayList statements = null;

	/** The parameter cells in the order of their markers. */
	private ArrayList parameters = new ArrayList();

	/** Parameter values saved by addBatch(). */
	private ArrayList parameterBatch = new ArrayList();

	public HxttPreparedStatement(HxttConnection connection, String sql) throws SQLException {
		this(connection, sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
	}

	public HxttPreparedStatement(HxttConnection connection, String sql, int resultSetType, int resultSetConcurrency)
			throws SQLException {
		super(connection, resultSetType, resultSetConcurrency);
		statements = HxttSQL.parseSql(sql, connection.getCharSet());
		for (int i = 0; i < statements.size(); i++) {
			ArrayList cells = (ArrayList) ((Hashtable) statements.get(i)).get(new Integer(109));
			if (cells != null) {
				parameters.addAll(cells);
			}
		}
	}

	public HxttPreparedStatement(HxttPreparedStatementInterface remote) {
		super(remote);
		remotePrepared = remote;
	}

	private SQLException remoteError(RemoteException e) {
		return new SQLException(e.toString(), "Remote database access", 655616);
	}

	private void setParameter(int parameterIndex, Object value) throws SQLException {
		if (parameterIndex < 1 || parameterIndex > parameters.size()) {
			throw new SQLException("Invalid parameter index " + parameterIndex + ": the statement has "
					+ parameters.size() + " parameters.", "Invalid parameter value", 139299);
		}
		((CellValue) parameters.get(parameterIndex - 1)).setOverride(value);
	}

	private static byte[] read(InputStream in, long length) throws SQLException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while (length != 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, length < 0 ? buffer.length : length))) > 0) {
				out.write(buffer, 0, n);
				length -= length < 0 ? 0 : n;
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new SQLException(e.toString(), "Data exception", 139264);
		}
	}

	private static char[] read(Reader in, long length) throws SQLException {
		try {
			StringBuffer out = new StringBuffer();
			char[] buffer = new char[4096];
			int n;
			while (length != 0 && (n = in.read(buffer, 0, (int) Math.min(buffer.length, length < 0 ? buffer.length : length))) > 0) {
				out.append(buffer, 0, n);
				length -= length < 0 ? 0 : n;
			}
			char[] chars = new char[out.length()];
			out.getChars(0, chars.length, chars, 0);
			return chars;
		} catch (IOException e) {
			throw new SQLException(e.toString(), "Data exception", 139264);
		}
	}

	public void addBatch() throws SQLException {
		if (remotePrepared != null) {
			try {
				remotePrepared.addBatch();
				return;
			} catch (RemoteException e) {
				throw remoteError(e);
			}
		}
		Object[] values = new Object[parameters.size()];
		for (int i = 0; i < values.length; i++) {
			values[i] = ((CellValue) parameters.get(i)).getValue(601, null);
		}
		parameterBatch.add(values);
	}

	public void clearBatch() throws SQLException {
		super.clearBatch();
		parameterBatch.clear();
	}

	/**
	 * Runs the statement once for each set of parameters saved by addBatch(), then the statements
	 * added as text.
	 */
	public int[] executeBatch() throws SQLException {
		if (remotePrepared != null || parameterBatch.size() == 0) {
			return super.executeBatch();
		}
		int[] counts = new int[parameterBatch.size()];
		for (int i = 0; i < counts.length; i++) {
			Object[] values = (Object[]) parameterBatch.get(i);
			for (int j = 0; j < values.length; j++) {
				setParameter(j + 1, values[j]);
			}
			counts[i] = executeUpdate();
		}
		parameterBatch.clear();
		int[] more = super.executeBatch();
		int[] all = new int[counts.length + (more == null ? 0 : more.length)];
		System.arraycopy(counts, 0, all, 0, counts.length);
		if (more != null) {
			System.arraycopy(more, 0, all, counts.length, more.length);
		}
		return all;
	}

	public void clearParameters() throws SQLException {
		if (remotePrepared != null) {
			try {
				remotePrepared.clearParameters();
				return;
			} catch (RemoteException e) {
				throw remoteError(e);
			}
		}
		for (int i = 0; i < parameters.size(); i++) {
			((CellValue) parameters.get(i)).setOverride(null);
		}
	}

	public boolean execute() throws SQLException {
		if (remotePrepared != null) {
			try {
				return remotePrepared.execute();
			} catch (RemoteException e) {
				throw remoteError(e);
			}
		}
		Object[] r = sql.executeStatements(statements, 0, this);
		if (r == null) {
			return false;
		}
		synchronized (results) {
			for (int i = 0; i < r.length; i++) {
				results.add(r[i]);
			}
		}
		return r[0] instanceof ResultSet;
	}

	public ResultSet executeQuery() throws SQLException {
		if (remotePrepared != null) {
			try {
				return remotePrepared.executeQuery();
			} catch (RemoteException e) {
				throw remoteError(e);
			}
		}
		Object[] r = sql.executeStatements(statements, 1, this);
		if (r != null) {
			for (int i = 0; i < r.length; i++) {
				if (r[i] instanceof ResultSet) {
					synchronized (results) {
						results.add(r[i]);
					}
					return (ResultSet) r[i];
				}
			}
		}
		throw new SQLException("Can't get a ResultSet after executed the query.", "No data", 8192);
	}

	public int executeUpdate() throws SQLException {
		if (remotePrepared != null) {
			try {
				return remotePrepared.executeUpdate();
			} catch (RemoteException e) {
				throw remoteError(e);
			}
		}
		Object[] r = sql.executeStatements(statements, 3, this);
		if (r != null) {
			for (int i = 0; i < r.length; i++) {
				if (r[i] instanceof Integer) {
					return ((Integer) r[i]).intValue();
				}
			}
		}
		return 0;
	}

	/**
	 * The columns aren't known before the statement runs, so locally this is null.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		if (remotePrepared != null) {
			try {
				return remotePrepared.getMetaData();
			} catch (RemoteException e) {
				throw remoteError(e);
			}
		}
		return null;
	}

	/**
	 * Tells how many parameters there are; their types are those of the values set.
	 */
	public ParameterMetaData getParameterMetaData() throws SQLException {
		final int count = parameters.size();
		return new ParameterMetaData() {
			public int getParameterCount() {
				return count;
			}

			public int isNullable(int param) {
				return parameterNullableUnknown;
			}

			public boolean isSigned(int param) {
				return false;
			}

			public int getPrecision(int param) {
				return 0;
			}

			public int getScale(int param) {
				return 0;
			}

			public int getParameterType(int param) {
				return Types.OTHER;
			}

			public String getParameterTypeName(int param) {
				return "OTHER";
			}

			public String getParameterClassName(int param) {
				return "java.lang.Object";
			}

			public int getParameterMode(int param) {
				return parameterModeIn;
			}

			public Object unwrap(Class iface) throws SQLException {
				throw new SQLException("Not a wrapper", "Data exception", 139264);
			}

			public boolean isWrapperFor(Class iface) {
				return false;
			}
		};
	}

	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		if (remotePrepared != null) {
			try {
				remotePrepared.setNull(parameterIndex, sqlType);
				return;
			} catch (RemoteException e) {
				throw remoteError(e);
			}
		}
		setParameter(parameterIndex, null);
	}

	public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
		if (remotePrepared != null) {
			try {
				remotePrepared.setNull(parameterIndex, sqlType, typeName);
				return;
			} catch (RemoteException e) {
				throw remoteError(e);
			}
		}
		setParameter(parameterIndex, null);
	}

	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		if (remotePrepared != null) {
			try {
				remotePrepared.setBoolean(parameterIndex, x);
				return;
			} catch (RemoteException e) {
				throw remoteError(e);
			}
		}
		setParameter(parameterIndex, Boolean.valueOf(x));
	}

	public void setByte(int parameterIndex, byte x) throws SQLException {
		if (remotePrepared != null) {
			try {
				remotePrepared.setByte(parameterIndex, x);
				return;
			} catch (RemoteException e) {
				throw remoteError(e);
			}
		}
		setParameter(parameterIndex, new Byte(x));
	}

	public void setShort(int parameterIndex, short x) throws SQLException {
		if (remotePrepared != null) {
			try {
				remotePrepared.setShort(parameterIndex, x);
				return;
			} catch (RemoteException e) {
				throw remoteError(e);
			}
		}
		setParameter(parameterIndex, new Short(x));
	}

	public void setInt(int parameterIndex, int x) throws SQLException {
		if (remotePrepared != null) {
			try {
				remotePrepared.setInt(parameterIndex, x);
				return;
			} catch (RemoteException e) {
				throw remoteError(e);
			}
		}
		setParameter(parameterIndex, new Integer(x));
	}

	public void setLong(int parameterIndex, long x) throws SQLException {
		if (remotePrepared != null) {
			try {
				remotePrepared.setLong(parameterIndex, x);
				return;
			} catch (RemoteException e) {
				throw remoteError(e);
			}
		}
		setParameter(parameterIndex, new Long(x));
	}

	public void setFloat(int parameterIndex, float x) throws SQLException {
		if (remotePrepared != null) {
			try {
				remotePrepared.setFloat(parameterIndex, x);
				return;
			} catch (RemoteException e) {
				throw remoteError(e);
			}
		}
		setParameter(parameterIndex, new Float(x));
	}

	public void setDouble(int parameterIndex, double x) throws SQLException {
		if (remotePrepared != null) {
			try {
				remotePrepared.setDouble(parameterIndex, x);
				return;
			} catch (RemoteException e) {
				throw remoteError(e);
			}
		}
		setParameter(parameterIndex, new Double(x));
	}

	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
		if (remotePrepared != null) {
			try {
				remotePrepared.setBigDecimal(parameterIndex, x);
				return;
			} catch (RemoteException e) {
				throw remoteError(e);
			}
		}
		setParameter(parameterIndex, x);
	}

	public void setString(int parameterIndex, String x) throws SQLException {
		if (remotePrepared != null) {
			try {
				remotePrepared.setString(parameterIndex, x);
				return;
			} catch (RemoteException e) {
				throw remoteError(e);
			}
		}
		setParameter(parameterIndex, x);
	}

	public void setNString(int parameterIndex, String x) throws SQLException {
		setString(parameterIndex, x);
	}

	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		if (remotePrepared != null) {
			try {
				remotePrepared.setBytes(parameterIndex, x);
				return;
			} catch (RemoteException e) {
				throw remoteError(e);
			}
		}
		setParameter(parameterIndex, x);
	}

	public void setDate(int parameterIndex, Date x) throws SQLException {
		if (remotePrepared != null) {
			try {
				remotePrepared.setDate(parameterIndex, x);
				return;
			} catch (RemoteException e) {
				throw remoteError(e);
			}
		}
		setParameter(parameterIndex, x);
	}

	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
		if (remotePrepared != null) {
			try {
				remotePrepared.setDate(parameterIndex, x, cal);
				return;
			} catch (RemoteException e) {
				throw remoteError(e);
			}
		}
		setParameter(parameterIndex, x);
	}

	public void setTime(int parameterIndex, Time x) throws SQLException {
		if (remotePrepared != null) {
			try {
				remotePrepared.setTime(parameterIndex, x);
				return;
			} catch (RemoteException e) {
				throw remoteError(e);
			}
		}
		setParameter(parameterIndex, x);
	}

	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
		if (remotePrepared != null) {
			try {
				remotePrepared.setTime(parameterIndex, x, cal);
				return;
			} catch (RemoteException e) {
				throw remoteError(e);
			}
		}
		setParameter(parameterIndex, x);
	}

	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
		if (remotePrepared != null) {
			try {
				remotePrepared.setTimestamp(parameterIndex, x);
				return;
			} catch (RemoteException e) {
				throw remoteError(e);
			}
		}
		setParameter(parameterIndex, x);
	}

	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException {
		if (remotePrepared != null) {
			try {
				remotePrepared.setTimestamp(parameterIndex, x, cal);
				return;
			} catch (RemoteException e) {
				throw remoteError(e);
			}
		}
		setParameter(parameterIndex, x);
	}

	public void setObject(int parameterIndex, Object x) throws SQLException {
		if (remotePrepared != null) {
			try {
				remotePrepared.setObject(parameterIndex, x);
				return;
			} catch (RemoteException e) {
				throw remoteError(e);
			}
		}
		setParameter(parameterIndex, x);
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
		if (remotePrepared != null) {
			try {
				remotePrepared.setObject(parameterIndex, x, targetSqlType);
				return;
			} catch (RemoteException e) {
				throw remoteError(e);
			}
		}
		setParameter(parameterIndex, x);
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException {
		if (remotePrepared != null) {
			try {
				remotePrepared.setObject(parameterIndex, x, targetSqlType, scale);
				return;
			} catch (RemoteException e) {
				throw remoteError(e);
			}
		}
		setParameter(parameterIndex, x instanceof BigDecimal ? ((BigDecimal) x).setScale(scale, BigDecimal.ROUND_HALF_UP) : x);
	}

	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
		setAsciiStream(parameterIndex, x, (long) length);
	}

	public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
		byte[] bytes = read(x, length);
		if (remotePrepared != null) {
			try {
				remotePrepared.setAsciiStream(parameterIndex, bytes, bytes.length);
				return;
			} catch (RemoteException e) {
				throw remoteError(e);
			}
		}
		setParameter(parameterIndex, new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1));
	}

	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
		setAsciiStream(parameterIndex, x, -1L);
	}

	/**
	 * The stream holds UTF-8 text, as the setter's contract has it.
	 */
	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
		setString(parameterIndex, new String(read(x, length), java.nio.charset.StandardCharsets.UTF_8));
	}

	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
		setBinaryStream(parameterIndex, x, (long) length);
	}

	public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
		byte[] bytes = read(x, length);
		if (remotePrepared != null) {
			try {
				remotePrepared.setBinaryStream(parameterIndex, bytes, bytes.length);
				return;
			} catch (RemoteException e) {
				throw remoteError(e);
			}
		}
		setParameter(parameterIndex, bytes);
	}

	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
		setBinaryStream(parameterIndex, x, -1L);
	}

	public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
		setCharacterStream(parameterIndex, reader, (long) length);
	}

	public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
		char[] chars = read(reader, length);
		if (remotePrepared != null) {
			try {
				remotePrepared.setCharacterStream(parameterIndex, chars, chars.length);
				return;
			} catch (RemoteException e) {
				throw remoteError(e);
			}
		}
		setParameter(parameterIndex, new String(chars));
	}

	public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
		setCharacterStream(parameterIndex, reader, -1L);
	}

	public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
		setCharacterStream(parameterIndex, value, length);
	}

	public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
		setCharacterStream(parameterIndex, value, -1L);
	}

	public void setBlob(int parameterIndex, Blob x) throws SQLException {
		if (remotePrepared != null) {
			try {
				remotePrepared.setBlob(parameterIndex, x);
				return;
			} catch (RemoteException e) {
				throw remoteError(e);
			}
		}
		setParameter(parameterIndex, x == null ? null : x.getBytes(1, (int) x.length()));
	}

	public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
		setBinaryStream(parameterIndex, inputStream, length);
	}

	public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
		setBinaryStream(parameterIndex, inputStream, -1L);
	}

	public void setClob(int parameterIndex, Clob x) throws SQLException {
		if (remotePrepared != null) {
			try {
				remotePrepared.setClob(parameterIndex, x);
				return;
			} catch (RemoteException e) {
				throw remoteError(e);
			}
		}
		setParameter(parameterIndex, x == null ? null : x.getSubString(1, (int) x.length()));
	}

	public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
		setCharacterStream(parameterIndex, reader, length);
	}

	public void setClob(int parameterIndex, Reader reader) throws SQLException {
		setCharacterStream(parameterIndex, reader, -1L);
	}

	public void setNClob(int parameterIndex, NClob value) throws SQLException {
		setClob(parameterIndex, value);
	}

	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
		setCharacterStream(parameterIndex, reader, length);
	}

	public void setNClob(int parameterIndex, Reader reader) throws SQLException {
		setCharacterStream(parameterIndex, reader, -1L);
	}

	public void setArray(int parameterIndex, Array x) throws SQLException {
		if (remotePrepared != null) {
			try {
				remotePrepared.setArray(parameterIndex, x);
				return;
			} catch (RemoteException e) {
				throw remoteError(e);
			}
		}
		throw new SQLFeatureNotSupportedException("DBF fields hold no arrays");
	}

	public void setRef(int parameterIndex, Ref x) throws SQLException {
		if (remotePrepared != null) {
			try {
				remotePrepared.setRef(parameterIndex, x);
				return;
			} catch (RemoteException e) {
				throw remoteError(e);
			}
		}
		throw new SQLFeatureNotSupportedException("DBF fields hold no references");
	}

	public void setURL(int parameterIndex, URL x) throws SQLException {
		setString(parameterIndex, x == null ? null : x.toString());
	}

	public void setRowId(int parameterIndex, RowId x) throws SQLException {
		throw new SQLFeatureNotSupportedException("DBF rows have no RowId");
	}

	public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException {
		throw new SQLFeatureNotSupportedException("DBF fields hold no XML");
	}
}
