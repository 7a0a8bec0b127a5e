package com.valsalia.sql.common;

import com.valsalia.global.ConversionErrors;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ValueConverter;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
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
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * A read-only, scrollable result set over rows held in memory: the column descriptions and an
 * Object[] a row, as the connection's one-row results (a COMMENT statement), a statement's empty
 * generated keys, PivotQuery's pivoted rows and AbstractTable's lock listing make it, and the
 * result a cached view's readers (WrappedResultSet, which named it CachedResultSet and
 * TableResultSet) each read a clone of, and the copy a subquery keeps of its rows (Subquery, which
 * also named it CachedResultSet). Values are converted as asked for in the connection's charset.
 * Written from those callers.
 */
public class MemoryResultSet extends ResultSetBase {
	private final ColumnInfo[] columns;
	private final ObjectArrayList rows;
	private final String charset;
	private Statement statement;
	/** The current row, from 1; 0 before the first, rows + 1 after the last. */
	private int row;
	private boolean wasNull;
	private boolean closed;
	private int fetchDirection = FETCH_FORWARD;
	private int fetchSize;

	public MemoryResultSet(ColumnInfo[] columns, ObjectArrayList rows, String charset) {
		super(0);
		this.columns = columns;
		this.rows = rows != null ? rows : new ObjectArrayList(0);
		this.charset = charset;
	}

	/** The first value of the column (1-based) that is not null, whose class is the column's type; null if none. */
	@Override
	public Object getColumnPrototype(int column) throws SQLException {
		for (int i = 0; i < rows.size(); i++) {
			Object value = ((Object[]) rows.getElement(i))[column - 1];
			if (value != null)
				return value;
		}
		return null;
	}

	/** All rows are held, so the count is exact either way. */
	@Override
	public int countRows(boolean actual) {
		return rows.size();
	}

	/** The column descriptions, the array itself (WrappedResultSet relabels them in place). */
	public ColumnInfo[] getColumns() {
		return this.columns;
	}

	/** A result set over the same rows, read from before the first (a cached view's readers). */
	@Override
	public Object clone() {
		return new MemoryResultSet(this.columns, this.rows, this.charset);
	}

	/** The statement that made the result, which getStatement gives. */
	public void setStatement(Statement statement) {
		this.statement = statement;
	}

	private void checkOpen() throws SQLException {
		if (closed)
			throw ConversionErrors.createException("The result set is closed", 32771);
	}

	private static SQLException readOnly() {
		return ConversionErrors.createException("The result set is read only", 139264);
	}

	/** The value of a column of the current row; wasNull tells whether it was null. */
	private Object value(int column) throws SQLException {
		checkOpen();
		if (row < 1 || row > rows.size())
			throw ConversionErrors.createException("No current row in the result set", 139264);
		if (column < 1 || column > columns.length)
			throw ConversionErrors.createException("Column index out of range: " + column, 139264);
		Object[] values = (Object[]) rows.get(row - 1);
		Object value = column <= values.length ? values[column - 1] : null;
		wasNull = value == null;
		return value;
	}

	private Object value(String label) throws SQLException {
		return value(findColumn(label));
	}

	@Override
	public int findColumn(String label) throws SQLException {
		checkOpen();
		for (int i = 0; i < columns.length; i++)
			if (columns[i].getLabel().equalsIgnoreCase(label))
				return i + 1;
		for (int i = 0; i < columns.length; i++)
			if (label.equalsIgnoreCase(columns[i].getName(charset)))
				return i + 1;
		throw ConversionErrors.createException("Column not found: " + label, 139264);
	}

	private boolean moveTo(int target) throws SQLException {
		checkOpen();
		row = Math.max(0, Math.min(target, rows.size() + 1));
		return row >= 1 && row <= rows.size();
	}

	@Override
	public boolean next() throws SQLException {
		return moveTo(row + 1);
	}

	@Override
	public boolean previous() throws SQLException {
		return moveTo(row - 1);
	}

	@Override
	public boolean first() throws SQLException {
		return moveTo(1);
	}

	@Override
	public boolean last() throws SQLException {
		return moveTo(rows.size());
	}

	@Override
	public void beforeFirst() throws SQLException {
		moveTo(0);
	}

	@Override
	public void afterLast() throws SQLException {
		moveTo(rows.size() + 1);
	}

	/** A negative row counts from the end: -1 is the last. */
	@Override
	public boolean absolute(int target) throws SQLException {
		return moveTo(target >= 0 ? target : rows.size() + 1 + target);
	}

	@Override
	public boolean relative(int count) throws SQLException {
		return moveTo(row + count);
	}

	@Override
	public boolean isBeforeFirst() throws SQLException {
		checkOpen();
		return row == 0 && rows.size() > 0;
	}

	@Override
	public boolean isAfterLast() throws SQLException {
		checkOpen();
		return row > rows.size() && rows.size() > 0;
	}

	@Override
	public boolean isFirst() throws SQLException {
		checkOpen();
		return row == 1 && rows.size() > 0;
	}

	@Override
	public boolean isLast() throws SQLException {
		checkOpen();
		return row == rows.size() && row > 0;
	}

	@Override
	public int getRow() throws SQLException {
		checkOpen();
		return row >= 1 && row <= rows.size() ? row : 0;
	}

	@Override
	public void close() throws SQLException {
		closed = true;
	}

	@Override
	public boolean isClosed() throws SQLException {
		return closed;
	}

	@Override
	public boolean wasNull() throws SQLException {
		return wasNull;
	}

	@Override
	public Object getObject(int column) throws SQLException {
		return value(column);
	}

	@Override
	public Object getObject(String label) throws SQLException {
		return value(label);
	}

	@Override
	public Object getObject(int column, Map<String, Class<?>> map) throws SQLException {
		return value(column);
	}

	@Override
	public Object getObject(String label, Map<String, Class<?>> map) throws SQLException {
		return value(label);
	}

	@Override
	public <T> T getObject(int column, Class<T> type) throws SQLException {
		Object value;
		if (type == String.class)
			value = getString(column);
		else if (type == Integer.class)
			value = ValueConverter.toInteger(value(column), charset);
		else if (type == Long.class)
			value = ValueConverter.toLong(value(column), charset);
		else if (type == Double.class)
			value = ValueConverter.toDouble(value(column), charset, null);
		else if (type == BigDecimal.class)
			value = getBigDecimal(column);
		else if (type == Boolean.class)
			value = wasNullOr(getBoolean(column));
		else if (type == Date.class)
			value = getDate(column);
		else if (type == Time.class)
			value = getTime(column);
		else if (type == Timestamp.class)
			value = getTimestamp(column);
		else if (type == byte[].class)
			value = getBytes(column);
		else
			value = value(column);
		if (value != null && !type.isInstance(value))
			throw ConversionErrors.createException("Can't convert column " + column + " to " + type.getName(), 139264);
		return type.cast(value);
	}

	private Boolean wasNullOr(boolean value) {
		return wasNull ? null : Boolean.valueOf(value);
	}

	@Override
	public <T> T getObject(String label, Class<T> type) throws SQLException {
		return getObject(findColumn(label), type);
	}

	@Override
	public String getString(int column) throws SQLException {
		return ValueConverter.toStr(value(column), charset);
	}

	@Override
	public String getString(String label) throws SQLException {
		return getString(findColumn(label));
	}

	@Override
	public String getNString(int column) throws SQLException {
		return getString(column);
	}

	@Override
	public String getNString(String label) throws SQLException {
		return getString(findColumn(label));
	}

	@Override
	public boolean getBoolean(int column) throws SQLException {
		Object value = value(column);
		return value != null && ValueConverter.parseBoolean(value, charset);
	}

	@Override
	public boolean getBoolean(String label) throws SQLException {
		return getBoolean(findColumn(label));
	}

	@Override
	public byte getByte(int column) throws SQLException {
		Object value = value(column);
		return value == null ? 0 : ValueConverter.toByte(value, charset);
	}

	@Override
	public byte getByte(String label) throws SQLException {
		return getByte(findColumn(label));
	}

	@Override
	public short getShort(int column) throws SQLException {
		Object value = value(column);
		return value == null ? 0 : ValueConverter.toShort(value, charset);
	}

	@Override
	public short getShort(String label) throws SQLException {
		return getShort(findColumn(label));
	}

	@Override
	public int getInt(int column) throws SQLException {
		Object value = value(column);
		return value == null ? 0 : ValueConverter.toInt(value, charset);
	}

	@Override
	public int getInt(String label) throws SQLException {
		return getInt(findColumn(label));
	}

	@Override
	public long getLong(int column) throws SQLException {
		Object value = value(column);
		return value == null ? 0 : ValueConverter.toLongPrimitive(value, charset);
	}

	@Override
	public long getLong(String label) throws SQLException {
		return getLong(findColumn(label));
	}

	@Override
	public float getFloat(int column) throws SQLException {
		Object value = value(column);
		return value == null ? 0 : ValueConverter.toFloatPrimitive(value, charset);
	}

	@Override
	public float getFloat(String label) throws SQLException {
		return getFloat(findColumn(label));
	}

	@Override
	public double getDouble(int column) throws SQLException {
		Object value = value(column);
		return value == null ? 0 : ValueConverter.toDoublePrimitive(value, charset, null);
	}

	@Override
	public double getDouble(String label) throws SQLException {
		return getDouble(findColumn(label));
	}

	@Override
	public BigDecimal getBigDecimal(int column) throws SQLException {
		return ValueConverter.toBigDecimal(value(column), charset);
	}

	@Override
	public BigDecimal getBigDecimal(String label) throws SQLException {
		return getBigDecimal(findColumn(label));
	}

	@Override
	@Deprecated
	public BigDecimal getBigDecimal(int column, int scale) throws SQLException {
		BigDecimal value = getBigDecimal(column);
		return value == null ? null : value.setScale(scale, RoundingMode.HALF_UP);
	}

	@Override
	@Deprecated
	public BigDecimal getBigDecimal(String label, int scale) throws SQLException {
		return getBigDecimal(findColumn(label), scale);
	}

	@Override
	public byte[] getBytes(int column) throws SQLException {
		return ValueConverter.toBytes(value(column), charset);
	}

	@Override
	public byte[] getBytes(String label) throws SQLException {
		return getBytes(findColumn(label));
	}

	@Override
	public Date getDate(int column) throws SQLException {
		return ValueConverter.toDate(value(column), charset, null);
	}

	@Override
	public Date getDate(String label) throws SQLException {
		return getDate(findColumn(label));
	}

	@Override
	public Date getDate(int column, Calendar calendar) throws SQLException {
		return ValueConverter.toDate(value(column), calendar, charset, null, false);
	}

	@Override
	public Date getDate(String label, Calendar calendar) throws SQLException {
		return getDate(findColumn(label), calendar);
	}

	@Override
	public Time getTime(int column) throws SQLException {
		return ValueConverter.toTime(value(column), charset, null);
	}

	@Override
	public Time getTime(String label) throws SQLException {
		return getTime(findColumn(label));
	}

	@Override
	public Time getTime(int column, Calendar calendar) throws SQLException {
		return ValueConverter.toTime(value(column), calendar, charset, null, false);
	}

	@Override
	public Time getTime(String label, Calendar calendar) throws SQLException {
		return getTime(findColumn(label), calendar);
	}

	@Override
	public Timestamp getTimestamp(int column) throws SQLException {
		return ValueConverter.toTimestamp(value(column), charset, null);
	}

	@Override
	public Timestamp getTimestamp(String label) throws SQLException {
		return getTimestamp(findColumn(label));
	}

	@Override
	public Timestamp getTimestamp(int column, Calendar calendar) throws SQLException {
		return ValueConverter.toTimestamp(value(column), calendar, charset, null, false);
	}

	@Override
	public Timestamp getTimestamp(String label, Calendar calendar) throws SQLException {
		return getTimestamp(findColumn(label), calendar);
	}

	@Override
	public InputStream getAsciiStream(int column) throws SQLException {
		return ValueConverter.toInputStream(value(column), charset);
	}

	@Override
	public InputStream getAsciiStream(String label) throws SQLException {
		return getAsciiStream(findColumn(label));
	}

	@Override
	@Deprecated
	public InputStream getUnicodeStream(int column) throws SQLException {
		return ValueConverter.toInputStream(value(column), "UTF-16BE");
	}

	@Override
	@Deprecated
	public InputStream getUnicodeStream(String label) throws SQLException {
		return getUnicodeStream(findColumn(label));
	}

	@Override
	public InputStream getBinaryStream(int column) throws SQLException {
		return ValueConverter.toInputStream(value(column), charset);
	}

	@Override
	public InputStream getBinaryStream(String label) throws SQLException {
		return getBinaryStream(findColumn(label));
	}

	@Override
	public Reader getCharacterStream(int column) throws SQLException {
		return LobConversions.toReader(value(column), charset);
	}

	@Override
	public Reader getCharacterStream(String label) throws SQLException {
		return getCharacterStream(findColumn(label));
	}

	@Override
	public Reader getNCharacterStream(int column) throws SQLException {
		return getCharacterStream(column);
	}

	@Override
	public Reader getNCharacterStream(String label) throws SQLException {
		return getCharacterStream(findColumn(label));
	}

	@Override
	public Blob getBlob(int column) throws SQLException {
		return LobConversions.toBlob(value(column), charset);
	}

	@Override
	public Blob getBlob(String label) throws SQLException {
		return getBlob(findColumn(label));
	}

	@Override
	public Clob getClob(int column) throws SQLException {
		return LobConversions.toClob(value(column), charset);
	}

	@Override
	public Clob getClob(String label) throws SQLException {
		return getClob(findColumn(label));
	}

	@Override
	public NClob getNClob(int column) throws SQLException {
		return LobConversions.toNClob(value(column), charset);
	}

	@Override
	public NClob getNClob(String label) throws SQLException {
		return getNClob(findColumn(label));
	}

	@Override
	public URL getURL(int column) throws SQLException {
		return LobConversions.toUrl(value(column), charset);
	}

	@Override
	public URL getURL(String label) throws SQLException {
		return getURL(findColumn(label));
	}

	@Override
	public Ref getRef(int column) throws SQLException {
		throw new SQLFeatureNotSupportedException("getRef");
	}

	@Override
	public Ref getRef(String label) throws SQLException {
		throw new SQLFeatureNotSupportedException("getRef");
	}

	@Override
	public Array getArray(int column) throws SQLException {
		throw new SQLFeatureNotSupportedException("getArray");
	}

	@Override
	public Array getArray(String label) throws SQLException {
		throw new SQLFeatureNotSupportedException("getArray");
	}

	@Override
	public RowId getRowId(int column) throws SQLException {
		throw new SQLFeatureNotSupportedException("getRowId");
	}

	@Override
	public RowId getRowId(String label) throws SQLException {
		throw new SQLFeatureNotSupportedException("getRowId");
	}

	@Override
	public SQLXML getSQLXML(int column) throws SQLException {
		throw new SQLFeatureNotSupportedException("getSQLXML");
	}

	@Override
	public SQLXML getSQLXML(String label) throws SQLException {
		throw new SQLFeatureNotSupportedException("getSQLXML");
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		checkOpen();
		return new ResultSetMetaDataImpl(null, columns);
	}

	@Override
	public Statement getStatement() throws SQLException {
		return statement;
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
	public void setFetchDirection(int direction) throws SQLException {
		checkOpen();
		fetchDirection = direction;
	}

	@Override
	public int getFetchDirection() throws SQLException {
		return fetchDirection;
	}

	@Override
	public void setFetchSize(int rows) throws SQLException {
		checkOpen();
		fetchSize = rows;
	}

	@Override
	public int getFetchSize() throws SQLException {
		return fetchSize;
	}

	@Override
	public int getType() throws SQLException {
		return TYPE_SCROLL_INSENSITIVE;
	}

	@Override
	public int getConcurrency() throws SQLException {
		return CONCUR_READ_ONLY;
	}

	@Override
	public int getHoldability() throws SQLException {
		return HOLD_CURSORS_OVER_COMMIT;
	}

	@Override
	public boolean rowUpdated() throws SQLException {
		return false;
	}

	@Override
	public boolean rowInserted() throws SQLException {
		return false;
	}

	@Override
	public boolean rowDeleted() throws SQLException {
		return false;
	}

	@Override
	public void refreshRow() throws SQLException {
		checkOpen();
	}

	@Override
	public void cancelRowUpdates() throws SQLException {
		checkOpen();
	}

	@Override
	public void moveToCurrentRow() throws SQLException {
		checkOpen();
	}

	@Override
	public void moveToInsertRow() throws SQLException {
		throw readOnly();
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
	public void updateNull(int column) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBoolean(int column, boolean x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateByte(int column, byte x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateShort(int column, short x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateInt(int column, int x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateLong(int column, long x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateFloat(int column, float x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateDouble(int column, double x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBigDecimal(int column, BigDecimal x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateString(int column, String x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBytes(int column, byte[] x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateDate(int column, Date x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateTime(int column, Time x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateTimestamp(int column, Timestamp x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateAsciiStream(int column, InputStream x, int length) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBinaryStream(int column, InputStream x, int length) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateCharacterStream(int column, Reader x, int length) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateObject(int column, Object x, int length) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateObject(int column, Object x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNull(String column) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBoolean(String column, boolean x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateByte(String column, byte x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateShort(String column, short x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateInt(String column, int x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateLong(String column, long x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateFloat(String column, float x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateDouble(String column, double x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBigDecimal(String column, BigDecimal x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateString(String column, String x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBytes(String column, byte[] x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateDate(String column, Date x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateTime(String column, Time x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateTimestamp(String column, Timestamp x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateAsciiStream(String column, InputStream x, int length) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBinaryStream(String column, InputStream x, int length) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateCharacterStream(String column, Reader x, int length) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateObject(String column, Object x, int length) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateObject(String column, Object x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateRow() throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateRef(int column, Ref x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateRef(String column, Ref x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBlob(int column, Blob x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBlob(String column, Blob x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateClob(int column, Clob x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateClob(String column, Clob x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateArray(int column, Array x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateArray(String column, Array x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateRowId(int column, RowId x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateRowId(String column, RowId x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNString(int column, String x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNString(String column, String x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNClob(int column, NClob x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNClob(String column, NClob x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateSQLXML(int column, SQLXML x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateSQLXML(String column, SQLXML x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNCharacterStream(int column, Reader x, long length) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNCharacterStream(String column, Reader x, long length) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateAsciiStream(int column, InputStream x, long length) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBinaryStream(int column, InputStream x, long length) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateCharacterStream(int column, Reader x, long length) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateAsciiStream(String column, InputStream x, long length) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBinaryStream(String column, InputStream x, long length) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateCharacterStream(String column, Reader x, long length) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBlob(int column, InputStream x, long length) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBlob(String column, InputStream x, long length) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateClob(int column, Reader x, long length) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateClob(String column, Reader x, long length) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNClob(int column, Reader x, long length) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNClob(String column, Reader x, long length) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNCharacterStream(int column, Reader x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNCharacterStream(String column, Reader x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateAsciiStream(int column, InputStream x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBinaryStream(int column, InputStream x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateCharacterStream(int column, Reader x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateAsciiStream(String column, InputStream x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBinaryStream(String column, InputStream x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateCharacterStream(String column, Reader x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBlob(int column, InputStream x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBlob(String column, InputStream x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateClob(int column, Reader x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateClob(String column, Reader x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNClob(int column, Reader x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNClob(String column, Reader x) throws SQLException {
		throw readOnly();
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this))
			return iface.cast(this);
		throw ConversionErrors.createException("Not a wrapper for " + iface.getName(), 139264);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}
}
