package com.valsalia.sql.common;

import com.valsalia.global.NameHashtable;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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

/**
 * Base of the read-only result sets whose current row is an array of values: position is the
 * 0-based row (-1 before the first), currentRow its values, descriptors its columns and
 * columnIndex their 0-based positions by name. Subclasses move the cursor (moveBy,
 * moveBeforeFirst, moveAfterLast) and count the rows. Written from its callers (ChainedResult and
 * the result sets over rows); the java.sql.ResultSet methods do what the interface says with the
 * row that the cursor is on.
 */
public abstract class ResultSetBase implements ResultSet, java.io.Serializable {
	private static final long serialVersionUID = 1L;

	protected transient boolean closed;
	protected transient int position = -1;
	protected transient Object[] currentRow;
	protected ColumnInfo[] columns;
	protected ColumnDescriptor[] descriptors;
	protected transient NameHashtable columnIndex;
	protected int fetchDirection = FETCH_FORWARD;
	private int type = TYPE_FORWARD_ONLY;
	private int fetchSize;
	private transient boolean wasNull;

	public abstract int getRowCount(boolean estimate) throws SQLException;

	public abstract String getTableName();

	/** Moves howMuch rows; false, before the first or after the last row, when none is there. */
	protected abstract boolean moveBy(int howMuch) throws SQLException;

	protected abstract void moveBeforeFirst() throws SQLException;

	protected abstract void moveAfterLast() throws SQLException;

	protected void checkOpen() throws SQLException {
		if (closed)
			throw new SQLException("The result set is closed.");
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int getType() throws SQLException {
		return type;
	}

	public ColumnInfo[] getColumns() {
		return columns;
	}

	public ColumnDescriptor[] getDescriptors() {
		return descriptors;
	}

	public Object[] getCurrentRow() {
		return currentRow;
	}

	private SQLException readOnly() {
		return new SQLException("The result set is read only.");
	}

	private void checkScrollable() throws SQLException {
		if (type == TYPE_FORWARD_ONLY)
			throw new SQLException("The result set is forward only.");
	}

	@Override
	public void close() throws SQLException {
		closed = true;
		currentRow = null;
	}

	@Override
	public boolean isClosed() throws SQLException {
		return closed;
	}

	@Override
	public boolean next() throws SQLException {
		checkOpen();
		return moveBy(1);
	}

	@Override
	public boolean previous() throws SQLException {
		checkScrollable();
		checkOpen();
		return moveBy(-1);
	}

	@Override
	public boolean relative(int rows) throws SQLException {
		checkScrollable();
		checkOpen();
		return moveBy(rows);
	}

	/** Row 1 is the first, -1 the last; 0 goes before the first. */
	@Override
	public boolean absolute(int row) throws SQLException {
		checkScrollable();
		checkOpen();
		if (row == 0) {
			moveBeforeFirst();
			return false;
		}
		int target = row > 0 ? row - 1 : getRowCount(true) + row;
		if (target < 0) {
			moveBeforeFirst();
			return false;
		}
		return moveBy(target - position);
	}

	@Override
	public boolean first() throws SQLException {
		checkScrollable();
		return absolute(1);
	}

	@Override
	public boolean last() throws SQLException {
		checkScrollable();
		return absolute(-1);
	}

	@Override
	public void beforeFirst() throws SQLException {
		checkScrollable();
		checkOpen();
		moveBeforeFirst();
	}

	@Override
	public void afterLast() throws SQLException {
		checkScrollable();
		checkOpen();
		moveAfterLast();
	}

	@Override
	public boolean isBeforeFirst() throws SQLException {
		checkOpen();
		return position < 0 && getRowCount(true) > 0;
	}

	@Override
	public boolean isAfterLast() throws SQLException {
		checkOpen();
		int count = getRowCount(true);
		return count > 0 && position >= count;
	}

	@Override
	public boolean isFirst() throws SQLException {
		checkOpen();
		return position == 0 && currentRow != null;
	}

	@Override
	public boolean isLast() throws SQLException {
		checkOpen();
		return currentRow != null && position == getRowCount(true) - 1;
	}

	@Override
	public int getRow() throws SQLException {
		checkOpen();
		return currentRow == null ? 0 : position + 1;
	}

	@Override
	public int findColumn(String columnLabel) throws SQLException {
		checkOpen();
		if (columnIndex == null)
			columnIndex = ColumnDescriptor.buildIndex(descriptors);
		Object index = columnLabel == null ? null : columnIndex.get(columnLabel);
		if (index == null)
			throw new SQLException("Column not found: " + columnLabel, "42S22");
		return ((Integer) index).intValue() + 1;
	}

	@Override
	public Object getObject(int column) throws SQLException {
		checkOpen();
		if (currentRow == null)
			throw new SQLException("No current row.", "24000");
		if (column < 1 || column > currentRow.length)
			throw new SQLException("Column index out of range: " + column, "07009");
		Object value = currentRow[column - 1];
		wasNull = value == null;
		return value;
	}

	@Override
	public boolean wasNull() throws SQLException {
		return wasNull;
	}

	private static SQLException cannotConvert(Object value, String to) {
		return new SQLException("Can't convert " + value.getClass().getName() + " value " + value + " to " + to, "22018");
	}

	private Number getNumber(int column, String to) throws SQLException {
		Object value = getObject(column);
		if (value == null || value instanceof Number)
			return (Number) value;
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue() ? 1 : 0;
		try {
			return new BigDecimal(value.toString().trim());
		} catch (NumberFormatException e) {
			throw cannotConvert(value, to);
		}
	}

	@Override
	public String getString(int column) throws SQLException {
		Object value = getObject(column);
		if (value instanceof byte[])
			return (String) com.valsalia.data.ValueConverter.convert(value, java.sql.Types.VARCHAR, null);
		return value == null ? null : value.toString();
	}

	@Override
	public boolean getBoolean(int column) throws SQLException {
		Object value = getObject(column);
		if (value == null)
			return false;
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue();
		if (value instanceof Number)
			return ((Number) value).doubleValue() != 0;
		String text = value.toString().trim();
		if (text.equalsIgnoreCase("true") || text.equals("1"))
			return true;
		if (text.equalsIgnoreCase("false") || text.equals("0"))
			return false;
		throw cannotConvert(value, "BOOLEAN");
	}

	@Override
	public byte getByte(int column) throws SQLException {
		Number n = getNumber(column, "TINYINT");
		return n == null ? 0 : n.byteValue();
	}

	@Override
	public short getShort(int column) throws SQLException {
		Number n = getNumber(column, "SMALLINT");
		return n == null ? 0 : n.shortValue();
	}

	@Override
	public int getInt(int column) throws SQLException {
		Number n = getNumber(column, "INTEGER");
		return n == null ? 0 : n.intValue();
	}

	@Override
	public long getLong(int column) throws SQLException {
		Number n = getNumber(column, "BIGINT");
		return n == null ? 0 : n.longValue();
	}

	@Override
	public float getFloat(int column) throws SQLException {
		Number n = getNumber(column, "REAL");
		return n == null ? 0 : n.floatValue();
	}

	@Override
	public double getDouble(int column) throws SQLException {
		Number n = getNumber(column, "DOUBLE");
		return n == null ? 0 : n.doubleValue();
	}

	@Override
	public BigDecimal getBigDecimal(int column) throws SQLException {
		Number n = getNumber(column, "DECIMAL");
		if (n == null || n instanceof BigDecimal)
			return (BigDecimal) n;
		if (n instanceof Double || n instanceof Float)
			return BigDecimal.valueOf(n.doubleValue());
		return new BigDecimal(n.toString());
	}

	@Override
	@Deprecated
	public BigDecimal getBigDecimal(int column, int scale) throws SQLException {
		BigDecimal value = getBigDecimal(column);
		return value == null ? null : value.setScale(scale, java.math.RoundingMode.HALF_UP);
	}

	@Override
	public byte[] getBytes(int column) throws SQLException {
		Object value = getObject(column);
		if (value == null || value instanceof byte[])
			return (byte[]) value;
		if (value instanceof String)
			return ((String) value).getBytes(StandardCharsets.ISO_8859_1);
		throw cannotConvert(value, "BINARY");
	}

	private java.util.Date getDateValue(int column, String to) throws SQLException {
		Object value = getObject(column);
		if (value == null || value instanceof java.util.Date)
			return (java.util.Date) value;
		if (value instanceof Number)
			return new java.util.Date(((Number) value).longValue());
		String text = value.toString().trim();
		try {
			if (text.length() <= 8 && text.indexOf(':') > 0)
				return Time.valueOf(text);
			if (text.length() <= 10)
				return Date.valueOf(text);
			return Timestamp.valueOf(text);
		} catch (IllegalArgumentException e) {
			throw cannotConvert(value, to);
		}
	}

	@Override
	public Date getDate(int column) throws SQLException {
		java.util.Date value = getDateValue(column, "DATE");
		return value == null || value instanceof Date ? (Date) value : new Date(value.getTime());
	}

	@Override
	public Time getTime(int column) throws SQLException {
		java.util.Date value = getDateValue(column, "TIME");
		return value == null || value instanceof Time ? (Time) value : new Time(value.getTime());
	}

	@Override
	public Timestamp getTimestamp(int column) throws SQLException {
		java.util.Date value = getDateValue(column, "TIMESTAMP");
		return value == null || value instanceof Timestamp ? (Timestamp) value : new Timestamp(value.getTime());
	}

	/** The instant of the value read as a local time in cal's zone rather than the default one. */
	private long inZone(java.util.Date value, Calendar cal) {
		Calendar local = Calendar.getInstance();
		local.setTime(value);
		Calendar zoned = (Calendar) cal.clone();
		zoned.clear();
		zoned.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH),
				local.get(Calendar.HOUR_OF_DAY), local.get(Calendar.MINUTE), local.get(Calendar.SECOND));
		zoned.set(Calendar.MILLISECOND, local.get(Calendar.MILLISECOND));
		return zoned.getTimeInMillis();
	}

	@Override
	public Date getDate(int column, Calendar cal) throws SQLException {
		Date value = getDate(column);
		return value == null || cal == null ? value : new Date(inZone(value, cal));
	}

	@Override
	public Time getTime(int column, Calendar cal) throws SQLException {
		Time value = getTime(column);
		return value == null || cal == null ? value : new Time(inZone(value, cal));
	}

	@Override
	public Timestamp getTimestamp(int column, Calendar cal) throws SQLException {
		Timestamp value = getTimestamp(column);
		if (value == null || cal == null)
			return value;
		Timestamp zoned = new Timestamp(inZone(value, cal));
		zoned.setNanos(value.getNanos());
		return zoned;
	}

	@Override
	public InputStream getAsciiStream(int column) throws SQLException {
		String value = getString(column);
		return value == null ? null : new ByteArrayInputStream(value.getBytes(StandardCharsets.US_ASCII));
	}

	@Override
	@Deprecated
	public InputStream getUnicodeStream(int column) throws SQLException {
		String value = getString(column);
		return value == null ? null : new ByteArrayInputStream(value.getBytes(StandardCharsets.UTF_16BE));
	}

	@Override
	public InputStream getBinaryStream(int column) throws SQLException {
		byte[] value = getBytes(column);
		return value == null ? null : new ByteArrayInputStream(value);
	}

	@Override
	public Reader getCharacterStream(int column) throws SQLException {
		String value = getString(column);
		return value == null ? null : new StringReader(value);
	}

	@Override
	public Reader getNCharacterStream(int column) throws SQLException {
		return getCharacterStream(column);
	}

	@Override
	public String getNString(int column) throws SQLException {
		return getString(column);
	}

	@Override
	public Blob getBlob(int column) throws SQLException {
		Object value = getObject(column);
		if (value == null || value instanceof Blob)
			return (Blob) value;
		return new javax.sql.rowset.serial.SerialBlob(getBytes(column));
	}

	@Override
	public Clob getClob(int column) throws SQLException {
		Object value = getObject(column);
		if (value == null || value instanceof Clob)
			return (Clob) value;
		return new javax.sql.rowset.serial.SerialClob(getString(column).toCharArray());
	}

	@Override
	public NClob getNClob(int column) throws SQLException {
		Object value = getObject(column);
		if (value == null || value instanceof NClob)
			return (NClob) value;
		throw new SQLFeatureNotSupportedException("getNClob");
	}

	@Override
	public Object getObject(int column, Map<String, Class<?>> map) throws SQLException {
		return getObject(column);
	}

	@Override
	public <T> T getObject(int column, Class<T> type) throws SQLException {
		Object value = getObject(column);
		if (value == null || type.isInstance(value))
			return type.cast(value);
		Object converted;
		if (type == String.class)
			converted = getString(column);
		else if (type == Integer.class)
			converted = getInt(column);
		else if (type == Long.class)
			converted = getLong(column);
		else if (type == Short.class)
			converted = getShort(column);
		else if (type == Byte.class)
			converted = getByte(column);
		else if (type == Double.class)
			converted = getDouble(column);
		else if (type == Float.class)
			converted = getFloat(column);
		else if (type == Boolean.class)
			converted = getBoolean(column);
		else if (type == BigDecimal.class)
			converted = getBigDecimal(column);
		else if (type == byte[].class)
			converted = getBytes(column);
		else if (type == Date.class)
			converted = getDate(column);
		else if (type == Time.class)
			converted = getTime(column);
		else if (type == Timestamp.class)
			converted = getTimestamp(column);
		else
			throw cannotConvert(value, type.getName());
		return type.cast(converted);
	}

	@Override
	public Ref getRef(int column) throws SQLException {
		throw new SQLFeatureNotSupportedException("getRef");
	}

	@Override
	public Array getArray(int column) throws SQLException {
		throw new SQLFeatureNotSupportedException("getArray");
	}

	@Override
	public URL getURL(int column) throws SQLException {
		String value = getString(column);
		try {
			return value == null ? null : new URL(value);
		} catch (java.net.MalformedURLException e) {
			throw new SQLException("Not a URL: " + value, "22018", e);
		}
	}

	@Override
	public RowId getRowId(int column) throws SQLException {
		throw new SQLFeatureNotSupportedException("getRowId");
	}

	@Override
	public SQLXML getSQLXML(int column) throws SQLException {
		throw new SQLFeatureNotSupportedException("getSQLXML");
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		checkOpen();
		return new DescriptorMetaData(descriptors);
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		checkOpen();
		return null;
	}

	@Override
	public void clearWarnings() throws SQLException {
		checkOpen();
	}

	@Override
	public String getCursorName() throws SQLException {
		throw new SQLFeatureNotSupportedException("getCursorName");
	}

	@Override
	public Statement getStatement() throws SQLException {
		return null;
	}

	@Override
	public void setFetchDirection(int direction) throws SQLException {
		checkOpen();
		if (direction != FETCH_FORWARD && direction != FETCH_REVERSE && direction != FETCH_UNKNOWN)
			throw new SQLException("Invalid fetch direction: " + direction);
		if (direction != FETCH_FORWARD)
			checkScrollable();
		fetchDirection = direction;
	}

	@Override
	public int getFetchDirection() throws SQLException {
		checkOpen();
		return fetchDirection;
	}

	@Override
	public void setFetchSize(int rows) throws SQLException {
		checkOpen();
		if (rows < 0)
			throw new SQLException("Invalid fetch size: " + rows);
		fetchSize = rows;
	}

	@Override
	public int getFetchSize() throws SQLException {
		checkOpen();
		return fetchSize;
	}

	@Override
	public int getConcurrency() throws SQLException {
		checkOpen();
		return CONCUR_READ_ONLY;
	}

	@Override
	public int getHoldability() throws SQLException {
		checkOpen();
		return HOLD_CURSORS_OVER_COMMIT;
	}

	@Override
	public boolean rowUpdated() throws SQLException {
		checkOpen();
		return false;
	}

	@Override
	public boolean rowInserted() throws SQLException {
		checkOpen();
		return false;
	}

	@Override
	public boolean rowDeleted() throws SQLException {
		checkOpen();
		return false;
	}

	@Override
	public void insertRow() throws SQLException {
		throw readOnly();
	}

	@Override
	public void deleteRow() throws SQLException {
		throw readOnly();
	}

	@Override
	public void moveToInsertRow() throws SQLException {
		throw readOnly();
	}

	/** The rows are held as they are; there is nothing to read again. */
	@Override
	public void refreshRow() throws SQLException {
		checkOpen();
	}

	/** No update is ever pending on a read-only result. */
	@Override
	public void cancelRowUpdates() throws SQLException {
		checkOpen();
	}

	/** The cursor is never on an insert row. */
	@Override
	public void moveToCurrentRow() throws SQLException {
		checkOpen();
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this))
			return iface.cast(this);
		throw new SQLException("Not a wrapper for " + iface.getName());
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}

	// By column label: the same as by the column's index.

	@Override
	public String getString(String columnLabel) throws SQLException {
		return getString(findColumn(columnLabel));
	}

	@Override
	public boolean getBoolean(String columnLabel) throws SQLException {
		return getBoolean(findColumn(columnLabel));
	}

	@Override
	public byte getByte(String columnLabel) throws SQLException {
		return getByte(findColumn(columnLabel));
	}

	@Override
	public short getShort(String columnLabel) throws SQLException {
		return getShort(findColumn(columnLabel));
	}

	@Override
	public int getInt(String columnLabel) throws SQLException {
		return getInt(findColumn(columnLabel));
	}

	@Override
	public long getLong(String columnLabel) throws SQLException {
		return getLong(findColumn(columnLabel));
	}

	@Override
	public float getFloat(String columnLabel) throws SQLException {
		return getFloat(findColumn(columnLabel));
	}

	@Override
	public double getDouble(String columnLabel) throws SQLException {
		return getDouble(findColumn(columnLabel));
	}

	@Override
	public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
		return getBigDecimal(findColumn(columnLabel));
	}

	@Override
	public byte[] getBytes(String columnLabel) throws SQLException {
		return getBytes(findColumn(columnLabel));
	}

	@Override
	public Date getDate(String columnLabel) throws SQLException {
		return getDate(findColumn(columnLabel));
	}

	@Override
	public Time getTime(String columnLabel) throws SQLException {
		return getTime(findColumn(columnLabel));
	}

	@Override
	public Timestamp getTimestamp(String columnLabel) throws SQLException {
		return getTimestamp(findColumn(columnLabel));
	}

	@Override
	public InputStream getAsciiStream(String columnLabel) throws SQLException {
		return getAsciiStream(findColumn(columnLabel));
	}

	@Override
	public InputStream getBinaryStream(String columnLabel) throws SQLException {
		return getBinaryStream(findColumn(columnLabel));
	}

	@Override
	public Reader getCharacterStream(String columnLabel) throws SQLException {
		return getCharacterStream(findColumn(columnLabel));
	}

	@Override
	public Reader getNCharacterStream(String columnLabel) throws SQLException {
		return getNCharacterStream(findColumn(columnLabel));
	}

	@Override
	public String getNString(String columnLabel) throws SQLException {
		return getNString(findColumn(columnLabel));
	}

	@Override
	public Blob getBlob(String columnLabel) throws SQLException {
		return getBlob(findColumn(columnLabel));
	}

	@Override
	public Clob getClob(String columnLabel) throws SQLException {
		return getClob(findColumn(columnLabel));
	}

	@Override
	public NClob getNClob(String columnLabel) throws SQLException {
		return getNClob(findColumn(columnLabel));
	}

	@Override
	public Object getObject(String columnLabel) throws SQLException {
		return getObject(findColumn(columnLabel));
	}

	@Override
	public Ref getRef(String columnLabel) throws SQLException {
		return getRef(findColumn(columnLabel));
	}

	@Override
	public Array getArray(String columnLabel) throws SQLException {
		return getArray(findColumn(columnLabel));
	}

	@Override
	public URL getURL(String columnLabel) throws SQLException {
		return getURL(findColumn(columnLabel));
	}

	@Override
	public RowId getRowId(String columnLabel) throws SQLException {
		return getRowId(findColumn(columnLabel));
	}

	@Override
	public SQLXML getSQLXML(String columnLabel) throws SQLException {
		return getSQLXML(findColumn(columnLabel));
	}

	@Override
	@Deprecated
	public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
		return getBigDecimal(findColumn(columnLabel), scale);
	}

	@Override
	public Date getDate(String columnLabel, Calendar cal) throws SQLException {
		return getDate(findColumn(columnLabel), cal);
	}

	@Override
	public Time getTime(String columnLabel, Calendar cal) throws SQLException {
		return getTime(findColumn(columnLabel), cal);
	}

	@Override
	public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
		return getTimestamp(findColumn(columnLabel), cal);
	}

	@Override
	public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
		return getObject(findColumn(columnLabel), map);
	}

	@Override
	@Deprecated
	public InputStream getUnicodeStream(String columnLabel) throws SQLException {
		return getUnicodeStream(findColumn(columnLabel));
	}

	@Override
	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
		return getObject(findColumn(columnLabel), type);
	}

	// Updates: the result is read only.

	@Override
	public void updateNull(int column) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBoolean(int column, boolean x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateByte(int column, byte x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateShort(int column, short x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateInt(int column, int x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateLong(int column, long x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateFloat(int column, float x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateDouble(int column, double x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBigDecimal(int column, BigDecimal x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateString(int column, String x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBytes(int column, byte[] x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateDate(int column, Date x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateTime(int column, Time x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateTimestamp(int column, Timestamp x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateAsciiStream(int column, InputStream x1, int x2) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBinaryStream(int column, InputStream x1, int x2) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateCharacterStream(int column, Reader x1, int x2) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateObject(int column, Object x1, int x2) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateObject(int column, Object x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNull(String column) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBoolean(String column, boolean x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateByte(String column, byte x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateShort(String column, short x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateInt(String column, int x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateLong(String column, long x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateFloat(String column, float x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateDouble(String column, double x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBigDecimal(String column, BigDecimal x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateString(String column, String x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBytes(String column, byte[] x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateDate(String column, Date x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateTime(String column, Time x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateTimestamp(String column, Timestamp x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateAsciiStream(String column, InputStream x1, int x2) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBinaryStream(String column, InputStream x1, int x2) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateCharacterStream(String column, Reader x1, int x2) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateObject(String column, Object x1, int x2) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateObject(String column, Object x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateRow() throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateRef(int column, Ref x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateRef(String column, Ref x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBlob(int column, Blob x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBlob(String column, Blob x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateClob(int column, Clob x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateClob(String column, Clob x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateArray(int column, Array x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateArray(String column, Array x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateRowId(int column, RowId x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateRowId(String column, RowId x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNString(int column, String x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNString(String column, String x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNClob(int column, NClob x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNClob(String column, NClob x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateSQLXML(int column, SQLXML x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateSQLXML(String column, SQLXML x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNCharacterStream(int column, Reader x1, long x2) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNCharacterStream(String column, Reader x1, long x2) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateAsciiStream(int column, InputStream x1, long x2) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBinaryStream(int column, InputStream x1, long x2) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateCharacterStream(int column, Reader x1, long x2) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateAsciiStream(String column, InputStream x1, long x2) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBinaryStream(String column, InputStream x1, long x2) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateCharacterStream(String column, Reader x1, long x2) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBlob(int column, InputStream x1, long x2) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBlob(String column, InputStream x1, long x2) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateClob(int column, Reader x1, long x2) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateClob(String column, Reader x1, long x2) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNClob(int column, Reader x1, long x2) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNClob(String column, Reader x1, long x2) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNCharacterStream(int column, Reader x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNCharacterStream(String column, Reader x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateAsciiStream(int column, InputStream x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBinaryStream(int column, InputStream x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateCharacterStream(int column, Reader x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateAsciiStream(String column, InputStream x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBinaryStream(String column, InputStream x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateCharacterStream(String column, Reader x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBlob(int column, InputStream x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBlob(String column, InputStream x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateClob(int column, Reader x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateClob(String column, Reader x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNClob(int column, Reader x1) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNClob(String column, Reader x1) throws SQLException {
		throw readOnly();
	}
}
