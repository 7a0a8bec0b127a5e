/*
 * Buffers prepared-statement parameters on the client in three parallel arrays: a status byte, a
 * type byte and a value for each 1-based index. All three arrays are shipped with each execute
 * call to the remote statement. Setters only touch the local arrays through bindParameter, and
 * nothing goes over the wire until executeQuery, executeUpdate, execute or addBatch runs. Stream
 * and reader setters read their input into memory first, so the arrays hold only plain values.
 * Remote failures become SQLException carrying the RemoteException text.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.SQLState;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.rmi.RemoteException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

public class RemotePreparedStatement2 extends RemoteStatementStub implements
		PreparedStatement {

	/**
	 * Parallel arrays indexed by parameterIndex - 1. Status 2 marks a bound slot and the default 0
	 * an unbound gap; the type byte identifies which setter filled the slot, and the value holds
	 * what it stored. All three stay null until the first bind and are always replaced together.
	 */
	private byte[] paramStatus;
	private byte[] paramTypes;
	private Object[] paramValues;

	private void bindParameter(byte type, int index, Object value)
			throws SQLException {
		// Growth makes the arrays exactly index long, copying existing slots. Example: binding 3
		// on a fresh statement creates length-3 arrays; binding 5 next grows them to 5 and leaves
		// slot 4 at status 0. The 30000 cap is checked only when growth is needed, and rebinding
		// an index just overwrites its slot.
		if (paramStatus == null || paramStatus.length < index) {
			if (index > 30000) {
				throw SQLState.SQLException("forbidden attack: you have used parameterIndex "+index, 139299);
			}

			byte[] ps = new byte[index];
			byte[] pt = new byte[index];
			Object[] pv = new Object[index];

			if (paramStatus != null) {
				System.arraycopy(paramStatus, 0, ps, 0, paramStatus.length);
				System.arraycopy(paramTypes, 0, pt, 0, paramTypes.length);
				System.arraycopy(paramValues, 0, pv, 0, paramValues.length);
			}
			paramStatus = ps;
			paramTypes = pt;
			paramValues = pv;
		}

		// Index 0 passes the growth check but index - 1 is -1, so the write throws
		// ArrayIndexOutOfBoundsException, which becomes the SQLException below. For setInt(0, 7)
		// on a fresh statement, empty arrays are created first and then this write fails.
		try {
			paramStatus[index - 1] = 2;
			paramTypes[index - 1] = type;
			paramValues[index - 1] = value;
		} catch (ArrayIndexOutOfBoundsException aioobe) {
			throw SQLState.SQLException("ParameterIndex is from 1, but you have used "+index, 139299);
		}

	}

	private void sendParameters() throws SQLException {
		// Skips the remote call when nothing has been bound; otherwise the arrays go as they are,
		// unbound gaps included.
		if (paramStatus != null) {
			try {
				((RemotePreparedStatement) remoteStatement).sendExecute(
						paramStatus, paramTypes, paramValues);
			} catch (RemoteException re) {
				throw SQLState.SQLException(re.toString(), 655616);
			}
		}
	}

	private void clearParameterState() throws SQLException {
		// Dropping the arrays forgets every binding; the next bind rebuilds them from scratch.
		paramStatus = null;
		paramTypes = null;
		paramValues = null;
	}

	public void clearBatch() throws SQLException {
		// Local bindings are forgotten before the inherited batch state is cleared.
		clearParameterState();
		super.clearBatch();
	}

	/** @deprecated */
	public void setUnicodeStream(int parameterIndex, InputStream x, int length)
			throws SQLException {
		this.setBinaryStream(parameterIndex, x, length);
	}

	public RemotePreparedStatement2(RemoteConnectionProxy con,
			RemotePreparedStatement handle) {
		super(con, handle);
	}

	public ResultSet executeQuery() throws java.sql.SQLException {
		try {
			// The arrays go as they stand and may be null if nothing was bound. They are not
			// cleared afterwards, so a second execution reuses the same bindings unless they are
			// changed or cleared.
			return new RemoteResultSet(
					((RemotePreparedStatement) remoteStatement)
							.sendExecuteQuery(paramStatus, paramTypes,
									paramValues));
		} catch (RemoteException re) {
			throw SQLState.SQLException(re.toString(), 655616);
		}
	}

	public int executeUpdate() throws SQLException {
		try {
			return ((RemotePreparedStatement) remoteStatement)
					.sendExecuteUpdate(paramStatus, paramTypes, paramValues);
		} catch (RemoteException re) {
			throw SQLState.SQLException(re.toString(), 655616);
		}
	}

	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		// The slot stores the boxed sqlType, not null; only the type byte tells it apart from
		// setInt, which also stores an Integer.
		this
				.bindParameter((byte) 0, parameterIndex, new Integer(
						sqlType));
	}

	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		this.bindParameter((byte) 1, parameterIndex, x ? Boolean.TRUE
				: Boolean.FALSE);
	}

	public void setByte(int parameterIndex, byte x) throws SQLException {
		this.bindParameter((byte) 2, parameterIndex, new Byte(x));
	}

	public void setShort(int parameterIndex, short x) throws SQLException {
		this.bindParameter((byte) 3, parameterIndex, new Short(x));
	}

	public void setInt(int parameterIndex, int x) throws SQLException {
		this.bindParameter((byte) 4, parameterIndex, new Integer(x));
	}

	public void setLong(int parameterIndex, long x) throws SQLException {
		this.bindParameter((byte) 6, parameterIndex, new Long(x));
	}

	public void setFloat(int parameterIndex, float x) throws SQLException {
		this.bindParameter((byte) 5, parameterIndex, new Float(x));
	}

	public void setDouble(int parameterIndex, double x) throws SQLException {
		this.bindParameter((byte) 7, parameterIndex, new Double(x));
	}

	public void setBigDecimal(int parameterIndex, BigDecimal x)
			throws SQLException {
		this.bindParameter((byte) 8, parameterIndex, x);
	}

	public void setString(int parameterIndex, String x) throws SQLException {
		this.bindParameter((byte) 9, parameterIndex, x);
	}

	/**
	 * The caller's array is stored without copying, so changes made to it before execution are
	 * visible in the slot.
	 */
	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		this.bindParameter((byte) 10, parameterIndex, x);
	}

	public void setDate(int parameterIndex, Date x) throws SQLException {
		this.bindParameter((byte) 11, parameterIndex, x);
	}

	public void setTime(int parameterIndex, Time x) throws SQLException {
		this.bindParameter((byte) 12, parameterIndex, x);
	}

	public void setTimestamp(int parameterIndex, Timestamp x)
			throws SQLException {
		this.bindParameter((byte) 14, parameterIndex, x);
	}

	public void setAsciiStream(int parameterIndex, InputStream x, int length)
			throws SQLException {
		// The buffer is sized to the declared length before reading. The loop ends at end of
		// stream or when read returns 0, so a short stream leaves the tail zero-filled and the
		// full length is still bound. Example: length 8 with a 5-byte stream binds the 5 data
		// bytes followed by 3 zero bytes.
		byte[] buf = new byte[length];
		try {
			int off = 0, n;
			while (off < length && (n = x.read(buf, off, length - off)) > 0)
				off += n;
		} catch (java.io.IOException ioe) {
			throw SQLState.SQLException(ioe.toString(), 393216);
		}
		this.bindParameter((byte) 13, parameterIndex, buf);
	}

	public void setBinaryStream(int parameterIndex, InputStream x, int length)
			throws SQLException {
		// Same read loop as setAsciiStream, bound under a different type byte.
		byte[] buf = new byte[length];
		try {
			int off = 0, n;
			while (off < length && (n = x.read(buf, off, length - off)) > 0)
				off += n;
		} catch (java.io.IOException ioe) {
			throw SQLState.SQLException(ioe.toString(), 393216);
		}
		this.bindParameter((byte) 15, parameterIndex, buf);
	}

	public void clearParameters() throws SQLException {
		try {
			// Local state is cleared before resetRemote, so the bindings are already gone even if
			// the remote reset throws.
			clearParameterState();
			((RemotePreparedStatement) this.remoteStatement).resetRemote();
		} catch (RemoteException re) {
			throw SQLState.SQLException(re.toString(), 655616);
		}
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType,
			int scale) throws SQLException {
		// The value and its typing arguments share one slot as an Object[]: {x, targetSqlType,
		// scale} here and {x, targetSqlType} in the overload below, each with its own type byte.
		this.bindParameter((byte) 18, parameterIndex, new Object[] {
				x, new Integer(targetSqlType), new Integer(scale) });
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType)
			throws SQLException {
		this.bindParameter((byte) 17, parameterIndex, new Object[] {
				x, new Integer(targetSqlType) });
	}

	public void setObject(int parameterIndex, Object x) throws SQLException {
		this.bindParameter((byte) 16, parameterIndex, x);
	}

	public boolean execute() throws SQLException {
		try {
			return ((RemotePreparedStatement) remoteStatement).sendExecuteAny(
					paramStatus, paramTypes, paramValues);
		} catch (RemoteException re) {
			throw SQLState.SQLException(re.toString(), 655616);
		}
	}

	public void close() throws SQLException {
		try {
			// Local bindings are cleared before cancel, so they are gone even when the remote call
			// throws.
			clearParameterState();
			remoteStatement.cancel();
		} catch (RemoteException re) {
			throw SQLState.SQLException(re.toString(), 655616);
		}
	}

	public void setArray(int index, Array x) throws SQLException {
		this.bindParameter((byte) 19, index, x);
	}

	public void setClob(int index, Clob x) throws SQLException {
		this.bindParameter((byte) 20, index, x);
	}

	public void setBlob(int index, Blob x) throws SQLException {
		this.bindParameter((byte) 21, index, x);
	}

	public void setRef(int index, Ref x) throws SQLException {
		this.bindParameter((byte) 22, index, x);
	}

	public void setNull(int parameterIndex, int sqlType, String typeName)
			throws SQLException {
		this.bindParameter((byte) 23, parameterIndex, new Object[] {
				new Integer(sqlType), typeName });
	}

	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal)
			throws SQLException {
		// Calendar setters store the value and the Calendar object itself in an Object[], so
		// changes made to that Calendar before execution show up in the slot.
		this.bindParameter((byte) 25, parameterIndex,
				new Object[] { x, cal });
	}

	public void setTime(int parameterIndex, Time x, Calendar cal)
			throws SQLException {
		this.bindParameter((byte) 26, parameterIndex, new Object[] {
				x, cal });
	}

	public void setDate(int parameterIndex, Date x, Calendar cal)
			throws SQLException {
		this.bindParameter((byte) 24, parameterIndex, new Object[] {
				x, cal });
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		try {
			// The remote metadata is wrapped in a ResultSetMetaDataAdapter before it reaches the
			// caller.
			return new ResultSetMetaDataAdapter(((RemotePreparedStatement) remoteStatement).getResultSetMetaData());
		} catch (RemoteException re) {
			throw SQLState.SQLException(re.toString(), 655616);
		}
	}

	public void setCharacterStream(int parameterIndex, Reader reader, int length)
			throws SQLException {
		// Char counterpart of setAsciiStream: a short reader leaves trailing zero chars in the
		// bound array.
		char[] buf = new char[length];
		try {
			int off = 0, n;
			while (off < length && (n = reader.read(buf, off, length - off)) > 0)
				off += n;
		} catch (java.io.IOException ioe) {
			throw SQLState.SQLException(ioe.toString(), 393216);
		}
		this.bindParameter((byte) 27, parameterIndex, buf);
	}

	public void addBatch() throws SQLException {
		try {
			// sendParameters ships the current bindings, and closeRemote runs after it. The local
			// arrays stay filled, so the next batch entry starts from the same values unless they
			// are rebound or cleared.
			sendParameters();
			((RemotePreparedStatement) remoteStatement).closeRemote();
		} catch (RemoteException re) {
			throw SQLState.SQLException(re.toString(), 655616);
		}
	}

	public void setURL(int parameterIndex, URL x) throws SQLException {
		this.bindParameter((byte) 28, parameterIndex, x);
	}

	public ParameterMetaData getParameterMetaData() throws SQLException {
		try {
			return ((RemotePreparedStatement) remoteStatement).getParameterMetaDataRemote();
		} catch (RemoteException re) {
			throw SQLState.SQLException(re.toString(), 655616);
		}
	}


	// ------------------------------ JDBC 4 ------------------------------

	static byte[] readAll(InputStream in, long length) throws SQLException {
		try {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// A negative length means read to end of stream. Each read is capped at 4096 bytes or
			// what is left, so the int cast never exceeds 4096. Example: length 10000 reads 4096,
			// 4096 and 1808 bytes; a stream ending after 3000 bytes returns those 3000.
			long left = length < 0 ? Long.MAX_VALUE : length;
			int n;
			while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
				out.write(buf, 0, n);
				left -= n;
			}
			// Unlike the int-length setters, the result is exactly as long as the data read, with
			// no padding.
			return out.toByteArray();
		} catch (java.io.IOException e) {
			throw SQLState.SQLException(e.toString(), 139264);
		}
	}

	static char[] readAll(Reader in, long length) throws SQLException {
		try {
			java.io.CharArrayWriter out = new java.io.CharArrayWriter();
			char[] buf = new char[4096];
			long left = length < 0 ? Long.MAX_VALUE : length;
			int n;
			while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
				out.write(buf, 0, n);
				left -= n;
			}
			return out.toCharArray();
		} catch (java.io.IOException e) {
			throw SQLState.SQLException(e.toString(), 139264);
		}
	}

	public void setAsciiStream(int parameterIndex, InputStream x, long length) throws SQLException {
		byte[] b = readAll(x, length);
		// Drains the stream first, then passes an in-memory stream with the exact byte count to
		// the int-length setter, whose buffer therefore fills completely.
		setAsciiStream(parameterIndex, new java.io.ByteArrayInputStream(b), b.length);
	}

	public void setAsciiStream(int parameterIndex, InputStream x) throws SQLException {
		// -1L tells readAll to read to end of stream.
		setAsciiStream(parameterIndex, x, -1L);
	}

	public void setBinaryStream(int parameterIndex, InputStream x, long length) throws SQLException {
		byte[] b = readAll(x, length);
		setBinaryStream(parameterIndex, new java.io.ByteArrayInputStream(b), b.length);
	}

	public void setBinaryStream(int parameterIndex, InputStream x) throws SQLException {
		setBinaryStream(parameterIndex, x, -1L);
	}

	public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException {
		char[] c = readAll(reader, length);
		setCharacterStream(parameterIndex, new java.io.CharArrayReader(c), c.length);
	}

	public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException {
		setCharacterStream(parameterIndex, reader, -1L);
	}

	public void setNString(int parameterIndex, String value) throws SQLException {
		// National-character setters map onto the plain string and character-stream setters.
		setString(parameterIndex, value);
	}

	public void setNCharacterStream(int parameterIndex, Reader value, long length) throws SQLException {
		setCharacterStream(parameterIndex, value, length);
	}

	public void setNCharacterStream(int parameterIndex, Reader value) throws SQLException {
		setCharacterStream(parameterIndex, value);
	}

	public void setClob(int parameterIndex, Reader reader, long length) throws SQLException {
		setCharacterStream(parameterIndex, reader, length);
	}

	public void setClob(int parameterIndex, Reader reader) throws SQLException {
		setCharacterStream(parameterIndex, reader);
	}

	public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException {
		setBinaryStream(parameterIndex, inputStream, length);
	}

	public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException {
		setBinaryStream(parameterIndex, inputStream);
	}

	public void setNClob(int parameterIndex, java.sql.NClob value) throws SQLException {
		// NClob extends Clob, so this binds through setClob(int, Clob).
		setClob(parameterIndex, value);
	}

	public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException {
		setCharacterStream(parameterIndex, reader, length);
	}

	public void setNClob(int parameterIndex, Reader reader) throws SQLException {
		setCharacterStream(parameterIndex, reader);
	}

	public void setRowId(int parameterIndex, java.sql.RowId x) throws SQLException {
		// Throws on every call; setSQLXML below does the same.
		throw new java.sql.SQLFeatureNotSupportedException("RowId values are not supported");
	}

	public void setSQLXML(int parameterIndex, java.sql.SQLXML xmlObject) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("SQLXML values are not supported");
	}
}
