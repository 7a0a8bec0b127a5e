package com.valsalia.sql.common;

import com.valsalia.global.ObjectIntMap;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueChecker;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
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
import java.sql.SQLType;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

/**
 * A read-only result set over rows of values held by a subclass: the subclass moves the cursor
 * (advance, resetCursor, positionAtEnd) and sets currentRow to the row it stands on; this class
 * reads the row's values, converts them as the getters ask and answers the navigation and
 * metadata calls of java.sql.ResultSet. Written from its subclass ArrayResultSet.
 */
public abstract class AbstractResultSet implements ResultSet, Cloneable
{
	/** The statement that made this result set, or null. */
	protected Statement statement;

	/** The columns of each row, in order. */
	protected Column[] columns;

	/** The columns getMetaData describes. */
	protected Column[] metaColumns;

	/** The cursor's row index: -1 before the first row, the row count after the last. */
	protected int rowPosition = -1;

	/** Column label to column index (from 0), whatever the label's case. */
	protected ObjectIntMap columnLookup;

	/** The row the cursor stands on, or null. */
	protected Object[] currentRow;

	/** Values a subclass derives from its rows; released on close. */
	protected Object[] cachedValues;

	protected boolean closed;

	protected int fetchDirection = ResultSet.FETCH_FORWARD;

	private int fetchSize;

	private int resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;

	private boolean lastWasNull;

	private SQLWarning warnings;

	/** The number of rows; expandIfNeeded asks a subclass that reads lazily to count them all. */
	public abstract int getRowCount(boolean expandIfNeeded) throws SQLException;

	/** The SQL text that made this result set. */
	public abstract String getSql();

	/** Puts the cursor before the first row. */
	protected abstract void resetCursor() throws SQLException;

	/** Puts the cursor after the last row. */
	protected abstract void positionAtEnd() throws SQLException;

	/** Moves the cursor by n rows; true when it then stands on a row. */
	protected abstract boolean advance(int n) throws SQLException;

	protected void checkOpen() throws SQLException
	{
		if (closed)
			throw SQLState.SQLException("ResultSet is closed", 217345);
	}

	protected void setResultSetType(int type)
	{
		resultSetType = type;
	}

	private SQLException readOnly()
	{
		return SQLState.SQLException("The result set is read only.", 139299);
	}

	/** The value of a column (from 1) in the current row. */
	private Object value(int columnIndex) throws SQLException
	{
		checkOpen();
		if (currentRow == null)
			throw SQLState.SQLException("No current row", 217345);
		if (columnIndex < 1 || columnIndex > columns.length)
			throw SQLState.SQLException("Invalid column index: " + columnIndex, 217346);
		Object v = columnIndex <= currentRow.length ? currentRow[columnIndex - 1] : null;
		lastWasNull = v == null;
		return v;
	}

	/** The value as a number: null is 0, a Boolean 1 or 0, text is read as a decimal number. */
	private Number number(int columnIndex) throws SQLException
	{
		Object v = value(columnIndex);
		if (v == null)
			return Integer.valueOf(0);
		if (v instanceof Number)
			return (Number) v;
		if (v instanceof Boolean)
			return Integer.valueOf(((Boolean) v).booleanValue() ? 1 : 0);
		String text = ValueChecker.toStringValue(v, null).trim();
		try
		{
			return new BigDecimal(text);
		} catch (NumberFormatException e)
		{
			throw SQLState.SQLException("Failed to convert '" + text + "' to a number", e, 139264);
		}
	}

	@Override
	public boolean next() throws SQLException
	{
		return advance(1);
	}

	@Override
	public boolean previous() throws SQLException
	{
		return advance(-1);
	}

	@Override
	public boolean first() throws SQLException
	{
		checkOpen();
		resetCursor();
		return advance(1);
	}

	@Override
	public boolean last() throws SQLException
	{
		checkOpen();
		positionAtEnd();
		return advance(-1);
	}

	@Override
	public void beforeFirst() throws SQLException
	{
		checkOpen();
		resetCursor();
	}

	@Override
	public void afterLast() throws SQLException
	{
		checkOpen();
		positionAtEnd();
	}

	/** Row 1 is the first row, -1 the last; 0 puts the cursor before the first row. */
	@Override
	public boolean absolute(int row) throws SQLException
	{
		checkOpen();
		if (row >= 0)
		{
			resetCursor();
			return row > 0 && advance(row);
		}
		positionAtEnd();
		return advance(row);
	}

	@Override
	public boolean relative(int rows) throws SQLException
	{
		return advance(rows);
	}

	@Override
	public int getRow() throws SQLException
	{
		checkOpen();
		return currentRow == null ? 0 : rowPosition + 1;
	}

	@Override
	public boolean isBeforeFirst() throws SQLException
	{
		checkOpen();
		return rowPosition < 0 && getRowCount(false) > 0;
	}

	@Override
	public boolean isAfterLast() throws SQLException
	{
		checkOpen();
		int count = getRowCount(true);
		return count > 0 && rowPosition >= count;
	}

	@Override
	public boolean isFirst() throws SQLException
	{
		checkOpen();
		return currentRow != null && rowPosition == 0;
	}

	@Override
	public boolean isLast() throws SQLException
	{
		checkOpen();
		return currentRow != null && rowPosition == getRowCount(true) - 1;
	}

	@Override
	public void close() throws SQLException
	{
		closed = true;
	}

	@Override
	public boolean isClosed() throws SQLException
	{
		return closed;
	}

	@Override
	public boolean wasNull() throws SQLException
	{
		return lastWasNull;
	}

	@Override
	public int findColumn(String columnLabel) throws SQLException
	{
		checkOpen();
		int i = columnLabel == null ? Integer.MIN_VALUE : columnLookup.get(columnLabel);
		if (i < 0)
			throw SQLState.SQLException("Column not found: " + columnLabel, 217346);
		return i + 1;
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException
	{
		checkOpen();
		return new ColumnMetaData(false, metaColumns);
	}

	@Override
	public Object getObject(int columnIndex) throws SQLException
	{
		return value(columnIndex);
	}

	@Override
	public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException
	{
		return value(columnIndex);
	}

	@Override
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException
	{
		Object v;
		if (type == String.class)
			v = getString(columnIndex);
		else if (type == Integer.class)
			v = getInt(columnIndex);
		else if (type == Long.class)
			v = getLong(columnIndex);
		else if (type == Short.class)
			v = getShort(columnIndex);
		else if (type == Byte.class)
			v = getByte(columnIndex);
		else if (type == Double.class)
			v = getDouble(columnIndex);
		else if (type == Float.class)
			v = getFloat(columnIndex);
		else if (type == Boolean.class)
			v = getBoolean(columnIndex);
		else if (type == BigDecimal.class)
			v = getBigDecimal(columnIndex);
		else if (type == byte[].class)
			v = getBytes(columnIndex);
		else if (type == Date.class)
			v = getDate(columnIndex);
		else if (type == Time.class)
			v = getTime(columnIndex);
		else if (type == Timestamp.class)
			v = getTimestamp(columnIndex);
		else
			v = value(columnIndex);
		if (lastWasNull)
			return null;
		try
		{
			return type.cast(v);
		} catch (ClassCastException e)
		{
			throw SQLState.SQLException("Failed to convert column " + columnIndex + " to " + type.getName(), e, 139264);
		}
	}

	@Override
	public String getString(int columnIndex) throws SQLException
	{
		return ValueChecker.toStringValue(value(columnIndex), null);
	}

	@Override
	public String getNString(int columnIndex) throws SQLException
	{
		return getString(columnIndex);
	}

	@Override
	public boolean getBoolean(int columnIndex) throws SQLException
	{
		return ValueChecker.toBoolean(value(columnIndex));
	}

	@Override
	public byte getByte(int columnIndex) throws SQLException
	{
		return number(columnIndex).byteValue();
	}

	@Override
	public short getShort(int columnIndex) throws SQLException
	{
		return number(columnIndex).shortValue();
	}

	@Override
	public int getInt(int columnIndex) throws SQLException
	{
		return number(columnIndex).intValue();
	}

	@Override
	public long getLong(int columnIndex) throws SQLException
	{
		return number(columnIndex).longValue();
	}

	@Override
	public float getFloat(int columnIndex) throws SQLException
	{
		return number(columnIndex).floatValue();
	}

	@Override
	public double getDouble(int columnIndex) throws SQLException
	{
		return number(columnIndex).doubleValue();
	}

	@Override
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException
	{
		Number n = number(columnIndex);
		if (lastWasNull)
			return null;
		return n instanceof BigDecimal ? (BigDecimal) n : new BigDecimal(n.toString());
	}

	@Override
	@Deprecated
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException
	{
		BigDecimal d = getBigDecimal(columnIndex);
		return d == null ? null : d.setScale(scale, BigDecimal.ROUND_HALF_UP);
	}

	@Override
	public byte[] getBytes(int columnIndex) throws SQLException
	{
		Object v = value(columnIndex);
		if (v == null || v instanceof byte[])
			return (byte[]) v;
		return v.toString().getBytes();
	}

	@Override
	public Date getDate(int columnIndex) throws SQLException
	{
		Object v = value(columnIndex);
		if (v == null || v instanceof Date)
			return (Date) v;
		if (v instanceof java.util.Date)
			return new Date(((java.util.Date) v).getTime());
		String text = ValueChecker.toStringValue(v, null).trim();
		try
		{
			return text.length() > 10 ? new Date(Timestamp.valueOf(text).getTime()) : Date.valueOf(text);
		} catch (IllegalArgumentException e)
		{
			throw SQLState.SQLException("Failed to convert '" + text + "' to a date", e, 139264);
		}
	}

	@Override
	public Time getTime(int columnIndex) throws SQLException
	{
		Object v = value(columnIndex);
		if (v == null || v instanceof Time)
			return (Time) v;
		if (v instanceof java.util.Date)
			return new Time(((java.util.Date) v).getTime());
		String text = ValueChecker.toStringValue(v, null).trim();
		try
		{
			return text.length() > 8 ? new Time(Timestamp.valueOf(text).getTime()) : Time.valueOf(text);
		} catch (IllegalArgumentException e)
		{
			throw SQLState.SQLException("Failed to convert '" + text + "' to a time", e, 139264);
		}
	}

	@Override
	public Timestamp getTimestamp(int columnIndex) throws SQLException
	{
		Object v = value(columnIndex);
		if (v == null || v instanceof Timestamp)
			return (Timestamp) v;
		if (v instanceof java.util.Date)
			return new Timestamp(((java.util.Date) v).getTime());
		String text = ValueChecker.toStringValue(v, null).trim();
		try
		{
			return text.length() == 10 ? new Timestamp(Date.valueOf(text).getTime()) : Timestamp.valueOf(text);
		} catch (IllegalArgumentException e)
		{
			throw SQLState.SQLException("Failed to convert '" + text + "' to a timestamp", e, 139264);
		}
	}

	/** The held values carry no time zone, so the calendar changes nothing. */
	@Override
	public Date getDate(int columnIndex, Calendar cal) throws SQLException
	{
		return getDate(columnIndex);
	}

	@Override
	public Time getTime(int columnIndex, Calendar cal) throws SQLException
	{
		return getTime(columnIndex);
	}

	@Override
	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException
	{
		return getTimestamp(columnIndex);
	}

	@Override
	public InputStream getAsciiStream(int columnIndex) throws SQLException
	{
		byte[] b = getBytes(columnIndex);
		return b == null ? null : new ByteArrayInputStream(b);
	}

	@Override
	@Deprecated
	public InputStream getUnicodeStream(int columnIndex) throws SQLException
	{
		String s = getString(columnIndex);
		return s == null ? null : new ByteArrayInputStream(s.getBytes(java.nio.charset.StandardCharsets.UTF_16BE));
	}

	@Override
	public InputStream getBinaryStream(int columnIndex) throws SQLException
	{
		return getAsciiStream(columnIndex);
	}

	@Override
	public Reader getCharacterStream(int columnIndex) throws SQLException
	{
		String s = getString(columnIndex);
		return s == null ? null : new StringReader(s);
	}

	@Override
	public Reader getNCharacterStream(int columnIndex) throws SQLException
	{
		return getCharacterStream(columnIndex);
	}

	@Override
	public Blob getBlob(int columnIndex) throws SQLException
	{
		byte[] b = getBytes(columnIndex);
		return b == null ? null : new SerialBlob(b);
	}

	@Override
	public Clob getClob(int columnIndex) throws SQLException
	{
		String s = getString(columnIndex);
		return s == null ? null : new SerialClob(s.toCharArray());
	}

	@Override
	public URL getURL(int columnIndex) throws SQLException
	{
		String s = getString(columnIndex);
		try
		{
			return s == null ? null : new URL(s);
		} catch (MalformedURLException e)
		{
			throw SQLState.SQLException("Failed to convert '" + s + "' to a URL", e, 139264);
		}
	}

	@Override
	public Ref getRef(int columnIndex) throws SQLException
	{
		throw new SQLFeatureNotSupportedException("getRef");
	}

	@Override
	public Array getArray(int columnIndex) throws SQLException
	{
		throw new SQLFeatureNotSupportedException("getArray");
	}

	@Override
	public RowId getRowId(int columnIndex) throws SQLException
	{
		throw new SQLFeatureNotSupportedException("getRowId");
	}

	@Override
	public NClob getNClob(int columnIndex) throws SQLException
	{
		throw new SQLFeatureNotSupportedException("getNClob");
	}

	@Override
	public SQLXML getSQLXML(int columnIndex) throws SQLException
	{
		throw new SQLFeatureNotSupportedException("getSQLXML");
	}

	@Override
	@Deprecated
	public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException
	{
		return getBigDecimal(findColumn(columnLabel), scale);
	}

	@Override
	@Deprecated
	public InputStream getUnicodeStream(String columnLabel) throws SQLException
	{
		return getUnicodeStream(findColumn(columnLabel));
	}

	@Override
	public Array getArray(String columnLabel) throws SQLException
	{
		return getArray(findColumn(columnLabel));
	}

	@Override
	public BigDecimal getBigDecimal(String columnLabel) throws SQLException
	{
		return getBigDecimal(findColumn(columnLabel));
	}

	@Override
	public Blob getBlob(String columnLabel) throws SQLException
	{
		return getBlob(findColumn(columnLabel));
	}

	@Override
	public Clob getClob(String columnLabel) throws SQLException
	{
		return getClob(findColumn(columnLabel));
	}

	@Override
	public Date getDate(String columnLabel) throws SQLException
	{
		return getDate(findColumn(columnLabel));
	}

	@Override
	public Date getDate(String columnLabel, Calendar cal) throws SQLException
	{
		return getDate(findColumn(columnLabel), cal);
	}

	@Override
	public InputStream getAsciiStream(String columnLabel) throws SQLException
	{
		return getAsciiStream(findColumn(columnLabel));
	}

	@Override
	public InputStream getBinaryStream(String columnLabel) throws SQLException
	{
		return getBinaryStream(findColumn(columnLabel));
	}

	@Override
	public NClob getNClob(String columnLabel) throws SQLException
	{
		return getNClob(findColumn(columnLabel));
	}

	@Override
	public Object getObject(String columnLabel) throws SQLException
	{
		return getObject(findColumn(columnLabel));
	}

	@Override
	public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException
	{
		return getObject(findColumn(columnLabel), map);
	}

	@Override
	public Reader getCharacterStream(String columnLabel) throws SQLException
	{
		return getCharacterStream(findColumn(columnLabel));
	}

	@Override
	public Reader getNCharacterStream(String columnLabel) throws SQLException
	{
		return getNCharacterStream(findColumn(columnLabel));
	}

	@Override
	public Ref getRef(String columnLabel) throws SQLException
	{
		return getRef(findColumn(columnLabel));
	}

	@Override
	public RowId getRowId(String columnLabel) throws SQLException
	{
		return getRowId(findColumn(columnLabel));
	}

	@Override
	public SQLXML getSQLXML(String columnLabel) throws SQLException
	{
		return getSQLXML(findColumn(columnLabel));
	}

	@Override
	public String getNString(String columnLabel) throws SQLException
	{
		return getNString(findColumn(columnLabel));
	}

	@Override
	public String getString(String columnLabel) throws SQLException
	{
		return getString(findColumn(columnLabel));
	}

	@Override
	public Time getTime(String columnLabel) throws SQLException
	{
		return getTime(findColumn(columnLabel));
	}

	@Override
	public Time getTime(String columnLabel, Calendar cal) throws SQLException
	{
		return getTime(findColumn(columnLabel), cal);
	}

	@Override
	public Timestamp getTimestamp(String columnLabel) throws SQLException
	{
		return getTimestamp(findColumn(columnLabel));
	}

	@Override
	public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException
	{
		return getTimestamp(findColumn(columnLabel), cal);
	}

	@Override
	public URL getURL(String columnLabel) throws SQLException
	{
		return getURL(findColumn(columnLabel));
	}

	@Override
	public boolean getBoolean(String columnLabel) throws SQLException
	{
		return getBoolean(findColumn(columnLabel));
	}

	@Override
	public byte getByte(String columnLabel) throws SQLException
	{
		return getByte(findColumn(columnLabel));
	}

	@Override
	public byte[] getBytes(String columnLabel) throws SQLException
	{
		return getBytes(findColumn(columnLabel));
	}

	@Override
	public double getDouble(String columnLabel) throws SQLException
	{
		return getDouble(findColumn(columnLabel));
	}

	@Override
	public float getFloat(String columnLabel) throws SQLException
	{
		return getFloat(findColumn(columnLabel));
	}

	@Override
	public int getInt(String columnLabel) throws SQLException
	{
		return getInt(findColumn(columnLabel));
	}

	@Override
	public long getLong(String columnLabel) throws SQLException
	{
		return getLong(findColumn(columnLabel));
	}

	@Override
	public short getShort(String columnLabel) throws SQLException
	{
		return getShort(findColumn(columnLabel));
	}

	@Override
	public void updateArray(String columnLabel, Array x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateArray(int columnIndex, Array x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateAsciiStream(String columnLabel, InputStream x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateAsciiStream(String columnLabel, InputStream x1, int x2) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateAsciiStream(String columnLabel, InputStream x1, long x2) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateAsciiStream(int columnIndex, InputStream x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateAsciiStream(int columnIndex, InputStream x1, int x2) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateAsciiStream(int columnIndex, InputStream x1, long x2) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateBigDecimal(String columnLabel, java.math.BigDecimal x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateBigDecimal(int columnIndex, java.math.BigDecimal x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateBinaryStream(String columnLabel, InputStream x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateBinaryStream(String columnLabel, InputStream x1, int x2) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateBinaryStream(String columnLabel, InputStream x1, long x2) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream x1, int x2) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream x1, long x2) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateBlob(String columnLabel, Blob x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateBlob(String columnLabel, InputStream x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateBlob(String columnLabel, InputStream x1, long x2) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateBlob(int columnIndex, Blob x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateBlob(int columnIndex, InputStream x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateBlob(int columnIndex, InputStream x1, long x2) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateBoolean(String columnLabel, boolean x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateBoolean(int columnIndex, boolean x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateByte(String columnLabel, byte x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateByte(int columnIndex, byte x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateBytes(String columnLabel, byte[] x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateBytes(int columnIndex, byte[] x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateCharacterStream(String columnLabel, Reader x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateCharacterStream(String columnLabel, Reader x1, int x2) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateCharacterStream(String columnLabel, Reader x1, long x2) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader x1, int x2) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader x1, long x2) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateClob(String columnLabel, Clob x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateClob(String columnLabel, Reader x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateClob(String columnLabel, Reader x1, long x2) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateClob(int columnIndex, Clob x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateClob(int columnIndex, Reader x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateClob(int columnIndex, Reader x1, long x2) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateDate(String columnLabel, Date x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateDate(int columnIndex, Date x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateDouble(String columnLabel, double x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateDouble(int columnIndex, double x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateFloat(String columnLabel, float x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateFloat(int columnIndex, float x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateInt(String columnLabel, int x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateInt(int columnIndex, int x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateLong(String columnLabel, long x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateLong(int columnIndex, long x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateNCharacterStream(String columnLabel, Reader x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateNCharacterStream(String columnLabel, Reader x1, long x2) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateNCharacterStream(int columnIndex, Reader x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateNCharacterStream(int columnIndex, Reader x1, long x2) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateNClob(String columnLabel, NClob x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateNClob(String columnLabel, Reader x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateNClob(String columnLabel, Reader x1, long x2) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateNClob(int columnIndex, NClob x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateNClob(int columnIndex, Reader x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateNClob(int columnIndex, Reader x1, long x2) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateNString(String columnLabel, String x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateNString(int columnIndex, String x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateNull(String columnLabel) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateNull(int columnIndex) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateObject(String columnLabel, Object x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateObject(String columnLabel, Object x1, SQLType x2) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateObject(String columnLabel, Object x1, SQLType x2, int x3) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateObject(String columnLabel, Object x1, int x2) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateObject(int columnIndex, Object x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateObject(int columnIndex, Object x1, SQLType x2) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateObject(int columnIndex, Object x1, SQLType x2, int x3) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateObject(int columnIndex, Object x1, int x2) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateRef(String columnLabel, Ref x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateRef(int columnIndex, Ref x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateRow() throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateRowId(String columnLabel, RowId x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateRowId(int columnIndex, RowId x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateSQLXML(String columnLabel, SQLXML x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateSQLXML(int columnIndex, SQLXML x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateShort(String columnLabel, short x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateShort(int columnIndex, short x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateString(String columnLabel, String x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateString(int columnIndex, String x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateTime(String columnLabel, Time x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateTime(int columnIndex, Time x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateTimestamp(String columnLabel, Timestamp x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void updateTimestamp(int columnIndex, Timestamp x1) throws SQLException
	{
		throw readOnly();
	}

	@Override
	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException
	{
		return getObject(findColumn(columnLabel), type);
	}

	@Override
	public Statement getStatement() throws SQLException
	{
		return statement;
	}

	@Override
	public SQLWarning getWarnings() throws SQLException
	{
		checkOpen();
		return warnings;
	}

	@Override
	public void clearWarnings() throws SQLException
	{
		checkOpen();
		warnings = null;
	}

	@Override
	public String getCursorName() throws SQLException
	{
		throw new SQLFeatureNotSupportedException("getCursorName");
	}

	@Override
	public void setFetchDirection(int direction) throws SQLException
	{
		checkOpen();
		if (direction != ResultSet.FETCH_FORWARD && direction != ResultSet.FETCH_REVERSE
				&& direction != ResultSet.FETCH_UNKNOWN)
			throw SQLState.SQLException("Invalid fetch direction: " + direction, 217346);
		fetchDirection = direction;
	}

	@Override
	public int getFetchDirection() throws SQLException
	{
		checkOpen();
		return fetchDirection;
	}

	@Override
	public void setFetchSize(int rows) throws SQLException
	{
		checkOpen();
		if (rows < 0)
			throw SQLState.SQLException("Invalid fetch size: " + rows, 217346);
		fetchSize = rows;
	}

	@Override
	public int getFetchSize() throws SQLException
	{
		checkOpen();
		return fetchSize;
	}

	@Override
	public int getType() throws SQLException
	{
		return resultSetType;
	}

	@Override
	public int getConcurrency() throws SQLException
	{
		return ResultSet.CONCUR_READ_ONLY;
	}

	/** The rows are held by the result set, so a commit doesn't close it. */
	@Override
	public int getHoldability() throws SQLException
	{
		return ResultSet.HOLD_CURSORS_OVER_COMMIT;
	}

	@Override
	public boolean rowUpdated() throws SQLException
	{
		return false;
	}

	@Override
	public boolean rowInserted() throws SQLException
	{
		return false;
	}

	@Override
	public boolean rowDeleted() throws SQLException
	{
		return false;
	}

	@Override
	public void insertRow() throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void deleteRow() throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void refreshRow() throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void cancelRowUpdates() throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void moveToInsertRow() throws SQLException
	{
		throw readOnly();
	}

	@Override
	public void moveToCurrentRow() throws SQLException
	{
		checkOpen();
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		if (iface.isInstance(this))
			return iface.cast(this);
		throw SQLState.SQLException("Not a wrapper for " + iface.getName(), 217346);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		return iface.isInstance(this);
	}
}
