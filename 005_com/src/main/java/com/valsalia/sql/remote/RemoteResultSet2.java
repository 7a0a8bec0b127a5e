/*
 * Implements the JDBC ResultSet interface over a RemoteProtocol data source, reading rows through
 * a local cache of fetched rows rather than holding the whole result. Relative moves such as next,
 * previous and relative go through moveBy, which shifts an offset into the cache and asks the data
 * source for a new block when the offset leaves it. Absolute moves go through moveToRow, which
 * leaves a one-row cache. Getters read the cached value through getCurrentValue, which records it
 * for wasNull, and most pass it on to ValueConverter or SqlValues. Update calls stage values in
 * per-column arrays that exist only for updatable result sets, and updateRow or insertRow hand
 * them to the data source before the current row is re-read.
 */
package com.valsalia.sql.remote;

import java.sql.SQLFeatureNotSupportedException;
import java.sql.RowId;
import java.sql.SQLXML;
import java.sql.NClob;
import com.dorlafen.global.ColumnMap;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.sql.DorlafenResultSetMetaData;
import com.dorlafen.sql.ColumnInfo;
import com.dorlafen.sql.SqlValues;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * 自定义的 ResultSet的实现
 */

public class RemoteResultSet2 implements ResultSet {

	/**
	 * Source of rows and target of every cursor move, update, insert, delete, warning and close
	 * call; the result set itself keeps only a cache of rows.
	 */
	private RemoteProtocol dataSource;
	/**
	 * Result description: its columns size the update arrays and the column map, its status gives
	 * the concurrency, and its name gives the cursor name.
	 */
	private RemoteResultInfo metaData;
	/**
	 * Built once in the constructor from the column list; it maps a label to a 0-based index, or
	 * to a negative value when the label is unknown (see findColumn).
	 */
	private transient ColumnMap columnMap = null;
	/**
	 * May be null; getCalendar then returns null and getStatement returns null.
	 */
	private transient RemoteStatement2 statement = null;
	/**
	 * Set by updateObject after a value is staged and cleared by clearUpdates; updateRow does
	 * nothing while it is false.
	 */
	private transient boolean updating; // true if updateXXX() called previously
	/**
	 * Allocated only for CONCUR_UPDATABLE and null otherwise; the NullPointerException an update
	 * then hits is turned into a "not updatable" SQLException.
	 */
	private transient boolean [] updatedColumns = null; // only track the first updateXXX() call for each column
	/**
	 * Indexed by 0-based column like updatedColumns but one slot longer; the whole array is handed
	 * to addRow and updateRowFlags.
	 */
	private transient Object[] updateValues = null; // the values being updated
	/**
	 * Rows requested per forward fetch in moveBy; kept at 1 or more, and forced to 1 for updatable
	 * result sets.
	 */
	private transient int fetchSize;
	/**
	 * Block of rows from the last fetch: null before any fetch, empty after a move outside the
	 * data. After moveToRow or ensureRowLoaded it holds exactly one row.
	 */
	private transient Object[][] cachedRows = null; // the cached data rows
	/**
	 * 0-based absolute position, -1 before the first row, so getRow (rowIndex+1) returns 0 there.
	 */
	private transient int rowIndex = -1;
	/**
	 * Set to Integer.MIN_VALUE while on the insert row, so getCurrentValue fails there with the
	 * "move the cursor" error.
	 */
	private transient int cursorOffset = 0; // the cursor offset to the current cachedRows
	/**
	 * Holds cursorOffset from the last moveToInsertRow; moveToCurrentRow puts it back.
	 */
	private transient int savedRow = -1; // a copy of cursorOffset before moveToInsertRow()
	/**
	 * Only ever holds FETCH_FORWARD; see setFetchDirection.
	 */
	private transient int fetchDirection = ResultSet.FETCH_FORWARD;
	private int resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;  // TYPE_SCROLL_INSENSITIVE,TYPE_FORWARD_ONLY
	/**
	 * Written only by getCurrentValue after a successful read, so wasNull reflects the last column
	 * read and not the last row reached.
	 */
	private Object lastValue = null; // last value fetched
	/**
	 * Set once by close and never reset.
	 */
	private boolean closed = false;

	/**
	 * Calendar used by the date, time and timestamp getters that take no Calendar argument; null
	 * when the result set has no statement.
	 */
	public Calendar getCalendar() {
		if (this.statement != null)
			return this.statement.getCalendar();
		return null;
	}

	/**
	 * Package-private. The fetch size is normalized before the concurrency is checked, so a
	 * read-only set given 0 or less ends with 10, and an updatable set ends with 1 whatever was
	 * passed.
	 */
	RemoteResultSet2(RemoteProtocol dataSource, RemoteStatement2 statement, RemoteResultInfo metaData,
					 int fetchSize) throws SQLException {
		this.dataSource = dataSource;
		this.statement = statement;
		this.metaData = metaData;
		this.fetchSize = fetchSize;
		if (this.fetchSize <= 0)
			this.fetchSize = 10;
		// Updatable sets fetch one row at a time so the cache holds just the row being edited, and
		// only these sets get the staging arrays.
		if (this.getConcurrency() == ResultSet.CONCUR_UPDATABLE) {           //1008
			this.fetchSize = 1;
			this.updatedColumns = new boolean[metaData.columns.length];
			this.updateValues = new Object[metaData.columns.length+1];
		}
		this.columnMap = ColumnInfo.buildIndex(metaData.columns);
	}

	protected void setType(int type) {
		this.resultSetType = type;
	}


	/**
	 * Returns the value of 1-based column i in the current cached row and records it in lastValue.
	 * A null cache or null row raises NullPointerException, reported as the "move the cursor"
	 * error. A bad index is told apart from a bad cursor by checking cursorOffset: with a valid
	 * offset, column 0 gives "Invalid column index: 0"; with Integer.MIN_VALUE (the insert row)
	 * the cursor message is thrown instead.
	 */
	private Object getCurrentValue(int i) throws SQLException {  //不是PUBLIC方法
		Object r;
		try {
			r = this.cachedRows[this.cursorOffset][i-1];
		} catch (NullPointerException e) {
			throw SqlErrors.createSqlException("Please move the cursor to a data row first!", 139264);
		} catch (ArrayIndexOutOfBoundsException e) {
			if (this.cursorOffset >= 0 && this.cursorOffset < this.cachedRows.length)
				throw SqlErrors.createSqlException("Invalid column index: " + i, 217346);
			else
				throw SqlErrors.createSqlException("Please move the cursor to a data row first!", 139264);
		}
		this.lastValue = r;
		return r;
	}

	// return false if there's no row
	private synchronized boolean moveBy(int row) throws SQLException {  //不是PUBLIC方法
		// Shifts the cursor by row positions. If the new offset stays inside the cache, no fetch
		// happens and the result is true. Otherwise a new block is fetched and the offset is reset
		// to 0, its first row. Example with fetchSize 10: the first next() moves the offset from 0
		// to 1 with no cache, so count is 0, fetchRows(1, 10) is called, the offset becomes 0 and
		// rowIndex goes from -1 to 0.
		this.cursorOffset += row;
		if (this.cachedRows == null || this.cursorOffset < 0 || this.cursorOffset >= this.cachedRows.length) {
			int count = 0;
			// With a cache of more than one row, the fetch start is shifted back by the cache
			// length less one. For example, with 10 cached rows, next() moves the offset from 9 to
			// 10, so count is 9 and fetchRows receives 1. Moving back to -1 gives count 9, so
			// fetchRows receives -10. With no cache or a single-row cache, count is 0 and the offset
			// passes through unchanged.
			if (this.cachedRows != null && this.cachedRows.length > 1) {
				if (this.cursorOffset >= 0)
					count = this.cachedRows.length-1;
				else
					count = this.cachedRows.length-1;
			}
			// Backward moves, where the offset is negative, ask for a single row; forward moves
			// ask for fetchSize rows.
			this.cachedRows = this.dataSource.fetchRows(this.cursorOffset-count,
														this.cursorOffset >= 0 ? this.fetchSize : 1);
			this.cursorOffset = 0;
		}
		// rowIndex moves by row even when the fetch returns nothing, so after next() runs past the
		// end, getRow is one more than the last row number.
		this.rowIndex += row;
		// True when the cursor stayed inside the cache or when the fetch returned at least one
		// row.
		return this.cachedRows.length > 0;
	}
	// return whether row is in range of [1, getRowCount()]
	private synchronized boolean moveToRow(int row) throws SQLException { //不是PUBLIC方法 //beforeFirst()
		// Positions the data source at an absolute row. On success it leaves a one-row cache at
		// offset 0; otherwise it leaves an empty cache, and a later getCurrentValue fails with the
		// cursor message. Row 0 sets rowIndex to -1 and returns false without reading a row.
		// Positive rows are 1-based, and last() passes -1. Example: absolute(5) succeeds, rowIndex
		// becomes 4 and getRow returns 5.
		boolean b;
		if (row == 0) {
			b = false;//beforeFirst()是false
			this.dataSource.afterLast();
			this.rowIndex = -1;//beforeFirst()时rowIndex是-1
		} else {
			b = this.dataSource.moveToRow(row);
			// On success a positive 1-based row maps to a 0-based rowIndex. For a negative row, or
			// on failure, rowIndex is taken from getRowCount().
			if (b)
				this.rowIndex = row>0 ? row-1 : this.getRowCount()-1;//first()时rowIndex=0
			else
				this.rowIndex = this.getRowCount()-1;//afterLast()
		}
		this.cursorOffset = 0;
		if (b) {
			// An existing single-row array is reused; any other cache, a multi-row block included,
			// is replaced.
			if (this.cachedRows == null || this.cachedRows.length != 1)
				this.cachedRows = new Object[1][];
			// fetchNextRow reads the row the data source was just moved to.
			this.cachedRows[0] = this.dataSource.fetchNextRow();
		} else
			this.cachedRows = new Object[0][];
		return b;
	}
	/**
	 * Makes the cache hold only the current row, as the update and row-state calls expect. When
	 * the cache is null or a multi-row block, the row is re-read through moveToRow(getRow()).
	 * Example: with fetchSize 10, three next() calls leave a 10-row block and rowIndex 2; this
	 * call re-reads position 3 as a single row. A single-row or empty cache is left alone, and
	 * before the first row getRow is 0, which yields an empty cache.
	 */
	private void ensureRowLoaded() throws SQLException {  // 不是PUBLIC方法
		if (this.cachedRows == null || this.cachedRows.length > 1)
			this.moveToRow(this.getRow());
	}
	/**
	 * Row count as the data source reports it through getRowPosition; moveToRow uses it to set
	 * rowIndex after last() and after failed moves.
	 */
	private int getRowCount() throws SQLException {
		return this.dataSource.getRowPosition();
	}
	private String getColumnName(int column) throws SQLException {  //不是PUBLIC方法
		return this.metaData.columns[column-1].getCatalogName();
	}
	/**
	 * Resolves the label, then applies the scale rules of getBigDecimal(int,int).
	 */
	public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {// use getBigDecimal(int,int) instead
		return this.getBigDecimal(this.findColumn(columnName), scale);
	}
	/**
	 * A negative scale is rejected before the column is read, so this error leaves lastValue
	 * unchanged; otherwise ValueConverter scales the value.
	 */
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
		if (scale < 0)
			throw SqlErrors.createSqlException("The scale value of ResultSet.getBigDecimal should >=0", 139299);
		return ValueConverter.toScaledBigDecimal(this.getCurrentValue(columnIndex), scale,
												 this.getColumnName(columnIndex));
	}
	/**
	 * Returns the same stream as getAsciiStream; no separate Unicode handling happens here.
	 */
	public InputStream getUnicodeStream(int column) throws SQLException {
		return this.getAsciiStream(column);
	}
	public InputStream getUnicodeStream(String columnName) throws SQLException {
		return this.getUnicodeStream(this.findColumn(columnName));
	}

//-------------------------------------------- ResultSet方法实现 --------------------------------------------
	public ResultSetMetaData getMetaData() throws SQLException { return new DorlafenResultSetMetaData(this.getConcurrency() != ResultSet.CONCUR_UPDATABLE, this.metaData.columns); }
	/**
	 * Converts a label to a 1-based index. The column map gives a 0-based position, or a negative
	 * value for an unknown label, which becomes an SQLException. Example: the second column maps
	 * to 1, so 2 is returned.
	 */
	public int findColumn(String columnLabel) throws SQLException {
		int r = this.columnMap.get(columnLabel);
		if (r < 0)
			throw SqlErrors.createSqlException("Invalid column name: "+columnLabel, 213249);
		return r+1;
	}
	public InputStream getAsciiStream(int column) throws SQLException {
		return SqlValues.asInputStream(this.getCurrentValue(column), this.getColumnName(column) );
	}
	public InputStream getAsciiStream(String columnName) throws SQLException {
		return this.getAsciiStream(this.findColumn(columnName));
	}
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		return ValueConverter.toBigDecimal(this.getCurrentValue(columnIndex), this.getColumnName(columnIndex));
	}
	public BigDecimal getBigDecimal(String columnName) throws SQLException {
		return this.getBigDecimal(this.findColumn(columnName));
	}
	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		return ValueConverter.toInputStream(this.getCurrentValue(columnIndex), this.getColumnName(columnIndex));
	}
	public InputStream getBinaryStream(String columnName) throws SQLException {
		return this.getBinaryStream(this.findColumn(columnName));
	}
	public boolean getBoolean(int columnIndex) throws SQLException {
		return ValueConverter.toBoolean(this.getCurrentValue(columnIndex), this.getColumnName(columnIndex));
	}
	public boolean getBoolean(String columnName) throws SQLException {
		return this.getBoolean(this.findColumn(columnName));
	}
	public byte getByte(int columnIndex) throws SQLException {
		return ValueConverter.toByte(this.getCurrentValue(columnIndex), this.getColumnName(columnIndex));
	}
	public byte getByte(String columnName) throws SQLException {
		return this.getByte(this.findColumn(columnName));
	}
	public byte[] getBytes(int columnIndex) throws SQLException {
		return ValueConverter.toBytes(this.getCurrentValue(columnIndex), this.getColumnName(columnIndex));
	}
	public byte[] getBytes(String columnName) throws SQLException {
		return this.getBytes(this.findColumn(columnName));
	}
	/**
	 * Uses the statement's calendar, which is null when there is no statement.
	 */
	public Date getDate(int columnIndex) throws SQLException {
		return this.getDate(columnIndex, this.getCalendar());
	}
	public Date getDate(String columnName) throws SQLException {
		return this.getDate(this.findColumn(columnName));
	}
	public double getDouble(int columnIndex) throws SQLException {
		return ValueConverter.toDoubleWithFallbacks(this.getCurrentValue(columnIndex), this.getColumnName(columnIndex), null);
	}
	public double getDouble(String columnName) throws SQLException {
		return this.getDouble(this.findColumn(columnName));
	}
	public float getFloat(int columnIndex) throws SQLException {
		return ValueConverter.toFloat(this.getCurrentValue(columnIndex), this.getColumnName(columnIndex));
	}
	public float getFloat(String columnName) throws SQLException {
		return this.getFloat(this.findColumn(columnName));
	}
	public int getInt(int columnIndex) throws SQLException {
		return ValueConverter.toInt(this.getCurrentValue(columnIndex), this.getColumnName(columnIndex));
	}
	public int getInt(String columnName) throws SQLException {
		return this.getInt(this.findColumn(columnName));
	}
	public long getLong(int columnIndex) throws SQLException {
		return ValueConverter.toLong(this.getCurrentValue(columnIndex), this.getColumnName(columnIndex));
	}
	public long getLong(String columnName) throws SQLException {
		return this.getLong(this.findColumn(columnName));
	}
	/**
	 * Returns the cached value as stored, with no conversion, after recording it for wasNull.
	 */
	public Object getObject(int columnIndex) throws SQLException {
		return this.getCurrentValue(columnIndex);
	}
	public Object getObject(String columnName) throws SQLException {
		return this.getObject(this.findColumn(columnName));
	}
	public short getShort(int columnIndex) throws SQLException {
		return ValueConverter.toShort(this.getCurrentValue(columnIndex), this.getColumnName(columnIndex));
	}
	public short getShort(String columnName) throws SQLException {
		return this.getShort(this.findColumn(columnName));
	}
	public String getString(int columnIndex) throws SQLException {
		return ValueConverter.toString2(this.getCurrentValue(columnIndex), this.getColumnName(columnIndex));
	}
	public String getString(String columnName) throws SQLException {
		return this.getString(this.findColumn(columnName));
	}
	public Time getTime(int columnIndex) throws SQLException {
		return this.getTime(columnIndex, this.getCalendar());
	}
	public Time getTime(String columnName) throws SQLException {
		return this.getTime(this.findColumn(columnName));
	}
	public Time getTime(String columnName, Calendar cal) throws SQLException {
		return this.getTime(this.findColumn(columnName), cal);
	}
	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		return this.getTimestamp(columnIndex, this.getCalendar());
	}
	public Timestamp getTimestamp(String columnName) throws SQLException {
		return this.getTimestamp(this.findColumn(columnName));
	}
	public Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException {
		return this.getTimestamp(this.findColumn(columnName), cal);
	}
	/**
	 * The flag is set before the data source is closed, so a second call does nothing even if the
	 * first close threw.
	 */
	public void close() throws SQLException {
		if (!this.closed) {
			this.closed = true;
			Throwable r = null;
			this.dataSource.close();
			if (r != null)
				throw rethrow(r);
		}
	}
	public boolean isClosed() throws SQLException {
		return this.closed;
	}
	/**
	 * True when the last value read by any getter was null; lastValue starts as null, so this is
	 * also true before any read.
	 */
	public boolean wasNull() throws SQLException {
		return this.lastValue == null;
	}
	/**
	 * Only result sets whose description carries a name have a cursor name; otherwise an
	 * SQLException is thrown.
	 */
	public String getCursorName() throws SQLException {
		if (this.metaData.name == null)
			throw SqlErrors.createSqlException("That CONCUR_READ_ONLY resultSet hasn't cursorName.", 393216);
		return this.metaData.name;
	}
	public SQLWarning getWarnings() throws SQLException {
		return this.dataSource.getWarnings();
	}
	public void clearWarnings() throws SQLException {
		this.dataSource.clearWarnings();
	}
	/**
	 * Advances one row through moveBy, which fetches the next block when the cursor leaves the
	 * cache.
	 */
	public synchronized boolean next() throws SQLException {
		return this.moveBy(1);
	}
	/**
	 * The concurrency comes from the status of the result description; the constructor and the
	 * update paths compare it with CONCUR_UPDATABLE.
	 */
	public int getConcurrency() throws SQLException {
		return this.metaData.status;
	}
	/**
	 * The three calendar getters pass null and true as the trailing converter arguments, and pass
	 * a null calendar from getCalendar along unchanged.
	 */
	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		return ValueConverter.toDateWithCalendar(this.getCurrentValue(columnIndex), cal, this.getColumnName(columnIndex), null, true);
	}
	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		return ValueConverter.toTimeWithCalendar(this.getCurrentValue(columnIndex), cal, this.getColumnName(columnIndex), null, true);
	}
	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
		return ValueConverter.toTimestampWithCalendar(this.getCurrentValue(columnIndex), cal, this.getColumnName(columnIndex), null, true);
	}
	public Date getDate(String columnName, Calendar cal) throws SQLException {
		return this.getDate(this.findColumn(columnName), cal);
	}
	public Reader getCharacterStream(int columnIndex) throws SQLException {
		return SqlValues.asReader(this.getCurrentValue(columnIndex), this.getColumnName(columnIndex));
	}
	public Reader getCharacterStream(String columnName) throws SQLException {
		return this.getCharacterStream(this.findColumn(columnName));
	}
	/**
	 * Null passes through; any other value must already be an Array, since no conversion is tried,
	 * and the error names the value's class and text.
	 */
	public Array getArray(int columnIndex) throws SQLException {
		Object s = this.getCurrentValue(columnIndex);
		Array r;
		if (s == null || s instanceof Array)
			r = (Array)s;
		else
			throw SqlErrors.createSqlException("Failed to get a java.sql.Array object from "+
											   s.getClass().getName()+": "+s, 139264);
		return r;
	}

	public Array getArray(String columnName) throws SQLException {
		return this.getArray(this.findColumn(columnName));
	}
	public Blob getBlob(int columnIndex) throws SQLException {
		return SqlValues.asBlob(this.getCurrentValue(columnIndex), this.getColumnName(columnIndex));
	}
	public Blob getBlob(String columnName) throws SQLException {
		return this.getBlob(this.findColumn(columnName));
	}
	public Clob getClob(int columnIndex) throws SQLException {
		return SqlValues.asClob(this.getCurrentValue(columnIndex), this.getColumnName(columnIndex));
	}
	public Clob getClob(String columnName) throws SQLException {
		return this.getClob(this.findColumn(columnName));
	}

	public Ref getRef(String columnName) throws SQLException {
		return this.getRef(this.findColumn(columnName));
	}
	/**
	 * Same rule as getArray: null or an existing Ref is returned, and anything else throws.
	 */
	public Ref getRef(int columnIndex) throws SQLException {
		Object s = this.getCurrentValue(columnIndex);
		Ref r;
		if (s == null || s instanceof Ref)
			r = (Ref)s;
		else
			throw SqlErrors.createSqlException("Failed to get a java.sql.Ref value  from "+
											   s.getClass().getName()+": "+s, 139264);
		return r;
	}
	/**
	 * Returns the cached value unconverted; the map argument takes no part in the result.
	 */
	public Object getObject(int columnIndex, Map map) throws SQLException {
		return this.getCurrentValue(columnIndex);
	}
	public Object getObject(String columnName, Map map) throws SQLException {
		return this.getObject(this.findColumn(columnName), map);
	}
	/**
	 * A forward-only set rejects anything except FETCH_FORWARD. Each of the three valid constants
	 * is stored as FETCH_FORWARD, so getFetchDirection returns FETCH_FORWARD after any successful
	 * call; other values throw.
	 */
	public void setFetchDirection(int direction) throws SQLException {
		if (this.resultSetType == ResultSet.TYPE_FORWARD_ONLY && direction != ResultSet.FETCH_FORWARD)
			throw SqlErrors.createSqlException("the result set type is TYPE_FORWARD_ONLY.", 139299);
		switch (direction) {
		case ResultSet.FETCH_FORWARD:
		case ResultSet.FETCH_REVERSE:
		case ResultSet.FETCH_UNKNOWN:
			this.fetchDirection = ResultSet.FETCH_FORWARD;
			break;
		default:
			throw SqlErrors.createSqlException("ResultSet.setFetchDirection(int direction) only accept " +
											   "ResultSet.FETCH_FORWARD, ResultSet.FETCH_REVERSE or " +
											   "ResultSet.FETCH_UNKNOWN", 139299);
		}
	}
	public int getFetchDirection() throws SQLException {
		return this.fetchDirection;
	}
	/**
	 * Sizes of zero or less are ignored and the current size is kept; an updatable set stays at 1
	 * whatever is passed. The new size applies from the next block that moveBy fetches.
	 */
	public void setFetchSize(int rows) throws SQLException {
		if (rows > 0) {
			this.fetchSize = rows;
			if (this.getConcurrency() == ResultSet.CONCUR_UPDATABLE)
				this.fetchSize = 1;
		}
	}
	public int getFetchSize() throws SQLException {
		return this.fetchSize;
	}
	/**
	 * Sends the staged values to the data source's addRow, then reduces the cache to the current
	 * row.
	 */
	public void insertRow() throws SQLException {
		this.dataSource.addRow(this.updateValues);
		this.ensureRowLoaded();
	}
	/**
	 * Calls clearRows on the data source, then re-reads whatever now stands at the same row
	 * number.
	 */
	public void deleteRow() throws SQLException {
		this.dataSource.clearRows();
		this.moveToRow(this.getRow());
	}
	/**
	 * Drops the cached row and re-reads the current position from the data source; staged update
	 * values stay as they are.
	 */
	public void refreshRow() throws SQLException {
		this.moveToRow(this.getRow());
	}
	/**
	 * Does nothing when no column has been staged. Otherwise the cache is reduced to the current
	 * row, the flags and values are sent, the staging is cleared and the row is re-read. Clearing
	 * must follow the send, because updateRowFlags receives the same arrays that clearUpdates
	 * empties.
	 */
	public void updateRow() throws SQLException {
		if (this.updating) {
			this.ensureRowLoaded();
			this.dataSource.updateRowFlags(this.updatedColumns, this.updateValues);
			this.clearUpdates();
			this.moveToRow(this.getRow());
		}
	}
	/**
	 * Integer.MIN_VALUE in cursorOffset marks the insert row, where this call is refused; anywhere
	 * else it drops the staged values.
	 */
	public void cancelRowUpdates() throws SQLException {
		if (this.cursorOffset == Integer.MIN_VALUE)
			throw SqlErrors.createSqlException("ResultSet.cancelRowUpdates() called when on the insert row.", 139264);
		this.clearUpdates();
	}
	/**
	 * Returns at once when nothing is staged; otherwise it resets only the flagged slots and their
	 * values. On a read-only set the arrays are null, and the NullPointerException is reported as
	 * "not updatable".
	 */
	private void clearUpdates() throws SQLException {
		if (this.updating) {
			this.updating = false;
			try {
				for (int i=0; i<this.updatedColumns.length; i++) {
					if (this.updatedColumns[i]) {
						this.updatedColumns[i] = false;
						this.updateValues[i] = null;
					}
				}
			} catch (NullPointerException e) {
				throw SqlErrors.createSqlException("ResultSet is not updatable.", 139264);
			}
		}
	}
	/**
	 * Refuses read-only sets. A second call while on the insert row does nothing, so savedRow
	 * keeps the first saved offset. cancelRowUpdates must run before cursorOffset becomes
	 * Integer.MIN_VALUE, since it throws on the insert row.
	 */
	public void moveToInsertRow() throws SQLException {
		if (this.getConcurrency() != ResultSet.CONCUR_UPDATABLE)
			throw SqlErrors.createSqlException("Can't use ResultSet.moveToInsertRow() when it is not updatable.", 139264);
		else if (this.cursorOffset != Integer.MIN_VALUE) {
			this.clearWarnings();
			this.cancelRowUpdates();
			this.savedRow = this.cursorOffset;
			this.cursorOffset = Integer.MIN_VALUE;
		}
	}
	/**
	 * Restores the offset saved by moveToInsertRow and drops staged values; off the insert row it
	 * only drops them, and on a read-only set it does nothing.
	 */
	public void moveToCurrentRow() throws SQLException {
		if (this.getConcurrency() == ResultSet.CONCUR_UPDATABLE) {
			if (this.cursorOffset == Integer.MIN_VALUE)
				this.cursorOffset = this.savedRow;
			this.clearUpdates();
		}
	}
	public Statement getStatement() throws SQLException {
		return this.statement;
	}
	/**
	 * Like the other row-state queries, this first reduces the cache to the current row and then
	 * takes its answer from the data source.
	 */
	public boolean isBeforeFirst() throws SQLException {
		this.ensureRowLoaded();
		return this.dataSource.rowDeleted();
	}
	public boolean isAfterLast() throws SQLException {
		this.ensureRowLoaded();
		return this.dataSource.rowUpdated();
	}
	public boolean isFirst() throws SQLException {
		this.ensureRowLoaded();
		return this.dataSource.isLast();
	}
	public boolean isLast() throws SQLException {
		this.ensureRowLoaded();
		return this.dataSource.wasNull();
	}
	/**
	 * Leaves an empty cache at offset 0, so the next next() calls fetchRows with offset 1, the
	 * same call the very first next() makes.
	 */
	public void beforeFirst() throws SQLException {
		this.moveToRow(0);
	}
	/**
	 * Passes Integer.MAX_VALUE as the target row; when the data source reports no such row,
	 * rowIndex is set from getRowCount and the cache is left empty.
	 */
	public void afterLast() throws SQLException {
		this.moveToRow(java.lang.Integer.MAX_VALUE);
	}
	public boolean first() throws SQLException {
		return this.moveToRow(1);
	}
	/**
	 * 1-based number derived from rowIndex; 0 before the first row.
	 */
	public int getRow() throws SQLException {
		return this.rowIndex+1;
	}
	/**
	 * Passes -1 to moveToRow; on success rowIndex comes from getRowCount and not from the
	 * argument.
	 */
	public boolean last() throws SQLException {
		return this.moveToRow(-1);
	}
	/**
	 * The parameter shadows the rowIndex field and is passed on unchanged, so absolute(0) behaves
	 * like beforeFirst().
	 */
	public boolean absolute(int rowIndex) throws SQLException {
		return this.moveToRow(rowIndex);
	}
	/**
	 * Moves back one row; leaving the cache backwards fetches a single row (see moveBy).
	 */
	public boolean previous() throws SQLException {
		return this.moveBy(-1);
	}
	/**
	 * Every offset goes through moveBy, so relative(0) fetches only when the cache is missing or
	 * empty.
	 */
	public boolean relative(int rowOffset) throws SQLException {
		return this.moveBy(rowOffset);
	}
	public void updateAsciiStream(int columnIndex, InputStream x,
								  int length) throws SQLException {
		// A negative length (no length given) reads the whole stream. Otherwise the buffer is read
		// until full or the stream ends, and the whole length-sized array is stored.
		byte[] value = length < 0 ? null : new byte[length];
		try {
			if (value == null) value = x.readAllBytes();
			int off = 0;
			// Example: with length 8 and a stream of 5 bytes, off reaches 5 and read then returns
			// -1, so the stored array ends in 3 zero bytes.
			for (int n; off < length && (n = x.read(value, off, length - off)) > 0;) off += n;
		} catch (IOException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 139264);
		}
		// Staging goes through updateObject, so on a read-only set the stream is fully consumed
		// before the "not updatable" error is raised.
		this.updateObject(columnIndex, value);
	}
	public void updateAsciiStream(String columnName, InputStream x,
								  int length) throws SQLException {
		this.updateAsciiStream(this.findColumn(columnName), x, length);
	}
	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
		this.updateObject(columnIndex, x);
	}
	public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException {
		this.updateBigDecimal(this.findColumn(columnName), x);
	}
	/**
	 * Reads like updateAsciiStream: a negative length takes the whole stream through readAllBytes;
	 * otherwise exactly length bytes are stored, zero-filled past the end of a short stream.
	 */
	public void updateBinaryStream(int columnIndex, InputStream x,
								   int length) throws SQLException {
		byte[] value = length < 0 ? null : new byte[length];
		try {
			if (value == null) value = x.readAllBytes();
			int off = 0;
			for (int n; off < length && (n = x.read(value, off, length - off)) > 0;) off += n;
		} catch (IOException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 139264);
		}
		this.updateObject(columnIndex, value);
	}
	public void updateBinaryStream(String columnName, InputStream x,
								   int length) throws SQLException {
		this.updateBinaryStream(this.findColumn(columnName), x, length);
	}
	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		this.updateObject(columnIndex, x ? Boolean.TRUE : Boolean.FALSE);
	}
	public void updateBoolean(String columnName, boolean x) throws SQLException {
		this.updateBoolean(this.findColumn(columnName), x);
	}
	public void updateByte(int columnIndex, byte x) throws SQLException {
		this.updateObject(columnIndex, new Byte(x));
	}
	public void updateByte(String columnName, byte x) throws SQLException {
		this.updateByte(this.findColumn(columnName), x);
	}
	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		this.updateObject(columnIndex, x);
	}
	public void updateBytes(String columnName, byte[] x) throws SQLException {
		this.updateBytes(this.findColumn(columnName), x);
	}
	/**
	 * Gathers characters like the byte variants: a negative length drains the reader into a
	 * CharArrayWriter, and otherwise a char array of exactly length is filled as far as the reader
	 * goes. The char array itself is staged, not a String.
	 */
	public void updateCharacterStream(int columnIndex, Reader x,
									  int length) throws SQLException {
		char[] value = length < 0 ? null : new char[length];
		try {
			if (value == null) {
				java.io.CharArrayWriter all = new java.io.CharArrayWriter();
				x.transferTo(all);
				value = all.toCharArray();
			}
			int off = 0;
			for (int n; off < length && (n = x.read(value, off, length - off)) > 0;) off += n;
		} catch (IOException e) {
			throw SqlErrors.createSqlExceptionFromCause(e, 139264);
		}
		this.updateObject(columnIndex, value);
	}
	public void updateCharacterStream(String columnName, Reader x,
									  int length) throws SQLException {
		this.updateCharacterStream(this.findColumn(columnName), x, length);
	}
	public void updateDate(int columnIndex, Date x) throws SQLException {
		this.updateObject(columnIndex, x);
	}
	public void updateDate(String columnName, Date x) throws SQLException {
		this.updateDate(this.findColumn(columnName), x);
	}
	public void updateDouble(int columnIndex, double x) throws SQLException {
		this.updateObject(columnIndex, new Double(x));
	}
	public void updateDouble(String columnName, double x) throws SQLException {
		this.updateDouble(this.findColumn(columnName), x);
	}
	public void updateFloat(int columnIndex, float x) throws SQLException {
		this.updateObject(columnIndex, new Float(x));
	}
	public void updateFloat(String columnName, float x) throws SQLException {
		this.updateFloat(this.findColumn(columnName), x);
	}
	public void updateInt(int columnIndex, int x) throws SQLException {
		this.updateObject(columnIndex, new Integer(x));
	}
	public void updateInt(String columnName, int x) throws SQLException {
		this.updateInt(this.findColumn(columnName), x);
	}
	public void updateLong(int columnIndex, long x) throws SQLException {
		this.updateObject(columnIndex, new Long(x));
	}
	public void updateLong(String columnName, long x) throws SQLException {
		this.updateLong(this.findColumn(columnName), x);
	}
	/**
	 * Stages null with the column flag set, so updateRow sends it like any other value.
	 */
	public void updateNull(int columnIndex) throws SQLException {
		this.updateObject(columnIndex, null);
	}
	public void updateNull(String columnName) throws SQLException {
		this.updateNull(this.findColumn(columnName));
	}
	/**
	 * Stages x for a 1-based column after reducing the cache to the current row. The index is made
	 * 0-based first and the error message adds 1 back, so column 0 reports "columnIndex:0". The
	 * flag and value are written before updating is set, so a failed write never marks the set as
	 * updating. On a read-only set the null arrays are reported as "not updatable". A second call
	 * for the same column replaces the staged value.
	 */
	public void updateObject(int columnIndex, Object x) throws SQLException {
		this.ensureRowLoaded();
		try {
			--columnIndex;
			this.updatedColumns[columnIndex] = true;
			this.updateValues[columnIndex] = x;
			this.updating = true;
		} catch (NullPointerException e) {
			throw SqlErrors.createSqlException("ResultSet is not updatable.", 139264);
		} catch (ArrayIndexOutOfBoundsException e) {
			throw SqlErrors.createSqlException("An incorrect columnIndex:"+(columnIndex+1)+".", 217346);
		}
	}
	/**
	 * Chooses by the value's type. A Number other than BigDecimal becomes a BigDecimal at the
	 * given scale, a BigDecimal keeps its own scale, and for a Reader or InputStream the scale is
	 * the length to read. Example: a Reader with scale 4 stages a 4-char array.
	 */
	public void updateObject(int columnIndex, Object x, int scale) throws SQLException {
		if (x instanceof Number) {
			if (!(x instanceof BigDecimal))
				x = ValueConverter.toScaledBigDecimal(x, scale, this.getColumnName(columnIndex));
			this.updateObject(columnIndex, x);
		} else if (x instanceof Reader)
			this.updateCharacterStream(columnIndex, (Reader)x, scale);
		else if (x instanceof InputStream)
			this.updateBinaryStream(columnIndex, (InputStream)x, scale);
		else
			this.updateObject(columnIndex, x);
	}
	public void updateObject(String columnName, Object x) throws SQLException {
		this.updateObject(this.findColumn(columnName), x);
	}
	public void updateObject(String columnName, Object x, int scale) throws SQLException {
		this.updateObject(this.findColumn(columnName), x, scale);
	}
	public void updateShort(int columnIndex, short x) throws SQLException {
		this.updateObject(columnIndex, new Short(x));
	}
	public void updateShort(String columnName, short x) throws SQLException {
		this.updateShort(this.findColumn(columnName), x);
	}
	public void updateString(int columnIndex, String x) throws SQLException {
		this.updateObject(columnIndex, x);
	}
	public void updateString(String columnName, String x) throws SQLException {
		this.updateString(this.findColumn(columnName), x);
	}
	public void updateTime(int columnIndex, Time x) throws SQLException {
		this.updateObject(columnIndex, x);
	}
	public void updateTime(String columnName, Time x) throws SQLException {
		this.updateTime(this.findColumn(columnName), x);
	}
	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
		this.updateObject(columnIndex, x);
	}
	public void updateTimestamp(String columnName, Timestamp x) throws SQLException {
		this.updateTimestamp(this.findColumn(columnName), x);
	}
	/**
	 * TYPE_SCROLL_INSENSITIVE unless setType changed it; setFetchDirection checks this value.
	 */
	public int getType() throws SQLException {
		return this.resultSetType;
	}
	public boolean rowUpdated() throws SQLException {
		this.ensureRowLoaded();
		return this.dataSource.isFirst();
	}
	public boolean rowInserted() throws SQLException {
		this.ensureRowLoaded();
		return this.dataSource.isAfterLast();
	}
	public boolean rowDeleted() throws SQLException {
		this.ensureRowLoaded();
		return this.dataSource.isBeforeFirst();
	}
	public URL getURL(int columnIndex) throws SQLException {
		return SqlValues.asUrl(this.getCurrentValue(columnIndex), this.getColumnName(columnIndex));
	}
	public URL getURL(String columnName) throws SQLException {
		return this.getURL(this.findColumn(columnName));
	}
	public void updateRef(int columnIndex, Ref x) throws SQLException {
		this.updateObject(columnIndex, x);
	}
	public void updateRef(String columnName, Ref x) throws SQLException {
		this.updateRef(this.findColumn(columnName), x);
	}
	public void updateBlob(int columnIndex, Blob x) throws SQLException {
		this.updateObject(columnIndex, x);
	}
	public void updateBlob(String columnName, Blob x) throws SQLException {
		this.updateBlob(this.findColumn(columnName), x);
	}
	public void updateClob(int columnIndex, Clob x) throws SQLException {
		this.updateObject(columnIndex, x);
	}
	public void updateClob(String columnName, Clob x) throws SQLException {
		this.updateClob(this.findColumn(columnName), x);
	}
	public void updateArray(int columnIndex, Array x) throws SQLException {
		this.updateObject(columnIndex, x);
	}
	public void updateArray(String columnName, Array x) throws SQLException {
		this.updateArray(this.findColumn(columnName), x);
	}

	// rethrows any throwable without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast lets T be inferred as RuntimeException at the call site, so a checked
		// Throwable escapes without being declared or wrapped; the RuntimeException return type
		// only lets callers write throw rethrow(r).
		throw (T) thrown;
	}

  /**
   * Fixed value; no setting changes it.
   */
  public int getHoldability() throws SQLException {
    return ResultSet.CLOSE_CURSORS_AT_COMMIT;
  }

  /**
   * National-character reads take the ordinary character path with no separate handling.
   */
  public Reader getNCharacterStream(int columnIndex) throws SQLException {
    return getCharacterStream(columnIndex);
  }

  public Reader getNCharacterStream(String columnLabel) throws SQLException {
    return getCharacterStream(columnLabel);
  }

  public NClob getNClob(int columnIndex) throws SQLException {
    throw new SQLFeatureNotSupportedException("getNClob");
  }

  public NClob getNClob(String columnLabel) throws SQLException {
    throw new SQLFeatureNotSupportedException("getNClob");
  }

  public String getNString(String columnLabel) throws SQLException {
    return getString(columnLabel);
  }

  public String getNString(int columnIndex) throws SQLException {
    return getString(columnIndex);
  }

  /**
   * Checks only the stored value's class. Null comes back as null, and a value of any other class
   * throws; for example, an Integer requested as Long fails. ValueConverter is not used here.
   */
  public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
    Object value = getObject(columnLabel);
    if (value == null || type.isInstance(value)) {
      return type.cast(value);
    }
    throw new SQLException("Can't convert " + value.getClass().getName() + " to " + type.getName());
  }

  public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
    Object value = getObject(columnIndex);
    if (value == null || type.isInstance(value)) {
      return type.cast(value);
    }
    throw new SQLException("Can't convert " + value.getClass().getName() + " to " + type.getName());
  }

  public RowId getRowId(String columnLabel) throws SQLException {
    throw new SQLFeatureNotSupportedException("getRowId");
  }

  public RowId getRowId(int columnIndex) throws SQLException {
    throw new SQLFeatureNotSupportedException("getRowId");
  }

  public SQLXML getSQLXML(String columnLabel) throws SQLException {
    throw new SQLFeatureNotSupportedException("getSQLXML");
  }

  public SQLXML getSQLXML(int columnIndex) throws SQLException {
    throw new SQLFeatureNotSupportedException("getSQLXML");
  }

  /**
   * Only this object is tested; there is no wrapped delegate to inspect.
   */
  public boolean isWrapperFor(Class<?> type) throws SQLException {
    return type.isInstance(this);
  }

  public <T> T unwrap(Class<T> type) throws SQLException {
    if (type.isInstance(this)) {
      return type.cast(this);
    }
    throw new SQLException("Not a wrapper for " + type.getName());
  }

  /**
   * The long length is narrowed by an int cast; for example 2147483648L becomes -2147483648, which
   * takes the read-whole-stream path.
   */
  public void updateAsciiStream(String columnLabel, InputStream inputStream, long length) throws SQLException {
    updateAsciiStream(columnLabel, inputStream, (int) length);
  }

  public void updateAsciiStream(int columnIndex, InputStream inputStream, long length) throws SQLException {
    updateAsciiStream(columnIndex, inputStream, (int) length);
  }

  /**
   * -1 as the length makes updateAsciiStream read the stream to its end.
   */
  public void updateAsciiStream(int columnIndex, InputStream inputStream) throws SQLException {
    updateAsciiStream(columnIndex, inputStream, -1);
  }

  public void updateAsciiStream(String columnLabel, InputStream inputStream) throws SQLException {
    updateAsciiStream(columnLabel, inputStream, -1);
  }

  public void updateBinaryStream(int columnIndex, InputStream inputStream, long length) throws SQLException {
    updateBinaryStream(columnIndex, inputStream, (int) length);
  }

  public void updateBinaryStream(String columnLabel, InputStream inputStream) throws SQLException {
    updateBinaryStream(columnLabel, inputStream, -1);
  }

  public void updateBinaryStream(String columnLabel, InputStream inputStream, long length) throws SQLException {
    updateBinaryStream(columnLabel, inputStream, (int) length);
  }

  public void updateBinaryStream(int columnIndex, InputStream inputStream) throws SQLException {
    updateBinaryStream(columnIndex, inputStream, -1);
  }

  /**
   * Blob input is staged as raw bytes through the binary-stream path, not as a Blob object.
   */
  public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {
    updateBinaryStream(columnLabel, inputStream, length);
  }

  public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
    updateBinaryStream(columnLabel, inputStream);
  }

  public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
    updateBinaryStream(columnIndex, inputStream);
  }

  public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
    updateBinaryStream(columnIndex, inputStream, length);
  }

  public void updateCharacterStream(int columnIndex, Reader reader, long length) throws SQLException {
    updateCharacterStream(columnIndex, reader, (int) length);
  }

  public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
    updateCharacterStream(columnLabel, reader, (int) length);
  }

  public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
    updateCharacterStream(columnLabel, reader, -1);
  }

  public void updateCharacterStream(int columnIndex, Reader reader) throws SQLException {
    updateCharacterStream(columnIndex, reader, -1);
  }

  /**
   * Clob input from a Reader is staged as a char array through the character-stream path.
   */
  public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
    updateCharacterStream(columnIndex, reader, length);
  }

  public void updateClob(int columnIndex, Reader reader) throws SQLException {
    updateCharacterStream(columnIndex, reader);
  }

  public void updateClob(String columnLabel, Reader reader) throws SQLException {
    updateCharacterStream(columnLabel, reader);
  }

  public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
    updateCharacterStream(columnLabel, reader, length);
  }

  public void updateNCharacterStream(int columnIndex, Reader reader) throws SQLException {
    updateCharacterStream(columnIndex, reader);
  }

  public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
    updateCharacterStream(columnLabel, reader);
  }

  public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
    updateCharacterStream(columnLabel, reader, length);
  }

  public void updateNCharacterStream(int columnIndex, Reader reader, long length) throws SQLException {
    updateCharacterStream(columnIndex, reader, length);
  }

  public void updateNClob(String columnLabel, Reader reader) throws SQLException {
    updateClob(columnLabel, reader);
  }

  public void updateNClob(int columnIndex, Reader reader) throws SQLException {
    updateClob(columnIndex, reader);
  }

  /**
   * NClob extends Clob, so the cast always succeeds and the object is staged as given.
   */
  public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
    updateClob(columnIndex, (java.sql.Clob) nClob);
  }

  public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
    updateClob(columnLabel, reader, length);
  }

  public void updateNClob(String columnLabel, NClob nClob) throws SQLException {
    updateClob(columnLabel, (java.sql.Clob) nClob);
  }

  public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
    updateClob(columnIndex, reader, length);
  }

  public void updateNString(String columnLabel, String string) throws SQLException {
    updateString(columnLabel, string);
  }

  public void updateNString(int columnIndex, String string) throws SQLException {
    updateString(columnIndex, string);
  }

  /**
   * Row ids cannot be updated; this call always throws SQLFeatureNotSupportedException.
   */
  public void updateRowId(int columnIndex, RowId rowId) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateRowId");
  }

  public void updateRowId(String columnLabel, RowId rowId) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateRowId");
  }

  public void updateSQLXML(String columnLabel, SQLXML sQLXML) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateSQLXML");
  }

  public void updateSQLXML(int columnIndex, SQLXML sQLXML) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateSQLXML");
  }
}
