/*
 * Implements the shared part of a JDBC ResultSet over rows held as object arrays, leaving row
 * loading, fetching, the table name and ResultSet's own updateObject(int, Object) to subclasses.
 * Each name-based method first turns the name into a 1-based index through findColumn. Each typed
 * getter then reads the cell of currentRow through getCurrentValue, which also records it for
 * wasNull, and hands it to ObjectUtil or ValueConverter together with the column name from
 * columns. Each updater ends in updateObject(int, Object), after streams and readers are drained
 * into byte or char arrays and values are coerced toward a target SQL type. A null columns or
 * columnLookup is reported as a closed result set, and a null currentRow as a cursor that is not
 * on a data row.
 */
package com.valsalia.sql.common;

import com.dorlafen.global.SerialBuffer;
import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ObjectUtil;
import com.dorlafen.global.CalendarUtil;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.TextBuffer;
import com.dorlafen.global.ObjectIntHashMap;
import com.dorlafen.global.TextHolder;
import com.dorlafen.msg.sender.ChannelHolder;
import com.dorlafen.msg.sender.ChannelRef;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLType;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Map;

public abstract class BaseResultSet extends ChannelRef implements ResultSet {

	/**
	 * Returned by getConcurrencyMode; getMetaData instead asks getConcurrency() which flag to pass
	 * to ColumnMetaData.
	 */
	protected int           concurrency;
	/**
	 * The meta data of result set.
	 */
	protected ColumnInfo[] columns;

	/**
	 * Its length is the column count, and getRawValue and getObject inspect its cells to classify
	 * a column; the values the typed getters return come from currentRow instead.
	 */
	protected Object[]  rowValues;

	/**
	 * The last cell read through getCurrentValue, kept only so wasNull can answer; getRawValue
	 * does not update it.
	 */
	private Object lastValue = null;

	// ResultSet.TYPE_SCROLL_INSENSITIVE
	protected int            resultSetType = 1004;

	public abstract void loadRowWithNulls(boolean[] withoutBlob,
			Object[] fields) throws SQLException;

	public abstract void loadRow(Object[] fields)
			throws SQLException;

	public abstract int fetchRows(boolean any)
			throws SQLException;

	@Override
	public int getConcurrencyMode() {
		return concurrency;
	}

	/**
	 * Passes true unless getConcurrency() reports CONCUR_UPDATABLE, together with the columns
	 * field.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		return new ColumnMetaData(getConcurrency() != ResultSet.CONCUR_UPDATABLE, columns);
	}

	/**
	 * Columns are 1-based, so column 1 reads columns[0]; a null columns array raises
	 * NullPointerException, which is reported as access to a closed result set. The returned name
	 * goes to the converters alongside each value.
	 */
	protected String getColumnName(int column) throws SQLException {
		try {
			return columns[column - 1].getOriginalName();
		} catch (NullPointerException ex) {
			throw ErrorFactory.create("Failed to access a closed resultSet.",
					147456);
		}
	}

	public ColumnInfo[] getColumns() {
		return ColumnInfo.copyColumns(columns);
	}

	/**
	 * Counts the cells of rowValues, not the entries of columns.
	 */
	public int getColumnCount() {
		return rowValues.length;
	}

	/**
	 * Returns the field itself, so a caller that writes into the array changes this result set's
	 * row values.
	 */
	public Object[] getRowValues() {
		return rowValues;
	}

	/**
	 * Reads rowValues without touching lastValue, so it never changes what wasNull reports.
	 * getRawValue(0) maps to index -1 and is reported as an invalid column index.
	 */
	public Object getRawValue(int i) throws SQLException {
		try {
			return rowValues[i - 1];
		} catch (ArrayIndexOutOfBoundsException e) {
			throw ErrorFactory.create(
					"Invalid column index: " + i, 217346);
		}
	}

	/**
	 * findColumn calls this; a null result skips the table-qualified lookup.
	 */
	public abstract String getTableName();

	/**
	 * No range check is made here; the stored type is what setFetchDirection tests against
	 * TYPE_FORWARD_ONLY.
	 */
	public void setResultSetType(int type) {
		this.resultSetType = type;
	}

	public int getType() throws SQLException {
		return this.resultSetType;
	}

	/**
	 * Returns the array itself; it is null while the cursor is not on a data row, which getRow and
	 * getCurrentValue both depend on.
	 */
	public Object[] getCurrentRow() {
		return currentRow;
	}

	protected transient Object[] currentRow = null;

	/**
	 * Every typed getter reads through here, so each read updates lastValue before any conversion,
	 * and wasNull reports on the most recent column read. A null currentRow raises the cursor
	 * error, and an index outside 1..length raises the invalid-index error without changing
	 * lastValue.
	 */
	protected Object getCurrentValue(int i) throws SQLException {
		try {
			lastValue = currentRow[i - 1];
			return lastValue;
		} catch (NullPointerException ex) {
			throw ErrorFactory.create("Please move the cursor to a data row first!",
					139264);
		} catch (ArrayIndexOutOfBoundsException e) {
			throw ErrorFactory.create(
					"Invalid column index: " + i, 217346);
		}
	}

	protected transient int fetchDirection = ResultSet.FETCH_FORWARD;

	/**
	 * The TYPE_FORWARD_ONLY check runs before the switch, so on a forward-only set FETCH_REVERSE
	 * fails with that message even though the switch would accept it; any value other than the
	 * three constants fails in the switch.
	 */
	public void setFetchDirection(int direction) throws SQLException {
		if ((resultSetType == ResultSet.TYPE_FORWARD_ONLY) &&
				(direction != ResultSet.FETCH_FORWARD)) {
			throw ErrorFactory.create(
					"the result set type is TYPE_FORWARD_ONLY.",
					139299);
		}
		switch (direction) {
			case ResultSet.FETCH_FORWARD:
			case ResultSet.FETCH_REVERSE:
			case ResultSet.FETCH_UNKNOWN:
				fetchDirection = ResultSet.FETCH_FORWARD;
				break;
			default:
				throw ErrorFactory.create(
						"ResultSet.setFetchDirection(int direction) only accept ResultSet.FETCH_FORWARD, ResultSet.FETCH_REVERSE or ResultSet.FETCH_UNKNOWN",
						139299);
		}
	}

	public int getFetchDirection() throws SQLException {
		return fetchDirection;
	}

	transient protected SQLWarning warnings = null;

	/**
	 * The first warning becomes the head of the chain, and later ones go to
	 * SQLWarning.setNextWarning, which links them after the existing chain. A null first warning
	 * leaves the chain empty.
	 */
	public void addWarning(SQLWarning w) {
		if (warnings == null) {
			warnings = w;
		} else {
			warnings.setNextWarning(w);
		}
	}

	public SQLWarning getWarnings() throws SQLException {
		return warnings;
	}

	public void clearWarnings() throws SQLException {
		warnings = null;
	}

	/**
	 * May stay null; getHoldability and getChannelHolder both handle that case.
	 */
	protected transient Statement statement = null;

	public Statement getStatement() throws SQLException {
		return statement;
	}

	/**
	 * Exposes the statement only when it also implements ChannelHolder; otherwise, including when
	 * no statement is set, returns null.
	 */
	@Override
	public ChannelHolder getChannelHolder() {
		return (statement instanceof ChannelHolder ? ((ChannelHolder) statement) : null);
	}

	/**
	 * Maps column names to 0-based positions, and findColumn treats a negative result as a miss; a
	 * null map is reported as a closed result set.
	 */
	transient protected ObjectIntHashMap columnLookup =
			null;

	/**
	 * Tries the name as given, then, when getTableName() is non-null, a second key that ObjectUtil
	 * builds from the name's bytes and the table name. If both miss and the name starts or ends
	 * with a space, it retries with the trimmed name; the trimmed name cannot recurse again.
	 * Otherwise it throws an invalid-name error. Example: with "ID" stored at 0, findColumn(" ID
	 * ") misses, recurses with "ID" and returns 1.
	 */
	public int findColumn(String columnName) throws SQLException {
		int col;
		try {
			col = columnLookup.get(columnName);
			if (col < 0) {
				if (getTableName() != null) {
					col = columnLookup.get(ObjectUtil.toStringValue(
							ObjectUtil.toBytes(columnName, null), getTableName()));
				}
				if (col < 0) {
					if (columnName != null && columnName.length() > 0 && (columnName.charAt(0) == ' ' || columnName.charAt(columnName.length() - 1) == ' ')) {
						return findColumn(columnName.trim());
					} else {
						throw ErrorFactory.create("Invalid column name: " + columnName,
								213249);
					}
				}
			}
		} catch (NullPointerException ex) {
			throw ErrorFactory.create("Failed to access a closed resultSet.",
					147456);
		}
		// The map holds 0-based positions while JDBC columns are 1-based.
		return col + 1;
	}

	/**
	 * 0 means no size has been set yet; setFetchSize never passes 0 on.
	 */
	protected transient int fetchSize = 0;

	/**
	 * Negative sizes are rejected and 0 is replaced with 10 before storing, so with the base
	 * setFetchSizeValue, setFetchSize(0) makes getFetchSize() return 10.
	 */
	public void setFetchSize(int rows) throws SQLException {
		if (rows < 0) {
			throw ErrorFactory.create(
					"Error: rows>=0 in ResultSet.setFetchSize(int rows), but you have used " +
							rows +
							".", 139299);
		} else if (rows == 0) {
			rows = 10;
		}
		setFetchSizeValue(rows);
	}

	/**
	 * Overridable hook for storing the checked size; through setFetchSize it only receives values
	 * of 1 or more.
	 */
	protected void setFetchSizeValue(int rows) {
		fetchSize = rows;
	}

	public int getFetchSize() throws SQLException {
		return fetchSize;
	}

	protected boolean closed = false;

	public boolean isClosed() throws SQLException {
		return closed;
	}

	/**
	 * Tests only the closed flag; the methods that catch NullPointerException detect a closed set
	 * through null fields instead.
	 */
	protected void checkNotClosed() throws SQLException {
		if (closed) {
			throw ErrorFactory.create("Failed to access a closed resultSet.",
					147456);
		}
	}

	/**
	 * Closes when the object is collected and discards any SQLException, since the finalizer has
	 * no caller to report it to.
	 */
	protected void finalize() {
		try {
			close();
		} catch (SQLException ex) {
		}
	}

	public java.math.BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
		return getBigDecimal(findColumn(columnName), scale);
	}

	/**
	 * A negative scale is rejected before the cell is read, so a call that fails this way leaves
	 * wasNull unchanged.
	 */
	public BigDecimal getBigDecimal(int column, int scale)
			throws SQLException {
		if (scale < 0) {
			throw ErrorFactory.create(
					"The scale value of ResultSet.getBigDecimal should >=0",
					139299);
		}
		return ObjectUtil.toBigDecimal(getCurrentValue(column), scale, getColumnName(column));
	}

	/**
	 * Uses ValueConverter.toBinaryStream, while getAsciiStream uses toInputStream and
	 * getBinaryStream uses ObjectUtil.toByteStream.
	 */
	public InputStream getUnicodeStream(int column) throws SQLException {
		return ValueConverter.toBinaryStream(getCurrentValue(column), getColumnName(column));
	}

	public InputStream getUnicodeStream(String columnName) throws SQLException {
		return getUnicodeStream(findColumn(columnName));
	}

	public InputStream getAsciiStream(int column) throws SQLException {
		return ValueConverter.toInputStream(getCurrentValue(column), getColumnName(column));
	}

	public InputStream getAsciiStream(String columnName) throws SQLException {
		return getAsciiStream(findColumn(columnName));
	}

	public BigDecimal getBigDecimal(int column) throws SQLException {
		return ObjectUtil.toBigDecimal(getCurrentValue(column), getColumnName(column));
	}

	public BigDecimal getBigDecimal(String columnName) throws SQLException {
		return getBigDecimal(findColumn(columnName));
	}

	public InputStream getBinaryStream(int column) throws SQLException {
		return ObjectUtil.toByteStream(getCurrentValue(column), getColumnName(column));
	}

	public InputStream getBinaryStream(String columnName) throws SQLException {
		return getBinaryStream(findColumn(columnName));
	}

	public boolean getBoolean(int column) throws SQLException {
		return ObjectUtil.toBoolean(getCurrentValue(column), getColumnName(column));
	}

	public boolean getBoolean(String columnName) throws SQLException {
		return getBoolean(findColumn(columnName));
	}

	public byte getByte(int column) throws SQLException {
		return ObjectUtil.toByte(getCurrentValue(column), getColumnName(column));
	}

	public byte getByte(String columnName) throws SQLException {
		return getByte(findColumn(columnName));
	}

	public byte[] getBytes(int column) throws SQLException {
		return ObjectUtil.toBytes(getCurrentValue(column), getColumnName(column));
	}

	public byte[] getBytes(String columnName) throws SQLException {
		return getBytes(findColumn(columnName));
	}

	/**
	 * Default calendar for the date, time and timestamp getters that take no Calendar; all of
	 * those calls share this one instance.
	 */
	private Calendar calendar = CalendarUtil.getInstance();

	public Calendar getCalendar() {
		return calendar;
	}

	public Date getDate(int column) throws SQLException {
		return getDate(column, getCalendar());
	}

	public Date getDate(String columnName) throws SQLException {
		return getDate(findColumn(columnName));
	}

	public Date getDate(String columnName, Calendar c) throws SQLException {
		return getDate(findColumn(columnName), c);
	}

	public double getDouble(int column) throws SQLException {
		return ObjectUtil.toDouble(getCurrentValue(column), getColumnName(column), null);
	}

	public double getDouble(String columnName) throws SQLException {
		return getDouble(findColumn(columnName));
	}

	public float getFloat(int column) throws SQLException {
		return ObjectUtil.toFloat(getCurrentValue(column), getColumnName(column));
	}

	public float getFloat(String columnName) throws SQLException {
		return getFloat(findColumn(columnName));
	}

	public int getInt(int column) throws SQLException {
		return ObjectUtil.toInt(getCurrentValue(column), getColumnName(column));
	}

	public int getInt(String columnName) throws SQLException {
		return getInt(findColumn(columnName));
	}

	public long getLong(int column) throws SQLException {
		return ObjectUtil.toLong(getCurrentValue(column), getColumnName(column));
	}

	public long getLong(String columnName) throws SQLException {
		return getLong(findColumn(columnName));
	}

	/**
	 * Chooses the returned type from rowValues, not from the current cell.
	 * ValueConverter.getTypeCode classifies the raw value for the column, and the switch delegates
	 * to the matching typed getter. Types in the outer switch are converted even when the cell is
	 * null, so their null result is whatever the typed getter gives.
	 */
	public Object getObject(int column) throws SQLException {
		int sqlType = ValueConverter.getTypeCode(getRawValue(column));
		switch (sqlType) {
			case Types.CHAR:
			case Types.VARCHAR:
				return getString(column);
			case Types.DECIMAL:
			case Types.NUMERIC:
				return getBigDecimal(column);
			case Types.BINARY:
			case Types.VARBINARY:
				return getBytes(column);
			// Char and byte arrays are turned into a String; any other value, including null, is
			// returned unchanged.
			case Types.LONGVARCHAR: {
				Object text = getCurrentValue(column);
				if (!(text instanceof char[]) && !(text instanceof byte[])) {
					return text;
				}
				return ObjectUtil.toStringValue(text, getColumnName(column));
			}
			case Types.TIMESTAMP:
				return getTimestamp(column);
			case Types.DATE:
				return getDate(column);
			case Types.TIME:
				return getTime(column);
			case 1115:
				return getCharacter(column);
			default:
				// Past this null check the inner cases never see null, so getByte, getShort and
				// the other primitive getters are never asked to convert a missing value. Code
				// 1116 is read as a Short, like SMALLINT.
				Object currentValue = getCurrentValue(column);
				if (currentValue == null) {
					return currentValue;
				}
				switch (sqlType) {
					case Types.JAVA_OBJECT:
						return ObjectUtil.unwrapObject(currentValue);
					case Types.BIT:
					case Types.BOOLEAN:
						return getBoolean(column) ? Boolean.TRUE : Boolean.FALSE;
					case Types.TINYINT:
						return new Byte(getByte(column));
					case Types.SMALLINT:
					case 1116:
						return new Short(getShort(column));
					case Types.INTEGER:
						return ObjectUtil.toIntegerObject(currentValue, getColumnName(column));
					case Types.BIGINT:
						return ObjectUtil.toLongObject(currentValue, getColumnName(column));
					case Types.REAL:
						return new Float(getFloat(column));
					case Types.FLOAT:
					case Types.DOUBLE:
						// Any Number is returned as it is, so a FLOAT column holding an Integer
						// yields that Integer rather than a Double.
						if (currentValue instanceof Number) {
							return currentValue;
						} else {
							return ObjectUtil.toDoubleObject(currentValue, getColumnName(column), null);
						}
					case Types.BLOB:
						// byte[] and char[] cells are returned as raw arrays; other values go
						// through getBlob or getClob, which read the cell again.
						return (currentValue instanceof byte[]? currentValue : getBlob(column));
					case Types.CLOB:
						return (currentValue instanceof char[] ? currentValue : getClob(column));
					default:
						return currentValue;
				}
		}


	}

	public Object getObject(String columnName) throws SQLException {
		return getObject(findColumn(columnName));
	}

	public short getShort(int column) throws SQLException {
		return ObjectUtil.toShort(getCurrentValue(column), getColumnName(column));
	}

	public short getShort(String columnName) throws SQLException {
		return getShort(findColumn(columnName));
	}

	public String getString(int column) throws SQLException {
		return ObjectUtil.toStringValue(getCurrentValue(column), getColumnName(column));
	}

	/**
	 * Unlike the other getters, it passes no column name to its converter.
	 */
	public Character getCharacter(int column) throws SQLException {
		return ObjectUtil.toCharacter(getCurrentValue(column));
	}

	public String getString(String columnName) throws SQLException {
		return getString(findColumn(columnName));
	}

	public Time getTime(int column) throws SQLException {
		return getTime(column, getCalendar());
	}

	public Time getTime(String columnName) throws SQLException {
		return getTime(findColumn(columnName));
	}

	public Time getTime(String columnName, Calendar c) throws SQLException {
		return getTime(findColumn(columnName), c);
	}

	public Timestamp getTimestamp(int column) throws SQLException {
		return getTimestamp(column, getCalendar());
	}

	public Timestamp getTimestamp(String columnName) throws SQLException {
		return getTimestamp(findColumn(columnName));
	}

	public Timestamp getTimestamp(String columnName, Calendar c) throws SQLException {
		return getTimestamp(findColumn(columnName), c);
	}

	/**
	 * Reflects only the last value read through getCurrentValue; lastValue starts null, so this
	 * returns true before any read.
	 */
	public boolean wasNull() throws SQLException {
		return lastValue == null;
	}

	/**
	 * Each date, time and timestamp getter that takes no Calendar reaches one of these three
	 * methods with the shared calendar field.
	 */
	public Date getDate(int column, Calendar c) throws SQLException {
		return ObjectUtil.toDate(getCurrentValue(column), c, getColumnName(column), null, true);
	}

	public Time getTime(int column, Calendar c) throws SQLException {
		return ObjectUtil.toTime(getCurrentValue(column), c, getColumnName(column), null, true);
	}

	public Timestamp getTimestamp(int column, Calendar c) throws SQLException {
		return ObjectUtil.toTimestamp(getCurrentValue(column), c, getColumnName(column), null, true);
	}

	/**
	 * No conversion is done: a non-null cell must already be a java.sql.Array, and otherwise the
	 * error names its class and value.
	 */
	public Array getArray(int column) throws SQLException {
		Object arr = getCurrentValue(column);
		if (arr == null) {
			return null;
		} else if (arr instanceof Array) {
			return (Array) arr;
		} else {
			throw ErrorFactory.create(
					"Failed to get a java.sql.Array object from " +
							arr.getClass().getName() + ": " + arr,
					139264);
		}
	}

	public Array getArray(String columnName) throws SQLException {
		return getArray(findColumn(columnName));
	}

	public Blob getBlob(int column) throws SQLException {
		return ValueConverter.toBlob(getCurrentValue(column), getColumnName(column));
	}

	public Blob getBlob(String columnName) throws SQLException {
		return getBlob(findColumn(columnName));
	}

	public Reader getCharacterStream(int column) throws SQLException {
		return ValueConverter.toCharacterStream(getCurrentValue(column), getColumnName(column));
	}

	public Reader getCharacterStream(String columnName) throws SQLException {
		return getCharacterStream(findColumn(columnName));
	}

	public Clob getClob(int column) throws SQLException {
		return ValueConverter.toClob(getCurrentValue(column), getColumnName(column));
	}

	public Clob getClob(String columnName) throws SQLException {
		return getClob(findColumn(columnName));
	}

	/**
	 * Follows the same rule as getArray, for java.sql.Ref.
	 */
	public Ref getRef(int column) throws SQLException {
		Object r = getCurrentValue(column);
		if (r == null) {
			return null;
		} else if (r instanceof Ref) {
			return (Ref) r;
		} else {
			throw ErrorFactory.create(
					"Failed to get a java.sql.Ref value  from " +
							r.getClass().getName() + ": " + r,
					139264);
		}
	}

	public Ref getRef(String columnName) throws SQLException {
		return getRef(findColumn(columnName));
	}

	/**
	 * Only checks that the map has a key equal to the column's class name, taken from a ColumnInfo
	 * cell or else from ValueConverter. The mapped value is not used, and the result comes from
	 * getObject(column). A map without that key raises an error.
	 */
	public Object getObject(int column, Map map) throws SQLException {
		Object vt = getRawValue(column);
		String colClassName;
		if (vt instanceof ColumnInfo) {
			colClassName = ((ColumnInfo) vt).getClassName();
		} else {
			colClassName = ValueConverter.getColumnClassName(vt);
		}
		if (map.containsKey(colClassName)) {
			return getObject(column);
		} else {
			throw ErrorFactory.create(
					"No type mapping defined for" + colClassName + " data type." ,
					139264);
		}
	}

	public Object getObject(String columnName, Map map) throws SQLException {
		return getObject(findColumn(columnName), map);
	}

	public URL getURL(int column) throws SQLException {
		return ValueConverter.toUrl(getCurrentValue(column), getColumnName(column));
	}

	public URL getURL(String columnName) throws SQLException {
		return getURL(findColumn(columnName));
	}

	/**
	 * This and the other JDBC-typed updaters pass the value unchanged to updateObject, so any type
	 * check is up to that method.
	 */
	public void updateRef(int column, Ref x) throws SQLException {
		updateObject(column, x);
	}

	public void updateRef(String columnName, Ref x) throws SQLException {
		updateRef(findColumn(columnName), x);
	}

	public void updateBlob(int column, Blob x) throws SQLException {
		updateObject(column, x);
	}

	public void updateBlob(String columnName, Blob x) throws SQLException {
		updateBlob(findColumn(columnName), x);
	}

	public void updateClob(int column, Clob x) throws SQLException {
		updateObject(column, x);
	}

	public void updateClob(String columnName, Clob x) throws SQLException {
		updateClob(findColumn(columnName), x);
	}

	public void updateArray(int column, Array x) throws SQLException {
		updateObject(column, x);
	}

	public void updateArray(String columnName, Array x) throws SQLException {
		updateArray(findColumn(columnName), x);
	}


	/**
	 * Preconditions: x is non-null and length >= 0, because the buffer is sized from length and
	 * filled until it is full or the stream ends.
	 */
	public void updateAsciiStream(int column, InputStream x, int length) throws SQLException {
		// readNBytes stops early at end of stream and leaves the rest of the buffer zero, so a
		// length of 10 over a 6-byte stream stores 6 data bytes followed by 4 zero bytes.
		byte[] buffer = new byte[length];
		try {
			x.readNBytes(buffer, 0, length);
		} catch (IOException ex) {
			throw ErrorFactory.create(ex, 139264);
		}
		updateObject(column, buffer);
	}

	public void updateAsciiStream(String columnName, InputStream x, int length) throws SQLException {
		updateAsciiStream(findColumn(columnName), x, length);
	}

	public void updateBigDecimal(int column, BigDecimal x) throws SQLException {
		updateObject(column, x);
	}

	public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException {
		updateBigDecimal(findColumn(columnName), x);
	}

	/**
	 * A null stream stores SQL NULL. A length >= 0 allocates exactly that many bytes, read until
	 * full or the stream ends.
	 * A negative length reads to end of stream in 1 KB chunks into a buffer that starts at 4096
	 * bytes. The no-length overloads pass -1 to reach this path.
	 */
	public void updateBinaryStream(int column, InputStream x, int length) throws SQLException {
		if (x == null) {
			updateObject(column, null);
			return;
		}

		if (length >= 0) {
			// As in updateAsciiStream, unread tail bytes stay zero and the stored array keeps the
			// full requested length.
			byte[] buffer = new byte[length];
			try {
				x.readNBytes(buffer, 0, length);
			} catch (IOException ex) {
				throw ErrorFactory.create(ex, 393216);
			}
			updateObject(column, buffer);
		} else {
			byte[] buffer = new byte[1024];
			// Chunks are appended to the SerialBuffer and copied out once at end of stream; an
			// IOException mid-read discards what was read and stores nothing.
			SerialBuffer bb = new SerialBuffer(4096);
			int len;
			try {
				while ((len = x.read(buffer)) >= 0) {
					bb.write(buffer, 0, len);
				}
			} catch (IOException ex) {
				throw ErrorFactory.create(ex, 139264);
			}
			updateObject(column, bb.toByteArray());
		}
	}

	public void updateBinaryStream(String columnName, InputStream x, int length) throws SQLException {
		updateBinaryStream(findColumn(columnName), x, length);
	}

	public void updateBoolean(int column, boolean x) throws SQLException {
		updateObject(column, x ? Boolean.TRUE : Boolean.FALSE);
	}

	public void updateBoolean(String columnName, boolean x) throws SQLException {
		updateBoolean(findColumn(columnName), x);
	}

	public void updateByte(int column, byte x) throws SQLException {
		updateObject(column, new Byte(x));
	}

	public void updateByte(String columnName, byte x) throws SQLException {
		updateByte(findColumn(columnName), x);
	}

	public void updateBytes(int column, byte[] x) throws SQLException {
		updateObject(column, x);
	}

	public void updateBytes(String columnName, byte[] x) throws SQLException {
		updateBytes(findColumn(columnName), x);
	}

	/**
	 * A null reader stores SQL NULL. A length of 0 or more allocates that many chars, reads until
	 * the buffer is full or the stream ends, then trims, so length 10 over a 6-char reader stores
	 * a 6-char array. A negative length reads to the end in 512-char chunks collected in a
	 * TextBuffer.
	 */
	public void updateCharacterStream(int column, Reader x, int length) throws SQLException {
		if (x == null) {
			updateObject(column, null);
			return;
		}
		char buffer[] = new char[(length >= 0 ? length : 512)];
		try {
			if (length >= 0) {
				int size = 0;
				int l;
				// Reader.read may return fewer chars than asked, so each pass writes at the
				// current offset; -1 ends the loop early, and length 0 never enters it and stores
				// an empty array.
				while (size < length) {
					l = x.read(buffer, size, length - size);
					if (l >= 0) {
						size += l;
					} else {
						break;
					}
				}
				if (size < length) {
					buffer = ArrayUtil.copyOfRange(buffer, 0, size);
				}
			} else {
				int retlen;
				TextBuffer tb = new TextBuffer(1024);
				while ((retlen = x.read(buffer)) != -1) {
					tb.append(buffer, 0, retlen);
				}
				buffer = tb.toCharArray();
			}

		} catch (IOException ex) {
			throw ErrorFactory.create(ex, 139264);
		}
		updateObject(column, buffer);
	}

	public void updateCharacterStream(String columnName, Reader x, int length) throws SQLException {
		updateCharacterStream(findColumn(columnName), x, length);
	}

	public void updateDate(int column, Date x) throws SQLException {
		updateObject(column, x);
	}

	public void updateDate(String columnName, Date x) throws SQLException {
		updateDate(findColumn(columnName), x);
	}

	public void updateDouble(int column, double x) throws SQLException {
		updateObject(column, ObjectUtil.boxDouble(x));
	}

	public void updateDouble(String columnName, double x) throws SQLException {
		updateDouble(findColumn(columnName), x);
	}

	public void updateFloat(int column, float x) throws SQLException {
		updateObject(column, new Float(x));
	}

	public void updateFloat(String columnName, float x) throws SQLException {
		updateFloat(findColumn(columnName), x);
	}

	public void updateInt(int column, int x) throws SQLException {
		updateObject(column, ObjectUtil.boxInt(x));
	}

	public void updateInt(String columnName, int x) throws SQLException {
		updateInt(findColumn(columnName), x);
	}

	public void updateLong(int column, long x) throws SQLException {
		updateObject(column, ObjectUtil.boxLong(x));
	}

	public void updateLong(String columnName, long x) throws SQLException {
		updateLong(findColumn(columnName), x);
	}

	public void updateNull(int column) throws SQLException {
		updateObject(column, null);
	}

	public void updateNull(String columnName) throws SQLException {
		updateNull(findColumn(columnName));
	}

	/**
	 * Numbers other than BigDecimal become BigDecimal with the given scale. Readers and streams
	 * treat scale as a length and are drained by the stream updaters, where a negative value means
	 * read to end. Anything else is stored unchanged.
	 */
	public void updateObject(int column, Object x, int scale) throws SQLException {
		if (x instanceof Number) {
			if (!(x instanceof BigDecimal)) {
				x = ObjectUtil.toBigDecimal(x, scale, getColumnName(column));
			}
			updateObject(column, x);
		} else if (x instanceof java.io.Reader) {
			updateCharacterStream(column, (Reader) x, scale);
		} else if (x instanceof java.io.InputStream) {
			updateBinaryStream(column, (InputStream) x, scale);
		} else {
			updateObject(column, x);
		}
	}

	public void updateObject(String columnName, Object x) throws SQLException {
		updateObject(findColumn(columnName), x);
	}

	public void updateObject(String columnName, Object x, int scale) throws SQLException {
		updateObject(findColumn(columnName), x, scale);
	}

	public void updateShort(int column, short x) throws SQLException {
		updateObject(column, new Short(x));
	}

	public void updateShort(String columnName, short x) throws SQLException {
		updateShort(findColumn(columnName), x);
	}

	public void updateString(int column, String x) throws SQLException {
		updateObject(column, x);
	}

	public void updateString(String columnName, String x) throws SQLException {
		updateString(findColumn(columnName), x);
	}

	public void updateTime(int column, Time x) throws SQLException {
		updateObject(column, x);
	}

	public void updateTime(String columnName, Time x) throws SQLException {
		updateTime(findColumn(columnName), x);
	}

	public void updateTimestamp(int column, Timestamp x) throws SQLException {
		updateObject(column, x);
	}

	public void updateTimestamp(String columnName, Timestamp x) throws SQLException {
		updateTimestamp(findColumn(columnName), x);
	}

	/**
	 * Starts at -1 before the first row; getRow adds 1 but reports 0 whenever currentRow is null,
	 * whatever this index holds.
	 */
	protected transient int rowIndex = -1;

	public int getRow() throws SQLException {
		return (currentRow == null ? 0 : rowIndex + 1);
	}

	public boolean isFirst() throws SQLException {
		return getRow() == 1;
	}

	/**
	 * True whenever no row is current, since getRow is then 0.
	 */
	public boolean isBeforeFirst() throws SQLException {
		return getRow() < 1;
	}


	/**
	 * Only returns this object cast to iface; no wrapped delegate is consulted, and a failing cast
	 * becomes an SQLException.
	 */
	public Object unwrap(Class iface) throws SQLException {
		try {
			return iface.cast(this);
		} catch (ClassCastException e) {
			throw ErrorFactory.create("Unable to unwrap to " + iface.toString(), 217353);
		}
	}

	/**
	 * A null iface gives false instead of an exception.
	 */
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface != null && iface.isInstance(this);
	}

	/**
	 * Always throws, so the String overload first resolves the name; an unknown name fails with
	 * the invalid-name error instead.
	 */
	public RowId getRowId(int columnIndex) throws SQLException {
		throw ErrorFactory.create("ResultSet.getRowId(int columnIndex) isn't supported now.", 40960);
	}

	public RowId getRowId(String columnLabel) throws SQLException {
		return getRowId(findColumn(columnLabel));
	}

	public void updateRowId(int columnIndex, RowId x) throws SQLException {
		updateObject(columnIndex, x);
	}

	public void updateRowId(String columnLabel, RowId x) throws SQLException {
		updateRowId(findColumn(columnLabel), x);
	}

	/**
	 * These hold the same values as ResultSet.HOLD_CURSORS_OVER_COMMIT and
	 * ResultSet.CLOSE_CURSORS_AT_COMMIT.
	 */
	public static final int HOLD_CURSORS_OVER_COMMIT = 1;
	public static final int CLOSE_CURSORS_AT_COMMIT = 2;

	/**
	 * Defers to the statement's connection; with no statement or no connection it reports
	 * HOLD_CURSORS_OVER_COMMIT.
	 */
	public int getHoldability() throws SQLException {
		if (statement != null) {
			Connection conn = statement.getConnection();
			if (conn != null) {
				return conn.getHoldability();
			}
		}
		return HOLD_CURSORS_OVER_COMMIT;
	}

	public void updateNString(int columnIndex, String nString) throws SQLException {
		updateObject(columnIndex, nString);
	}

	public void updateNString(String columnLabel, String nString) throws SQLException {
		updateNString(findColumn(columnLabel), nString);
	}

	public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
		updateObject(columnIndex, nClob);
	}

	public void updateNClob(String columnLabel, NClob nClob) throws SQLException {
		updateNClob(findColumn(columnLabel), nClob);
	}

	public NClob getNClob(int columnIndex) throws SQLException {
		return ValueConverter.toNClob(getCurrentValue(columnIndex), getColumnName(columnIndex));
	}

	public NClob getNClob(String columnLabel) throws SQLException {
		return getNClob(findColumn(columnLabel));
	}

	public SQLXML getSQLXML(int columnIndex) throws SQLException {
		throw ErrorFactory.create("ResultSet.getSQLXML( columnIndex) isn't supported now." ,
				40960);
	}

	public SQLXML getSQLXML(String columnLabel) throws SQLException {
		return getSQLXML(findColumn(columnLabel));
	}

	public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
		updateObject(columnIndex, xmlObject);
	}

	public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException {
		updateSQLXML(findColumn(columnLabel), xmlObject);
	}

	/**
	 * The national-character getters reuse the plain string and character-stream paths with no
	 * separate conversion.
	 */
	public String getNString(int columnIndex) throws SQLException {
		return getString(columnIndex);
	}

	public String getNString(String columnLabel) throws SQLException {
		return getNString(findColumn(columnLabel));
	}

	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		return getCharacterStream(columnIndex);
	}

	public Reader getNCharacterStream(String columnLabel) throws SQLException {
		return getCharacterStream(findColumn(columnLabel));
	}

	/**
	 * The cast keeps only the low 32 bits of length, so 4294967296 becomes 0 and an empty array is
	 * stored, while -1 still selects read-to-end.
	 */
	public void updateNCharacterStream(int columnIndex, Reader x, long length)
			throws SQLException {
		updateCharacterStream(columnIndex, x, (int) length);
	}

	public void updateNCharacterStream(String columnLabel, Reader reader, long length)
			throws SQLException {
		// The long length selects the long overload, which narrows it to int.
		updateCharacterStream(findColumn(columnLabel), reader, length);
	}

	/**
	 * Narrows the length the same way; the narrowed value must still meet the int overload's
	 * precondition of 0 or more.
	 */
	public void updateAsciiStream(int columnIndex, InputStream x, long length)
			throws SQLException {
		updateAsciiStream(columnIndex, x, (int) length);
	}


	public void updateBinaryStream(int columnIndex,
								   InputStream x,
								   long length)
			throws SQLException {
		updateBinaryStream(columnIndex, x, (int) length);
	}

	public void updateCharacterStream(int columnIndex, Reader x, long length)
			throws SQLException {
		updateCharacterStream(columnIndex, x, (int) length);
	}


	public void updateAsciiStream(String columnLabel,
								  InputStream x,
								  long length)
			throws SQLException {
		updateAsciiStream(findColumn(columnLabel), x, length);
	}


	public void updateBinaryStream(String columnLabel,
								   InputStream x,
								   long length)
			throws SQLException {
		updateBinaryStream(findColumn(columnLabel), x, length);
	}

	public void updateCharacterStream(String columnLabel, Reader reader,
									  long length) throws SQLException {
		updateCharacterStream(findColumn(columnLabel), reader, length);
	}


	/**
	 * Blob input is stored as bytes through the binary stream path, with the same length
	 * narrowing.
	 */
	public void updateBlob(int columnIndex, InputStream inputStream, long length)
			throws SQLException {
		updateBinaryStream(columnIndex, inputStream, length);
	}

	public void updateBlob(String columnLabel, InputStream inputStream,
						   long length) throws SQLException {
		updateBlob(findColumn(columnLabel), inputStream, length);
	}


	/**
	 * Clob input is stored as a char array through the character stream path.
	 */
	public void updateClob(int columnIndex, Reader reader, long length)
			throws SQLException {
		updateCharacterStream(columnIndex, reader, length);
	}


	public void updateClob(String columnLabel, Reader reader, long length)
			throws SQLException {
		updateCharacterStream(findColumn(columnLabel), reader, length);
	}

	public void updateNClob(int columnIndex, Reader reader, long length)
			throws SQLException {
		updateClob(columnIndex, reader, length);
	}

	public void updateNClob(String columnLabel, Reader reader, long length)
			throws SQLException {
		updateNClob(findColumn(columnLabel), reader, length);
	}

	public void updateNCharacterStream(int columnIndex, Reader x)
			throws SQLException {
		// -1 is widened to long and narrowed back, which selects updateCharacterStream's
		// read-to-end path.
		updateNCharacterStream(columnIndex, x, -1);
	}

	public void updateNCharacterStream(String columnLabel, Reader reader)
			throws SQLException {
		updateNCharacterStream(findColumn(columnLabel), reader);
	}

	/**
	 * Null is handled here; non-null input is read to the end as raw bytes through
	 * updateBinaryStream with length -1, not converted to characters.
	 */
	public void updateAsciiStream(int columnIndex, InputStream x)
			throws SQLException {
		if (x == null) {
			updateObject(columnIndex, null);
		} else {
			updateBinaryStream(columnIndex, x);
		}
	}

	public void updateBinaryStream(int columnIndex, InputStream x)
			throws SQLException {
		updateBinaryStream(columnIndex, x, -1);
	}

	public void updateCharacterStream(int columnIndex, Reader x)
			throws SQLException {
		updateCharacterStream(columnIndex, x, -1);
	}

	public void updateAsciiStream(String columnLabel, InputStream x)
			throws SQLException {
		updateAsciiStream(findColumn(columnLabel), x);
	}

	public void updateBinaryStream(String columnLabel, InputStream x)
			throws SQLException {
		updateBinaryStream(findColumn(columnLabel), x);
	}

	public void updateCharacterStream(String columnLabel, Reader reader)
			throws SQLException {
		updateCharacterStream(findColumn(columnLabel), reader);
	}

	public void updateBlob(int columnIndex, InputStream inputStream)
			throws SQLException {
		updateBinaryStream(columnIndex, inputStream);
	}

	public void updateBlob(String columnLabel, InputStream inputStream)
			throws SQLException {
		updateBlob(findColumn(columnLabel), inputStream);
	}

	public void updateClob(int columnIndex, Reader reader)
			throws SQLException {
		updateCharacterStream(columnIndex, reader);
	}

	public void updateClob(String columnLabel, Reader reader)
			throws SQLException {
		updateClob(findColumn(columnLabel), reader);
	}

	public void updateNClob(int columnIndex, Reader reader)
			throws SQLException {
		updateClob(columnIndex, reader);
	}

	public void updateNClob(String columnLabel, Reader reader)
			throws SQLException {
		updateNClob(findColumn(columnLabel), reader);
	}

	/**
	 * No conversion is done: the cell is cast to type, so an Integer cell requested as Long.class
	 * raises the cast error; a null cell returns null because Class.cast accepts null.
	 */
	public Object getObject(int columnIndex, Class type)
			throws SQLException {
		Object value = getCurrentValue(columnIndex);
		try {
			return type.cast(value);
		} catch (ClassCastException e) {
			throw ErrorFactory.create("Unable to cast to " + type.toString(), 217353);
		}
	}

	public Object getObject(String columnLabel, Class type)
			throws SQLException {
		return getObject(findColumn(columnLabel), type);
	}


	/**
	 * Coerces x toward the vendor type number of targetSqlType, then passes it to
	 * updateObject(int, Object, int). A null x skips coercion and is stored as SQL NULL. For
	 * binary, BLOB, CLOB and LONGVARCHAR targets, streams and readers are drained directly with
	 * scaleOrLength as the length, and the method returns early. Type numbers without a case leave
	 * x unchanged.
	 */
	public void updateObject(int columnIndex, Object x, SQLType targetSqlType,
							 int scaleOrLength) throws SQLException {
		if (x != null) {
			switch (targetSqlType.getVendorTypeNumber()) {
				case java.sql.Types.DECIMAL:
				case Types.NUMERIC:
					if (!(x instanceof BigDecimal)) {
						x = ObjectUtil.toBigDecimal(x, scaleOrLength, getColumnName(columnIndex));
					}
					break;

				case 1132:
				case 1133:
					// Codes 1132 and 1133 keep String and TextHolder values and convert anything
					// else with toStringValue.
					x = x instanceof TextHolder || x instanceof String ? x : ObjectUtil.toStringValue(x, getColumnName(columnIndex));
					break;
				case Types.BINARY:
				case Types.VARBINARY:
				case Types.LONGVARBINARY:
				case 1113:
				case 1114:
				case 1117:
					if (x instanceof InputStream) {
						updateBinaryStream(columnIndex, (InputStream) x, scaleOrLength);
						return;
					}
					// Values that are not streams become byte arrays unless they already are one.
					x = x instanceof byte[] ? x : ObjectUtil.toBytes(x, getColumnName(columnIndex));
					break;
				case java.sql.Types.FLOAT:
				case java.sql.Types.DOUBLE:
					if (!(x instanceof Double)) {
						x = ObjectUtil.toDoubleObject(x, getColumnName(columnIndex), null);
					}
					break;
				case java.sql.Types.BIT:
					if (!(x instanceof Boolean)) {
						x = ObjectUtil.toBooleanObject(x, getColumnName(columnIndex));
					}
					break;
				case java.sql.Types.BIGINT:
					// BIGINT, and INTEGER below, always go through the converter, even when x
					// already has the target box type.
					x = ObjectUtil.toLongObject(x, getColumnName(columnIndex));
					break;
				case java.sql.Types.TINYINT:
					if (!(x instanceof Byte)) {
						x = new Byte(ObjectUtil.toByte(x, getColumnName(columnIndex)));
					}
					break;
				case java.sql.Types.SMALLINT:
				case 1116:
					if (!(x instanceof Short)) {
						x = new Short(ObjectUtil.toShort(x, getColumnName(columnIndex)));
					}
					break;
				case java.sql.Types.INTEGER:
					x = ObjectUtil.toIntegerObject(x, getColumnName(columnIndex));
					break;
				case java.sql.Types.REAL:
					if (!(x instanceof Float)) {
						x = ObjectUtil.toFloatObject(x, getColumnName(columnIndex));
					}
					break;
				case Types.DATE:
					if (!(x instanceof Date)) {
						x = ObjectUtil.toDate(x, getColumnName(columnIndex), null);
					}
					break;
				case Types.TIME:
					if (!(x instanceof Time)) {
						x = ObjectUtil.toTime(x, getColumnName(columnIndex), null);
					}
					break;
				case Types.TIMESTAMP:
					if (!(x instanceof Timestamp)) {
						x = ObjectUtil.toTimestamp(x, getColumnName(columnIndex), null);
					}
					break;
				case Types.BLOB:
					if (x instanceof InputStream) {
						updateBlob(columnIndex, (InputStream) x, scaleOrLength);
						return;
					}
					// byte[] and Blob values are kept; other values are converted with
					// ValueConverter.toBlob.
					x = x instanceof byte[] || x instanceof java.sql.Blob ? x : ValueConverter.toBlob(x, getColumnName(columnIndex));
					break;
				case Types.CLOB:
					if (x instanceof Reader) {
						updateClob(columnIndex, (Reader) x, scaleOrLength);
						return;
					}
					// char[] and Clob values are kept; other values are converted with
					// ValueConverter.toClob.
					x = x instanceof char[] || x instanceof java.sql.Clob ? x : ValueConverter.toClob(x, getColumnName(columnIndex));
					break;
				case 1115:
					x = x instanceof Character ? x : ObjectUtil.toCharacter(x);
					break;
				case Types.LONGVARCHAR:
					if (x instanceof Reader) {
						updateCharacterStream(columnIndex, (Reader) x, scaleOrLength);
						return;
					}
					// other values fall through to the string conversion
				case Types.CHAR:
				case Types.VARCHAR:
					if (!(x instanceof String)) {
						x = ObjectUtil.toStringValue(x, getColumnName(columnIndex));
					}
					break;
				case 1118:
				case Types.JAVA_OBJECT:
					// Code 1118 and JAVA_OBJECT store whatever ObjectUtil.unwrapObject returns.
					x = ObjectUtil.unwrapObject(x);
					break;

			}
		}
		// Hands the coerced value to the scale-taking overload, which applies its own Number,
		// Reader and InputStream rules to it.
		updateObject(columnIndex, x, scaleOrLength);

	}


	public void updateObject(String columnLabel,
							 Object x,
							 SQLType targetSqlType,
							 int scaleOrLength)
			throws SQLException {
		updateObject(findColumn(columnLabel), x, targetSqlType, scaleOrLength);
	}


	/**
	 * Sets scaleOrLength to 0 for DECIMAL and NUMERIC, so toBigDecimal is called with scale 0, and
	 * to -1 for every other target, which the stream paths take as read to end.
	 */
	public void updateObject(int columnIndex,
							 Object x,
							 SQLType targetSqlType)
			throws SQLException {

		int sacle;
		switch (targetSqlType.getVendorTypeNumber()) {
			case Types.DECIMAL:
			case Types.NUMERIC:
				sacle = 0;
				break;
			default:
				sacle = -1;
		}

		updateObject(columnIndex, x, targetSqlType, sacle);
	}

	public void updateObject(String columnLabel,
							 Object x,
							 SQLType targetSqlType)
			throws SQLException {
		updateObject(findColumn(columnLabel), x, targetSqlType);
	}
}
