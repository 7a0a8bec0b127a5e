package com.valsalia.sql.common;

import com.valsalia.global.Converter;
import com.valsalia.global.SharedState;
import com.valsalia.global.SQLState;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

/**
 * The base of a read-only scrollable result: its columns, the current row and the place of the
 * cursor (rowIndex, 0-based, -1 before the first row), which a subclass moves with moveRelative;
 * the JDBC getters read the current row through Converter.
 */
public abstract class ScrollResultSet implements CommonResultSet, java.io.Serializable {
	protected ColumnDescriptor[] columns;
	/** The columns a caller sees; the same as columns where a result shows them all. */
	protected ColumnDescriptor[] fields;
	/** The column positions (0-based) by label and name, as ColumnDescriptor.buildIndex makes them. */
	protected SharedState columnIndex;
	protected int rowIndex = -1;
	protected Object[] currentRow;
	protected boolean closed;
	protected int fetchSize;
	/** The charset text values are read in. */
	protected String encoding;
	private int type = TYPE_SCROLL_INSENSITIVE;
	protected transient Statement statement;
	private SQLWarning warnings;
	private boolean wasNull;
	private int fetchDirection = FETCH_FORWARD;

	/** The number of rows; fetch reads them all first where they are not read yet. */
	@Override
	public abstract int getRowCount(boolean fetch) throws SQLException;

	/** Moves the cursor by rows; false when it stops before the first or after the last row. */
	protected abstract boolean moveRelative(int rows) throws SQLException;

	protected abstract void markAfterLast() throws SQLException;

	protected abstract void markBeforeFirst() throws SQLException;

	/** A result made up here reads no table, so it has no name. */
	@Override
	public String getName() {
		return null;
	}

	@Override
	public ColumnDescriptor[] getColumns() {
		return columns;
	}

	@Override
	public ColumnDescriptor[] getFields() {
		return fields;
	}

	@Override
	public int getType() throws SQLException {
		return type;
	}

	@Override
	public void setType(int type) {
		this.type = type;
	}

	public void setStatement(Statement statement) {
		this.statement = statement;
	}

	public void addWarning(SQLWarning warning) {
		if (warnings == null)
			warnings = warning;
		else
			warnings.setNextWarning(warning);
	}

	protected void checkOpen() throws SQLException {
		if (closed)
			throw SQLState.SQLException("ResultSet is closed.", 393216);
	}

	private void readOnly() throws SQLException {
		throw SQLState.SQLException("The ResultSet is read only.", 393216);
	}

	@Override
	public Object[] currentRow() throws SQLException {
		checkOpen();
		if (currentRow == null)
			throw SQLState.SQLException("No current row.", 393216);
		return currentRow;
	}

	/** The value of a column in the current row; wasNull tells whether it was null. */
	private Object value(int columnIndex) throws SQLException {
		Object[] row = currentRow();
		if (columnIndex < 1 || columnIndex > fields.length)
			throw SQLState.SQLException("Invalid column index " + columnIndex + ".", 393216);
		Object v = columnIndex <= row.length ? row[columnIndex - 1] : null;
		wasNull = v == null;
		return v;
	}

	@Override
	public boolean next() throws SQLException {
		checkOpen();
		return moveRelative(1);
	}

	@Override
	public boolean previous() throws SQLException {
		checkOpen();
		return moveRelative(-1);
	}

	@Override
	public boolean first() throws SQLException {
		return absolute(1);
	}

	@Override
	public boolean last() throws SQLException {
		return absolute(-1);
	}

	@Override
	public void beforeFirst() throws SQLException {
		checkOpen();
		markBeforeFirst();
	}

	@Override
	public void afterLast() throws SQLException {
		checkOpen();
		markAfterLast();
	}

	/** A negative row counts from the last, as JDBC says; 0 leaves the cursor before the first row. */
	@Override
	public boolean absolute(int row) throws SQLException {
		checkOpen();
		if (row >= 0) {
			markBeforeFirst();
			return row > 0 && moveRelative(row);
		}
		markAfterLast();
		return moveRelative(row);
	}

	@Override
	public boolean relative(int rows) throws SQLException {
		checkOpen();
		return moveRelative(rows);
	}

	@Override
	public boolean isBeforeFirst() throws SQLException {
		checkOpen();
		return rowIndex < 0 && getRowCount(true) > 0;
	}

	@Override
	public boolean isAfterLast() throws SQLException {
		checkOpen();
		int n = getRowCount(true);
		return rowIndex >= n && n > 0;
	}

	@Override
	public boolean isFirst() throws SQLException {
		checkOpen();
		return rowIndex == 0 && currentRow != null;
	}

	@Override
	public boolean isLast() throws SQLException {
		checkOpen();
		return currentRow != null && rowIndex == getRowCount(true) - 1;
	}

	@Override
	public int getRow() throws SQLException {
		checkOpen();
		return currentRow == null ? 0 : rowIndex + 1;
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
	public int findColumn(String columnLabel) throws SQLException {
		checkOpen();
		int i = columnLabel == null ? Integer.MIN_VALUE : columnIndex.get(columnLabel);
		if (i < 0)
			throw SQLState.SQLException("Invalid column name " + columnLabel + ".", 393216);
		return i + 1;
	}

	@Override
	public String getString(int columnIndex) throws SQLException {
		Object v = value(columnIndex);
		return v == null ? null : Converter.toStringValue(v, encoding);
	}

	@Override
	public String getNString(int columnIndex) throws SQLException {
		return getString(columnIndex);
	}

	@Override
	public boolean getBoolean(int columnIndex) throws SQLException {
		Object v = value(columnIndex);
		return v != null && Converter.toBoolean(v).booleanValue();
	}

	@Override
	public byte getByte(int columnIndex) throws SQLException {
		Object v = value(columnIndex);
		return v == null ? 0 : Converter.toByte(v, encoding);
	}

	@Override
	public short getShort(int columnIndex) throws SQLException {
		Object v = value(columnIndex);
		return v == null ? 0 : Converter.toShort(v, encoding);
	}

	@Override
	public int getInt(int columnIndex) throws SQLException {
		Object v = value(columnIndex);
		return v == null ? 0 : Converter.toInteger(v, encoding).intValue();
	}

	@Override
	public long getLong(int columnIndex) throws SQLException {
		Object v = value(columnIndex);
		return v == null ? 0 : Converter.toLong(v, encoding).longValue();
	}

	@Override
	public float getFloat(int columnIndex) throws SQLException {
		Object v = value(columnIndex);
		return v == null ? 0 : Converter.toFloat(v, encoding).floatValue();
	}

	@Override
	public double getDouble(int columnIndex) throws SQLException {
		Object v = value(columnIndex);
		return v == null ? 0 : Converter.toDouble(v, encoding, null).doubleValue();
	}

	@Override
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		Object v = value(columnIndex);
		return v == null ? null : Converter.toBigDecimal(v, encoding);
	}

	@Override
	@Deprecated
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
		BigDecimal v = getBigDecimal(columnIndex);
		return v == null ? null : v.setScale(scale, java.math.RoundingMode.HALF_UP);
	}

	@Override
	public byte[] getBytes(int columnIndex) throws SQLException {
		Object v = value(columnIndex);
		return v == null ? null : Converter.toBytes(v, encoding);
	}

	@Override
	public Date getDate(int columnIndex) throws SQLException {
		return getDate(columnIndex, null);
	}

	@Override
	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		return Converter.toDate(value(columnIndex), encoding, cal);
	}

	@Override
	public Time getTime(int columnIndex) throws SQLException {
		return getTime(columnIndex, null);
	}

	@Override
	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		return Converter.toTime(value(columnIndex), encoding, cal);
	}

	@Override
	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		return getTimestamp(columnIndex, null);
	}

	@Override
	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
		return Converter.toTimestamp(value(columnIndex), encoding, cal);
	}

	@Override
	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		return getBinaryStream(columnIndex);
	}

	@Override
	@Deprecated
	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		return getBinaryStream(columnIndex);
	}

	@Override
	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		byte[] v = getBytes(columnIndex);
		return v == null ? null : new ByteArrayInputStream(v);
	}

	@Override
	public Reader getCharacterStream(int columnIndex) throws SQLException {
		Object v = value(columnIndex);
		return v == null ? null : new CharArrayReader(Converter.toChars(v, encoding));
	}

	@Override
	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		return getCharacterStream(columnIndex);
	}

	@Override
	public Object getObject(int columnIndex) throws SQLException {
		return value(columnIndex);
	}

	@Override
	public Object getObject(int columnIndex, java.util.Map<String, Class<?>> map) throws SQLException {
		return value(columnIndex);
	}

	/** The types a getter of this result gives; others are not converted to. */
	@Override
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		Object v;
		if (type == String.class)
			v = getString(columnIndex);
		else if (type == Integer.class)
			v = value(columnIndex) == null ? null : Integer.valueOf(getInt(columnIndex));
		else if (type == Long.class)
			v = value(columnIndex) == null ? null : Long.valueOf(getLong(columnIndex));
		else if (type == Double.class)
			v = value(columnIndex) == null ? null : Double.valueOf(getDouble(columnIndex));
		else if (type == Boolean.class)
			v = value(columnIndex) == null ? null : Boolean.valueOf(getBoolean(columnIndex));
		else if (type == BigDecimal.class)
			v = getBigDecimal(columnIndex);
		else if (type == Date.class)
			v = getDate(columnIndex);
		else if (type == Time.class)
			v = getTime(columnIndex);
		else if (type == Timestamp.class)
			v = getTimestamp(columnIndex);
		else if (type == byte[].class)
			v = getBytes(columnIndex);
		else
			v = value(columnIndex);
		if (v != null && !type.isInstance(v))
			throw SQLState.SQLException("Can't convert column " + columnIndex + " to " + type.getName() + ".", 393216);
		return type.cast(v);
	}

	@Override
	public Ref getRef(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("getRef");
	}

	@Override
	public Blob getBlob(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("getBlob");
	}

	@Override
	public Clob getClob(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("getClob");
	}

	@Override
	public NClob getNClob(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("getNClob");
	}

	@Override
	public Array getArray(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("getArray");
	}

	@Override
	public java.net.URL getURL(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("getURL");
	}

	@Override
	public RowId getRowId(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("getRowId");
	}

	@Override
	public SQLXML getSQLXML(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("getSQLXML");
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {
		return warnings;
	}

	@Override
	public void clearWarnings() throws SQLException {
		warnings = null;
	}

	@Override
	public String getCursorName() throws SQLException {
		throw new SQLFeatureNotSupportedException("getCursorName");
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		checkOpen();
		return new MetaData();
	}

	@Override
	public Statement getStatement() throws SQLException {
		return statement;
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
	public void setFetchDirection(int direction) throws SQLException {
		fetchDirection = direction;
	}

	@Override
	public int getFetchDirection() throws SQLException {
		return fetchDirection;
	}

	@Override
	public void setFetchSize(int rows) throws SQLException {
		fetchSize = rows;
	}

	@Override
	public int getFetchSize() throws SQLException {
		return fetchSize;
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
	public void insertRow() throws SQLException {
		readOnly();
	}

	@Override
	public void updateRow() throws SQLException {
		readOnly();
	}

	@Override
	public void deleteRow() throws SQLException {
		readOnly();
	}

	@Override
	public void refreshRow() throws SQLException {
		checkOpen();
	}

	@Override
	public void cancelRowUpdates() throws SQLException {
		readOnly();
	}

	@Override
	public void moveToInsertRow() throws SQLException {
		readOnly();
	}

	@Override
	public void moveToCurrentRow() throws SQLException {
		checkOpen();
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this))
			return iface.cast(this);
		throw SQLState.SQLException("Not a wrapper for " + iface.getName() + ".", 393216);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}

	@Override
	public Array getArray(String columnLabel) throws SQLException {
		return getArray(findColumn(columnLabel));
	}

	@Override
	public java.io.InputStream getAsciiStream(String columnLabel) throws SQLException {
		return getAsciiStream(findColumn(columnLabel));
	}

	@Override
	public java.math.BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
		return getBigDecimal(findColumn(columnLabel), scale);
	}

	@Override
	public java.math.BigDecimal getBigDecimal(String columnLabel) throws SQLException {
		return getBigDecimal(findColumn(columnLabel));
	}

	@Override
	public java.io.InputStream getBinaryStream(String columnLabel) throws SQLException {
		return getBinaryStream(findColumn(columnLabel));
	}

	@Override
	public Blob getBlob(String columnLabel) throws SQLException {
		return getBlob(findColumn(columnLabel));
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
	public byte[] getBytes(String columnLabel) throws SQLException {
		return getBytes(findColumn(columnLabel));
	}

	@Override
	public java.io.Reader getCharacterStream(String columnLabel) throws SQLException {
		return getCharacterStream(findColumn(columnLabel));
	}

	@Override
	public Clob getClob(String columnLabel) throws SQLException {
		return getClob(findColumn(columnLabel));
	}

	@Override
	public Date getDate(String columnLabel, java.util.Calendar cal) throws SQLException {
		return getDate(findColumn(columnLabel), cal);
	}

	@Override
	public Date getDate(String columnLabel) throws SQLException {
		return getDate(findColumn(columnLabel));
	}

	@Override
	public double getDouble(String columnLabel) throws SQLException {
		return getDouble(findColumn(columnLabel));
	}

	@Override
	public float getFloat(String columnLabel) throws SQLException {
		return getFloat(findColumn(columnLabel));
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
	public java.io.Reader getNCharacterStream(String columnLabel) throws SQLException {
		return getNCharacterStream(findColumn(columnLabel));
	}

	@Override
	public NClob getNClob(String columnLabel) throws SQLException {
		return getNClob(findColumn(columnLabel));
	}

	@Override
	public String getNString(String columnLabel) throws SQLException {
		return getNString(findColumn(columnLabel));
	}

	@Override
	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
		return getObject(findColumn(columnLabel), type);
	}

	@Override
	public Object getObject(String columnLabel, java.util.Map<String, Class<?>> map) throws SQLException {
		return getObject(findColumn(columnLabel), map);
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
	public RowId getRowId(String columnLabel) throws SQLException {
		return getRowId(findColumn(columnLabel));
	}

	@Override
	public SQLXML getSQLXML(String columnLabel) throws SQLException {
		return getSQLXML(findColumn(columnLabel));
	}

	@Override
	public short getShort(String columnLabel) throws SQLException {
		return getShort(findColumn(columnLabel));
	}

	@Override
	public String getString(String columnLabel) throws SQLException {
		return getString(findColumn(columnLabel));
	}

	@Override
	public Time getTime(String columnLabel, java.util.Calendar cal) throws SQLException {
		return getTime(findColumn(columnLabel), cal);
	}

	@Override
	public Time getTime(String columnLabel) throws SQLException {
		return getTime(findColumn(columnLabel));
	}

	@Override
	public Timestamp getTimestamp(String columnLabel, java.util.Calendar cal) throws SQLException {
		return getTimestamp(findColumn(columnLabel), cal);
	}

	@Override
	public Timestamp getTimestamp(String columnLabel) throws SQLException {
		return getTimestamp(findColumn(columnLabel));
	}

	@Override
	public java.net.URL getURL(String columnLabel) throws SQLException {
		return getURL(findColumn(columnLabel));
	}

	@Override
	public java.io.InputStream getUnicodeStream(String columnLabel) throws SQLException {
		return getUnicodeStream(findColumn(columnLabel));
	}

	@Override
	public void updateArray(String columnLabel, Array x) throws SQLException {
		readOnly();
	}

	@Override
	public void updateAsciiStream(String columnLabel, java.io.InputStream stream, int length) throws SQLException {
		readOnly();
	}

	@Override
	public void updateAsciiStream(String columnLabel, java.io.InputStream stream, long length) throws SQLException {
		readOnly();
	}

	@Override
	public void updateAsciiStream(String columnLabel, java.io.InputStream stream) throws SQLException {
		readOnly();
	}

	@Override
	public void updateBigDecimal(String columnLabel, java.math.BigDecimal x) throws SQLException {
		readOnly();
	}

	@Override
	public void updateBinaryStream(String columnLabel, java.io.InputStream stream, int length) throws SQLException {
		readOnly();
	}

	@Override
	public void updateBinaryStream(String columnLabel, java.io.InputStream stream, long length) throws SQLException {
		readOnly();
	}

	@Override
	public void updateBinaryStream(String columnLabel, java.io.InputStream stream) throws SQLException {
		readOnly();
	}

	@Override
	public void updateBlob(String columnLabel, java.io.InputStream stream, long length) throws SQLException {
		readOnly();
	}

	@Override
	public void updateBlob(String columnLabel, java.io.InputStream stream) throws SQLException {
		readOnly();
	}

	@Override
	public void updateBlob(String columnLabel, Blob x) throws SQLException {
		readOnly();
	}

	@Override
	public void updateBoolean(String columnLabel, boolean x) throws SQLException {
		readOnly();
	}

	@Override
	public void updateByte(String columnLabel, byte x) throws SQLException {
		readOnly();
	}

	@Override
	public void updateBytes(String columnLabel, byte[] x) throws SQLException {
		readOnly();
	}

	@Override
	public void updateCharacterStream(String columnLabel, java.io.Reader reader, int length) throws SQLException {
		readOnly();
	}

	@Override
	public void updateCharacterStream(String columnLabel, java.io.Reader reader, long length) throws SQLException {
		readOnly();
	}

	@Override
	public void updateCharacterStream(String columnLabel, java.io.Reader reader) throws SQLException {
		readOnly();
	}

	@Override
	public void updateClob(String columnLabel, java.io.Reader reader, long length) throws SQLException {
		readOnly();
	}

	@Override
	public void updateClob(String columnLabel, java.io.Reader reader) throws SQLException {
		readOnly();
	}

	@Override
	public void updateClob(String columnLabel, Clob x) throws SQLException {
		readOnly();
	}

	@Override
	public void updateDate(String columnLabel, Date x) throws SQLException {
		readOnly();
	}

	@Override
	public void updateDouble(String columnLabel, double x) throws SQLException {
		readOnly();
	}

	@Override
	public void updateFloat(String columnLabel, float x) throws SQLException {
		readOnly();
	}

	@Override
	public void updateInt(String columnLabel, int length) throws SQLException {
		readOnly();
	}

	@Override
	public void updateLong(String columnLabel, long length) throws SQLException {
		readOnly();
	}

	@Override
	public void updateNCharacterStream(String columnLabel, java.io.Reader reader, long length) throws SQLException {
		readOnly();
	}

	@Override
	public void updateNCharacterStream(String columnLabel, java.io.Reader reader) throws SQLException {
		readOnly();
	}

	@Override
	public void updateNClob(String columnLabel, java.io.Reader reader, long length) throws SQLException {
		readOnly();
	}

	@Override
	public void updateNClob(String columnLabel, java.io.Reader reader) throws SQLException {
		readOnly();
	}

	@Override
	public void updateNClob(String columnLabel, NClob x) throws SQLException {
		readOnly();
	}

	@Override
	public void updateNString(String columnLabel, String x) throws SQLException {
		readOnly();
	}

	@Override
	public void updateNull(String columnLabel) throws SQLException {
		readOnly();
	}

	@Override
	public void updateObject(String columnLabel, Object x, int length) throws SQLException {
		readOnly();
	}

	@Override
	public void updateObject(String columnLabel, Object x) throws SQLException {
		readOnly();
	}

	@Override
	public void updateRef(String columnLabel, Ref x) throws SQLException {
		readOnly();
	}

	@Override
	public void updateRowId(String columnLabel, RowId x) throws SQLException {
		readOnly();
	}

	@Override
	public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
		readOnly();
	}

	@Override
	public void updateShort(String columnLabel, short x) throws SQLException {
		readOnly();
	}

	@Override
	public void updateString(String columnLabel, String x) throws SQLException {
		readOnly();
	}

	@Override
	public void updateTime(String columnLabel, Time x) throws SQLException {
		readOnly();
	}

	@Override
	public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
		readOnly();
	}

	@Override
	public void updateArray(int columnIndex, Array x) throws SQLException {
		readOnly();
	}

	@Override
	public void updateAsciiStream(int columnIndex, java.io.InputStream stream, int length) throws SQLException {
		readOnly();
	}

	@Override
	public void updateAsciiStream(int columnIndex, java.io.InputStream stream, long length) throws SQLException {
		readOnly();
	}

	@Override
	public void updateAsciiStream(int columnIndex, java.io.InputStream stream) throws SQLException {
		readOnly();
	}

	@Override
	public void updateBigDecimal(int columnIndex, java.math.BigDecimal x) throws SQLException {
		readOnly();
	}

	@Override
	public void updateBinaryStream(int columnIndex, java.io.InputStream stream, int length) throws SQLException {
		readOnly();
	}

	@Override
	public void updateBinaryStream(int columnIndex, java.io.InputStream stream, long length) throws SQLException {
		readOnly();
	}

	@Override
	public void updateBinaryStream(int columnIndex, java.io.InputStream stream) throws SQLException {
		readOnly();
	}

	@Override
	public void updateBlob(int columnIndex, java.io.InputStream stream, long length) throws SQLException {
		readOnly();
	}

	@Override
	public void updateBlob(int columnIndex, java.io.InputStream stream) throws SQLException {
		readOnly();
	}

	@Override
	public void updateBlob(int columnIndex, Blob x) throws SQLException {
		readOnly();
	}

	@Override
	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		readOnly();
	}

	@Override
	public void updateByte(int columnIndex, byte x) throws SQLException {
		readOnly();
	}

	@Override
	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		readOnly();
	}

	@Override
	public void updateCharacterStream(int columnIndex, java.io.Reader reader, int length) throws SQLException {
		readOnly();
	}

	@Override
	public void updateCharacterStream(int columnIndex, java.io.Reader reader, long length) throws SQLException {
		readOnly();
	}

	@Override
	public void updateCharacterStream(int columnIndex, java.io.Reader reader) throws SQLException {
		readOnly();
	}

	@Override
	public void updateClob(int columnIndex, java.io.Reader reader, long length) throws SQLException {
		readOnly();
	}

	@Override
	public void updateClob(int columnIndex, java.io.Reader reader) throws SQLException {
		readOnly();
	}

	@Override
	public void updateClob(int columnIndex, Clob x) throws SQLException {
		readOnly();
	}

	@Override
	public void updateDate(int columnIndex, Date x) throws SQLException {
		readOnly();
	}

	@Override
	public void updateDouble(int columnIndex, double x) throws SQLException {
		readOnly();
	}

	@Override
	public void updateFloat(int columnIndex, float x) throws SQLException {
		readOnly();
	}

	@Override
	public void updateInt(int columnIndex, int length) throws SQLException {
		readOnly();
	}

	@Override
	public void updateLong(int columnIndex, long length) throws SQLException {
		readOnly();
	}

	@Override
	public void updateNCharacterStream(int columnIndex, java.io.Reader reader, long length) throws SQLException {
		readOnly();
	}

	@Override
	public void updateNCharacterStream(int columnIndex, java.io.Reader reader) throws SQLException {
		readOnly();
	}

	@Override
	public void updateNClob(int columnIndex, java.io.Reader reader, long length) throws SQLException {
		readOnly();
	}

	@Override
	public void updateNClob(int columnIndex, java.io.Reader reader) throws SQLException {
		readOnly();
	}

	@Override
	public void updateNClob(int columnIndex, NClob x) throws SQLException {
		readOnly();
	}

	@Override
	public void updateNString(int columnIndex, String x) throws SQLException {
		readOnly();
	}

	@Override
	public void updateNull(int columnIndex) throws SQLException {
		readOnly();
	}

	@Override
	public void updateObject(int columnIndex, Object x, int length) throws SQLException {
		readOnly();
	}

	@Override
	public void updateObject(int columnIndex, Object x) throws SQLException {
		readOnly();
	}

	@Override
	public void updateRef(int columnIndex, Ref x) throws SQLException {
		readOnly();
	}

	@Override
	public void updateRowId(int columnIndex, RowId x) throws SQLException {
		readOnly();
	}

	@Override
	public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
		readOnly();
	}

	@Override
	public void updateShort(int columnIndex, short x) throws SQLException {
		readOnly();
	}

	@Override
	public void updateString(int columnIndex, String x) throws SQLException {
		readOnly();
	}

	@Override
	public void updateTime(int columnIndex, Time x) throws SQLException {
		readOnly();
	}

	@Override
	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
		readOnly();
	}

	/** The result's columns as ColumnDescriptor describes them. */
	private class MetaData implements ResultSetMetaData {
		private ColumnDescriptor column(int column) throws SQLException {
			if (column < 1 || column > fields.length)
				throw SQLState.SQLException("Invalid column index " + column + ".", 393216);
			return fields[column - 1];
		}

		@Override
		public int getColumnCount() throws SQLException {
			return fields.length;
		}

		@Override
		public boolean isAutoIncrement(int column) throws SQLException {
			return column(column).isAutoIncrement();
		}

		@Override
		public boolean isCaseSensitive(int column) throws SQLException {
			int type = column(column).getType();
			return type == Types.CHAR || type == Types.VARCHAR || type == Types.LONGVARCHAR;
		}

		@Override
		public boolean isSearchable(int column) throws SQLException {
			column(column);
			return true;
		}

		@Override
		public boolean isCurrency(int column) throws SQLException {
			column(column);
			return false;
		}

		@Override
		public int isNullable(int column) throws SQLException {
			return column(column).getNullable();
		}

		@Override
		public boolean isSigned(int column) throws SQLException {
			switch (column(column).getType()) {
				case Types.TINYINT:
				case Types.SMALLINT:
				case Types.INTEGER:
				case Types.BIGINT:
				case Types.REAL:
				case Types.FLOAT:
				case Types.DOUBLE:
				case Types.NUMERIC:
				case Types.DECIMAL:
					return !column(column).isUnsigned();
				default:
					return false;
			}
		}

		@Override
		public int getColumnDisplaySize(int column) throws SQLException {
			return column(column).getLength();
		}

		@Override
		public String getColumnLabel(int column) throws SQLException {
			return column(column).getLabel();
		}

		@Override
		public String getColumnName(int column) throws SQLException {
			return column(column).getName();
		}

		@Override
		public String getSchemaName(int column) throws SQLException {
			column(column);
			return "";
		}

		@Override
		public int getPrecision(int column) throws SQLException {
			return column(column).getPrecision();
		}

		@Override
		public int getScale(int column) throws SQLException {
			return column(column).getScale();
		}

		@Override
		public String getTableName(int column) throws SQLException {
			Object source = column(column).source;
			return source instanceof TableName ? ((TableName) source).getTableName() : "";
		}

		@Override
		public String getCatalogName(int column) throws SQLException {
			column(column);
			return "";
		}

		@Override
		public int getColumnType(int column) throws SQLException {
			return column(column).getType();
		}

		@Override
		public String getColumnTypeName(int column) throws SQLException {
			return TypeUtil.typeName(column(column).getType(), column(column).isUnsigned());
		}

		@Override
		public boolean isReadOnly(int column) throws SQLException {
			column(column);
			return true;
		}

		@Override
		public boolean isWritable(int column) throws SQLException {
			column(column);
			return false;
		}

		@Override
		public boolean isDefinitelyWritable(int column) throws SQLException {
			column(column);
			return false;
		}

		@Override
		public String getColumnClassName(int column) throws SQLException {
			switch (column(column).getType()) {
				case Types.BIT:
				case Types.BOOLEAN:
					return Boolean.class.getName();
				case Types.TINYINT:
				case Types.SMALLINT:
				case Types.INTEGER:
					return Integer.class.getName();
				case Types.BIGINT:
					return Long.class.getName();
				case Types.REAL:
					return Float.class.getName();
				case Types.FLOAT:
				case Types.DOUBLE:
					return Double.class.getName();
				case Types.NUMERIC:
				case Types.DECIMAL:
					return BigDecimal.class.getName();
				case Types.DATE:
					return Date.class.getName();
				case Types.TIME:
					return Time.class.getName();
				case Types.TIMESTAMP:
					return Timestamp.class.getName();
				case Types.BINARY:
				case Types.VARBINARY:
				case Types.LONGVARBINARY:
					return byte[].class.getName();
				case Types.CHAR:
				case Types.VARCHAR:
				case Types.LONGVARCHAR:
					return String.class.getName();
				default:
					return Object.class.getName();
			}
		}

		@Override
		public <T> T unwrap(Class<T> iface) throws SQLException {
			if (iface.isInstance(this))
				return iface.cast(this);
			throw SQLState.SQLException("Not a wrapper for " + iface.getName() + ".", 393216);
		}

		@Override
		public boolean isWrapperFor(Class<?> iface) throws SQLException {
			return iface.isInstance(this);
		}
	}
}
