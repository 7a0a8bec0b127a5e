/*
 * Serves an in-memory, read-only JDBC result set built from an array of column descriptors and a
 * list of Object[] rows, with a cursor (rowIndex and currentRow) that every movement method shifts
 * through moveRelative. Typed getters read one cell of the current row through getCurrentValue,
 * which also records it for wasNull, and most hand it to ValueConverter together with the column
 * alias; name-based variants first map the name to a 1-based index with findColumn. The
 * column-value update methods end in updateObject(int, Object), which throws, or throw
 * SQLFeatureNotSupportedException, so this class never changes its rows. Custom writeObject and
 * readObject store the type, table name, columns and cells in a fixed order and rebuild the
 * transient cursor state and name lookup on restore.
 */
package com.valsalia.sql.common;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SQLState;
import com.valsalia.global.StreamValueIO;
import com.valsalia.global.ValueConverter;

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
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;

/**
 * The private writeObject and readObject below never call the default field writers, so on restore
 * every field readObject does not set keeps its Java default; field initializers such as rowIndex
 * = -1 do not run for a deserialized instance.
 */
public class JdbcResultSet implements ResultSet, Serializable {
	private static final long SERIAL_VERSION = 1L;
	private String tableName = null;
	/**
	 * Column descriptors in result order; array slot i describes JDBC column i + 1, and its type
	 * and alias drive getObject dispatch and the names passed to ValueConverter.
	 */
	private QualifiedName[] columns;
	/**
	 * Row store; each element is an Object[] indexed by columnIndex - 1, and writeObject reads
	 * columns.length cells from every row.
	 */
	private ObjectArrayList rows = null;
	/**
	 * Row under the cursor, or null before the first or after the last row; getCurrentValue turns
	 * the resulting NullPointerException into a cursor-position error.
	 */
	private transient Object[] currentRow = null;
	private transient int fetchDirection = FETCH_FORWARD;
	private int resultSetType = TYPE_SCROLL_INSENSITIVE;
	private transient SQLWarning warnings = null;
	/**
	 * Passed in through the constructor and copied by clone; it is not part of the serialized
	 * form, so it is 0 after readObject.
	 */
	private int options = 0;
	/**
	 * Name-to-position lookup built from columns; indexOf gives a 0-based position or a negative
	 * value for an unknown name. It has to be rebuilt whenever columns is replaced, as the
	 * constructor and readObject do.
	 */
	private transient StreamValueIO columnIndex = null;
	/**
	 * Set by close; only moveRelative checks it, so it blocks cursor movement, and isClosed
	 * reports it.
	 */
	private boolean closed = false;
	private transient Statement statement = null;
	/**
	 * 0-based cursor position: -1 means before the first row and rows.size() means after the last;
	 * moveRelative, resetCursor and moveToEnd keep it inside that range.
	 */
	private transient int rowIndex = -1;
	/**
	 * Value most recently read by getCurrentValue, so wasNull reports on the last getter call; it
	 * starts null, which makes wasNull true before any read.
	 */
	private Object lastValue = null;
	/**
	 * These hide the same-named java.sql.ResultSet constants inside this class while carrying the
	 * same values, 1 and 2; getHoldability names the interface constant in full for that reason.
	 */
	public static final int HOLD_CURSORS_OVER_COMMIT = 1;
	public static final int CLOSE_CURSORS_AT_COMMIT = 2;

	/**
	 * @deprecated
	 */
	public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
		return getBigDecimal(findColumn(columnName), scale);
	}

	/**
	 * @deprecated
	 */
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
		// A negative scale is rejected before the cell is read, so it fails even when no row is
		// current.
		if (scale < 0) {
			throw SQLState.SQLException("The scale value of ResultSet.getBigDecimal should >=0",
					139299);
		}
		// Java evaluates arguments left to right, so the cell is read before getColumnName runs
		// and an out-of-range index is reported by getCurrentValue as an invalid-index
		// SQLException; the other getters rely on the same order.
		return ValueConverter.toScaledBigDecimal(getCurrentValue(columnIndex), scale, getColumnName(columnIndex));
	}

	/**
	 * @deprecated
	 */
	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		return ValueConverter.toInputStream(getCurrentValue(columnIndex), getColumnName(columnIndex));
	}

	/**
	 * @deprecated
	 */
	public InputStream getUnicodeStream(String columnName) throws SQLException {
		return getUnicodeStream(findColumn(columnName));
	}

	public String getTableName() {
		return tableName;
	}

	public QualifiedName[] getColumns() {
		return columns;
	}

	/**
	 * Converts the 1-based JDBC index to an array slot; an index of 0 or past the column count
	 * becomes an invalid-index SQLException instead of an array exception.
	 */
	protected QualifiedName getColumn(int columnIndex) throws SQLException {
		try {
			return columns[columnIndex - 1];
		} catch (ArrayIndexOutOfBoundsException e) {
			throw SQLState.SQLException((new StringBuffer()).append("Invalid column index: ").append(columnIndex)
					.toString(), 217346);
		}
	}

	/**
	 * Tries the name as given first; only when that fails and a table name is set does it retry
	 * with a name ValueConverter derives from the column name and tableName.
	 */
	public int findColumn(String columnName) throws SQLException {
		int columnIndex;
		try {
			columnIndex = this.columnIndex.indexOf(columnName);
			if (columnIndex < 0 && tableName != null) {
				String name = ValueConverter.asString(ValueConverter.toBytes(columnName, null), tableName);
				columnIndex = this.columnIndex.indexOf(name);
			}
			if (columnIndex < 0) {
				throw SQLState.SQLException((new StringBuffer()).append("Invalid column name: ").append(columnName)
						.toString(), 213249);
			}
		} catch (NullPointerException e) {
			// A NullPointerException raised during the lookup is reported as access to a closed
			// result set.
			throw SQLState.SQLException("Failed to access a closed resultSet.", 147456);
		}
		// The lookup position is 0-based, so a name found at position 2 yields JDBC index 3.
		return columnIndex + 1;
	}

	/**
	 * Returns the size of the row list whatever the flag and whatever the cursor position.
	 */
	public int countRows(boolean isForcount) throws SQLException {
		return rows.size();
	}

	protected void setResultSetType(int resultSetType) {
		this.resultSetType = resultSetType;
	}

	/**
	 * Passing null clears the whole chain; any other warning is appended at the tail by walking
	 * getNextWarning, so earlier warnings keep their order, at a cost linear in the chain length.
	 */
	protected void addWarning(SQLWarning warn) {
		if (warn == null) {
			warnings = null;
		} else if (warnings == null) {
			warnings = warn;
		} else {
			SQLWarning preWarn = warnings;
			for (; preWarn.getNextWarning() != null; preWarn = preWarn.getNextWarning())
				;
			preWarn.setNextWarning(warn);
		}
	}

	/**
	 * Stores the given columns and rows references as they are, starts the cursor before the first
	 * row and builds the name lookup; the type stays TYPE_SCROLL_INSENSITIVE until
	 * setResultSetType changes it.
	 */
	public JdbcResultSet(QualifiedName[] columns, ObjectArrayList rows, int options, String tableName) {
		this.columns = columns;
		this.rows = rows;
		this.options = options;
		this.tableName = tableName;
		rowIndex = -1;
		columnIndex = QualifiedName.buildLookup(columns);
	}

	/**
	 * The copy shares this instance's columns, rows and lookup rather than rebuilding them; it
	 * starts before the first row, open, with no warnings or statement, and with the
	 * TYPE_SCROLL_INSENSITIVE default rather than this instance's type.
	 */
	public Object clone() {
		JdbcResultSet rs = new JdbcResultSet(columns, rows, options, tableName);
		rs.columnIndex = columnIndex;
		return rs;
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		// The flag is true when getConcurrency is not CONCUR_UPDATABLE; getConcurrency as written
		// here returns CONCUR_READ_ONLY, so true is passed.
		return new ResultSetMetaDataImpl(getConcurrency() != CONCUR_UPDATABLE, columns);
	}

	/**
	 * Unlike getColumn, this indexes the array directly; the getters read the cell through
	 * getCurrentValue first, which has already rejected an out-of-range index.
	 */
	private String getColumnName(int columnIndex) throws SQLException {
		return columns[columnIndex - 1].getAlias();
	}

	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		return ValueConverter.toAsciiStream(getCurrentValue(columnIndex), getColumnName(columnIndex));
	}

	public InputStream getAsciiStream(String columnName) throws SQLException {
		return getAsciiStream(findColumn(columnName));
	}

	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		return ValueConverter.toBigDecimal(getCurrentValue(columnIndex), getColumnName(columnIndex));
	}

	public BigDecimal getBigDecimal(String columnName) throws SQLException {
		return getBigDecimal(findColumn(columnName));
	}

	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		return ValueConverter.toBinaryStream(getCurrentValue(columnIndex), getColumnName(columnIndex));
	}

	public InputStream getBinaryStream(String columnName) throws SQLException {
		return getBinaryStream(findColumn(columnName));
	}

	public boolean getBoolean(int columnIndex) throws SQLException {
		// Unlike most getters, no column name is handed to the converter here.
		return ValueConverter.toBoolean(getCurrentValue(columnIndex));
	}

	public boolean getBoolean(String columnName) throws SQLException {
		return getBoolean(findColumn(columnName));
	}

	public byte getByte(int columnIndex) throws SQLException {
		return ValueConverter.toByte(getCurrentValue(columnIndex), getColumnName(columnIndex));
	}

	public byte getByte(String columnName) throws SQLException {
		return getByte(findColumn(columnName));
	}

	public byte[] getBytes(int columnIndex) throws SQLException {
		return ValueConverter.toBytes(getCurrentValue(columnIndex), getColumnName(columnIndex));
	}

	public byte[] getBytes(String columnName) throws SQLException {
		return getBytes(findColumn(columnName));
	}

	public Date getDate(int columnIndex) throws SQLException {
		return ValueConverter.toDate(getCurrentValue(columnIndex), getColumnName(columnIndex));
	}

	public Date getDate(String columnName) throws SQLException {
		return getDate(findColumn(columnName));
	}

	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		return ValueConverter.toDateWithCalendar(getCurrentValue(columnIndex), cal, getColumnName(columnIndex));
	}

	public Date getDate(String columnName, Calendar cal) throws SQLException {
		return getDate(findColumn(columnName), cal);
	}

	public double getDouble(int columnIndex) throws SQLException {
		return ValueConverter.toDoubleValue(getCurrentValue(columnIndex), getColumnName(columnIndex));
	}

	public double getDouble(String columnName) throws SQLException {
		return getDouble(findColumn(columnName));
	}

	public float getFloat(int columnIndex) throws SQLException {
		return ValueConverter.toFloatValue(getCurrentValue(columnIndex), getColumnName(columnIndex));
	}

	public float getFloat(String columnName) throws SQLException {
		return getFloat(findColumn(columnName));
	}

	public int getInt(int columnIndex) throws SQLException {
		return ValueConverter.toInt(getCurrentValue(columnIndex), getColumnName(columnIndex));
	}

	public int getInt(String columnName) throws SQLException {
		return getInt(findColumn(columnName));
	}

	public long getLong(int columnIndex) throws SQLException {
		return ValueConverter.toLong(getCurrentValue(columnIndex), getColumnName(columnIndex));
	}

	public long getLong(String columnName) throws SQLException {
		return getLong(findColumn(columnName));
	}

	public Object getObject(int columnIndex) throws SQLException {
		Object columnValue = null;
		// The declared JDBC type of the column, not the runtime class of the cell, selects the
		// conversion; getColumn rejects a bad index before any cell is read.
		int columnType = getColumn(columnIndex).getType();
		// Types in this first switch go to getters that read and convert the cell themselves,
		// before the null check below, so a null cell reaches those getters' converters.
		switch (columnType) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
			return getString(columnIndex);

		case Types.DATE:
			return getDate(columnIndex);

		case Types.TIME:
			return getTime(columnIndex);

		case Types.TIMESTAMP:
			return getTimestamp(columnIndex);

		case Types.DECIMAL:
		case Types.NUMERIC:
			return getBigDecimal(columnIndex);

		case 1115: // driver-specific character type
			return getCharacter(columnIndex);

		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case 1113: // driver-specific binary types
		case 1114:
		case 1117:
			return getBytes(columnIndex);

		default:
			break;
		}
		// For the remaining types a null cell comes back as null here, and reading it has already
		// set lastValue for wasNull.
		columnValue = getCurrentValue(columnIndex);
		if (columnValue == null) {
			return columnValue;
		}

		switch (columnType) {
		// BLOB and CLOB cells already held as byte[] or char[] come back unchanged; other values
		// go through getBlob or getClob.
		case Types.BLOB:
			if (columnValue instanceof byte[]) {
				return columnValue;
			}
			return getBlob(columnIndex);

		case Types.CLOB:
			if (columnValue instanceof char[]) {
				return columnValue;
			}
			return getClob(columnIndex);

		case Types.JAVA_OBJECT:
			// A byte[] in a JAVA_OBJECT column is treated as a serialized object and deserialized;
			// any other value is returned as it is.
			if (columnValue instanceof byte[]) {
				return ValueConverter.deserialize((byte[]) columnValue);
			}
			return columnValue;

		case Types.BOOLEAN:
		case Types.BIT:
			// BOOLEAN and BIT map to the shared Boolean constants rather than new instances.
			return getBoolean(columnIndex) ? Boolean.TRUE : Boolean.FALSE;

		case Types.TINYINT:
			return new Byte(getByte(columnIndex));

		case Types.SMALLINT:
		case 1116: // driver-specific short type
			return new Short(getShort(columnIndex));

		case Types.BIGINT:
			// BIGINT, INTEGER, FLOAT and DOUBLE convert the value already read instead of calling
			// a primitive getter, which would read the cell a second time.
			return ValueConverter.toLongObject(columnValue, getColumnName(columnIndex));

		case Types.INTEGER:
			return ValueConverter.toIntegerObject(columnValue, getColumnName(columnIndex));

		case Types.REAL:
			return new Float(getFloat(columnIndex));

		case Types.FLOAT:
		case Types.DOUBLE:
			return ValueConverter.toDoubleObject(columnValue, getColumnName(columnIndex));

		default:
			break;
		}

		// Types with no case in either switch, such as ARRAY or OTHER, return the raw cell
		// unchanged.
		return columnValue;
	}

	public Object getObject(String columnName) throws SQLException {
		return getObject(findColumn(columnName));
	}

	public short getShort(int columnIndex) throws SQLException {
		return ValueConverter.toShort(getCurrentValue(columnIndex), getColumnName(columnIndex));
	}

	public short getShort(String columnName) throws SQLException {
		return getShort(findColumn(columnName));
	}

	public String getString(int columnIndex) throws SQLException {
		return ValueConverter.asString(getCurrentValue(columnIndex), getColumnName(columnIndex));
	}

	public Character getCharacter(int columnIndex) throws SQLException {
		// getObject calls this for column type code 1115; no column name is passed to the
		// converter.
		return ValueConverter.toCharacter(getCurrentValue(columnIndex));
	}

	public String getString(String columnName) throws SQLException {
		return getString(findColumn(columnName));
	}

	public Time getTime(int columnIndex) throws SQLException {
		return ValueConverter.toTime(getCurrentValue(columnIndex), getColumnName(columnIndex));
	}

	public Time getTime(String columnName) throws SQLException {
		return getTime(findColumn(columnName));
	}

	public Time getTime(String columnName, Calendar cal) throws SQLException {
		return getTime(findColumn(columnName), cal);
	}

	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		return ValueConverter.toTimeWithCalendar(getCurrentValue(columnIndex), cal, getColumnName(columnIndex));
	}

	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		return ValueConverter.toTimestamp(getCurrentValue(columnIndex), getColumnName(columnIndex));
	}

	public Timestamp getTimestamp(String columnName) throws SQLException {
		return getTimestamp(findColumn(columnName));
	}

	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
		return ValueConverter.toTimestampWithCalendar(getCurrentValue(columnIndex), cal, getColumnName(columnIndex));
	}

	public Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException {
		return getTimestamp(findColumn(columnName), cal);
	}

	public void close() throws SQLException {
		// Only marks the set closed; rows and columns stay in place, and the closed state is
		// enforced when the cursor next moves.
		closed = true;
	}

	protected void finalize() {
		// Clears only this instance's references; a clone keeps its own references to the shared
		// columns, rows and lookup.
		columns = null;
		rows = null;
		columnIndex = null;
	}

	private void checkNotClosed() throws SQLException {
		if (closed) {
			throw SQLState.SQLException("Failed to access a closed resultSet.", 147456);
		}
	}

	public boolean wasNull() throws SQLException {
		// Reflects the cell of the most recent getCurrentValue call, including reads made inside
		// getObject; after getString on a null cell, this returns true.
		return !(lastValue != null);
	}

	public String getCursorName() throws SQLException {
		// Thrown on every call; this result set offers no named cursor.
		throw SQLState.SQLException("That CONCUR_READ_ONLY resultSet hasn't cursorName.", 393216);
	}

	public SQLWarning getWarnings() throws SQLException {
		return warnings;
	}

	public void clearWarnings() throws SQLException {
		warnings = null;
	}

	public void setFetchDirection(int direction) throws SQLException {
		// Forward-only sets accept only FETCH_FORWARD; any of the three valid directions is then
		// recorded as FETCH_FORWARD, so getFetchDirection reports FETCH_FORWARD after every
		// successful call, and other values are rejected.
		if (resultSetType == TYPE_FORWARD_ONLY && direction != FETCH_FORWARD) {
			throw SQLState.SQLException("the result set type is TYPE_FORWARD_ONLY.", 139299);
		}
		switch (direction) {
		case FETCH_FORWARD:
		case FETCH_REVERSE:
		case FETCH_UNKNOWN:
			fetchDirection = FETCH_FORWARD;
			break;

		default:
			throw SQLState.SQLException("ResultSet.setFetchDirection(int direction) only accept ResultSet.FETCH_FORWARD,"
					+ " ResultSet.FETCH_REVERSE or ResultSet.FETCH_UNKNOWN", 139299);
		}
	}

	public int getFetchDirection() throws SQLException {
		return fetchDirection;
	}

	public void setFetchSize(int rows) throws SQLException {
		// Only checks that the argument is non-negative; inside this method the parameter rows
		// hides the row list field.
		if (rows < 0) {
			throw SQLState.SQLException((new StringBuffer()).append(
					"Error: rows>=0 in ResultSet.setFetchSize(int rows), but you have used ").append(rows)
					.append(".").toString(), 139299);
		}
	}

	public int getFetchSize() throws SQLException {
		// Reports the number of rows held, the same value countRows gives.
		return rows.size();
	}

	public void insertRow() throws SQLException {
		throw SQLState.SQLException("Can't call ResultSet.insertRow() because it is not updatable.",
				139264);
	}

	public void deleteRow() throws SQLException {
		throw SQLState.SQLException("Can't call ResultSet.deleteRow() because it is not updatable.",
				139264);
	}

	/**
	 * No-op: the rows live in memory and are not reloaded.
	 */
	public void refreshRow() throws SQLException {
	}

	public void updateRow() throws SQLException {
		throw SQLState.SQLException("Can't call ResultSet.updateRow() because it is not updatable.",
				139264);
	}

	/**
	 * No-op: no update can be pending because updateObject in this class throws.
	 */
	public void cancelRowUpdates() throws SQLException {
	}

	public void moveToInsertRow() throws SQLException {
		throw SQLState.SQLException("Can't use ResultSet.moveToInsertRow() when it is not updatable.",
				139264);
	}

	public void moveToCurrentRow() throws SQLException {
		// do nothing for read-only resultSet
	}

	public Statement getStatement() throws SQLException {
		return statement;
	}

	public void setStatement(Statement s) {
		// statement is transient, so after deserialization getStatement returns null until this is
		// called again.
		statement = s;
	}

	public int getRow() throws SQLException {
		// Turns the 0-based rowIndex into a 1-based row number: before the first row this is 0,
		// and after the last it is rows.size() + 1, for example 4 for a three-row set.
		return rowIndex + 1;
	}

	public boolean isBeforeFirst() throws SQLException {
		// True whenever rowIndex is -1, an empty set included.
		return getRow() < 1;
	}

	public boolean isAfterLast() throws SQLException {
		// On an empty set this is false before any move, since rowIndex is -1, and true after a
		// failed next, which leaves rowIndex at 0 = rows.size().
		return rowIndex >= rows.size();
	}

	private void resetCursor() throws SQLException {
		rowIndex = -1;
		currentRow = null;
	}

	private void moveToEnd() throws SQLException {
		// Places the cursor one past the last row, the position isAfterLast tests for; clearing
		// currentRow makes cell reads fail until the cursor returns to a row.
		rowIndex = rows.size();
		currentRow = null;
	}

	public boolean isFirst() throws SQLException {
		return getRow() == 1;
	}

	public boolean isLast() throws SQLException {
		// This guard keeps an empty set, where rowIndex -1 equals rows.size() - 1 = -1, from
		// reporting a last row.
		if (rowIndex < 0) {
			return false;
		}
		return rowIndex == rows.size() - 1;
	}

	public void beforeFirst() throws SQLException {
		// Does nothing when the cursor is already at -1, so a forward-only set that has not moved
		// yet does not throw; once it has moved, forward-only sets are rejected.
		if (rowIndex != -1) {
			if (resultSetType == TYPE_FORWARD_ONLY)
				throw SQLState.SQLException("Called ResultSet.beforeFirst() but this resultset is TYPE_FORWARD_ONLY.",
						139264);
			clearWarnings();
			resetCursor();
			currentRow = null;
		}
	}

	public void afterLast() throws SQLException {
		if (resultSetType == TYPE_FORWARD_ONLY)
			throw SQLState.SQLException("Called ResultSet.afterLast() but this resultset is TYPE_FORWARD_ONLY.",
					139264);
		clearWarnings();
		moveToEnd();
		currentRow = null;
	}

	public boolean first() throws SQLException {
		if (resultSetType == TYPE_FORWARD_ONLY)
			throw SQLState.SQLException("Called ResultSet.first(), but this resultset is TYPE_FORWARD_ONLY.",
					139264);
		// Resets to -1 and steps once; on an empty set the step lands on 0 = rows.size(), so the
		// call returns false with the cursor after the last row.
		resetCursor();
		return moveRelative(1);
	}

	public boolean last() throws SQLException {
		if (resultSetType == TYPE_FORWARD_ONLY)
			throw SQLState.SQLException("Called ResultSet.last(), but this resultset is TYPE_FORWARD_ONLY.",
					139264);
		// Moves to rows.size() and steps back one; on an empty set that lands at -1, so the cursor
		// ends before the first row and the call returns false.
		moveToEnd();
		return moveRelative(-1);
	}

	/**
	 * Negative rows count back from the end. A position outside the result
	 * leaves the cursor before the first or after the last row.
	 */
	public boolean absolute(int row) throws SQLException {
		if (resultSetType == TYPE_FORWARD_ONLY)
			throw SQLState.SQLException("Called ResultSet.absolute(int row), but this resultset is TYPE_FORWARD_ONLY.",
					139264);
		if (row == 0) {
			throw SQLState.SQLException("Row is 0 in ResultSet.absolute(int row).", 139264);
		}
		clearWarnings();

		// Converts the 1-based or negative row to a 0-based index: with 5 rows, 3 gives 2 and -1
		// gives 5 + -1 = 4.
		int absoluteRow;
		if (row > 0) {
			absoluteRow = row - 1;
		} else {
			absoluteRow = rows.size() + row;
		}
		if (absoluteRow >= 0 && absoluteRow < rows.size()) {
			// Reaches the target by a relative step from the current index, for example
			// moveRelative(3) from index 1 to index 4, so currentRow loading and range checks stay
			// in moveRelative.
			return moveRelative(absoluteRow - rowIndex);
		}
		// Out of range: with 5 rows, -6 gives -1 and the cursor goes before the first row, while 7
		// gives 6 and it goes after the last.
		if (absoluteRow < 0) {
			resetCursor();
		} else {
			moveToEnd();
		}
		return false;
	}

	public boolean next() throws SQLException {
		// Allowed for every result set type, unlike the other movement methods.
		clearWarnings();

		return moveRelative(1);
	}

	public boolean previous() throws SQLException {
		if (resultSetType == TYPE_FORWARD_ONLY)
			throw SQLState.SQLException("Called ResultSet.previous(), but this resultset is TYPE_FORWARD_ONLY.",
					139264);
		clearWarnings();
		return moveRelative(-1);
	}

	public boolean relative(int rows) throws SQLException {
		if (resultSetType == TYPE_FORWARD_ONLY)
			throw SQLState.SQLException("Called ResultSet.relative(int row), but this resultset is TYPE_FORWARD_ONLY.",
					139264);
		clearWarnings();
		// A step of 0 reloads the current row and returns true when the cursor is on one; from
		// before the first or after the last, the clamping in moveRelative keeps the position and
		// returns false.
		return moveRelative(rows);
	}

	// ResultSet is not updatable; every update ends in updateObject(), which throws.
	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
		// The buffer is sized before reading, so a negative length raises
		// NegativeArraySizeException; a single read may fill fewer than length bytes, and the
		// stream is consumed before updateObject rejects the update.
		byte[] data = new byte[length];
		try {
			x.read(data, 0, length);
		} catch (IOException e) {
			throw SQLState.SQLException(e.toString(), 139264);
		}
		updateObject(columnIndex, data);
	}

	public void updateAsciiStream(String columnName, InputStream x, int length) throws SQLException {
		updateAsciiStream(findColumn(columnName), x, length);
	}

	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
		updateObject(columnIndex, x);
	}

	public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException {
		updateBigDecimal(findColumn(columnName), x);
	}

	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
		// Same read-then-reject sequence as updateAsciiStream: the stream is consumed before
		// updateObject throws.
		byte[] data = new byte[length];
		try {
			x.read(data, 0, length);
		} catch (IOException e) {
			throw SQLState.SQLException(e.toString(), 139264);
		}
		updateObject(columnIndex, data);
	}

	public void updateBinaryStream(String columnName, InputStream x, int length) throws SQLException {
		updateBinaryStream(findColumn(columnName), x, length);
	}

	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		updateObject(columnIndex, (x) ? Boolean.TRUE : Boolean.FALSE);
	}

	public void updateBoolean(String columnName, boolean x) throws SQLException {
		updateBoolean(findColumn(columnName), x);
	}

	public void updateByte(int columnIndex, byte x) throws SQLException {
		updateObject(columnIndex, new Byte(x));
	}

	public void updateByte(String columnName, byte x) throws SQLException {
		updateByte(findColumn(columnName), x);
	}

	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		updateObject(columnIndex, x);
	}

	public void updateBytes(String columnName, byte[] x) throws SQLException {
		updateBytes(findColumn(columnName), x);
	}

	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
		// Reads into a char buffer of the given length; as with the byte-stream updates, the
		// reader is consumed before the update is rejected.
		char[] data = new char[length];
		try {
			x.read(data, 0, length);
		} catch (IOException e) {
			throw SQLState.SQLException(e.toString(), 139264);
		}
		updateObject(columnIndex, data);
	}

	public void updateCharacterStream(String columnName, Reader reader, int length) throws SQLException {
		updateCharacterStream(findColumn(columnName), reader, length);
	}

	public void updateDate(int columnIndex, Date x) throws SQLException {
		updateObject(columnIndex, x);
	}

	public void updateDate(String columnName, Date x) throws SQLException {
		updateDate(findColumn(columnName), x);
	}

	public void updateDouble(int columnIndex, double x) throws SQLException {
		updateObject(columnIndex, ValueConverter.doubleObject(x));
	}

	public void updateDouble(String columnName, double x) throws SQLException {
		updateDouble(findColumn(columnName), x);
	}

	public void updateFloat(int columnIndex, float x) throws SQLException {
		updateObject(columnIndex, new Float(x));
	}

	public void updateFloat(String columnName, float x) throws SQLException {
		updateFloat(findColumn(columnName), x);
	}

	public void updateInt(int columnIndex, int x) throws SQLException {
		updateObject(columnIndex, ValueConverter.boxInt(x));
	}

	public void updateInt(String columnName, int x) throws SQLException {
		updateInt(findColumn(columnName), x);
	}

	public void updateLong(int columnIndex, long x) throws SQLException {
		updateObject(columnIndex, ValueConverter.boxLong(x));
	}

	public void updateLong(String columnName, long x) throws SQLException {
		updateLong(findColumn(columnName), x);
	}

	public void updateNull(int columnIndex) throws SQLException {
		updateObject(columnIndex, null);
	}

	public void updateNull(String columnName) throws SQLException {
		updateNull(findColumn(columnName));
	}

	public void updateObject(int columnIndex, Object x) throws SQLException {
		throw SQLState.SQLException("ResultSet is not updatable.", 139264);
	}

	public void updateObject(int columnIndex, Object x, int scale) throws SQLException {
		// Numbers other than BigDecimal are rescaled through ValueConverter before the delegate
		// call; a BigDecimal or a non-number is passed on without applying scale.
		if (x instanceof Number && !(x instanceof BigDecimal)) {
			x = ValueConverter.toScaledBigDecimal(x, scale, getColumnName(columnIndex));
		}
		updateObject(columnIndex, x);
	}

	public void updateObject(String columnName, Object x) throws SQLException {
		updateObject(findColumn(columnName), x);
	}

	public void updateObject(String columnName, Object x, int scale) throws SQLException {
		updateObject(findColumn(columnName), x, scale);
	}

	public void updateShort(int columnIndex, short x) throws SQLException {
		updateObject(columnIndex, new Short(x));
	}

	public void updateShort(String columnName, short x) throws SQLException {
		updateShort(findColumn(columnName), x);
	}

	public void updateString(int columnIndex, String x) throws SQLException {
		updateObject(columnIndex, x);
	}

	public void updateString(String columnName, String x) throws SQLException {
		updateString(findColumn(columnName), x);
	}

	public void updateTime(int columnIndex, Time x) throws SQLException {
		updateObject(columnIndex, x);
	}

	public void updateTime(String columnName, Time x) throws SQLException {
		updateTime(findColumn(columnName), x);
	}

	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
		updateObject(columnIndex, x);
	}

	public void updateTimestamp(String columnName, Timestamp x) throws SQLException {
		updateTimestamp(findColumn(columnName), x);
	}

	public int getConcurrency() throws SQLException {
		return ResultSet.CONCUR_READ_ONLY;
	}

	public int getType() throws SQLException {
		return resultSetType;
	}

	public boolean rowUpdated() throws SQLException {
		return false;
	}

	public boolean rowInserted() throws SQLException {
		return false;
	}

	public boolean rowDeleted() throws SQLException {
		return false;
	}

	private void writeObject(ObjectOutputStream stream) throws IOException {
		try {
			// Writes, in order: the type with TYPE_SCROLL_SENSITIVE recorded as
			// TYPE_SCROLL_INSENSITIVE, the table name, the column count and each column, the row
			// count, then every cell row by row through ValueCodec; readObject reads back in
			// exactly this order.
			switch (getType()) {
			case ResultSet.TYPE_SCROLL_SENSITIVE:
				stream.writeInt(ResultSet.TYPE_SCROLL_INSENSITIVE);
				break;
			default:
				stream.writeInt(getType());
			}

			stream.writeObject(getTableName());
			int columnLength = columns.length;

			stream.writeInt(columnLength);
			for (int i = 0; i < columnLength; i++) {
				stream.writeObject(columns[i]);
			}
			int rowLength = rows.size();
			stream.writeInt(rowLength);
			for (int i = 0; i < rowLength; i++) {
				Object[] aRow = (Object[]) rows.get(i);
				// Each row contributes exactly columns.length cells, so readObject can rebuild row
				// boundaries without per-row lengths; 3 columns by 2 rows writes 6 cell values.
				for (int j = 0; j < columnLength; j++) {
					ValueCodec.writeValue(stream, aRow[j]);
				}
			}
		} catch (SQLException e) {
			// getType declares SQLException, which writeObject cannot throw, so it is rewrapped as
			// an IOException carrying only the message.
			throw new IOException(e.getMessage());
		}
	}

	private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
		// The stored type still has to be read so the stream position lines up with the fields
		// written after it.
		setResultSetType(stream.readInt());

		// the stored type is always replaced by TYPE_SCROLL_INSENSITIVE
		setResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE);

		tableName = (String) stream.readObject();
		int columnLength = stream.readInt();
		columns = new QualifiedName[columnLength];
		for (int i = 0; i < columnLength; i++) {
			columns[i] = (QualifiedName) stream.readObject();
		}
		int rowLength = stream.readInt();

		rows = new ObjectArrayList(rowLength);
		for (int i = 0; i < rowLength; i++) {
			// Each restored row is a fresh Object[] of columnLength cells, the layout
			// getCurrentValue indexes into.
			Object[] aRow = new Object[columnLength];
			for (int j = 0; j < columnLength; j++) {
				aRow[j] = ValueCodec.readValue(stream);
			}
			rows.add(aRow);
		}
		// Transient fields come back with Java defaults rather than their declared initializers,
		// so the cursor is set to -1 and the lookup rebuilt here; otherwise rowIndex would be 0
		// and findColumn would meet a null lookup. closed, options and lastValue are not stored
		// and come back false, 0 and null.
		fetchDirection = FETCH_FORWARD;
		rowIndex = -1;
		columnIndex = QualifiedName.buildLookup(columns);
	}

	private synchronized boolean moveRelative(int step) throws SQLException {
		// All cursor movement passes through here: after the closed check, the step is added, and
		// an in-range index loads currentRow while any other index clamps to -1 or rows.size()
		// with currentRow cleared. With 3 rows at index 2, a step of 1 gives 3, which clamps to
		// after the last row and returns false.
		checkNotClosed();

		rowIndex = rowIndex + step;
		if (rowIndex >= 0 && rowIndex < rows.size()) {
			currentRow = (Object[]) rows.get(rowIndex);
			return true;
		}
		if (rowIndex < 0) {
			resetCursor();
		} else {
			moveToEnd();
		}
		return false;
	}

	private Object getCurrentValue(int columnIndex) throws SQLException {
		try {
			// The cell is stored in lastValue before it is returned, which is what wasNull reads;
			// a null currentRow becomes a move-the-cursor SQLException and an index of 0 or past
			// the row length an invalid-index SQLException.
			lastValue = currentRow[columnIndex - 1];
			return lastValue;
		} catch (NullPointerException e) {
			throw SQLState.SQLException("Please move the cursor to a data row first!", 139264);
		} catch (ArrayIndexOutOfBoundsException e) {
			throw SQLState.SQLException((new StringBuffer()).append("Invalid column index: ").append(columnIndex)
					.toString(), 217346);
		}
	}

	public Array getArray(int columnIndex) throws SQLException {
		// A null cell gives null, a java.sql.Array value is returned as it is, and any other value
		// raises a SQLException naming its class and value.
		Object obj = getCurrentValue(columnIndex);
		if (obj == null) {
			return null;
		}
		if (obj instanceof Array) {
			return (Array) obj;
		}
		throw SQLState.SQLException((new StringBuffer()).append("Failed to get a java.sql.Array object from ")
				.append(obj.getClass().getName()).append(": ").append(obj).toString(), 139264);
	}

	public Array getArray(String columnName) throws SQLException {
		return getArray(findColumn(columnName));
	}

	public Blob getBlob(int columnIndex) throws SQLException {
		return ValueConverter.toBlob(getCurrentValue(columnIndex), getColumnName(columnIndex));
	}

	public Blob getBlob(String columnName) throws SQLException {
		return getBlob(findColumn(columnName));
	}

	public Reader getCharacterStream(int columnIndex) throws SQLException {
		return ValueConverter.toReader(getCurrentValue(columnIndex), getColumnName(columnIndex));
	}

	public Reader getCharacterStream(String columnName) throws SQLException {
		return getCharacterStream(findColumn(columnName));
	}

	public Clob getClob(int columnIndex) throws SQLException {
		return ValueConverter.toClob(getCurrentValue(columnIndex), getColumnName(columnIndex));
	}

	public Clob getClob(String columnName) throws SQLException {
		return getClob(findColumn(columnName));
	}

	public Ref getRef(int columnIndex) throws SQLException {
		// Same pattern as getArray, for java.sql.Ref values.
		Object obj = getCurrentValue(columnIndex);
		if (obj == null) {
			return null;
		}
		if (obj instanceof Ref) {
			return (Ref) obj;
		}
		throw SQLState.SQLException((new StringBuffer()).append("Failed to get a java.sql.Ref value  from ")
				.append(obj.getClass().getName()).append(": ").append(obj).toString(), 139264);
	}

	public Ref getRef(String columnName) throws SQLException {
		return getRef(findColumn(columnName));
	}

	public Object getObject(int columnIndex, Map map) throws SQLException {
		// The column's full name is looked up as a key in map; when present the result is the same
		// as getObject(columnIndex), when absent the call throws, and a null map raises
		// NullPointerException from containsKey.
		String dataType = getColumn(columnIndex).getFullName();
		if (map.containsKey(dataType)) {
			return getObject(columnIndex);
		} else {
			throw SQLState.SQLException("No type mapping defined for" + dataType
					+ " data type.", 139264);
		}
	}

	public Object getObject(String columnName, Map map) throws SQLException {
		return getObject(findColumn(columnName), map);
	}

	public URL getURL(int columnIndex) throws SQLException {
		return ValueConverter.toURL(getCurrentValue(columnIndex), getColumnName(columnIndex));
	}

	public URL getURL(String columnName) throws SQLException {
		return getURL(findColumn(columnName));
	}

	/*
	 * ResultSet is read-only. update Ref/Blob/Clob/Array is similar with
	 * calling updateObject()
	 */
	public void updateRef(int columnIndex, Ref ref) throws SQLException {
		updateObject(columnIndex, ref);
	}

	public void updateRef(String columnName, Ref ref) throws SQLException {
		updateRef(findColumn(columnName), ref);
	}

	public void updateBlob(int columnIndex, Blob blob) throws SQLException {
		updateObject(columnIndex, blob);
	}

	public void updateBlob(String columnName, Blob blob) throws SQLException {
		updateBlob(findColumn(columnName), blob);
	}

	public void updateClob(int columnIndex, Clob clob) throws SQLException {
		updateObject(columnIndex, clob);
	}

	public void updateClob(String columnName, Clob clob) throws SQLException {
		updateClob(findColumn(columnName), clob);
	}

	public void updateArray(int columnIndex, Array array) throws SQLException {
		updateObject(columnIndex, array);
	}

	public void updateArray(String columnName, Array array) throws SQLException {
		updateArray(findColumn(columnName), array);
	}

    public <T> T unwrap(Class<T> iface) throws SQLException {
        // Only this object itself can be unwrapped; it wraps no other object.
        if (iface.isInstance(this))
            return iface.cast(this);
        throw new SQLException("Not a wrapper for " + iface.getName());
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }

    public java.sql.RowId getRowId(int columnIndex) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public java.sql.RowId getRowId(String columnLabel) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void updateRowId(int columnIndex, java.sql.RowId x) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void updateRowId(String columnLabel, java.sql.RowId x) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public int getHoldability() throws SQLException {
        // The fully qualified name selects the interface constant over this class's own field of
        // the same name.
        return java.sql.ResultSet.HOLD_CURSORS_OVER_COMMIT;
    }

    public void updateNString(int columnIndex, String nString) throws SQLException {
        updateString(columnIndex, nString);
    }

    public void updateNString(String columnLabel, String nString) throws SQLException {
        updateString(columnLabel, nString);
    }

    public void updateNClob(int columnIndex, java.sql.NClob nClob) throws SQLException {
        // NClob extends Clob, so this takes the same path as updateClob.
        updateClob(columnIndex, nClob);
    }

    public void updateNClob(String columnLabel, java.sql.NClob nClob) throws SQLException {
        updateClob(columnLabel, nClob);
    }

    public java.sql.NClob getNClob(int columnIndex) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public java.sql.NClob getNClob(String columnLabel) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public java.sql.SQLXML getSQLXML(int columnIndex) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public java.sql.SQLXML getSQLXML(String columnLabel) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void updateSQLXML(int columnIndex, java.sql.SQLXML xmlObject) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public void updateSQLXML(String columnLabel, java.sql.SQLXML xmlObject) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException();
    }

    public String getNString(int columnIndex) throws SQLException {
        // National-character getters reuse the plain string and reader paths with no separate
        // conversion.
        return getString(columnIndex);
    }

    public String getNString(String columnLabel) throws SQLException {
        return getString(columnLabel);
    }

    public java.io.Reader getNCharacterStream(int columnIndex) throws SQLException {
        return getCharacterStream(columnIndex);
    }

    public java.io.Reader getNCharacterStream(String columnLabel) throws SQLException {
        return getCharacterStream(columnLabel);
    }

    public void updateNCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException {
        // The long length is narrowed with a plain int cast, so lengths above Integer.MAX_VALUE
        // wrap; 4294967306 becomes 10. The other long-length overloads narrow the same way.
        updateCharacterStream(columnIndex, x, (int) length);
    }

    public void updateNCharacterStream(String columnLabel, java.io.Reader reader, long length) throws SQLException {
        updateCharacterStream(columnLabel, reader, (int) length);
    }

    public void updateAsciiStream(int columnIndex, java.io.InputStream x, long length) throws SQLException {
        updateAsciiStream(columnIndex, x, (int) length);
    }

    public void updateBinaryStream(int columnIndex, java.io.InputStream x, long length) throws SQLException {
        updateBinaryStream(columnIndex, x, (int) length);
    }

    public void updateCharacterStream(int columnIndex, java.io.Reader x, long length) throws SQLException {
        updateCharacterStream(columnIndex, x, (int) length);
    }

    public void updateAsciiStream(String columnLabel, java.io.InputStream x, long length) throws SQLException {
        updateAsciiStream(columnLabel, x, (int) length);
    }

    public void updateBinaryStream(String columnLabel, java.io.InputStream x, long length) throws SQLException {
        updateBinaryStream(columnLabel, x, (int) length);
    }

    public void updateCharacterStream(String columnLabel, java.io.Reader reader, long length) throws SQLException {
        updateCharacterStream(columnLabel, reader, (int) length);
    }

    public void updateBlob(int columnIndex, java.io.InputStream inputStream, long length) throws SQLException {
        // Stream-based Blob and Clob updates reuse the binary and character stream paths, ending
        // in the same updateObject rejection.
        updateBinaryStream(columnIndex, inputStream, (int) length);
    }

    public void updateBlob(String columnLabel, java.io.InputStream inputStream, long length) throws SQLException {
        updateBinaryStream(columnLabel, inputStream, (int) length);
    }

    public void updateClob(int columnIndex, java.io.Reader reader, long length) throws SQLException {
        updateCharacterStream(columnIndex, reader, (int) length);
    }

    public void updateClob(String columnLabel, java.io.Reader reader, long length) throws SQLException {
        updateCharacterStream(columnLabel, reader, (int) length);
    }

    public void updateNClob(int columnIndex, java.io.Reader reader, long length) throws SQLException {
        updateCharacterStream(columnIndex, reader, (int) length);
    }

    public void updateNClob(String columnLabel, java.io.Reader reader, long length) throws SQLException {
        updateCharacterStream(columnLabel, reader, (int) length);
    }

    public void updateNCharacterStream(int columnIndex, java.io.Reader x) throws SQLException {
        // The reader goes to JdbcStreams.readAll before updateString runs, so whatever that call
        // consumes is gone when updateObject rejects the update.
        updateString(columnIndex, com.valsalia.global.JdbcStreams.readAll(x));
    }

    public void updateNCharacterStream(String columnLabel, java.io.Reader reader) throws SQLException {
        updateString(columnLabel, com.valsalia.global.JdbcStreams.readAll(reader));
    }

    public void updateAsciiStream(int columnIndex, java.io.InputStream x) throws SQLException {
        updateBytes(columnIndex, com.valsalia.global.JdbcStreams.readAll(x));
    }

    public void updateBinaryStream(int columnIndex, java.io.InputStream x) throws SQLException {
        updateBytes(columnIndex, com.valsalia.global.JdbcStreams.readAll(x));
    }

    public void updateCharacterStream(int columnIndex, java.io.Reader x) throws SQLException {
        updateString(columnIndex, com.valsalia.global.JdbcStreams.readAll(x));
    }

    public void updateAsciiStream(String columnLabel, java.io.InputStream x) throws SQLException {
        updateBytes(columnLabel, com.valsalia.global.JdbcStreams.readAll(x));
    }

    public void updateBinaryStream(String columnLabel, java.io.InputStream x) throws SQLException {
        updateBytes(columnLabel, com.valsalia.global.JdbcStreams.readAll(x));
    }

    public void updateCharacterStream(String columnLabel, java.io.Reader reader) throws SQLException {
        updateString(columnLabel, com.valsalia.global.JdbcStreams.readAll(reader));
    }

    public void updateBlob(int columnIndex, java.io.InputStream inputStream) throws SQLException {
        updateBytes(columnIndex, com.valsalia.global.JdbcStreams.readAll(inputStream));
    }

    public void updateBlob(String columnLabel, java.io.InputStream inputStream) throws SQLException {
        updateBytes(columnLabel, com.valsalia.global.JdbcStreams.readAll(inputStream));
    }

    public void updateClob(int columnIndex, java.io.Reader reader) throws SQLException {
        updateString(columnIndex, com.valsalia.global.JdbcStreams.readAll(reader));
    }

    public void updateClob(String columnLabel, java.io.Reader reader) throws SQLException {
        updateString(columnLabel, com.valsalia.global.JdbcStreams.readAll(reader));
    }

    public void updateNClob(int columnIndex, java.io.Reader reader) throws SQLException {
        updateString(columnIndex, com.valsalia.global.JdbcStreams.readAll(reader));
    }

    public void updateNClob(String columnLabel, java.io.Reader reader) throws SQLException {
        updateString(columnLabel, com.valsalia.global.JdbcStreams.readAll(reader));
    }

    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        // The cell is first dispatched by declared column type through getObject(int), and that
        // result is handed to JdbcStreams.convert with the requested class.
        return com.valsalia.global.JdbcStreams.convert(getObject(columnIndex), type);
    }

    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        return com.valsalia.global.JdbcStreams.convert(getObject(columnLabel), type);
    }

    public boolean isClosed() throws SQLException {
        // Reports the flag set by close; a clone or a deserialized copy starts open.
        return closed;
    }
}
