package com.valsalia.sql.common;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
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

import com.valsalia.global.ObjectVector;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringCodec;

/**
 * A read-only, scrollable result held in memory: rows of Object[] under the given columns, as the
 * metadata calls and generated keys give them.
 */
public class ResultTable implements ResultSet {
	private final ResultColumn[] columns;
	private final ObjectVector rows;
	private final Statement statement;
	private int row = -1;
	private boolean closed;
	private boolean wasNull;
	private int fetchSize;

	public ResultTable(ResultColumn[] columns, ObjectVector rows, Statement statement) {
		this.columns = columns;
		this.rows = rows;
		this.statement = statement;
	}

	private void checkOpen() throws SQLException {
		if (closed)
			throw SQLState.SQLException("The result set is closed.", 0x8003);
	}

	private Object value(int columnIndex) throws SQLException {
		checkOpen();
		if (row < 0 || row >= rows.size())
			throw SQLState.SQLException("No current row.", 0x8004);
		if (columnIndex < 1 || columnIndex > columns.length)
			throw SQLState.SQLException("Invalid column index " + columnIndex + ".", 0x8004);
		Object[] r = (Object[]) rows.get(row);
		Object v = columnIndex <= r.length ? r[columnIndex - 1] : null;
		wasNull = v == null;
		return v;
	}

	private SQLException cannot(Object v, String type) {
		return SQLState.SQLException("Can't convert " + v + " to " + type + ".", 139264);
	}

	private SQLException readOnly() {
		return new SQLFeatureNotSupportedException("The result set is read only.");
	}

	@Override
	public boolean next() throws SQLException {
		checkOpen();
		if (row < rows.size())
			row++;
		return row < rows.size();
	}

	@Override
	public void close() {
		closed = true;
	}

	@Override
	public boolean wasNull() {
		return wasNull;
	}

	@Override
	public Object getObject(int columnIndex) throws SQLException {
		return value(columnIndex);
	}

	@Override
	public String getString(int columnIndex) throws SQLException {
		Object v = value(columnIndex);
		if (v instanceof byte[])
			return new String((byte[]) v, StandardCharsets.ISO_8859_1);
		return v == null ? null : v.toString();
	}

	private Number number(int columnIndex, String type) throws SQLException {
		Object v = value(columnIndex);
		if (v == null)
			return 0;
		if (v instanceof Number)
			return (Number) v;
		if (v instanceof Boolean)
			return ((Boolean) v) ? 1 : 0;
		try {
			return new BigDecimal(v.toString().trim());
		} catch (NumberFormatException e) {
			throw cannot(v, type);
		}
	}

	@Override
	public boolean getBoolean(int columnIndex) throws SQLException {
		Object v = value(columnIndex);
		return v != null && StringCodec.toBoolean(v);
	}

	@Override
	public byte getByte(int columnIndex) throws SQLException {
		return number(columnIndex, "byte").byteValue();
	}

	@Override
	public short getShort(int columnIndex) throws SQLException {
		return number(columnIndex, "short").shortValue();
	}

	@Override
	public int getInt(int columnIndex) throws SQLException {
		return number(columnIndex, "int").intValue();
	}

	@Override
	public long getLong(int columnIndex) throws SQLException {
		return number(columnIndex, "long").longValue();
	}

	@Override
	public float getFloat(int columnIndex) throws SQLException {
		return number(columnIndex, "float").floatValue();
	}

	@Override
	public double getDouble(int columnIndex) throws SQLException {
		return number(columnIndex, "double").doubleValue();
	}

	@Override
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		Object v = value(columnIndex);
		return v == null ? null : v instanceof BigDecimal ? (BigDecimal) v : new BigDecimal(number(columnIndex, "BigDecimal").toString());
	}

	@Override
	@Deprecated
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
		BigDecimal v = getBigDecimal(columnIndex);
		return v == null ? null : v.setScale(scale, RoundingMode.HALF_EVEN);
	}

	@Override
	public byte[] getBytes(int columnIndex) throws SQLException {
		Object v = value(columnIndex);
		return v == null ? null : v instanceof byte[] ? (byte[]) v : v.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	@Override
	public Date getDate(int columnIndex) throws SQLException {
		Object v = value(columnIndex);
		return v == null ? null : StringCodec.toDate(v, null, null);
	}

	@Override
	public Time getTime(int columnIndex) throws SQLException {
		Object v = value(columnIndex);
		return v == null ? null : StringCodec.toTime(v, null, null);
	}

	@Override
	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		Object v = value(columnIndex);
		return v == null ? null : StringCodec.toTimestamp(v, null, null);
	}

	@Override
	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		return getDate(columnIndex);
	}

	@Override
	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		return getTime(columnIndex);
	}

	@Override
	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
		return getTimestamp(columnIndex);
	}

	@Override
	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		byte[] b = getBytes(columnIndex);
		return b == null ? null : new ByteArrayInputStream(b);
	}

	@Override
	@Deprecated
	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		String s = getString(columnIndex);
		return s == null ? null : new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_16BE));
	}

	@Override
	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		return getAsciiStream(columnIndex);
	}

	@Override
	public Reader getCharacterStream(int columnIndex) throws SQLException {
		String s = getString(columnIndex);
		return s == null ? null : new StringReader(s);
	}

	@Override
	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		return getCharacterStream(columnIndex);
	}

	@Override
	public String getNString(int columnIndex) throws SQLException {
		return getString(columnIndex);
	}

	@Override
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		Object v;
		if (type == String.class)
			v = getString(columnIndex);
		else if (type == Integer.class)
			v = getInt(columnIndex);
		else if (type == Short.class)
			v = getShort(columnIndex);
		else if (type == Long.class)
			v = getLong(columnIndex);
		else if (type == Double.class)
			v = getDouble(columnIndex);
		else if (type == Boolean.class)
			v = getBoolean(columnIndex);
		else if (type == BigDecimal.class)
			v = getBigDecimal(columnIndex);
		else
			v = value(columnIndex);
		if (wasNull)
			return null;
		try {
			return type.cast(v);
		} catch (ClassCastException e) {
			throw cannot(v, type.getName());
		}
	}

	@Override
	public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
		return getObject(columnIndex);
	}

	@Override
	public int findColumn(String columnLabel) throws SQLException {
		checkOpen();
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].label.equalsIgnoreCase(columnLabel))
				return i + 1;
		}
		throw SQLState.SQLException("Column " + columnLabel + " not found.", 0x8004);
	}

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
	@Deprecated
	public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
		return getBigDecimal(findColumn(columnLabel), scale);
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
	@Deprecated
	public InputStream getUnicodeStream(String columnLabel) throws SQLException {
		return getUnicodeStream(findColumn(columnLabel));
	}

	@Override
	public InputStream getBinaryStream(String columnLabel) throws SQLException {
		return getBinaryStream(findColumn(columnLabel));
	}

	@Override
	public Object getObject(String columnLabel) throws SQLException {
		return getObject(findColumn(columnLabel));
	}

	@Override
	public Reader getCharacterStream(String columnLabel) throws SQLException {
		return getCharacterStream(findColumn(columnLabel));
	}

	@Override
	public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
		return getBigDecimal(findColumn(columnLabel));
	}

	@Override
	public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
		return getObject(findColumn(columnLabel));
	}

	@Override
	public Date getDate(String columnLabel, Calendar cal) throws SQLException {
		return getDate(findColumn(columnLabel));
	}

	@Override
	public Time getTime(String columnLabel, Calendar cal) throws SQLException {
		return getTime(findColumn(columnLabel));
	}

	@Override
	public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
		return getTimestamp(findColumn(columnLabel));
	}

	@Override
	public String getNString(String columnLabel) throws SQLException {
		return getString(findColumn(columnLabel));
	}

	@Override
	public Reader getNCharacterStream(String columnLabel) throws SQLException {
		return getCharacterStream(findColumn(columnLabel));
	}

	@Override
	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
		return getObject(findColumn(columnLabel), type);
	}

	@Override
	public Ref getRef(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("REF");
	}

	@Override
	public Blob getBlob(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("BLOB values of metadata");
	}

	@Override
	public Clob getClob(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("CLOB values of metadata");
	}

	@Override
	public Array getArray(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("ARRAY");
	}

	@Override
	public URL getURL(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("DATALINK");
	}

	@Override
	public RowId getRowId(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("ROWID");
	}

	@Override
	public NClob getNClob(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("NCLOB");
	}

	@Override
	public SQLXML getSQLXML(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("SQLXML");
	}

	@Override
	public Ref getRef(String columnLabel) throws SQLException {
		return getRef(findColumn(columnLabel));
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
	public NClob getNClob(String columnLabel) throws SQLException {
		return getNClob(findColumn(columnLabel));
	}

	@Override
	public SQLXML getSQLXML(String columnLabel) throws SQLException {
		return getSQLXML(findColumn(columnLabel));
	}

	@Override
	public SQLWarning getWarnings() {
		return null;
	}

	@Override
	public void clearWarnings() {
	}

	@Override
	public String getCursorName() throws SQLException {
		throw new SQLFeatureNotSupportedException("Named cursors");
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		checkOpen();
		return new Meta();
	}

	@Override
	public boolean isBeforeFirst() {
		return row < 0 && rows.size() > 0;
	}

	@Override
	public boolean isAfterLast() {
		return row >= rows.size() && rows.size() > 0;
	}

	@Override
	public boolean isFirst() {
		return row == 0 && rows.size() > 0;
	}

	@Override
	public boolean isLast() {
		return row == rows.size() - 1 && rows.size() > 0;
	}

	@Override
	public void beforeFirst() throws SQLException {
		checkOpen();
		row = -1;
	}

	@Override
	public void afterLast() throws SQLException {
		checkOpen();
		row = rows.size();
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
	public int getRow() {
		return row >= 0 && row < rows.size() ? row + 1 : 0;
	}

	@Override
	public boolean absolute(int r) throws SQLException {
		checkOpen();
		int target = r > 0 ? r - 1 : r == 0 ? -1 : rows.size() + r;
		row = Math.max(-1, Math.min(target, rows.size()));
		return row >= 0 && row < rows.size();
	}

	@Override
	public boolean relative(int r) throws SQLException {
		checkOpen();
		row = Math.max(-1, Math.min(row + r, rows.size()));
		return row >= 0 && row < rows.size();
	}

	@Override
	public boolean previous() throws SQLException {
		checkOpen();
		if (row >= 0)
			row--;
		return row >= 0;
	}

	@Override
	public void setFetchDirection(int direction) {
	}

	@Override
	public int getFetchDirection() {
		return FETCH_FORWARD;
	}

	@Override
	public void setFetchSize(int rows) {
		fetchSize = rows;
	}

	@Override
	public int getFetchSize() {
		return fetchSize;
	}

	@Override
	public int getType() {
		return TYPE_SCROLL_INSENSITIVE;
	}

	@Override
	public int getConcurrency() {
		return CONCUR_READ_ONLY;
	}

	@Override
	public boolean rowUpdated() {
		return false;
	}

	@Override
	public boolean rowInserted() {
		return false;
	}

	@Override
	public boolean rowDeleted() {
		return false;
	}

	@Override
	public void updateNull(int columnIndex) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateByte(int columnIndex, byte x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateShort(int columnIndex, short x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateInt(int columnIndex, int x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateLong(int columnIndex, long x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateFloat(int columnIndex, float x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateDouble(int columnIndex, double x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateString(int columnIndex, String x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateDate(int columnIndex, Date x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateTime(int columnIndex, Time x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateObject(int columnIndex, Object x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNull(String columnLabel) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBoolean(String columnLabel, boolean x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateByte(String columnLabel, byte x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateShort(String columnLabel, short x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateInt(String columnLabel, int x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateLong(String columnLabel, long x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateFloat(String columnLabel, float x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateDouble(String columnLabel, double x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateString(String columnLabel, String x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBytes(String columnLabel, byte[] x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateDate(String columnLabel, Date x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateTime(String columnLabel, Time x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateObject(String columnLabel, Object x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void insertRow() throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateRow() throws SQLException {
		throw readOnly();
	}

	@Override
	public void deleteRow() throws SQLException {
		throw readOnly();
	}

	@Override
	public void refreshRow() {
	}

	@Override
	public void cancelRowUpdates() {
	}

	@Override
	public void moveToInsertRow() throws SQLException {
		throw readOnly();
	}

	@Override
	public void moveToCurrentRow() {
	}

	@Override
	public Statement getStatement() {
		return statement;
	}

	@Override
	public void updateRef(int columnIndex, Ref x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateRef(String columnLabel, Ref x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBlob(int columnIndex, Blob x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBlob(String columnLabel, Blob x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateClob(int columnIndex, Clob x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateClob(String columnLabel, Clob x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateArray(int columnIndex, Array x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateArray(String columnLabel, Array x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateRowId(int columnIndex, RowId x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateRowId(String columnLabel, RowId x) throws SQLException {
		throw readOnly();
	}

	@Override
	public int getHoldability() {
		return HOLD_CURSORS_OVER_COMMIT;
	}

	@Override
	public boolean isClosed() {
		return closed;
	}

	@Override
	public void updateNString(int columnIndex, String nString) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNString(String columnLabel, String nString) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNClob(String columnLabel, NClob nClob) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateClob(int columnIndex, Reader reader) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateClob(String columnLabel, Reader reader) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNClob(int columnIndex, Reader reader) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateNClob(String columnLabel, Reader reader) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
		throw readOnly();
	}

	@Override
	public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException {
		throw readOnly();
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this))
			return iface.cast(this);
		throw SQLState.SQLException("Not a wrapper of " + iface.getName(), 0x8004);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) {
		return iface.isInstance(this);
	}

	/** The columns of the result. */
	private class Meta implements ResultSetMetaData {
		private ResultColumn column(int column) throws SQLException {
			if (column < 1 || column > columns.length)
				throw SQLState.SQLException("Invalid column index " + column + ".", 0x8004);
			return columns[column - 1];
		}

		@Override
		public int getColumnCount() {
			return columns.length;
		}

		@Override
		public boolean isAutoIncrement(int column) {
			return false;
		}

		@Override
		public boolean isCaseSensitive(int column) throws SQLException {
			int t = column(column).sqlType;
			return t == java.sql.Types.VARCHAR || t == java.sql.Types.CHAR;
		}

		@Override
		public boolean isSearchable(int column) {
			return true;
		}

		@Override
		public boolean isCurrency(int column) throws SQLException {
			return column(column).sqlType == 1112;
		}

		@Override
		public int isNullable(int column) throws SQLException {
			return column(column).nullable;
		}

		@Override
		public boolean isSigned(int column) throws SQLException {
			switch (column(column).sqlType) {
			case java.sql.Types.SMALLINT:
			case java.sql.Types.INTEGER:
			case java.sql.Types.BIGINT:
			case java.sql.Types.DOUBLE:
			case java.sql.Types.NUMERIC:
			case java.sql.Types.DECIMAL:
				return true;
			default:
				return false;
			}
		}

		@Override
		public int getColumnDisplaySize(int column) throws SQLException {
			return column(column).displaySize;
		}

		@Override
		public String getColumnLabel(int column) throws SQLException {
			return column(column).label;
		}

		@Override
		public String getColumnName(int column) throws SQLException {
			return column(column).label;
		}

		@Override
		public String getSchemaName(int column) {
			return "";
		}

		@Override
		public int getPrecision(int column) throws SQLException {
			return column(column).precision;
		}

		@Override
		public int getScale(int column) throws SQLException {
			return column(column).scale;
		}

		@Override
		public String getTableName(int column) throws SQLException {
			String t = column(column).tableName;
			return t == null ? "" : t;
		}

		@Override
		public String getCatalogName(int column) {
			return "";
		}

		@Override
		public int getColumnType(int column) throws SQLException {
			return column(column).sqlType;
		}

		@Override
		public String getColumnTypeName(int column) throws SQLException {
			return column(column).typeName;
		}

		@Override
		public boolean isReadOnly(int column) {
			return true;
		}

		@Override
		public boolean isWritable(int column) {
			return false;
		}

		@Override
		public boolean isDefinitelyWritable(int column) {
			return false;
		}

		@Override
		public String getColumnClassName(int column) throws SQLException {
			switch (column(column).sqlType) {
			case java.sql.Types.SMALLINT:
				return Short.class.getName();
			case java.sql.Types.INTEGER:
				return Integer.class.getName();
			case java.sql.Types.BOOLEAN:
			case java.sql.Types.BIT:
				return Boolean.class.getName();
			case java.sql.Types.DOUBLE:
				return Double.class.getName();
			default:
				return String.class.getName();
			}
		}

		@Override
		public <T> T unwrap(Class<T> iface) throws SQLException {
			if (iface.isInstance(this))
				return iface.cast(this);
			throw SQLState.SQLException("Not a wrapper of " + iface.getName(), 0x8004);
		}

		@Override
		public boolean isWrapperFor(Class<?> iface) {
			return iface.isInstance(this);
		}
	}
}
