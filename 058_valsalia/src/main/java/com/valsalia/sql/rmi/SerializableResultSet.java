package com.valsalia.sql.rmi;

import com.valsalia.util.ByteUtils;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.URL;
import java.rmi.RemoteException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

/**
 * The client side of a result set held by the server: every call goes to the remote result set,
 * streams travel as arrays, and a RemoteException becomes an SQLException.
 */
public class SerializableResultSet implements ResultSet, Serializable {
	private final RemoteResultSet remote;

	private transient boolean closed = false;

	public SerializableResultSet(RemoteResultSet remote) {
		this.remote = remote;
	}

	private static SQLException remoteFailure(RemoteException ex) {
		return new SQLException(ex.toString(), "Remote database access", 655616);
	}


	/** Reads at most length bytes; the stream may end before. */
	private static byte[] read(InputStream in, int length) throws SQLException {
		try {
			return in == null ? null : in.readNBytes(length);
		} catch (IOException e) {
			throw new SQLException(e.getMessage(), "Data exception", 139264);
		}
	}

	/** Reads at most length characters; the reader may end before. */
	private static char[] read(Reader in, int length) throws SQLException {
		if (in == null)
			return null;
		try {
			java.io.CharArrayWriter text = new java.io.CharArrayWriter();
			char[] buffer = new char[4096];
			int n;
			while (text.size() < length && (n = in.read(buffer, 0, Math.min(buffer.length, length - text.size()))) > 0)
				text.write(buffer, 0, n);
			return text.toCharArray();
		} catch (IOException e) {
			throw new SQLException(e.getMessage(), "Data exception", 139264);
		}
	}

	/** The same wall-clock time read in the calendar's time zone instead of the default one. */
	private static long inZone(long millis, Calendar cal) {
		return millis + TimeZone.getDefault().getOffset(millis) - cal.getTimeZone().getOffset(millis);
	}

	public boolean absolute(int columnIndex) throws SQLException {
		try {
			return remote.absolute(columnIndex);
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public boolean first() throws SQLException {
		try {
			return remote.first();
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public boolean getBoolean(int columnIndex) throws SQLException {
		try {
			return remote.getBoolean(columnIndex);
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public boolean getBoolean(String columnLabel) throws SQLException {
		return getBoolean(findColumn(columnLabel));
	}

	public boolean isAfterLast() throws SQLException {
		try {
			return remote.isAfterLast();
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public boolean isBeforeFirst() throws SQLException {
		try {
			return remote.isBeforeFirst();
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public boolean isClosed() throws SQLException {
		return closed;
	}

	public boolean isFirst() throws SQLException {
		try {
			return remote.isFirst();
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public boolean isLast() throws SQLException {
		try {
			return remote.isLast();
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public boolean isWrapperFor(Class<?> type) throws SQLException {
		return type.isInstance(this);
	}

	public boolean last() throws SQLException {
		try {
			return remote.last();
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public boolean next() throws SQLException {
		try {
			return remote.next();
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public boolean previous() throws SQLException {
		try {
			return remote.previous();
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public boolean relative(int columnIndex) throws SQLException {
		try {
			return remote.relative(columnIndex);
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public boolean rowDeleted() throws SQLException {
		try {
			return remote.rowDeleted();
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public boolean rowInserted() throws SQLException {
		try {
			return remote.rowInserted();
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public boolean rowUpdated() throws SQLException {
		try {
			return remote.rowUpdated();
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public boolean wasNull() throws SQLException {
		try {
			return remote.wasNull();
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public byte[] getBytes(int columnIndex) throws SQLException {
		try {
			return remote.getBytes(columnIndex);
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public byte[] getBytes(String columnLabel) throws SQLException {
		return getBytes(findColumn(columnLabel));
	}

	public byte getByte(int columnIndex) throws SQLException {
		try {
			return remote.getByte(columnIndex);
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public byte getByte(String columnLabel) throws SQLException {
		return getByte(findColumn(columnLabel));
	}

	public double getDouble(int columnIndex) throws SQLException {
		try {
			return remote.getDouble(columnIndex);
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public double getDouble(String columnLabel) throws SQLException {
		return getDouble(findColumn(columnLabel));
	}

	public float getFloat(int columnIndex) throws SQLException {
		try {
			return remote.getFloat(columnIndex);
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public float getFloat(String columnLabel) throws SQLException {
		return getFloat(findColumn(columnLabel));
	}

	public int findColumn(String columnLabel) throws SQLException {
		try {
			return remote.findColumn(columnLabel);
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public int getConcurrency() throws SQLException {
		try {
			return remote.getConcurrency();
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public int getFetchDirection() throws SQLException {
		try {
			return remote.getFetchDirection();
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public int getFetchSize() throws SQLException {
		try {
			return remote.getFetchSize();
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public int getHoldability() throws SQLException {
		return ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	public int getInt(int columnIndex) throws SQLException {
		try {
			return remote.getInt(columnIndex);
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public int getInt(String columnLabel) throws SQLException {
		return getInt(findColumn(columnLabel));
	}

	public int getRow() throws SQLException {
		try {
			return remote.getRow();
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public int getType() throws SQLException {
		try {
			return remote.getType();
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		try {
			byte[] b = remote.getAsciiStream(columnIndex);
			return b == null ? null : new ByteArrayInputStream(b);
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public InputStream getAsciiStream(String columnLabel) throws SQLException {
		return getAsciiStream(findColumn(columnLabel));
	}

	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		try {
			byte[] b = remote.getBinaryStream(columnIndex);
			return b == null ? null : new ByteArrayInputStream(b);
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public InputStream getBinaryStream(String columnLabel) throws SQLException {
		return getBinaryStream(findColumn(columnLabel));
	}

	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		String s = getString(columnIndex);
		return s == null ? null : new ByteArrayInputStream(s.getBytes(java.nio.charset.StandardCharsets.UTF_16BE));
	}

	public InputStream getUnicodeStream(String columnLabel) throws SQLException {
		return getUnicodeStream(findColumn(columnLabel));
	}

	public Reader getCharacterStream(int columnIndex) throws SQLException {
		try {
			char[] c = remote.getCharacterStream(columnIndex);
			return c == null ? null : new CharArrayReader(c);
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public Reader getCharacterStream(String columnLabel) throws SQLException {
		return getCharacterStream(findColumn(columnLabel));
	}

	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		return getCharacterStream(columnIndex);
	}

	public Reader getNCharacterStream(String columnLabel) throws SQLException {
		return getNCharacterStream(findColumn(columnLabel));
	}

	public Object getObject(int columnIndex) throws SQLException {
		try {
			return remote.getObject(columnIndex);
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		Object value = type == String.class ? getString(columnIndex) : getObject(columnIndex);
		if (value != null && !type.isInstance(value))
			throw new SQLException("Failed to get a " + type.getName() + " value from " + value.getClass().getName(), "Data exception", 139264);
		return type.cast(value);
	}

	public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
		try {
			return remote.getObject(columnIndex, map);
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public Object getObject(String columnLabel) throws SQLException {
		return getObject(findColumn(columnLabel));
	}

	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
		return getObject(findColumn(columnLabel), type);
	}

	public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
		return getObject(findColumn(columnLabel), map);
	}

	public <T> T unwrap(Class<T> type) throws SQLException {
		if (type.isInstance(this))
			return type.cast(this);
		throw new SQLException(getClass().getName() + " does not wrap " + type.getName());
	}

	public String getCursorName() throws SQLException {
		try {
			return remote.getCursorName();
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public String getNString(int columnIndex) throws SQLException {
		return getString(columnIndex);
	}

	public String getNString(String columnLabel) throws SQLException {
		return getNString(findColumn(columnLabel));
	}

	public String getString(int columnIndex) throws SQLException {
		try {
			return remote.getString(columnIndex);
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public String getString(String columnLabel) throws SQLException {
		return getString(findColumn(columnLabel));
	}

	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		try {
			return remote.getBigDecimal(columnIndex);
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public BigDecimal getBigDecimal(int columnIndex, int x) throws SQLException {
		BigDecimal value = getBigDecimal(columnIndex);
		return value == null ? null : value.setScale(x, java.math.RoundingMode.HALF_UP);
	}

	public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
		return getBigDecimal(findColumn(columnLabel));
	}

	public BigDecimal getBigDecimal(String columnLabel, int x) throws SQLException {
		return getBigDecimal(findColumn(columnLabel), x);
	}

	public URL getURL(int columnIndex) throws SQLException {
		String url = getString(columnIndex);
		try {
			return url == null ? null : new URL(url);
		} catch (java.net.MalformedURLException e) {
			throw new SQLException("Failed to get a URL value from " + url, "Data exception", 139264);
		}
	}

	public URL getURL(String columnLabel) throws SQLException {
		return getURL(findColumn(columnLabel));
	}

	public Array getArray(int columnIndex) throws SQLException {
		try {
			return remote.getArray(columnIndex);
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public Array getArray(String columnLabel) throws SQLException {
		return getArray(findColumn(columnLabel));
	}

	public Blob getBlob(int columnIndex) throws SQLException {
		try {
			return remote.getBlob(columnIndex);
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public Blob getBlob(String columnLabel) throws SQLException {
		return getBlob(findColumn(columnLabel));
	}

	public Clob getClob(int columnIndex) throws SQLException {
		try {
			return remote.getClob(columnIndex);
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public Clob getClob(String columnLabel) throws SQLException {
		return getClob(findColumn(columnLabel));
	}

	public Date getDate(int columnIndex) throws SQLException {
		try {
			return remote.getDate(columnIndex);
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		try {
			return remote.getDate(columnIndex, cal);
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public Date getDate(String columnLabel) throws SQLException {
		return getDate(findColumn(columnLabel));
	}

	public Date getDate(String columnLabel, Calendar cal) throws SQLException {
		return getDate(findColumn(columnLabel), cal);
	}

	public NClob getNClob(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("NCLOB is not supported");
	}

	public NClob getNClob(String columnLabel) throws SQLException {
		return getNClob(findColumn(columnLabel));
	}

	public Ref getRef(int columnIndex) throws SQLException {
		try {
			return remote.getRef(columnIndex);
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public Ref getRef(String columnLabel) throws SQLException {
		return getRef(findColumn(columnLabel));
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		try {
			return new ResultSetMetaDataWrapper(remote.getMetaData());
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public RowId getRowId(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("ROWID is not supported");
	}

	public RowId getRowId(String columnLabel) throws SQLException {
		return getRowId(findColumn(columnLabel));
	}

	public SQLWarning getWarnings() throws SQLException {
		try {
			return remote.getWarnings();
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public SQLXML getSQLXML(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("SQLXML is not supported");
	}

	public SQLXML getSQLXML(String columnLabel) throws SQLException {
		return getSQLXML(findColumn(columnLabel));
	}

	public Statement getStatement() throws SQLException {
		try {
			RemoteStatement s = remote.getStatement();
			return s == null ? null : new RemoteStatementClient(s);
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		try {
			return remote.getTimestamp(columnIndex);
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
		Timestamp t = getTimestamp(columnIndex);
		if (t == null || cal == null)
			return t;
		Timestamp shifted = new Timestamp(inZone(t.getTime(), cal));
		shifted.setNanos(t.getNanos());
		return shifted;
	}

	public Timestamp getTimestamp(String columnLabel) throws SQLException {
		return getTimestamp(findColumn(columnLabel));
	}

	public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
		return getTimestamp(findColumn(columnLabel), cal);
	}

	public Time getTime(int columnIndex) throws SQLException {
		try {
			return remote.getTime(columnIndex);
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		Time t = getTime(columnIndex);
		return t == null || cal == null ? t : new Time(inZone(t.getTime(), cal));
	}

	public Time getTime(String columnLabel) throws SQLException {
		return getTime(findColumn(columnLabel));
	}

	public Time getTime(String columnLabel, Calendar cal) throws SQLException {
		return getTime(findColumn(columnLabel), cal);
	}

	public long getLong(int columnIndex) throws SQLException {
		try {
			return remote.getLong(columnIndex);
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public long getLong(String columnLabel) throws SQLException {
		return getLong(findColumn(columnLabel));
	}

	public short getShort(int columnIndex) throws SQLException {
		try {
			return remote.getShort(columnIndex);
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public short getShort(String columnLabel) throws SQLException {
		return getShort(findColumn(columnLabel));
	}

	public void afterLast() throws SQLException {
		try {
			remote.afterLast();
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public void beforeFirst() throws SQLException {
		try {
			remote.beforeFirst();
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public void cancelRowUpdates() throws SQLException {
		try {
			remote.cancelRowUpdates();
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public void clearWarnings() throws SQLException {
		try {
			remote.clearWarnings();
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public void close() throws SQLException {
		try {
			closed = true;
			remote.close();
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public void deleteRow() throws SQLException {
		try {
			remote.deleteRow();
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public void insertRow() throws SQLException {
		try {
			remote.insertRow();
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public void moveToCurrentRow() throws SQLException {
		try {
			remote.moveToCurrentRow();
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public void moveToInsertRow() throws SQLException {
		try {
			remote.moveToInsertRow();
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public void refreshRow() throws SQLException {
		try {
			remote.refreshRow();
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public void setFetchDirection(int columnIndex) throws SQLException {
		try {
			remote.setFetchDirection(columnIndex);
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public void setFetchSize(int columnIndex) throws SQLException {
		try {
			remote.setFetchSize(columnIndex);
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public void updateArray(int columnIndex, Array x) throws SQLException {
		updateObject(columnIndex, x);
	}

	public void updateArray(String columnLabel, Array x) throws SQLException {
		updateArray(findColumn(columnLabel), x);
	}

	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
		updateAsciiStream(columnIndex, x, Integer.MAX_VALUE);
	}

	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
		try {
			remote.updateAsciiStream(columnIndex, read(x, length));
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
		updateAsciiStream(columnIndex, x, ByteUtils.toLength(length));
	}

	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
		updateAsciiStream(findColumn(columnLabel), x);
	}

	public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
		updateAsciiStream(findColumn(columnLabel), x, length);
	}

	public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
		updateAsciiStream(findColumn(columnLabel), x, length);
	}

	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
		try {
			remote.updateBigDecimal(columnIndex, x);
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
		updateBigDecimal(findColumn(columnLabel), x);
	}

	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
		updateBinaryStream(columnIndex, x, Integer.MAX_VALUE);
	}

	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
		try {
			remote.updateBinaryStream(columnIndex, read(x, length));
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
		updateBinaryStream(columnIndex, x, ByteUtils.toLength(length));
	}

	public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
		updateBinaryStream(findColumn(columnLabel), x);
	}

	public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
		updateBinaryStream(findColumn(columnLabel), x, length);
	}

	public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
		updateBinaryStream(findColumn(columnLabel), x, length);
	}

	public void updateBlob(int columnIndex, InputStream x) throws SQLException {
		updateBinaryStream(columnIndex, x);
	}

	public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
		updateBinaryStream(columnIndex, x, length);
	}

	public void updateBlob(int columnIndex, Blob x) throws SQLException {
		updateBytes(columnIndex, x == null ? null : x.getBytes(1, ByteUtils.toLength(x.length())));
	}

	public void updateBlob(String columnLabel, InputStream x) throws SQLException {
		updateBlob(findColumn(columnLabel), x);
	}

	public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException {
		updateBlob(findColumn(columnLabel), x, length);
	}

	public void updateBlob(String columnLabel, Blob x) throws SQLException {
		updateBlob(findColumn(columnLabel), x);
	}

	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		try {
			remote.updateBoolean(columnIndex, x);
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public void updateBoolean(String columnLabel, boolean x) throws SQLException {
		updateBoolean(findColumn(columnLabel), x);
	}

	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		try {
			remote.updateBytes(columnIndex, x);
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public void updateBytes(String columnLabel, byte[] x) throws SQLException {
		updateBytes(findColumn(columnLabel), x);
	}

	public void updateByte(int columnIndex, byte x) throws SQLException {
		try {
			remote.updateByte(columnIndex, x);
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public void updateByte(String columnLabel, byte x) throws SQLException {
		updateByte(findColumn(columnLabel), x);
	}

	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
		updateCharacterStream(columnIndex, x, Integer.MAX_VALUE);
	}

	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
		try {
			remote.updateCharacterStream(columnIndex, read(x, length));
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		updateCharacterStream(columnIndex, x, ByteUtils.toLength(length));
	}

	public void updateCharacterStream(String columnLabel, Reader x) throws SQLException {
		updateCharacterStream(findColumn(columnLabel), x);
	}

	public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException {
		updateCharacterStream(findColumn(columnLabel), x, length);
	}

	public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
		updateCharacterStream(findColumn(columnLabel), x, length);
	}

	public void updateClob(int columnIndex, Reader x) throws SQLException {
		updateCharacterStream(columnIndex, x);
	}

	public void updateClob(int columnIndex, Reader x, long length) throws SQLException {
		updateCharacterStream(columnIndex, x, length);
	}

	public void updateClob(int columnIndex, Clob x) throws SQLException {
		updateString(columnIndex, x == null ? null : x.getSubString(1, ByteUtils.toLength(x.length())));
	}

	public void updateClob(String columnLabel, Reader x) throws SQLException {
		updateClob(findColumn(columnLabel), x);
	}

	public void updateClob(String columnLabel, Reader x, long length) throws SQLException {
		updateClob(findColumn(columnLabel), x, length);
	}

	public void updateClob(String columnLabel, Clob x) throws SQLException {
		updateClob(findColumn(columnLabel), x);
	}

	public void updateDate(int columnIndex, Date x) throws SQLException {
		try {
			remote.updateDate(columnIndex, x);
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public void updateDate(String columnLabel, Date x) throws SQLException {
		updateDate(findColumn(columnLabel), x);
	}

	public void updateDouble(int columnIndex, double x) throws SQLException {
		try {
			remote.updateObject(columnIndex, new Double(x));
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public void updateDouble(String columnLabel, double x) throws SQLException {
		updateDouble(findColumn(columnLabel), x);
	}

	public void updateFloat(int columnIndex, float x) throws SQLException {
		try {
			remote.updateFloat(columnIndex, x);
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public void updateFloat(String columnLabel, float x) throws SQLException {
		updateFloat(findColumn(columnLabel), x);
	}

	public void updateInt(int columnIndex, int x) throws SQLException {
		try {
			remote.updateInt(columnIndex, x);
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public void updateInt(String columnLabel, int x) throws SQLException {
		updateInt(findColumn(columnLabel), x);
	}

	public void updateLong(int columnIndex, long x) throws SQLException {
		try {
			remote.updateLong(columnIndex, x);
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public void updateLong(String columnLabel, long x) throws SQLException {
		updateLong(findColumn(columnLabel), x);
	}

	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
		updateCharacterStream(columnIndex, x);
	}

	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		updateCharacterStream(columnIndex, x, length);
	}

	public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException {
		updateNCharacterStream(findColumn(columnLabel), x);
	}

	public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
		updateNCharacterStream(findColumn(columnLabel), x, length);
	}

	public void updateNClob(int columnIndex, Reader x) throws SQLException {
		updateCharacterStream(columnIndex, x);
	}

	public void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
		updateCharacterStream(columnIndex, x, length);
	}

	public void updateNClob(int columnIndex, NClob x) throws SQLException {
		updateClob(columnIndex, x);
	}

	public void updateNClob(String columnLabel, Reader x) throws SQLException {
		updateNClob(findColumn(columnLabel), x);
	}

	public void updateNClob(String columnLabel, Reader x, long length) throws SQLException {
		updateNClob(findColumn(columnLabel), x, length);
	}

	public void updateNClob(String columnLabel, NClob x) throws SQLException {
		updateNClob(findColumn(columnLabel), x);
	}

	public void updateNString(int columnIndex, String x) throws SQLException {
		updateString(columnIndex, x);
	}

	public void updateNString(String columnLabel, String x) throws SQLException {
		updateNString(findColumn(columnLabel), x);
	}

	public void updateNull(int columnIndex) throws SQLException {
		try {
			remote.updateNull(columnIndex);
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public void updateNull(String columnLabel) throws SQLException {
		updateNull(findColumn(columnLabel));
	}

	public void updateObject(int columnIndex, Object x) throws SQLException {
		try {
			remote.updateObject(columnIndex, x);
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public void updateObject(int columnIndex, Object x, int length) throws SQLException {
		try {
			remote.updateObject(columnIndex, x, length);
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public void updateObject(String columnLabel, Object x) throws SQLException {
		updateObject(findColumn(columnLabel), x);
	}

	public void updateObject(String columnLabel, Object x, int length) throws SQLException {
		updateObject(findColumn(columnLabel), x, length);
	}

	public void updateRef(int columnIndex, Ref x) throws SQLException {
		updateObject(columnIndex, x);
	}

	public void updateRef(String columnLabel, Ref x) throws SQLException {
		updateRef(findColumn(columnLabel), x);
	}

	public void updateRowId(int columnIndex, RowId x) throws SQLException {
		throw new SQLFeatureNotSupportedException("ROWID is not supported");
	}

	public void updateRowId(String columnLabel, RowId x) throws SQLException {
		updateRowId(findColumn(columnLabel), x);
	}

	public void updateRow() throws SQLException {
		try {
			remote.updateRow();
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
		throw new SQLFeatureNotSupportedException("SQLXML is not supported");
	}

	public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
		updateSQLXML(findColumn(columnLabel), x);
	}

	public void updateShort(int columnIndex, short x) throws SQLException {
		try {
			remote.updateShort(columnIndex, x);
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public void updateShort(String columnLabel, short x) throws SQLException {
		updateShort(findColumn(columnLabel), x);
	}

	public void updateString(int columnIndex, String x) throws SQLException {
		try {
			remote.updateString(columnIndex, x);
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public void updateString(String columnLabel, String x) throws SQLException {
		updateString(findColumn(columnLabel), x);
	}

	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
		try {
			remote.updateTimestamp(columnIndex, x);
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
		updateTimestamp(findColumn(columnLabel), x);
	}

	public void updateTime(int columnIndex, Time x) throws SQLException {
		try {
			remote.updateTime(columnIndex, x);
		} catch (RemoteException ex) {
			throw remoteFailure(ex);
		}
	}

	public void updateTime(String columnLabel, Time x) throws SQLException {
		updateTime(findColumn(columnLabel), x);
	}
}
