/*
 * Implements a JDBC ResultSet over rows held in an ArrayObjectList: either the whole result is in
 * memory, or, once attachCursor supplies a RowFetcher, only a batch that FetchHelper refills from
 * the query cursors. Getters read a slot of the current row array by 1-based index, record it for
 * wasNull and convert it with ValueConverter; label overloads resolve the index through findColumn
 * first. Stepping moves (next, previous, relative, absolute, first, last) end in moveRelative,
 * which moves inside the batch and fetches a new one when the target lies outside it. Updatable
 * results stage values in parallel arrays that updateRow, insertRow and deleteRow push to the
 * single cursor. Custom serialization writes the columns and each row reached by next(), so the
 * copy that is read back is a read-only in-memory result.
 */
package com.valsalia.sql;

import com.valsalia.expr.ValueOps;
import com.valsalia.global.SQLState;
import com.valsalia.util.ArrayObjectList;
import com.valsalia.util.IntList;
import com.valsalia.util.ObjectIntHashtable;
import com.valsalia.util.Buffer;
import com.valsalia.util.ValueConverter;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.Serializable;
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

public class CachedResultSet implements ResultSet, Serializable {

	/**
	 * Table name passed to ColumnInfo, the cursors and FetchHelper; it is also written and read
	 * back by the serialization hooks.
	 */
	private String tableName = null;

	/**
	 * One entry per column: its length is the column count, getObject derives a column's type code
	 * from its entry, and setRows builds the descriptors from it.
	 */
	private Object[] columnValues;
	private ColumnInfo[] columnDescs;
	/**
	 * Maps a column label to its 0-based position; findColumn treats a negative lookup result as
	 * an unknown label. Because it is transient, readObject rebuilds it by calling setRows.
	 */
	private transient ObjectIntHashtable columnNameMap = null;

	/**
	 * Filled lazily by getReadableColumnIndexes; close() sets the index array back to null so it
	 * is rebuilt on the next insert or update.
	 */
	private transient int[] readableColumnIndexes = null;
	private transient int[] readableColumnPositions = null;
	private transient Object[] readableValues = null;

	/**
	 * Holds the complete result while fetchedCount is negative, otherwise only the batch most
	 * recently fetched from rowSource.
	 */
	private ArrayObjectList rowSet = null;
	/**
	 * Row array at currentIndex, or null before the first row, after the last row, or after
	 * restoring a saved position that lies outside the batch. Its last slot is read as a FlagState
	 * by the ordinal and deleted-flag helpers.
	 */
	private transient Object[] currentRow = null;

	/**
	 * Staged updates: updatedFlags marks which 0-based columns hold a value in updateValues. Both
	 * arrays exist only for CONCUR_UPDATABLE results, and the NullPointerException handlers in the
	 * update methods turn their absence into a "not updatable" SQLException.
	 */
	private transient boolean rowUpdatePending;
	private transient boolean[] updatedFlags = null;
	private transient Object[] updateValues = null;

	/**
	 * Default values that apply when no statement is given; the full constructor,
	 * setFetchDirection, setFetchSize, attachCursor and readObject replace them.
	 */
	private transient int fetchDirection = ResultSet.FETCH_FORWARD;
	private transient int fetchSize = 0;
	private int resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;
	private transient int concurrency = ResultSet.CONCUR_READ_ONLY;

	private transient SQLWarning warnings = null;
	private transient BaseStatement statement = null;
	/**
	 * Query cursors behind the rows. Updates, deletes and getCursorName work on index 0 and
	 * require the array; close() sets it to null.
	 */
	private transient AbstractResultSet[] cursors = null;
	protected ResultReader[] streams;

	/**
	 * When set, deleteRow marks the row's FlagState instead of removing it from rowSet; the flag
	 * is also passed on to FetchHelper.
	 */
	private transient boolean standalone;
	private transient boolean mirrored;
	/**
	 * Opaque mode value passed unchanged to the cursors and FetchHelper.
	 */
	private int mode = 601;

	/**
	 * When true, close() drops its references to cursors and streams without closing or releasing
	 * them.
	 */
	protected boolean keepOpen = false;

	/**
	 * Negative means no RowFetcher is attached and rowSet is the complete result; zero or more is
	 * the number of rows in the current batch.
	 */
	private transient int fetchedCount = -1;
	/**
	 * rowIndex is the absolute 0-based position (getRow adds one), currentIndex the position
	 * inside rowSet, and savedIndex keeps currentIndex while currentIndex holds Integer.MIN_VALUE
	 * as the insert-row marker.
	 */
	private transient int rowIndex = -1;
	private transient int currentIndex = -1;
	private transient int savedIndex = -1;

	private transient RowFetcher rowSource = null;

	/**
	 * Last value read by getCurrentValue; wasNull tests only this field.
	 */
	private Object lastValue = null;

	private transient boolean closed = false;

	public BigDecimal getBigDecimal(String columnLabel, int scale)
			throws SQLException {
		return getBigDecimal(findColumn(columnLabel), scale);
	}

	public BigDecimal getBigDecimal(int columnIndex, int scale)
			throws SQLException {
		// Negative scales are rejected before the value is read, so a failed call leaves lastValue
		// and wasNull unchanged.
		if (scale < 0) {
			throw SQLState.SQLException(
							"The scale value of ResultSet.getBigDecimal should >=0",
							139299);
		}
		return ValueConverter.getScaledBigDecimal(
				getCurrentValue(columnIndex), scale,
				getColumnName(columnIndex));
	}

	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		// Converts with ValueConverter.getBinaryStream, which is a different conversion from the
		// getByteArrayInputStream call used by getBinaryStream(int).
		return ValueConverter.getBinaryStream(getCurrentValue(columnIndex),
				getColumnName(columnIndex));
	}

	public InputStream getUnicodeStream(String columnLabel)
			throws SQLException {
		return getUnicodeStream(findColumn(columnLabel));
	}

	private String getTableName() {
		return this.tableName;
	}

	protected int getColumnCount() {
		return this.columnValues.length;
	}

	protected Object getColumnValue(int columnIndex) throws SQLException {
		// Reads the column's entry in columnValues, not the current row. An index outside 1..count
		// is reported as an SQLException instead of the array exception.
		try {
			return this.columnValues[(columnIndex - 1)];
		} catch (ArrayIndexOutOfBoundsException e) {
			throw SQLState.SQLException("Invalid column index: "
					+ columnIndex, 217346);
		}
	}

	private void setRows(Object[] columns) {
		// Descriptors and the label map are both derived from the array given here, so all three
		// must be replaced together; readObject relies on this to rebuild the transient map.
		this.columnValues = columns;
		this.columnDescs = ColumnInfo.fromArray(columns, getTableName());
		this.columnNameMap = ColumnInfo.buildLookup(this.columnDescs);
	}

	public int findColumn(String columnLabel) throws SQLException {
		// Example: a label stored at position 2 returns 3, because positions are 0-based and JDBC
		// indexes start at 1.
		int position = this.columnNameMap.get(columnLabel);
		if (position < 0)
			throw SQLState.SQLException("Invalid column name: "
					+ columnLabel, 213249);
		return position + 1;
	}

	private int[] getReadableColumnIndexes() throws SQLException {
		// Computed once: for each column whose descriptor is not ownerless, the descriptor index
		// and the column position go into two parallel lists.
		if (this.readableColumnIndexes == null) {
			IntList indexList = new IntList(this.columnValues.length);
			IntList positionList = new IntList(this.columnValues.length);
			for (int i = 0; i < this.columnValues.length; ++i)
				if (!(this.columnDescs[i].isOwnerless())) {
					indexList.setCount(this.columnDescs[i].getIndex());
					positionList.setCount(i);
				}
			this.readableColumnIndexes = indexList.toArray();
			// The positions and the scratch row are kept only when some columns were skipped; when
			// every column qualifies, readableValues stays null and compactRow passes rows through
			// unchanged.
			if (this.readableColumnIndexes.length < this.columnValues.length) {
				this.readableColumnPositions = positionList.toArray();
				this.readableValues = new Object[this.readableColumnIndexes.length];
			}
		}
		return this.readableColumnIndexes;
	}

	// Picks out the values of the columns that belong to a table.
	private Object[] compactRow(Object[] row)
	{
		// Needs getReadableColumnIndexes to have run first, because that call creates both arrays.
		// The shared readableValues array is overwritten on each call, so a returned compacted row
		// is valid only until the next call.
		if (this.readableValues == null) {
			return row;
		}

		for (int i = 0; i < this.readableColumnPositions.length; ++i)
			this.readableValues[i] = row[this.readableColumnPositions[i]];
		return this.readableValues;
	}

	protected ArrayObjectList getRowSet() {
		return this.rowSet;
	}

	protected void setRowSet(ArrayObjectList rowSet)
	{
		this.rowSet = rowSet;
	}

	protected void setResultSetType(int type) {
		this.resultSetType = type;
	}

	protected void addWarning(SQLWarning warning)
	{
		// Null clears the whole chain; any other warning is appended after the last link found by
		// following getNextWarning, so earlier warnings keep their order.
		if (warning == null)
			this.warnings = null;
		else if (this.warnings == null)
			this.warnings = warning;
		else {
			SQLWarning last = this.warnings;
			while (true) {
				if (last.getNextWarning() == null) {
					break;
				}
				last = last.getNextWarning();
			}

			last.setNextWarning(warning);
		}
	}

	private AbstractResultSet[] getCursors() throws SQLException {
		// cursors is null once close() has run, so this reports use after close instead of failing
		// with a NullPointerException.
		if (this.cursors == null) {
			throw SQLState.SQLException(
					"This current ResultSet is also closed when its refered Statement is closed.",
					393216);
		}
		return this.cursors;
	}

	protected CachedResultSet(BaseStatement statement,
			AbstractResultSet[] cursors,
			ResultReader[] streams,
			Object[] columns, ArrayObjectList rowSet,
			boolean standalone, boolean mirrored, int mode,
			String tableName) throws SQLException {
		// The basic constructor runs first, so the descriptors and label map exist before the
		// statement-derived settings below are applied.
		this(columns, rowSet,
				standalone, mode, tableName);
		this.statement = statement;
		this.cursors = cursors;
		this.streams = streams;
		this.mirrored = mirrored;
		if (statement != null) {
			// setFetchDirection runs before setResultSetType, so its forward-only check sees the
			// type held at that moment, which is the field's initial TYPE_SCROLL_INSENSITIVE.
			setFetchDirection(statement.getFetchDirection());
			setResultSetType(statement
					.getResultSetType());
			// Concurrency comes from the statement only when there is exactly one cursor;
			// otherwise, and when there is no statement at all, the result stays CONCUR_READ_ONLY.
			if ((cursors == null)
					|| (cursors.length != 1))
				this.concurrency = ResultSet.CONCUR_READ_ONLY;
			else
				this.concurrency = statement
						.getResultSetConcurrency();
		}
		// The staging arrays are allocated only here, so updateObject on any other result hits a
		// null array and reports "not updatable".
		if (getConcurrency() == ResultSet.CONCUR_UPDATABLE) {
			this.updatedFlags = new boolean[columns.length];
			this.updateValues = new Object[columns.length + 1];
		}
	}

	protected CachedResultSet(Object[] columns,
			ArrayObjectList rowSet, boolean standalone,
			int mode, String tableName) throws SQLException {
		// fetchedCount stays at -1, so until attachCursor is called the rows given here are
		// treated as the complete result.
		this.rowSet = rowSet;
		this.standalone = standalone;
		this.mode = mode;
		this.tableName = tableName;
		this.rowIndex = (this.currentIndex = this.savedIndex = -1);
		setRows(columns);
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		// The first argument is true unless the result is CONCUR_UPDATABLE.
		return new ResultSetMetaDataImpl(getConcurrency() != ResultSet.CONCUR_UPDATABLE, this.columnDescs);
	}

	private String getColumnName(int columnIndex) throws SQLException {
		// Returns the descriptor's getSchemaName value, which most getters pass to ValueConverter
		// together with the value. Those getters evaluate getCurrentValue first, so a bad index is
		// reported by that method's SQLException before this array access runs.
		return this.columnDescs[(columnIndex - 1)].getSchemaName();
	}

	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		return ValueConverter.getInputStream(getCurrentValue(columnIndex),
				getColumnName(columnIndex));
	}

	public InputStream getAsciiStream(String columnLabel) throws SQLException
	{
		return getAsciiStream(findColumn(columnLabel));
	}

	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		return ValueConverter.getBigDecimal(getCurrentValue(columnIndex),
				getColumnName(columnIndex));
	}

	public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
		return getBigDecimal(findColumn(columnLabel));
	}

	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		return ValueConverter.getByteArrayInputStream(
				getCurrentValue(columnIndex), getColumnName(columnIndex));
	}

	public InputStream getBinaryStream(String columnLabel)
			throws SQLException {
		return getBinaryStream(findColumn(columnLabel));
	}

	public boolean getBoolean(int columnIndex) throws SQLException {
		// Like getDate, getTime, getTimestamp and getCharacter, this passes no column name to the
		// converter.
		return ValueConverter.getBoolean(getCurrentValue(columnIndex));
	}

	public boolean getBoolean(String columnLabel) throws SQLException {
		return getBoolean(findColumn(columnLabel));
	}

	public byte getByte(int columnIndex) throws SQLException {
		return ValueConverter
				.getByte(getCurrentValue(columnIndex), getColumnName(columnIndex));
	}

	public byte getByte(String columnLabel) throws SQLException {
		return getByte(findColumn(columnLabel));
	}

	public byte[] getBytes(int columnIndex) throws SQLException {
		return ValueConverter.getBytes(getCurrentValue(columnIndex),
				getColumnName(columnIndex));
	}

	public byte[] getBytes(String columnLabel) throws SQLException {
		return getBytes(findColumn(columnLabel));
	}

	public Date getDate(int columnIndex) throws SQLException {
		return ValueConverter.getDate(getCurrentValue(columnIndex));
	}

	public Date getDate(String columnLabel) throws SQLException {
		return getDate(findColumn(columnLabel));
	}

	public Date getDate(int columnIndex, Calendar calendar)
			throws SQLException {
		return ValueConverter.getDate(getCurrentValue(columnIndex),
				calendar);
	}

	public Date getDate(String columnLabel, Calendar calendar)
			throws SQLException {
		return getDate(findColumn(columnLabel), calendar);
	}

	public double getDouble(int columnIndex) throws SQLException {
		return ValueConverter.getDouble(getCurrentValue(columnIndex),
				getColumnName(columnIndex));
	}

	public double getDouble(String columnLabel) throws SQLException {
		return getDouble(findColumn(columnLabel));
	}

	public float getFloat(int columnIndex) throws SQLException {
		return ValueConverter.getFloat(getCurrentValue(columnIndex),
				getColumnName(columnIndex));
	}

	public float getFloat(String columnLabel) throws SQLException {
		return getFloat(findColumn(columnLabel));
	}

	public int getInt(int columnIndex) throws SQLException {
		return ValueConverter
				.getInt(getCurrentValue(columnIndex), getColumnName(columnIndex));
	}

	public int getInt(String columnLabel) throws SQLException {
		return getInt(findColumn(columnLabel));
	}

	public long getLong(int columnIndex) throws SQLException {
		return ValueConverter
				.getLong(getCurrentValue(columnIndex), getColumnName(columnIndex));
	}

	public long getLong(String columnLabel) throws SQLException {
		return getLong(findColumn(columnLabel));
	}

	public Object getObject(int columnIndex) throws SQLException {
		// The type code comes from the column entry in columnValues, not from the row value, and
		// its values match java.sql.Types constants, e.g. 91 DATE, 92 TIME, 93 TIMESTAMP. The
		// codes in this first switch return through a typed getter before any null check.
		int sqlType = ValueOps.getSqlType(getColumnValue(columnIndex));
		switch (sqlType) {
		case -4:
		case -3:
		case -2:
			return getBytes(columnIndex);
		case -1:
		case 12:
			return getString(columnIndex);
		case 1:
			return getCharacter(columnIndex);
		case 2:
		case 3:
			return getBigDecimal(columnIndex);
		case 91:
			return getDate(columnIndex);
		case 92:
			return getTime(columnIndex);
		case 93:
			return getTimestamp(columnIndex);
		}
		// For the remaining codes a SQL NULL returns null here instead of a boxed zero or false
		// from a primitive getter.
		Object value = getCurrentValue(columnIndex);
		if (value == null)
			return value;
		switch (sqlType) {
		case -7:
			return ValueOps.boxBoolean(getBoolean(columnIndex));
		case -6:
			return new Byte(getByte(columnIndex));
		case -5:
			return new Long(getLong(columnIndex));
		case 4:
			return new Integer(getInt(columnIndex));
		case 5:
			return new Short(getShort(columnIndex));
		case 6:
		case 8:
			return new Double(getDouble(columnIndex));
		case 7:
			return new Float(getFloat(columnIndex));
		// For JAVA_OBJECT (2000), a stored byte array is deserialized through ValueConverter; any
		// other stored value is returned unchanged.
		case 2000:
			if ((value instanceof byte[]))
				return ValueConverter.deserialize((byte[]) value);
			return value;
		// BLOB (2004) and CLOB (2005) values already held as byte or char arrays are returned as
		// they are; other values go through getBlob or getClob.
		case 2004:
			if ((value instanceof byte[]))
				return value;
			return getBlob(columnIndex);
		case 2005:
			if ((value instanceof char[]))
				return value;
			return getClob(columnIndex);
		}
		// Any code not matched above returns the stored value unchanged.
		return value;
	}

	public Object getObject(String columnLabel) throws SQLException {
		return getObject(findColumn(columnLabel));
	}

	public short getShort(int columnIndex) throws SQLException {
		return ValueConverter
				.getShort(getCurrentValue(columnIndex), getColumnName(columnIndex));
	}

	public short getShort(String columnLabel) throws SQLException {
		return getShort(findColumn(columnLabel));
	}

	public String getString(int columnIndex) throws SQLException {
		return ValueConverter
				.getString(getCurrentValue(columnIndex), getColumnName(columnIndex));
	}

	public Character getCharacter(int columnIndex) throws SQLException {
		return ValueConverter.getCharacter(getCurrentValue(columnIndex));
	}

	public String getString(String columnLabel) throws SQLException {
		return getString(findColumn(columnLabel));
	}

	public Time getTime(int columnIndex) throws SQLException {
		return ValueConverter.getTime(getCurrentValue(columnIndex));
	}

	public Time getTime(String columnLabel) throws SQLException {
		return getTime(findColumn(columnLabel));
	}

	public Time getTime(String columnLabel, Calendar calendar)
			throws SQLException {
		return getTime(findColumn(columnLabel), calendar);
	}

	public Time getTime(int columnIndex, Calendar calendar)
			throws SQLException {
		return ValueConverter.getTime(getCurrentValue(columnIndex),
				calendar);
	}

	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		return ValueConverter.getTimestamp(getCurrentValue(columnIndex));
	}

	public Timestamp getTimestamp(String columnLabel) throws SQLException {
		return getTimestamp(findColumn(columnLabel));
	}

	public Timestamp getTimestamp(int columnIndex, Calendar calendar)
			throws SQLException {
		return ValueConverter.getTimestamp(getCurrentValue(columnIndex),
				calendar);
	}

	public Timestamp getTimestamp(String columnLabel, Calendar calendar)
			throws SQLException {
		return getTimestamp(findColumn(columnLabel), calendar);
	}

	public void close() throws SQLException {
		// Each resource is guarded by a null check and then set to null, so a second close() does
		// nothing more than set closed again. keepOpen skips closing cursors and releasing
		// streams, but an attached RowFetcher is always closed.
		if (this.cursors != null) {
			if (!(this.keepOpen))
				FetchHelper.closeSelectItems(this.cursors, 0);
			this.cursors = null;
		}
		if (this.streams != null) {
			if (!(this.keepOpen))
				ResultReader.releaseAll(this.streams);
			this.streams = null;
		}
		if (this.rowSource != null) {
			this.rowSource.close();
			this.rowSource = null;
		}
		this.statement = null;
		this.readableColumnIndexes = null;
		this.closed = true;
	}

	protected void finalize() {
		// Calls close() during finalization; a failure is ignored because nothing can handle it at
		// that point.
		try {
			close();
		} catch (SQLException e) {
		}
	}

	public boolean wasNull() throws SQLException {
		// Reports on the most recent getCurrentValue call, including calls made inside getObject.
		// Before any value has been read it returns true, because lastValue starts as null.
		return (this.lastValue == null);
	}

	public String getCursorName() throws SQLException {
		// Requires exactly one cursor; returns that cursor's alias, or its table name when no
		// alias is set.
		if ((this.cursors == null) || (this.cursors.length != 1))
			throw SQLState
					.SQLException(
							"A CONCUR_READ_ONLY resultSet don't support getCursorName().",
							393216);

		if (this.cursors[0].getAlias() == null)
			return this.cursors[0].getTableName();
		return this.cursors[0].getAlias();
	}

	public SQLWarning getWarnings() throws SQLException {
		return this.warnings;
	}

	public void clearWarnings() throws SQLException {
		this.warnings = null;
	}

	public void setFetchDirection(int direction) throws SQLException
	{
		// The values are the java.sql.ResultSet constants 1003 TYPE_FORWARD_ONLY, 1000
		// FETCH_FORWARD, 1001 FETCH_REVERSE and 1002 FETCH_UNKNOWN. The forward-only check runs
		// before FETCH_UNKNOWN is mapped, so a forward-only result rejects FETCH_UNKNOWN, while a
		// scrollable one stores it as FETCH_FORWARD.
		if ((this.resultSetType == 1003) && (direction != 1000)) {
			throw SQLState.SQLException(
					"the result set type is TYPE_FORWARD_ONLY.",
					139299);
		}
		if (direction == 1002) {
			direction = 1000;
		}
		switch (direction)
		{
		case 1000:
		case 1001:
			this.fetchDirection = direction;
			break;
		default:
			throw SQLState.SQLException(
					"ResultSet.setFetchDirection(int direction) only accept ResultSet.FETCH_FORWARD, ResultSet.FETCH_REVERSE or ResultSet.FETCH_UNKNOWN",
					139299);
		}
	}

	public int getFetchDirection() throws SQLException {
		return this.fetchDirection;
	}

	public void setFetchSize(int rows) throws SQLException {
		if (rows < 0) {
			throw SQLState.SQLException(
					"Error: rows>=0 in ResultSet.setFetchSize(int rows), but you have used "
							+ rows + ".", 139299);
		}

		// Zero is stored as 10, so after this call getFetchSize never returns zero. attachCursor
		// later replaces the value with the source's fetch size.
		if (rows != 0)
			this.fetchSize = rows;
		else
			this.fetchSize = 10;
	}

	public int getFetchSize() throws SQLException {
		return this.fetchSize;
	}

	public void insertRow() throws SQLException {
		// Requires an updatable result that is currently on the insert row, which moveToInsertRow
		// marks by setting currentIndex to Integer.MIN_VALUE.
		if (getConcurrency() != ResultSet.CONCUR_UPDATABLE)
			throw SQLState.SQLException(
					"Can't call ResultSet.insertRow() because it is not updatable.",
					139264);

		if (this.currentIndex != -2147483648) {
			throw SQLState
					.SQLException(
							"ResultSet.insertRow() called when not on the insert row.",
							139264);
		}
		// Arguments are evaluated left to right, so getReadableColumnIndexes builds the arrays
		// before compactRow uses them. The staged values are not cleared after the insert, and the
		// cursor position does not change.
		int recordNumber = ((AbstractQuery) this.cursors[0]).updateRows(
				getReadableColumnIndexes(), compactRow(this.updateValues),
				getTableName());
		if (this.rowSource != null)
			FetchHelper.addInsertedRow(this.rowSource, recordNumber, this.mode, getTableName());
	}

	public void deleteRow() throws SQLException {
		// The cursor is positioned at the current row's ordinal with the flag set to true. Outside
		// the insert row the ordinal comes from the row's last slot.
		if (getConcurrency() != ResultSet.CONCUR_UPDATABLE)
			throw SQLState.SQLException(
					"Can't call ResultSet.deleteRow() because it is not updatable.",
					139264);

		((AbstractQuery) this.cursors[0]).seekRow(getCurrentRowOrdinal(), true);
		// A standalone result keeps the row in the batch and marks it through its FlagState, which
		// rowDeleted then reports; otherwise the row is removed from rowSet and later rows shift
		// down by one.
		if (this.standalone)
			setCurrentRowDeleted(true);
		else {
			this.rowSet.removeAt(this.currentIndex);
		}
		if (this.rowSource != null)
			FetchHelper.removeRow(this.rowSource, this.rowIndex);
		clearWarnings();
		// In fully cached mode fetchedCount is negative and stays negative, so that mode is
		// unchanged; in batch mode the count follows the smaller batch.
		--this.fetchedCount;
		// Re-reads the row at the same currentIndex: after a removal at index 2 of 5, index 2 now
		// holds the former fourth row. If the removed row was the last one in the batch, the index
		// is out of range and moveRelative refetches or moves after the last row.
		moveRelative(0);
	}

	public void refreshRow() throws SQLException {
		// Does nothing unless updates are staged. A non-positive ordinal, which includes the -1
		// returned for a row without a FlagState, skips the reload, but the staged values are
		// still discarded.
		if (this.rowUpdatePending) {
			int ordinal = getCurrentRowOrdinal();
			if (ordinal > 0)
			{
				try {
					// The row is rebuilt from the cursor at that ordinal and replaces the cached
					// copy in the batch. A NullPointerException from the cursor side is reported
					// as missing table information.
					this.currentRow = this.cursors[0].buildRowArray(true,
							this.columnValues, ordinal, this.mode, getTableName());
				} catch (NullPointerException e) {
					throw SQLState
							.SQLException(
									"ResultSet.refreshRow() called but can't find table message.",
									139264);
				}
				this.rowSet.set(this.currentIndex, this.currentRow);
			}
			clearUpdates();
		}
	}

	public void updateRow() throws SQLException {
		// Does nothing unless updateObject staged at least one value. The ordinal is read before
		// the row is modified, because it comes from the row's last slot.
		if (this.rowUpdatePending) {
			int ordinal = getCurrentRowOrdinal();
			try {
				// Flagged values are copied into the cached row and their staging slots are
				// cleared. A null updatedFlags, meaning the result is not updatable, ends in the
				// catch clause.
				for (int i = 0; i < this.updatedFlags.length; ++i) {
					if (this.updatedFlags[i]) {
						this.currentRow[i] = this.updateValues[i];

						this.updatedFlags[i] = false;
						this.updateValues[i] = null;
					}
				}
			} catch (NullPointerException e) {
				throw SQLState.SQLException(
						"Can't call ResultSet.updateRow() because it is not updatable.",
						139264);
			}
			// The pending flag is cleared before the write, so a failed write leaves no staged
			// values behind. The compacted row is written at the ordinal, and then the row is
			// reloaded from the cursor so the batch holds what the cursor reports.
			this.rowUpdatePending = false;
			((AbstractQuery) this.cursors[0]).seekRows(getReadableColumnIndexes(),
					compactRow(this.currentRow), false, ordinal, this.mode);
			this.currentRow = this.cursors[0].buildRowArray(true,
					this.columnValues, ordinal, this.mode, getTableName());
			this.rowSet.set(this.currentIndex, this.currentRow);
		}
	}

	public void cancelRowUpdates() throws SQLException {
		// Rejected only on the insert row; on a data row it discards the staged values.
		if (this.currentIndex == -2147483648) {
			throw SQLState
					.SQLException(
							"ResultSet.cancelRowUpdates() called when on the insert row.",
							139264);
		}
		clearUpdates();
	}

	private void clearUpdates() throws SQLException {
		// Clears the pending flag first, then each flagged slot, so the arrays are ready for the
		// next row.
		if (this.rowUpdatePending) {
			this.rowUpdatePending = false;
			try {
				for (int i = 0; i < this.updatedFlags.length; ++i)
					if (this.updatedFlags[i]) {
						this.updatedFlags[i] = false;

						this.updateValues[i] = null;
					}
			} catch (NullPointerException e) {
				throw SQLState
						.SQLException("ResultSet is not updatable.",
								139264);
			}
		}
	}

	public void moveToInsertRow() throws SQLException {
		// Only updatable results can enter the insert row.
		if (getConcurrency() != ResultSet.CONCUR_UPDATABLE) {
			throw SQLState
					.SQLException(
							"Can't use ResultSet.moveToInsertRow() when it is not updatable.",
							139264);
		}

		// A second call while already on the insert row does nothing, so savedIndex keeps the real
		// position. Staged updates for the current row are discarded before the position is saved.
		if (this.currentIndex != -2147483648) {
			clearWarnings();

			cancelRowUpdates();

			this.savedIndex = this.currentIndex;
			this.currentIndex = -2147483648;
		}
	}

	public void moveToCurrentRow() throws SQLException {
		if (getConcurrency() != ResultSet.CONCUR_UPDATABLE) {
			throw SQLState
					.SQLException(
							"Can't use ResultSet.moveToCurrentRow() when it is not updatable.",
							139264);
		}

		// Also discards staged updates even when the cursor is not on the insert row.
		restoreCurrentRow();
	}

	private void restoreCurrentRow() throws SQLException {
		// Restores the saved index and reloads its row from the batch; a saved index of -1, or one
		// at or past the batch size, leaves currentRow null.
		if (this.currentIndex == -2147483648) {
			this.currentIndex = this.savedIndex;
			if ((this.currentIndex < 0)
					|| (this.currentIndex >= getRowCount()))
				this.currentRow = null;
			else {
				this.currentRow = ((Object[]) this.rowSet
						.get(this.currentIndex));
			}
		}
		// Runs even when not on the insert row, so each navigation method that calls this discards
		// staged updates.
		clearUpdates();
	}

	public Statement getStatement() throws SQLException {
		return this.statement;
	}

	public int getRow() throws SQLException {
		// rowIndex is 0-based and -1 before the first row, so getRow returns 0 there and 1 on the
		// first row.
		return (this.rowIndex + 1);
	}

	public boolean isBeforeFirst() throws SQLException {
		return (getRow() < 1);
	}

	public boolean isAfterLast() throws SQLException {
		// In fully cached mode the answer is a count comparison: with 3 rows, moveAfterLast sets
		// rowIndex to 3, so getRow gives 4, which is greater than 3.
		if (this.fetchedCount < 0) {
			return (getRow() > fetchRowCount(true));
		}
		// Rows before rowSource.rowCount are after the last only when each buffer checked has
		// size() above capacity(); the first buffer whose size() is not above its capacity()
		// returns false. For a CachedPlan, indexKeys[i][i] is used, or cursors[i] when that slot
		// is null.
		if (getRow() < this.rowSource.rowCount) {
			if ((this.rowSource instanceof CachedPlan)) {
				for (int i = 0; i < this.cursors.length; ++i) {
					Buffer buffer;
					if (((CachedPlan) this.rowSource).indexKeys[i][i] == null)
						buffer = this.cursors[i];
					else
						buffer = ((CachedPlan) this.rowSource).indexKeys[i][i];
					if (buffer.size() <= buffer.capacity()) {
						return false;
					}
				}
			} else {
				SimplePlan plan = (SimplePlan) this.rowSource;
				for (int i = 0; i < plan.buffers.length; ++i) {
					Buffer buffer = plan.buffers[i];
					if (buffer.size() <= buffer.capacity()) {
						return false;
					}
				}
			}
		}
		return true;
	}

	private void moveBeforeFirst() throws SQLException {
		// In batch mode the source position and cursor are reset and the batch is emptied, so the
		// next move refetches from the start; in both modes the indexes drop to -1.
		if (this.fetchedCount >= 0) {
			this.rowSource.position = 0;
			if ((this.rowSource instanceof CachedPlan))
				FetchHelper.initFetchCursor(getFetchDirection(),
						this.cursors[0],
						((CachedPlan) this.rowSource).indexKeys[0][0]);
			else
				FetchHelper.initRowCursor(getFetchDirection(),
						((SimplePlan) this.rowSource).buffers[0]);
			this.rowSet.clear();
			this.fetchedCount = 0;
		}
		this.currentIndex = (this.rowIndex = -1);
		this.currentRow = null;
	}

	private void moveAfterLast() throws SQLException {
		// The cursor is prepared through FetchHelper.endFetchCursor or endRowCursor and the batch
		// is emptied.
		if (this.fetchedCount >= 0) {
			this.rowSource.position = 0;
			if ((this.rowSource instanceof CachedPlan))
				FetchHelper.endFetchCursor(getFetchDirection(),
						this.cursors[0],
						((CachedPlan) this.rowSource).indexKeys[0][0]);
			else
				FetchHelper.endRowCursor(getFetchDirection(),
						((SimplePlan) this.rowSource).buffers[0]);
			this.rowSet.clear();
			this.fetchedCount = 0;
		}
		// In fully cached mode with 3 rows this sets currentIndex and rowIndex to 3, so last() can
		// step back to index 2. In batch mode the batch was just emptied, so currentIndex becomes
		// 0 and rowIndex comes from FetchHelper.countRows.
		this.currentIndex = getRowCount();
		this.rowIndex = fetchRowCount(true);
		this.currentRow = null;
	}

	public boolean isFirst() throws SQLException {
		// True only when rowIndex is 0.
		return (getRow() == 1);
	}

	public boolean isLast() throws SQLException {
		// In fully cached mode this compares getRow with the row count; in batch mode it is true
		// only when every checked buffer has size() equal to capacity().
		if (this.fetchedCount < 0) {
			return (getRow() == fetchRowCount(true));
		}
		if ((this.rowSource instanceof CachedPlan)) {
			CachedPlan plan = (CachedPlan) this.rowSource;
			for (int i = 0; i < this.cursors.length; ++i) {
				Buffer buffer;
				if (plan.indexKeys[i][i] == null)
					buffer = this.cursors[i];
				else
					buffer = plan.indexKeys[i][i];
				if (buffer.size() != buffer.capacity()) {
					return false;
				}
			}
		} else {
			SimplePlan plan = (SimplePlan) this.rowSource;
			for (int i = 0; i < plan.buffers.length; ++i) {
				Buffer buffer = plan.buffers[i];
				if (buffer.size() != buffer.capacity()) {
					return false;
				}
			}
		}
		return true;
	}

	public void beforeFirst() throws SQLException {
		// Already before the first row means nothing to do, and in that case even a forward-only
		// result does not throw.
		if (this.currentIndex != -1) {
			if (this.resultSetType == 1003) {
				throw SQLState.SQLException(
						"Called ResultSet.beforeFirst() but this resultset is TYPE_FORWARD_ONLY.",
						139264);
			}

			clearWarnings();

			restoreCurrentRow();

			moveBeforeFirst();

			this.currentRow = null;
		}
	}

	public void afterLast() throws SQLException {
		// The insert row is left and staged updates are discarded before the move.
		if (this.resultSetType == 1003) {
			throw SQLState.SQLException(
					"Called ResultSet.afterLast() but this resultset is TYPE_FORWARD_ONLY.",
					139264);
		}

		clearWarnings();

		restoreCurrentRow();

		moveAfterLast();

		this.currentRow = null;
	}

	public boolean first() throws SQLException {
		// Resets to before the first row and steps one row forward, so in batch mode the first
		// batch is fetched again from the start.
		if (this.resultSetType == 1003) {
			throw SQLState
					.SQLException(
							"Called ResultSet.first(), but this resultset is TYPE_FORWARD_ONLY.",
							139264);
		}

		moveBeforeFirst();

		return moveRelative(1);
	}

	public boolean last() throws SQLException {
		// Moves after the last row, then steps back one: with 3 cached rows this lands on index 2
		// with getRow 3.
		if (this.resultSetType == 1003) {
			throw SQLState
					.SQLException(
							"Called ResultSet.last(), but this resultset is TYPE_FORWARD_ONLY.",
							139264);
		}

		moveAfterLast();

		return moveRelative(-1);
	}

	public boolean absolute(int row) throws SQLException {
		// Row 0 is rejected, matching JDBC where positions start at 1.
		if (this.resultSetType == 1003) {
			throw SQLState
					.SQLException(
							"Called ResultSet.absolute(int row), but this resultset is TYPE_FORWARD_ONLY.",
							139264);
		}

		if (row == 0) {
			throw SQLState.SQLException(
					"Row is 0 in ResultSet.absolute(int row).",
					139264);
		}

		clearWarnings();

		restoreCurrentRow();
		// Positive rows become 0-based; negative rows count back from the total, e.g. with 10 rows
		// absolute(-1) gives 9 (the last row) and absolute(-11) gives -1.
		if (row > 0)
			--row;
		else {
			row = fetchRowCount(true) + row;
		}
		// The bound is the source's full row count in batch mode, or the cached size otherwise.
		// Out-of-range targets park the cursor before the first or after the last row and return
		// false.
		if ((row < 0)
				|| (row >= (this.fetchedCount >= 0 ? this.rowSource.rowCount
						: this.rowSet.size()))) {
			if (row < 0)
				moveBeforeFirst();
			else
				moveAfterLast();
			return false;
		}
		// Moves by the distance from the current absolute position: from rowIndex 2, absolute(6)
		// gives target 5 and moveRelative(3).
		return moveRelative(row - this.rowIndex);
	}

	public boolean next() throws SQLException {
		// There is no forward-only check, so any result type can advance.
		clearWarnings();

		restoreCurrentRow();

		return moveRelative(1);
	}

	public boolean previous() throws SQLException {
		// Leaves the insert row and discards staged updates before stepping back.
		if (this.resultSetType == 1003) {
			throw SQLState
					.SQLException(
							"Called ResultSet.previous(), but this resultset is TYPE_FORWARD_ONLY.",
							139264);
		}

		clearWarnings();

		restoreCurrentRow();

		return moveRelative(-1);
	}

	public boolean relative(int rows) throws SQLException
	{
		if (this.resultSetType == 1003) {
			throw SQLState
					.SQLException(
							"Called ResultSet.relative(int row), but this resultset is TYPE_FORWARD_ONLY.",
							139264);
		}

		// The insert-row check runs before restoreCurrentRow, so relative throws from the insert
		// row, while next and previous first return to the saved row.
		if (this.currentIndex == -2147483648) {
			throw SQLState
					.SQLException(
							"Called ResultSet.relative(int row), but there is no current row.",
							139264);
		}

		clearWarnings();

		restoreCurrentRow();

		return moveRelative(rows);
	}

	public void updateAsciiStream(int columnIndex, InputStream stream,
			int length) throws SQLException {
		byte[] bytes;
		try {
			// Reads at most length bytes; a shorter stream yields a shorter array, and the bytes
			// are staged as a plain byte array.
			bytes = stream.readNBytes(length);
		} catch (IOException e) {
			throw SQLState.SQLException(e.toString(),
					139264);
		}
		updateObject(columnIndex, bytes);
	}

	public void updateAsciiStream(String columnLabel,
			InputStream stream, int length) throws SQLException {
		updateAsciiStream(findColumn(columnLabel), stream,
				length);
	}

	public void updateBigDecimal(int columnIndex, BigDecimal value)
			throws SQLException {
		updateObject(columnIndex, value);
	}

	public void updateBigDecimal(String columnLabel, BigDecimal value)
			throws SQLException {
		updateBigDecimal(findColumn(columnLabel), value);
	}

	public void updateBinaryStream(int columnIndex,
			InputStream stream, int length) throws SQLException {
		byte[] bytes;
		try {
			bytes = stream.readNBytes(length);
		} catch (IOException e) {
			throw SQLState.SQLException(e.toString(),
					139264);
		}
		updateObject(columnIndex, bytes);
	}

	public void updateBinaryStream(String columnLabel,
			InputStream stream, int length) throws SQLException {
		updateBinaryStream(findColumn(columnLabel), stream,
				length);
	}

	public void updateBoolean(int columnIndex, boolean value)
			throws SQLException {
		updateObject(columnIndex, ValueOps.boxBoolean(value));
	}

	public void updateBoolean(String columnLabel, boolean value)
			throws SQLException {
		updateBoolean(findColumn(columnLabel), value);
	}

	public void updateByte(int columnIndex, byte value) throws SQLException {
		updateObject(columnIndex, new Byte(value));
	}

	public void updateByte(String columnLabel, byte value)
			throws SQLException {
		updateByte(findColumn(columnLabel), value);
	}

	public void updateBytes(int columnIndex, byte[] value)
			throws SQLException {
		updateObject(columnIndex, value);
	}

	public void updateBytes(String columnLabel, byte[] value)
			throws SQLException {
		updateBytes(findColumn(columnLabel), value);
	}

	public void updateCharacterStream(int columnIndex, Reader reader,
			int length) throws SQLException {
		// Reads until length chars have arrived or the reader reports end of stream. Example:
		// length 100 with only 40 chars available stages a 40-char copy, while a full read stages
		// the buffer itself.
		char[] chars = new char[length];
		int n = 0;
		try {
			for (int r; n < length && (r = reader.read(chars, n, length - n)) >= 0; n += r);
		} catch (IOException e) {
			throw SQLState.SQLException(e.toString(),
					139264);
		}
		updateObject(columnIndex, n < length ? java.util.Arrays.copyOf(chars, n) : chars);
	}

	public void updateCharacterStream(String columnLabel, Reader reader,
			int length) throws SQLException {
		updateCharacterStream(findColumn(columnLabel), reader,
				length);
	}

	public void updateDate(int columnIndex, Date value) throws SQLException {
		updateObject(columnIndex, value);
	}

	public void updateDate(String columnLabel, Date value)
			throws SQLException {
		updateDate(findColumn(columnLabel), value);
	}

	public void updateDouble(int columnIndex, double value)
			throws SQLException {
		updateObject(columnIndex, new Double(value));
	}

	public void updateDouble(String columnLabel, double value)
			throws SQLException {
		updateDouble(findColumn(columnLabel), value);
	}

	public void updateFloat(int columnIndex, float value) throws SQLException {
		updateObject(columnIndex, new Float(value));
	}

	public void updateFloat(String columnLabel, float value)
			throws SQLException {
		updateFloat(findColumn(columnLabel), value);
	}

	public void updateInt(int columnIndex, int value) throws SQLException {
		updateObject(columnIndex, new Integer(value));
	}

	public void updateInt(String columnLabel, int value) throws SQLException {
		updateInt(findColumn(columnLabel), value);
	}

	public void updateLong(int columnIndex, long value) throws SQLException {
		updateObject(columnIndex, new Long(value));
	}

	public void updateLong(String columnLabel, long value)
			throws SQLException {
		updateLong(findColumn(columnLabel), value);
	}

	public void updateNull(int columnIndex) throws SQLException {
		updateObject(columnIndex, null);
	}

	public void updateNull(String columnLabel) throws SQLException {
		updateNull(findColumn(columnLabel));
	}

	public void updateObject(int columnIndex, Object value)
			throws SQLException {
		try {
			// Converts the 1-based index to a slot; the flag is set before the value, and the
			// pending marker is set last, only after both stores succeeded.
			columnIndex--;

			this.updatedFlags[columnIndex] = true;
			this.updateValues[columnIndex] = value;
			this.rowUpdatePending = true;
		} catch (NullPointerException e) {
			throw SQLState
					.SQLException("ResultSet is not updatable.",
							139264);
		} catch (ArrayIndexOutOfBoundsException e) {
			// The pre-increment restores the caller's 1-based index for the message, so
			// updateObject(0, v) reports 0.
			throw SQLState.SQLException("An incorrect columnIndex:" + ++columnIndex
					+ ".", 217346);
		}
	}

	public void updateObject(int columnIndex, Object value, int scale)
			throws SQLException {
		// Only Number values other than BigDecimal are rescaled; BigDecimal and non-numeric values
		// are staged unchanged and the scale is ignored.
		if ((value instanceof Number)
				&& (!(value instanceof BigDecimal))) {
			value = ValueConverter.getScaledBigDecimal(value,
					scale, getColumnName(columnIndex));
		}
		updateObject(columnIndex, value);
	}

	public void updateObject(String columnLabel, Object value)
			throws SQLException {
		updateObject(findColumn(columnLabel), value);
	}

	public void updateObject(String columnLabel, Object value,
			int scale) throws SQLException {
		updateObject(findColumn(columnLabel), value, scale);
	}

	public void updateShort(int columnIndex, short value)
			throws SQLException {
		updateObject(columnIndex, new Short(value));
	}

	public void updateShort(String columnLabel, short value)
			throws SQLException {
		updateShort(findColumn(columnLabel), value);
	}

	public void updateString(int columnIndex, String value)
			throws SQLException {
		updateObject(columnIndex, value);
	}

	public void updateString(String columnLabel, String value)
			throws SQLException {
		updateString(findColumn(columnLabel), value);
	}

	public void updateTime(int columnIndex, Time value) throws SQLException {
		updateObject(columnIndex, value);
	}

	public void updateTime(String columnLabel, Time value)
			throws SQLException {
		updateTime(findColumn(columnLabel), value);
	}

	public void updateTimestamp(int columnIndex, Timestamp value)
			throws SQLException {
		updateObject(columnIndex, value);
	}

	public void updateTimestamp(String columnLabel, Timestamp value)
			throws SQLException {
		updateTimestamp(findColumn(columnLabel), value);
	}

	public int getConcurrency() throws SQLException {
		return this.concurrency;
	}

	public int getType() throws SQLException {
		return this.resultSetType;
	}

	public boolean rowUpdated() throws SQLException {
		// Returns false whatever updateRow or insertRow did.
		return false;
	}

	public boolean rowInserted() throws SQLException {
		return false;
	}

	public boolean rowDeleted() throws SQLException {
		// Reads the FlagState set by a standalone deleteRow.
		return isCurrentRowDeleted();
	}

	private void writeObject(ObjectOutputStream stream)
			throws IOException {
		try {
			// The stream holds the type, the table name, the column count and the columns, then
			// for each row its length and elements, ending with a single 0. TYPE_SCROLL_SENSITIVE
			// (1005) is written as TYPE_SCROLL_INSENSITIVE (1004).
			switch (getType()) {
			case 1005:
				stream.writeInt(1004);
				break;
			default:
				stream.writeInt(getType());
			}

			stream.writeObject(getTableName());
			stream.writeInt(this.columnValues.length);
			for (int i = 0; i < this.columnValues.length; ++i) {
				stream.writeObject(this.columnValues[i]);
			}
			// Rows are gathered by walking the result from the start with next(), which moves this
			// result's own position, discards staged updates, and in batch mode fetches every
			// batch again.
			beforeFirst();
			while (next()) {
				stream.writeInt(this.currentRow.length);
				for (int i = 0; i < this.currentRow.length; ++i)
					stream.writeObject(this.currentRow[i]);
			}

			stream.writeInt(0);
		} catch (SQLException e) {
			// SQLExceptions from navigation are rethrown as IOException, because writeObject may
			// only throw IOException.
			throw new IOException(e.getMessage());
		}
	}

	private void readObject(ObjectInputStream stream)
			throws IOException, ClassNotFoundException {
		// The stored type is read to advance the stream and then replaced by
		// TYPE_SCROLL_INSENSITIVE (1004).
		setResultSetType(stream.readInt());
		setResultSetType(1004);

		this.tableName = ((String) stream.readObject());

		int columnCount = stream.readInt();
		Object[] columns = new Object[columnCount];
		for (int i = 0; i < columnCount; ++i)
			columns[i] = stream.readObject();
		setRows(columns);

		// All rows go into memory until the 0 length marker is read.
		this.rowSet = new ArrayObjectList(500);
		int rowLength;
		while ((rowLength = stream.readInt()) != 0) {
			Object[] row = new Object[rowLength];
			for (int i = 0; i < rowLength; ++i)
				row[i] = stream.readObject();
			this.rowSet.add((Object) row);
		}

		// The copy is read-only (1007 is CONCUR_READ_ONLY), fetches forward, and has fetchedCount
		// -1 so that rowSet is treated as the complete result.
		this.concurrency = 1007;

		this.fetchDirection = 1000;

		this.fetchSize = 0;

		this.fetchedCount = (this.rowIndex = this.currentIndex = this.savedIndex = -1);
	}

	private int getRowCount()
	{
		// Size of the current batch in batch mode, or of the whole cached result otherwise.
		return ((this.fetchedCount >= 0) ? this.fetchedCount : this.rowSet
				.size());
	}

	protected int fetchRowCount(boolean exact) throws SQLException {
		// Without a source the cached size is exact; with one, counting is delegated to
		// FetchHelper and the flag is passed through.
		if (this.fetchedCount < 0)
			return this.rowSet.size();

		return FetchHelper.countRows(this.cursors, this.rowSource,
				exact);
	}

	protected void attachCursor(RowFetcher source)
			throws SQLException {
		// Switches to batch mode: fetchSize comes from the source, capped at its row count (e.g.
		// 50 with 20 rows becomes 20). fetchedCount 0 marks an empty batch before the first fetch.
		this.rowSource = source;
		this.fetchSize = source.fetchSize;
		if (this.fetchSize > source.rowCount)
			this.fetchSize = source.rowCount;
		this.currentIndex = (this.savedIndex = -1);
		this.fetchedCount = 0;
		positionCursor(0);
	}

	protected void positionCursor(int position) throws SQLException {
		// Needs a non-null statement, because it reads the statement's fetch direction. A
		// CachedPlan gets its cursors prepared and the cursor at the given position initialised; a
		// SimplePlan initialises only its first buffer.
		if (this.rowSource == null)
			return;

		this.rowSource.position = position;
		if ((this.rowSource instanceof CachedPlan)) {
			CachedPlan plan = (CachedPlan) this.rowSource;
			FetchHelper.prepareCursors(plan.indexKeys,
					this.rowSource.position, plan.tableMeta,
					this.cursors, plan.rowCount, this.standalone,
					this.mode, getTableName());
			FetchHelper.initFetchCursor(this.statement
					.getFetchDirection(), this.cursors
					[this.rowSource.position],
					plan.indexKeys[this.rowSource.position][this.rowSource.position]);
		} else {
			SimplePlan plan = (SimplePlan) this.rowSource;
			FetchHelper.initRowCursor(this.statement.getFetchDirection(),
					plan.buffers[0]);
		}
	}

	// Moves within the cached rows and refills the cache from the cursors
	// when the target row lies outside it.
	private synchronized boolean moveRelative(int rows) throws SQLException
	{
		// Inside the batch the move is a plain index step; the refill below runs only when the new
		// index falls outside 0..getRowCount()-1.
		this.currentIndex += rows;
		if ((this.currentIndex < 0)
				|| (this.currentIndex >= getRowCount())) {
			int offset;
			// Fully cached: leaving the range parks the cursor before the first or after the last
			// row.
			if (this.fetchedCount < 0) {
				if (this.currentIndex < 0)
					moveBeforeFirst();
				else
					moveAfterLast();
				return false;
			}if (getFetchDirection() == 1000) {
				if (this.currentIndex < 0) {
					// Stepping back from the first row overall parks the cursor before the first
					// row. Otherwise, e.g. previous() from index 0 of a full batch of 10, the
					// offset is -1 - 10 = -11.
					if (this.rowIndex <= 0) {
						moveBeforeFirst();
						return false;
					}if ((this.fetchedCount < getFetchSize())
							&& ((isAfterLast()) || (this.fetchedCount == 0)))
						offset = this.currentIndex - this.fetchedCount - 1;
					else
						offset = this.currentIndex - this.fetchedCount;
				} else {
					// Both conditions give the same offset, the distance past the end of the
					// batch.
					if (isAfterLast()) {
						moveAfterLast();
						return false;
					}if ((this.fetchedCount < getFetchSize())
							&& ((isBeforeFirst()) || (this.fetchedCount == 0)))
						offset = this.currentIndex - this.fetchedCount;
					else
						offset = this.currentIndex - this.fetchedCount;
				}
			} else {
				// FETCH_REVERSE mirrors the forward case with the sign flipped: with 10 fetched
				// and currentIndex -1, the offset is 11, or 12 when the condition holds.
				if (this.currentIndex < 0) {
					if (isAfterLast()) {
						moveAfterLast();
						return false;
					}if ((this.fetchedCount < getFetchSize())
							&& ((isBeforeFirst()) || (this.fetchedCount == 0)))
						offset = -(this.currentIndex - this.fetchedCount - 1);
					else
						offset = -(this.currentIndex - this.fetchedCount);
				} else {
					if (this.rowIndex <= 0) {
						moveBeforeFirst();
						return false;
					}if ((this.fetchedCount < getFetchSize())
							&& ((isBeforeFirst()) || (this.fetchedCount == 0)))
						offset = this.currentIndex - this.fetchedCount - 1;
					else {
						offset = this.currentIndex - this.fetchedCount;
					}
				}
			}
			// The old batch is dropped before fetching, and batchSize is capped at the source's
			// row count.
			this.rowSet.clear();
			this.fetchedCount = 0;

			int batchSize = getFetchSize();
			if (batchSize > this.rowSource.rowCount)
				batchSize = this.rowSource.rowCount;
			if ((this.rowSource instanceof CachedPlan)) {
				CachedPlan plan = (CachedPlan) this.rowSource;
				if (offset != 0) {
					// A single standalone cursor whose first tableMeta value is null is advanced
					// with skipRows; every other case repositions all cursors and stores the new
					// plan position.
					if ((this.cursors.length == 1)
							&& (this.standalone)
							&& (plan.tableMeta.values[0] == null)) {
						FetchHelper.skipRows(this.cursors[0],
								plan.indexKeys[0][0], offset);
					} else {
						plan.position = FetchHelper.moveCursors(offset,
								plan.position, this.cursors,
								plan.tableMeta, plan.indexKeys,
								plan.conditions, getFetchDirection(),
								plan.rowCount, this.standalone,
								this.mode, getTableName());
					}
				}
				FetchHelper.fetchRows(this.cursors, this.columnValues,
						this.rowSet, plan, getFetchDirection(), batchSize,
						this.standalone, this.mode, getTableName());
			} else {
				SimplePlan plan = (SimplePlan) this.rowSource;
				if (offset != 0)
				{
					plan.position = FetchHelper.moveCursors(offset,
							plan.position, this.cursors,
							plan.tableMeta, plan.buffers,
							plan.conditions, getFetchDirection(),
							this.mode, getTableName());
				}
				FetchHelper.fetchRows(this.cursors, this.columnValues,
						this.rowSet, plan, getFetchDirection(), batchSize,
						this.mode, getTableName());
			}
			// An empty fetch means the move ran past the data; the sign of rows picks the side,
			// and rows 0 (from deleteRow) parks after the last row.
			this.fetchedCount = this.rowSet.size();
			if (this.fetchedCount < 1) {
				if (rows < 0)
					moveBeforeFirst();
				else
					moveAfterLast();
				return false;
			}
			// The target row is always the first row of the new batch.
			this.currentIndex = 0;
		}
		// rowIndex moves by the requested amount even when a refill happened, so it stays an
		// absolute position.
		this.currentRow = ((Object[]) this.rowSet.get(this.currentIndex));

		this.rowIndex += rows;
		return true;
	}

	private Object getCurrentValue(int columnIndex) throws SQLException {
		try {
			// Stores the value for wasNull before returning it. A null currentRow means there is
			// no data row; an index outside the row goes to the SQLException below.
			this.lastValue = this.currentRow[(columnIndex - 1)];
			return this.lastValue;
		} catch (NullPointerException e) {
			throw SQLState.SQLException(
					"Please move the cursor to a data row first!",
					139264);
		} catch (ArrayIndexOutOfBoundsException e) {
		}
		// Reached only from the ArrayIndexOutOfBoundsException handler, e.g. for index 0 or one
		// past the row length.
		throw SQLState.SQLException("Invalid column index: "
				+ columnIndex, 217346);
	}

	// The last element of a cached row carries its record flag.
	private int getCurrentRowOrdinal() throws SQLException {
		// Returns the value of the FlagState in the row's last slot; callers treat it as the
		// record position for seeks and reloads.
		try {
			return ((FlagState) this.currentRow[(this.currentRow.length - 1)]).value;
		} catch (NullPointerException e) {
			// With no current row, the insert row gets its own message because refreshRow,
			// deleteRow and updateRow all pass through here.
			if (this.currentIndex == -2147483648) {
				throw SQLState
						.SQLException(
								"ResultSet.refreshRow(), ResultSet.deleteRow(), and ResultSet.updateRow()"
										+ " can't be called when on the insert row.",
								139264);
			}
			throw SQLState.SQLException(
					"Please move the cursor to a data row first.",
					139264);
		}catch(ClassCastException e)
			{
				// A last slot that is not a FlagState yields -1, which refreshRow treats as
				// nothing to reload.
				return -1;
			}
	}

	private boolean isCurrentRowDeleted()
	{
		try
		{
			// A null FlagState or a last slot of another type counts as not deleted.
			FlagState flagState = (FlagState) this.currentRow[(this.currentRow.length - 1)];
			return (flagState != null) && (flagState.flag);
		}catch(ClassCastException e)
			{
			}
		return false;
	}

/**
 * Expects the last slot to hold a FlagState; only deleteRow calls this, and only for standalone
 * results.
 */
private void setCurrentRowDeleted(boolean deleted) {
		((FlagState) this.currentRow[(this.currentRow.length - 1)]).flag = deleted;
	}

	public Array getArray(int columnIndex)
			throws SQLException {
		// No conversion: null stays null and only values that are already Arrays are returned.
		Object value = getCurrentValue(columnIndex);
		if (value == null)
			return null;
		if ((value instanceof Array))
			return (Array) value;
		throw SQLState.SQLException(
				"Failed to get a java.sql.Array object from "
						+ value.getClass().getName() + ": " + value,
				139264);
	}

	public Array getArray(String columnLabel) throws SQLException {
		return getArray(findColumn(columnLabel));
	}

	public Blob getBlob(int columnIndex) throws SQLException {
		return ValueConverter.getBlob(getCurrentValue(columnIndex),
				getColumnName(columnIndex));
	}

	public Blob getBlob(String columnLabel) throws SQLException {
		return getBlob(findColumn(columnLabel));
	}

	public Reader getCharacterStream(int columnIndex) throws SQLException {
		return ValueConverter.getReader(getCurrentValue(columnIndex),
				getColumnName(columnIndex));
	}

	public Reader getCharacterStream(String columnLabel) throws SQLException {
		return getCharacterStream(findColumn(columnLabel));
	}

	public Clob getClob(int columnIndex) throws SQLException {
		return ValueConverter.getClob(getCurrentValue(columnIndex),
				getColumnName(columnIndex));
	}

	public Clob getClob(String columnLabel) throws SQLException {
		return getClob(findColumn(columnLabel));
	}

	public Ref getRef(int columnIndex) throws SQLException {
		// Like getArray, only values that are already Refs are returned; null stays null.
		Object value = getCurrentValue(columnIndex);
		if (value == null)
			return null;
		if ((value instanceof Ref))
			return (Ref) value;
		throw SQLState.SQLException(
				"Failed to get a java.sql.Ref value  from "
						+ value.getClass().getName() + ": " + value,
				139264);
	}

	public Ref getRef(String columnLabel) throws SQLException {
		return getRef(findColumn(columnLabel));
	}

	public Object getObject(int columnIndex, Map map)
			throws SQLException {
		// Only the presence of the column's class name as a key is checked; the result comes from
		// getObject(int) and the mapped value is not applied.
		String typeName = ValueOps.getColumnClassName(this.columnValues[(columnIndex - 1)]);
		if (!(map.containsKey(typeName))) {
			throw SQLState.SQLException(
					"No type mapping defined for" + typeName + " data type.",
					139264);
		}
		return getObject(columnIndex);
	}

	public Object getObject(String columnLabel, Map map)
			throws SQLException {
		return getObject(findColumn(columnLabel), map);
	}

	public URL getURL(int columnIndex) throws SQLException {
		return ValueConverter.getURL(getCurrentValue(columnIndex),
				getColumnName(columnIndex));
	}

	public URL getURL(String columnLabel) throws SQLException {
		return getURL(findColumn(columnLabel));
	}

	public void updateRef(int columnIndex, Ref value) throws SQLException {
		updateObject(columnIndex, value);
	}

	public void updateRef(String columnLabel, Ref value) throws SQLException {
		updateRef(findColumn(columnLabel), value);
	}

	public void updateBlob(int columnIndex, Blob value) throws SQLException {
		updateObject(columnIndex, value);
	}

	public void updateBlob(String columnLabel, Blob value)
			throws SQLException {
		updateBlob(findColumn(columnLabel), value);
	}

	public void updateClob(int columnIndex, Clob value) throws SQLException {
		updateObject(columnIndex, value);
	}

	public void updateClob(String columnLabel, Clob value)
			throws SQLException {
		updateClob(findColumn(columnLabel), value);
	}

	public void updateArray(int columnIndex, Array value)
			throws SQLException {
		updateObject(columnIndex, value);
	}

	public void updateArray(String columnLabel, Array value)
			throws SQLException {
		updateArray(findColumn(columnLabel), value);
	}

	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		// No conversion: the value from getObject(int) is returned only when it is null or already
		// an instance of the requested type.
		Object value = getObject(columnIndex);
		if (value == null || type.isInstance(value))
			return type.cast(value);
		throw new SQLException("Column " + columnIndex + " is no " + type.getName());
	}

	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
		return getObject(findColumn(columnLabel), type);
	}

	/**
	 * Reads the stream to its end; an IOException becomes an SQLException.
	 */
	private static byte[] readAll(InputStream stream) throws SQLException {
		try {
			return stream.readAllBytes();
		} catch (IOException e) {
			throw SQLState.SQLException(e.toString(), 139264);
		}
	}

	private static char[] readAll(Reader reader) throws SQLException {
		// Copies the whole reader into a StringWriter and returns its characters.
		java.io.StringWriter out = new java.io.StringWriter();
		try {
			reader.transferTo(out);
		} catch (IOException e) {
			throw SQLState.SQLException(e.toString(), 139264);
		}
		return out.toString().toCharArray();
	}

	public void updateAsciiStream(int columnIndex, InputStream stream, long length) throws SQLException {
		// The long length is narrowed with an int cast, so lengths above Integer.MAX_VALUE do not
		// keep their value.
		updateAsciiStream(columnIndex, stream, (int) length);
	}

	public void updateAsciiStream(String columnLabel, InputStream stream, long length) throws SQLException {
		updateAsciiStream(findColumn(columnLabel), stream, (int) length);
	}

	public void updateAsciiStream(int columnIndex, InputStream stream) throws SQLException {
		// Without a length the whole stream is read into memory and staged as bytes.
		updateObject(columnIndex, readAll(stream));
	}

	public void updateAsciiStream(String columnLabel, InputStream stream) throws SQLException {
		updateAsciiStream(findColumn(columnLabel), stream);
	}

	public void updateBinaryStream(int columnIndex, InputStream stream, long length) throws SQLException {
		updateBinaryStream(columnIndex, stream, (int) length);
	}

	public void updateBinaryStream(String columnLabel, InputStream stream, long length) throws SQLException {
		updateBinaryStream(findColumn(columnLabel), stream, (int) length);
	}

	public void updateBinaryStream(int columnIndex, InputStream stream) throws SQLException {
		updateBytes(columnIndex, readAll(stream));
	}

	public void updateBinaryStream(String columnLabel, InputStream stream) throws SQLException {
		updateBinaryStream(findColumn(columnLabel), stream);
	}

	public void updateCharacterStream(int columnIndex, Reader reader, long length) throws SQLException {
		updateCharacterStream(columnIndex, reader, (int) length);
	}

	public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
		updateCharacterStream(findColumn(columnLabel), reader, (int) length);
	}

	public void updateCharacterStream(int columnIndex, Reader reader) throws SQLException {
		updateObject(columnIndex, readAll(reader));
	}

	public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
		updateCharacterStream(findColumn(columnLabel), reader);
	}

	public void updateBlob(int columnIndex, InputStream stream, long length) throws SQLException {
		updateBinaryStream(columnIndex, stream, length);
	}

	public void updateBlob(String columnLabel, InputStream stream, long length) throws SQLException {
		updateBinaryStream(columnLabel, stream, length);
	}

	public void updateBlob(int columnIndex, InputStream stream) throws SQLException {
		updateBinaryStream(columnIndex, stream);
	}

	public void updateBlob(String columnLabel, InputStream stream) throws SQLException {
		updateBinaryStream(columnLabel, stream);
	}

	public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
		updateCharacterStream(columnIndex, reader, length);
	}

	public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
		updateCharacterStream(columnLabel, reader, length);
	}

	public void updateClob(int columnIndex, Reader reader) throws SQLException {
		updateCharacterStream(columnIndex, reader);
	}

	public void updateClob(String columnLabel, Reader reader) throws SQLException {
		updateCharacterStream(columnLabel, reader);
	}

	public void updateNClob(int columnIndex, java.sql.NClob value) throws SQLException {
		// NClob extends Clob, so the value is staged through updateClob like any other Clob.
		updateClob(columnIndex, value);
	}

	public void updateNClob(String columnLabel, java.sql.NClob value) throws SQLException {
		updateClob(columnLabel, value);
	}

	public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
		updateCharacterStream(columnIndex, reader, length);
	}

	public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
		updateCharacterStream(columnLabel, reader, length);
	}

	public void updateNClob(int columnIndex, Reader reader) throws SQLException {
		updateCharacterStream(columnIndex, reader);
	}

	public void updateNClob(String columnLabel, Reader reader) throws SQLException {
		updateCharacterStream(columnLabel, reader);
	}

	public java.sql.NClob getNClob(int columnIndex) throws SQLException {
		// NClob, RowId and SQLXML reads and writes are not supported and throw
		// SQLFeatureNotSupportedException.
		throw new java.sql.SQLFeatureNotSupportedException("getNClob");
	}

	public java.sql.NClob getNClob(String columnLabel) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("getNClob");
	}

	public String getNString(int columnIndex) throws SQLException {
		// National-character getters and setters reuse the plain string and character-stream
		// methods.
		return getString(columnIndex);
	}

	public String getNString(String columnLabel) throws SQLException {
		return getString(columnLabel);
	}

	public void updateNString(int columnIndex, String value) throws SQLException {
		updateString(columnIndex, value);
	}

	public void updateNString(String columnLabel, String value) throws SQLException {
		updateString(columnLabel, value);
	}

	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		return getCharacterStream(columnIndex);
	}

	public Reader getNCharacterStream(String columnLabel) throws SQLException {
		return getCharacterStream(columnLabel);
	}

	public void updateNCharacterStream(int columnIndex, Reader reader, long length) throws SQLException {
		updateCharacterStream(columnIndex, reader, length);
	}

	public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
		updateCharacterStream(columnLabel, reader, length);
	}

	public void updateNCharacterStream(int columnIndex, Reader reader) throws SQLException {
		updateCharacterStream(columnIndex, reader);
	}

	public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
		updateCharacterStream(columnLabel, reader);
	}

	public java.sql.RowId getRowId(int columnIndex) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("getRowId");
	}

	public java.sql.RowId getRowId(String columnLabel) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("getRowId");
	}

	public void updateRowId(int columnIndex, java.sql.RowId value) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("updateRowId");
	}

	public void updateRowId(String columnLabel, java.sql.RowId value) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("updateRowId");
	}

	public java.sql.SQLXML getSQLXML(int columnIndex) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("getSQLXML");
	}

	public java.sql.SQLXML getSQLXML(String columnLabel) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("getSQLXML");
	}

	public void updateSQLXML(int columnIndex, java.sql.SQLXML value) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("updateSQLXML");
	}

	public void updateSQLXML(String columnLabel, java.sql.SQLXML value) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("updateSQLXML");
	}

	public int getHoldability() throws SQLException {
		// Without a statement, for example after close(), this reports CLOSE_CURSORS_AT_COMMIT.
		return this.statement != null ? this.statement.getResultSetHoldability()
				: ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	public boolean isClosed() throws SQLException {
		return this.closed;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Wraps nothing else: only interfaces or classes this object itself implements are
		// accepted.
		if (iface.isInstance(this))
			return iface.cast(this);
		throw new SQLException("Not a wrapper for " + iface.getName());
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}
}
