package com.valsalia.sql.common;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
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

import com.valsalia.global.ColumnIndex;
import com.valsalia.global.EntryList;
import com.valsalia.global.ObjectConverter;
import com.valsalia.global.SQLState;

/**
 * A read-only, scrollable result set over rows held in memory: each row an Object[] of the
 * columns' values, described by the columns' identifiers. maxRows (0 = all) limits the rows it
 * shows; the encoding reads values held as bytes.
 */
public class CommonResultSet implements ResultSet
{
	private final Identifier[] columns;
	private final EntryList rows;
	private final int rowCount;
	private final String encoding;
	private ColumnIndex columnIndex;
	private Statement statement;
	private SQLWarning warnings;
	private int cursor=-1;
	private boolean wasNull;
	private boolean closed;
	private int fetchDirection=FETCH_FORWARD;
	private int fetchSize;

	public CommonResultSet(Identifier[] columns,EntryList rows,int maxRows,String encoding)
	{
		this.columns=columns;
		this.rows=rows;
		this.rowCount=maxRows>0 ? Math.min(maxRows,rows.size()) : rows.size();
		this.encoding=encoding;
	}

	/** The statement that made this result. */
	public void setStatement(Statement statement) { this.statement=statement; }

	/** Hands the result to the statement that made it. */
	public void attach(Statement host) { setStatement(host); }

	public void addWarning(SQLWarning warning)
	{
		if(warnings==null) warnings=warning;
		else warnings.setNextWarning(warning);
	}

	/** All rows are held, so the count is exact whatever addMore asks. */
	public int estimateRowCount(boolean addMore) { return rowCount; }

	private void checkOpen() throws SQLException
	{
		if(closed) throw SQLState.SQLException("Failed to access a closed resultSet.",147456);
	}

	private Object value(int column) throws SQLException
	{
		checkOpen();
		if(cursor<0||cursor>=rowCount) throw SQLState.SQLException("No current row.",139264);
		if(column<1||column>columns.length) throw SQLState.SQLException("Invalid column index: "+column,213249);
		Object v=((Object[])rows.get(cursor))[column-1];
		wasNull=v==null;
		return v;
	}

	private SQLException readOnly() { return new SQLFeatureNotSupportedException("The result set is read only."); }

	public int findColumn(String columnLabel) throws SQLException
	{
		checkOpen();
		if(columnIndex==null) columnIndex=Identifier.buildIndex(columns);
		int i=columnIndex.indexOf(columnLabel);
		if(i<0) throw SQLState.SQLException("Invalid column name: "+columnLabel,213249);
		return i+1;
	}

	public boolean wasNull() { return wasNull; }

	public boolean next() throws SQLException { return moveTo(cursor+1); }
	public boolean previous() throws SQLException { return moveTo(cursor-1); }
	public boolean first() throws SQLException { return moveTo(0); }
	public boolean last() throws SQLException { return moveTo(rowCount-1); }
	public void beforeFirst() throws SQLException { checkOpen(); cursor=-1; }
	public void afterLast() throws SQLException { checkOpen(); cursor=rowCount; }
	public boolean relative(int rows) throws SQLException { return moveTo(cursor+rows); }

	/** Row 1 is the first, -1 the last. */
	public boolean absolute(int row) throws SQLException { return moveTo(row<0 ? rowCount+row : row-1); }

	/** A target before the first row leaves the cursor before the first, one past the last after it. */
	private boolean moveTo(int target) throws SQLException
	{
		checkOpen();
		if(target<0) { cursor=-1; return false; }
		if(target>=rowCount) { cursor=rowCount; return false; }
		cursor=target;
		return true;
	}

	public boolean isBeforeFirst() throws SQLException { checkOpen(); return cursor<0&&rowCount>0; }
	public boolean isAfterLast() throws SQLException { checkOpen(); return cursor>=rowCount&&rowCount>0; }
	public boolean isFirst() throws SQLException { checkOpen(); return cursor==0&&rowCount>0; }
	public boolean isLast() throws SQLException { checkOpen(); return cursor==rowCount-1&&rowCount>0; }
	public int getRow() throws SQLException { checkOpen(); return cursor>=0&&cursor<rowCount ? cursor+1 : 0; }

	public void close() { closed=true; }
	public boolean isClosed() { return closed; }
	public ResultSetMetaData getMetaData() throws SQLException { checkOpen(); return new CommonResultSetMetaData(true,columns); }
	public Statement getStatement() { return statement; }
	public SQLWarning getWarnings() { return warnings; }
	public void clearWarnings() { warnings=null; }
	public String getCursorName() throws SQLException { throw new SQLFeatureNotSupportedException("Positioned updates are not supported."); }
	public void setFetchDirection(int direction) { fetchDirection=direction; }
	public int getFetchDirection() { return fetchDirection; }
	public void setFetchSize(int rows) { fetchSize=rows; }
	public int getFetchSize() { return fetchSize; }
	public int getType() { return TYPE_SCROLL_INSENSITIVE; }
	public int getConcurrency() { return CONCUR_READ_ONLY; }
	public int getHoldability() { return HOLD_CURSORS_OVER_COMMIT; }
	public boolean rowUpdated() { return false; }
	public boolean rowInserted() { return false; }
	public boolean rowDeleted() { return false; }

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		if(iface.isInstance(this)) return iface.cast(this);
		throw SQLState.SQLException("Not a wrapper for "+iface.getName(),0);
	}

	public boolean isWrapperFor(Class<?> iface) { return iface.isInstance(this); }

	public String getString(int columnIndex) throws SQLException { return ObjectConverter.asString(value(columnIndex),encoding); }
	public String getString(String columnLabel) throws SQLException { return getString(findColumn(columnLabel)); }
	public boolean getBoolean(int columnIndex) throws SQLException { return ObjectConverter.toBoolean(value(columnIndex)); }
	public boolean getBoolean(String columnLabel) throws SQLException { return getBoolean(findColumn(columnLabel)); }
	public byte getByte(int columnIndex) throws SQLException { return ObjectConverter.toByte(value(columnIndex),encoding); }
	public byte getByte(String columnLabel) throws SQLException { return getByte(findColumn(columnLabel)); }
	public short getShort(int columnIndex) throws SQLException { return ObjectConverter.toShort(value(columnIndex),encoding); }
	public short getShort(String columnLabel) throws SQLException { return getShort(findColumn(columnLabel)); }
	public int getInt(int columnIndex) throws SQLException { return ObjectConverter.toInt(value(columnIndex),encoding); }
	public int getInt(String columnLabel) throws SQLException { return getInt(findColumn(columnLabel)); }
	public long getLong(int columnIndex) throws SQLException { return ObjectConverter.toLong(value(columnIndex),encoding); }
	public long getLong(String columnLabel) throws SQLException { return getLong(findColumn(columnLabel)); }
	public float getFloat(int columnIndex) throws SQLException { return ObjectConverter.toFloat(value(columnIndex),encoding); }
	public float getFloat(String columnLabel) throws SQLException { return getFloat(findColumn(columnLabel)); }
	public double getDouble(int columnIndex) throws SQLException { return ObjectConverter.toDouble(value(columnIndex),encoding); }
	public double getDouble(String columnLabel) throws SQLException { return getDouble(findColumn(columnLabel)); }
	@Deprecated
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException { return ObjectConverter.toDecimal(value(columnIndex),scale,encoding); }
	@Deprecated
	public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException { return getBigDecimal(findColumn(columnLabel), scale); }
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException { return ObjectConverter.toBigDecimal(value(columnIndex),encoding); }
	public BigDecimal getBigDecimal(String columnLabel) throws SQLException { return getBigDecimal(findColumn(columnLabel)); }
	public byte[] getBytes(int columnIndex) throws SQLException { return ObjectConverter.toByteArray(value(columnIndex),encoding); }
	public byte[] getBytes(String columnLabel) throws SQLException { return getBytes(findColumn(columnLabel)); }
	public Date getDate(int columnIndex) throws SQLException { return ObjectConverter.toDate(value(columnIndex),encoding); }
	public Date getDate(String columnLabel) throws SQLException { return getDate(findColumn(columnLabel)); }
	public Time getTime(int columnIndex) throws SQLException { return ObjectConverter.toTime(value(columnIndex),encoding); }
	public Time getTime(String columnLabel) throws SQLException { return getTime(findColumn(columnLabel)); }
	public Timestamp getTimestamp(int columnIndex) throws SQLException { return ObjectConverter.toTimestamp(value(columnIndex),encoding); }
	public Timestamp getTimestamp(String columnLabel) throws SQLException { return getTimestamp(findColumn(columnLabel)); }
	public Date getDate(int columnIndex, Calendar cal) throws SQLException { return ObjectConverter.toCalendarDate(value(columnIndex),cal,encoding); }
	public Date getDate(String columnLabel, Calendar cal) throws SQLException { return getDate(findColumn(columnLabel), cal); }
	public Time getTime(int columnIndex, Calendar cal) throws SQLException { return ObjectConverter.toCalendarTime(value(columnIndex),cal,encoding); }
	public Time getTime(String columnLabel, Calendar cal) throws SQLException { return getTime(findColumn(columnLabel), cal); }
	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException { return ObjectConverter.toCalendarTimestamp(value(columnIndex),cal,encoding); }
	public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException { return getTimestamp(findColumn(columnLabel), cal); }
	public InputStream getAsciiStream(int columnIndex) throws SQLException { return ObjectConverter.toAsciiStream(value(columnIndex),encoding); }
	public InputStream getAsciiStream(String columnLabel) throws SQLException { return getAsciiStream(findColumn(columnLabel)); }
	@Deprecated
	public InputStream getUnicodeStream(int columnIndex) throws SQLException { return ObjectConverter.toUnicodeStream(value(columnIndex),encoding); }
	@Deprecated
	public InputStream getUnicodeStream(String columnLabel) throws SQLException { return getUnicodeStream(findColumn(columnLabel)); }
	public InputStream getBinaryStream(int columnIndex) throws SQLException { return ObjectConverter.toBinaryStream(value(columnIndex),encoding); }
	public InputStream getBinaryStream(String columnLabel) throws SQLException { return getBinaryStream(findColumn(columnLabel)); }
	public Reader getCharacterStream(int columnIndex) throws SQLException { return ObjectConverter.toCharacterStream(value(columnIndex),encoding); }
	public Reader getCharacterStream(String columnLabel) throws SQLException { return getCharacterStream(findColumn(columnLabel)); }
	public Reader getNCharacterStream(int columnIndex) throws SQLException { return ObjectConverter.toCharacterStream(value(columnIndex),encoding); }
	public Reader getNCharacterStream(String columnLabel) throws SQLException { return getNCharacterStream(findColumn(columnLabel)); }
	public String getNString(int columnIndex) throws SQLException { return ObjectConverter.asString(value(columnIndex),encoding); }
	public String getNString(String columnLabel) throws SQLException { return getNString(findColumn(columnLabel)); }
	public Object getObject(int columnIndex) throws SQLException { return value(columnIndex); }
	public Object getObject(String columnLabel) throws SQLException { return getObject(findColumn(columnLabel)); }
	public Blob getBlob(int columnIndex) throws SQLException { return ObjectConverter.toBlob(value(columnIndex),encoding); }
	public Blob getBlob(String columnLabel) throws SQLException { return getBlob(findColumn(columnLabel)); }
	public Clob getClob(int columnIndex) throws SQLException { return ObjectConverter.toClob(value(columnIndex),encoding); }
	public Clob getClob(String columnLabel) throws SQLException { return getClob(findColumn(columnLabel)); }
	public URL getURL(int columnIndex) throws SQLException { return ObjectConverter.toURL(value(columnIndex),encoding); }
	public URL getURL(String columnLabel) throws SQLException { return getURL(findColumn(columnLabel)); }

	public <T> T getObject(int columnIndex,Class<T> type) throws SQLException
	{
		Object v;
		if(type==String.class) v=getString(columnIndex);
		else if(type==Integer.class) v=ObjectConverter.toIntegerObject(value(columnIndex),encoding);
		else if(type==Long.class) v=ObjectConverter.toLongObject(value(columnIndex),encoding);
		else if(type==Double.class) v=ObjectConverter.toDoubleObject(value(columnIndex),encoding);
		else if(type==Boolean.class) v=value(columnIndex)==null ? null : Boolean.valueOf(getBoolean(columnIndex));
		else if(type==BigDecimal.class) v=getBigDecimal(columnIndex);
		else if(type==Date.class) v=getDate(columnIndex);
		else if(type==Time.class) v=getTime(columnIndex);
		else if(type==Timestamp.class) v=getTimestamp(columnIndex);
		else if(type==byte[].class) v=getBytes(columnIndex);
		else v=value(columnIndex);
		if(v!=null&&!type.isInstance(v)) throw SQLState.SQLException("Can't convert "+v+" to "+type.getName()+".",139264);
		return type.cast(v);
	}

	public <T> T getObject(String columnLabel,Class<T> type) throws SQLException { return getObject(findColumn(columnLabel),type); }
	public Object getObject(int columnIndex,Map<String,Class<?>> map) throws SQLException { return getObject(columnIndex); }
	public Object getObject(String columnLabel,Map<String,Class<?>> map) throws SQLException { return getObject(findColumn(columnLabel)); }

	public Ref getRef(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getRef is not supported."); }
	public Ref getRef(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException("getRef is not supported."); }
	public Array getArray(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getArray is not supported."); }
	public Array getArray(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException("getArray is not supported."); }
	public RowId getRowId(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getRowId is not supported."); }
	public RowId getRowId(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException("getRowId is not supported."); }
	public NClob getNClob(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getNClob is not supported."); }
	public NClob getNClob(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException("getNClob is not supported."); }
	public SQLXML getSQLXML(int columnIndex) throws SQLException { throw new SQLFeatureNotSupportedException("getSQLXML is not supported."); }
	public SQLXML getSQLXML(String columnLabel) throws SQLException { throw new SQLFeatureNotSupportedException("getSQLXML is not supported."); }

	public void updateNull(int columnIndex) throws SQLException { throw readOnly(); }
	public void updateNull(String columnLabel) throws SQLException { throw readOnly(); }
	public void updateBoolean(int columnIndex, boolean x) throws SQLException { throw readOnly(); }
	public void updateBoolean(String columnLabel, boolean x) throws SQLException { throw readOnly(); }
	public void updateByte(int columnIndex, byte x) throws SQLException { throw readOnly(); }
	public void updateByte(String columnLabel, byte x) throws SQLException { throw readOnly(); }
	public void updateShort(int columnIndex, short x) throws SQLException { throw readOnly(); }
	public void updateShort(String columnLabel, short x) throws SQLException { throw readOnly(); }
	public void updateInt(int columnIndex, int x) throws SQLException { throw readOnly(); }
	public void updateInt(String columnLabel, int x) throws SQLException { throw readOnly(); }
	public void updateLong(int columnIndex, long x) throws SQLException { throw readOnly(); }
	public void updateLong(String columnLabel, long x) throws SQLException { throw readOnly(); }
	public void updateFloat(int columnIndex, float x) throws SQLException { throw readOnly(); }
	public void updateFloat(String columnLabel, float x) throws SQLException { throw readOnly(); }
	public void updateDouble(int columnIndex, double x) throws SQLException { throw readOnly(); }
	public void updateDouble(String columnLabel, double x) throws SQLException { throw readOnly(); }
	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException { throw readOnly(); }
	public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException { throw readOnly(); }
	public void updateString(int columnIndex, String x) throws SQLException { throw readOnly(); }
	public void updateString(String columnLabel, String x) throws SQLException { throw readOnly(); }
	public void updateBytes(int columnIndex, byte[] x) throws SQLException { throw readOnly(); }
	public void updateBytes(String columnLabel, byte[] x) throws SQLException { throw readOnly(); }
	public void updateDate(int columnIndex, Date x) throws SQLException { throw readOnly(); }
	public void updateDate(String columnLabel, Date x) throws SQLException { throw readOnly(); }
	public void updateTime(int columnIndex, Time x) throws SQLException { throw readOnly(); }
	public void updateTime(String columnLabel, Time x) throws SQLException { throw readOnly(); }
	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException { throw readOnly(); }
	public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException { throw readOnly(); }
	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException { throw readOnly(); }
	public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException { throw readOnly(); }
	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException { throw readOnly(); }
	public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException { throw readOnly(); }
	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException { throw readOnly(); }
	public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException { throw readOnly(); }
	public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException { throw readOnly(); }
	public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException { throw readOnly(); }
	public void updateObject(int columnIndex, Object x) throws SQLException { throw readOnly(); }
	public void updateObject(String columnLabel, Object x) throws SQLException { throw readOnly(); }
	public void updateRef(int columnIndex, Ref x) throws SQLException { throw readOnly(); }
	public void updateRef(String columnLabel, Ref x) throws SQLException { throw readOnly(); }
	public void updateBlob(int columnIndex, Blob x) throws SQLException { throw readOnly(); }
	public void updateBlob(String columnLabel, Blob x) throws SQLException { throw readOnly(); }
	public void updateClob(int columnIndex, Clob x) throws SQLException { throw readOnly(); }
	public void updateClob(String columnLabel, Clob x) throws SQLException { throw readOnly(); }
	public void updateArray(int columnIndex, Array x) throws SQLException { throw readOnly(); }
	public void updateArray(String columnLabel, Array x) throws SQLException { throw readOnly(); }
	public void updateRowId(int columnIndex, RowId x) throws SQLException { throw readOnly(); }
	public void updateRowId(String columnLabel, RowId x) throws SQLException { throw readOnly(); }
	public void updateNString(int columnIndex, String x) throws SQLException { throw readOnly(); }
	public void updateNString(String columnLabel, String x) throws SQLException { throw readOnly(); }
	public void updateNClob(int columnIndex, NClob x) throws SQLException { throw readOnly(); }
	public void updateNClob(String columnLabel, NClob x) throws SQLException { throw readOnly(); }
	public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException { throw readOnly(); }
	public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException { throw readOnly(); }
	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException { throw readOnly(); }
	public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException { throw readOnly(); }
	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException { throw readOnly(); }
	public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException { throw readOnly(); }
	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException { throw readOnly(); }
	public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException { throw readOnly(); }
	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException { throw readOnly(); }
	public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException { throw readOnly(); }
	public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException { throw readOnly(); }
	public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException { throw readOnly(); }
	public void updateClob(int columnIndex, Reader x, long length) throws SQLException { throw readOnly(); }
	public void updateClob(String columnLabel, Reader x, long length) throws SQLException { throw readOnly(); }
	public void updateNClob(int columnIndex, Reader x, long length) throws SQLException { throw readOnly(); }
	public void updateNClob(String columnLabel, Reader x, long length) throws SQLException { throw readOnly(); }
	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException { throw readOnly(); }
	public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException { throw readOnly(); }
	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException { throw readOnly(); }
	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException { throw readOnly(); }
	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException { throw readOnly(); }
	public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException { throw readOnly(); }
	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException { throw readOnly(); }
	public void updateCharacterStream(String columnLabel, Reader x) throws SQLException { throw readOnly(); }
	public void updateBlob(int columnIndex, InputStream x) throws SQLException { throw readOnly(); }
	public void updateBlob(String columnLabel, InputStream x) throws SQLException { throw readOnly(); }
	public void updateClob(int columnIndex, Reader x) throws SQLException { throw readOnly(); }
	public void updateClob(String columnLabel, Reader x) throws SQLException { throw readOnly(); }
	public void updateNClob(int columnIndex, Reader x) throws SQLException { throw readOnly(); }
	public void updateNClob(String columnLabel, Reader x) throws SQLException { throw readOnly(); }
	public void insertRow() throws SQLException { throw readOnly(); }
	public void updateRow() throws SQLException { throw readOnly(); }
	public void deleteRow() throws SQLException { throw readOnly(); }
	public void refreshRow() throws SQLException { throw readOnly(); }
	public void cancelRowUpdates() throws SQLException { throw readOnly(); }
	public void moveToInsertRow() throws SQLException { throw readOnly(); }
	public void moveToCurrentRow() throws SQLException { throw readOnly(); }
}
