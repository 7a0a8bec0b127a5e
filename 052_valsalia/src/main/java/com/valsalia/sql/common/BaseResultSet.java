/*
 * Implements the shared part of a JDBC ResultSet over rows held in memory. Subclasses position the
 * cursor by setting currentRow and rowNumber. Most typed getters read one cell of currentRow
 * through getCurrentValue and convert it with the Charsets helpers, passing the column's
 * ColumnInfo alias as the type name. Name-based overloads first turn the name into a 1-based index
 * with findColumn, which searches columnLookup. The updaters, apart from the unsupported RowId and
 * SQLXML ones, read any stream into a byte, char or String value and end in updateObject(int,
 * Object), which this class leaves to subclasses. wasNull depends on lastValue, which only
 * getCurrentValue sets.
 */
package com.valsalia.sql.common;

import com.valsalia.global.SQLState;
import com.valsalia.global.Charsets;
import com.valsalia.global.ConnectionState;

import java.io.IOException;
import java.io.InputStream;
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
 * Serializable, but the cursor state, statement, name lookup, warnings and fetch settings are
 * transient; after deserialization those fields hold Java defaults (null or 0, not the
 * initializers written here), so currentRow and columnLookup are null until a subclass sets them
 * again.
 */
public abstract class BaseResultSet implements ResultSet, Serializable {

	/**
	 * Static, so one monitor guards sequence for every instance of every subclass.
	 */
	private static final transient Object LOCK = new Object();

	/**
	 * Last id handed out by nextId; shared by all result sets in the class loader.
	 */
	private static transient int sequence = 0;

	protected int resultId;

	protected ColumnInfo[] columns;

	protected Object[] values;

	/**
	 * Set on every successful getCurrentValue call and read by wasNull, so it always refers to the
	 * most recent cell read rather than to the current row.
	 */
	private Object lastValue = null; // last value get result data

	protected int resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;

	/**
	 * Cells of the row under the cursor, index column - 1; while it is null, getCurrentValue
	 * reports that the cursor must be moved to a data row.
	 */
	protected transient Object[] currentRow = null;

	protected transient int fetchDirection = ResultSet.FETCH_FORWARD;

	protected transient SQLWarning warnings = null;

	protected transient Statement statement = null;

	/**
	 * Maps a column name to its 0-based position for findColumn; a null lookup is reported as a
	 * closed result set.
	 */
	protected transient ConnectionState columnLookup = null;

	protected transient int fetchSize = 0;

	protected boolean closed = false;

	/**
	 * When non-null, findColumn retries a name it could not find after converting it through this
	 * value.
	 */
	protected String qualifier = null;

	protected transient int rowNumber = -1; // -1 means the cursor is before the first row.

	/**
	 * Ids run from 1 upward; once sequence reaches Integer.MAX_VALUE it is reset to 0 and the
	 * pre-increment returns 1, so ids never wrap to negative values. Example: sequence 2147483647
	 * gives 1 on the next call.
	 */
	protected static int nextId() {
		synchronized (LOCK) {
			// auto-increaser
			if (sequence == Integer.MAX_VALUE) {
				sequence = 0;
			}
			return ++sequence;
		}
	}

	public int getId() {
		return resultId;
	}

	public abstract void fillRowWithFlags(boolean[] updated, Object[] expectedValue) throws SQLException;

	public abstract void fillRow(Object[] expectedValue) throws SQLException;

	public abstract int scanRows(boolean forward) throws SQLException;

	/**
	 * The first argument is true unless the subclass reports CONCUR_UPDATABLE; the columns array
	 * itself is handed to the metadata object.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		return new ResultSetMetaDataImpl(getConcurrency() != CONCUR_UPDATABLE, columns);
	}

	/**
	 * column is 1-based; the alias of that ColumnInfo is what the Charsets converters receive as
	 * the type name. A null columns array raises NullPointerException, which is reported as error
	 * 147456 for a closed result set.
	 */
	protected String getColumnTypeName(int column) throws SQLException {
		try {
			return columns[column - 1].getAlias();
		} catch (NullPointerException e) {
			throw SQLState.SQLException("Failed to access a closed resultSet.", 147456);
		}
	}

	/**
	 * Builds a new array of new ColumnInfo objects filled by copyFrom, with the name set
	 * explicitly afterwards; changes to the result do not touch this result set's columns array.
	 */
	public ColumnInfo[] getColumnMetas() {
		ColumnInfo[] _columns = new ColumnInfo[columns.length];
		for (int i = 0; i < columns.length; i++) {
			_columns[i] = new ColumnInfo();
			_columns[i].copyFrom(columns[i]);
			_columns[i].setName(columns[i].getName());
		}
		return _columns;
	}

	/**
	 * Counts the entries of values, not of columns.
	 */
	public int getColumnCount() {
		return values.length;
	}

	/**
	 * Returns the internal array itself, so changes made by a caller are seen by this result set.
	 */
	public Object[] getRowValues() {
		return values;
	}

	/**
	 * Reads values rather than currentRow, so it works without a positioned row and leaves
	 * lastValue, and thus wasNull, unchanged. Example: column 1 reads values[0]; column 0 gives
	 * index -1 and error 217346.
	 */
	public Object getRawValue(int column) throws SQLException {
		try {
			return values[column - 1];
		} catch (ArrayIndexOutOfBoundsException ae) {
			throw SQLState.SQLException("Invalid column index: " + column, 217346);
		}
	}

	public void setResultSetType(int resultSetType) {
		this.resultSetType = resultSetType;
	}

	public int getType() throws SQLException {
		return resultSetType;
	}

	/**
	 * The internal row array, not a copy; null while the cursor is not on a row.
	 */
	public Object[] getCurrentRow() {
		return currentRow;
	}

	/**
	 * get current rowSetTable data
	 * 
	 * @param column
	 *            column number
	 * @return current rowSetTable data
	 * @throws SQLException
	 *             if column is out of range,or data not ready
	 */
	protected Object getCurrentValue(int column) throws SQLException {
		// lastValue is assigned before returning, so wasNull reflects this read; when currentRow
		// is null the exception comes before the assignment and lastValue keeps the previous cell.
		// Example: column 3 reads currentRow[2].
		try {
			lastValue = currentRow[column - 1];
			return lastValue;
		} catch (NullPointerException e) {
			throw SQLState.SQLException("Please move the cursor to a data row first!", 139264);
		} catch (ArrayIndexOutOfBoundsException ae) {
			throw SQLState.SQLException("Invalid column index: " + column, 217346);
		}

	}

	public void setFetchDirection(int direction) throws SQLException {
		// A forward-only result set accepts only FETCH_FORWARD; any other value fails here with
		// 139299 before the switch runs.
		if (resultSetType == ResultSet.TYPE_FORWARD_ONLY && direction != ResultSet.FETCH_FORWARD) {
			throw SQLState.SQLException("the result set type is TYPE_FORWARD_ONLY.", 139299);
		}
		switch (direction) {
		case ResultSet.FETCH_FORWARD:
		case ResultSet.FETCH_REVERSE:
		case ResultSet.FETCH_UNKNOWN:
			// All three accepted constants store FETCH_FORWARD, so through this method
			// getFetchDirection keeps returning FETCH_FORWARD.
			fetchDirection = ResultSet.FETCH_FORWARD;
			break;
		default:
			throw SQLState.SQLException("ResultSet.setFetchDirection(int direction) "
					+ "only accept ResultSet.FETCH_FORWARD, " + "ResultSet.FETCH_REVERSE or " + "ResultSet.FETCH_UNKNOWN",
					139299);
		}
	}

	public int getFetchDirection() throws SQLException {
		return fetchDirection;
	}

	/**
	 * The first warning becomes the head of the chain; later ones go through setNextWarning on
	 * that head, which appends them to the end of the chain. clearWarnings drops the whole chain.
	 */
	public void addWarning(SQLWarning warning) {
		if (warnings == null) {
			warnings = warning;
		} else {
			warnings.setNextWarning(warning);
		}
	}

	public SQLWarning getWarnings() throws SQLException {
		return warnings;
	}

	public void clearWarnings() throws SQLException {
		warnings = null;
	}

	public Statement getStatement() throws SQLException {
		return statement;
	}

	/**
	 * find columns. For detail, see {@link ConnectionState#indexOf(String)}
	 * 
	 * @param columnName
	 *            column name
	 * @return the column index,start from 1
	 * @throws SQLException
	 *             if the column does not exist or the result set is closed
	 */
	public int findColumn(String columnName) throws SQLException {
		int idx;
		try {
			// indexOf yields a 0-based position, negative when the name is absent; the
			// pre-increment at the end turns it into the JDBC 1-based index, so position 2 becomes
			// column 3.
			idx = columnLookup.indexOf(columnName);
			// The retry encodes the name to bytes with a null charset argument, decodes them with
			// qualifier and searches for the result; it runs only after the plain lookup failed.
			if (idx < 0 && qualifier != null) {
				// retry with the name converted through the qualifier
				idx = columnLookup.indexOf(Charsets.toStringValue(Charsets.toBytes(columnName, null), qualifier));
			}
			if (idx < 0) {
				throw SQLState.SQLException("Invalid column name: " + columnName, 213249);
			}
		} catch (NullPointerException e) {
			// A null columnLookup surfaces as NullPointerException and gets the same
			// closed-result-set error as getColumnTypeName.
			throw SQLState.SQLException("Failed to access a closed resultSet.", 147456);
		}
		return ++idx;
	}

	public void setFetchSize(int fetchSize) throws SQLException {
		// Negative sizes are rejected; 0 is stored as 10, so setFetchSize(0) makes getFetchSize
		// return 10, while a new instance reports 0 until this is called.
		if (fetchSize < 0) {
			throw SQLState.SQLException("Error: " + "rows>=0 in ResultSet.setFetchSize(int rows), " + "but you have used "
					+ fetchSize + ".", 139299);
		} else if (fetchSize == 0) {
			this.fetchSize = 10;
		} else {
			this.fetchSize = fetchSize;
		}
	}

	public int getFetchSize() throws SQLException {
		return fetchSize;
	}

	public boolean isClosed() {
		return closed;
	}

	protected void checkOpen() throws SQLException {
		// Uses error 147456, the same one the getters give when columns or columnLookup is null.
		if (closed) {
			throw SQLState.SQLException("Failed to access a closed resultSet.", 147456);
		}
	}

	/**
	 * this method is called if no reference to this object is exists.
	 */
	protected void finalize() {
		// close is provided by the concrete class; its SQLException is dropped because a finalizer
		// has no caller to report to.
		try {
			close();
		} catch (SQLException ignored) {
		}
	}

	public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
		return getBigDecimal(findColumn(columnName), scale);
	}

	public BigDecimal getBigDecimal(int column, int scale) throws SQLException {
		// A negative scale fails before the cell is read, so lastValue and wasNull are not
		// changed.
		if (scale < 0) {
			throw SQLState.SQLException("The scale value of ResultSet.getBigDecimal should >=0", 139299);
		}
		return Charsets.toScaledBigDecimal(getCurrentValue(column), scale, getColumnTypeName(column));
	}

	/**
	 * Like most typed getters, this reads the cell through getCurrentValue, so wasNull follows it,
	 * and then lets Charsets convert it; the name overloads resolve the column first, so an
	 * unknown name fails before the cursor is checked.
	 */
	public InputStream getUnicodeStream(int column) throws SQLException {
		return Charsets.toUnicodeStream(getCurrentValue(column), getColumnTypeName(column));
	}

	public InputStream getUnicodeStream(String columnName) throws SQLException {
		return getUnicodeStream(findColumn(columnName));
	}

	public String getQualifier() {
		return qualifier;
	}

	public InputStream getAsciiStream(int column) throws SQLException {
		return Charsets.toAsciiStream(getCurrentValue(column), getColumnTypeName(column));
	}

	public InputStream getAsciiStream(String columnName) throws SQLException {
		return getAsciiStream(findColumn(columnName));
	}

	public BigDecimal getBigDecimal(int column) throws SQLException {
		return Charsets.toBigDecimal(getCurrentValue(column), getColumnTypeName(column));
	}

	public BigDecimal getBigDecimal(String columnName) throws SQLException {
		return getBigDecimal(findColumn(columnName));
	}

	public InputStream getBinaryStream(int column) throws SQLException {
		return Charsets.toBinaryStream(getCurrentValue(column), getColumnTypeName(column));
	}

	public InputStream getBinaryStream(String columnName) throws SQLException {
		return getBinaryStream(findColumn(columnName));
	}

	public boolean getBoolean(int column) throws SQLException {
		// No type name is passed here, unlike most other converters.
		return Charsets.toBoolean(getCurrentValue(column));
	}

	public boolean getBoolean(String columnName) throws SQLException {
		return getBoolean(findColumn(columnName));
	}

	public byte getByte(int column) throws SQLException {
		return Charsets.toByte(getCurrentValue(column), getColumnTypeName(column));
	}

	public byte getByte(String columnName) throws SQLException {
		return getByte(findColumn(columnName));
	}

	public byte[] getBytes(int column) throws SQLException {
		return Charsets.toBytes(getCurrentValue(column), getColumnTypeName(column));
	}

	public byte[] getBytes(String columnName) throws SQLException {
		return getBytes(findColumn(columnName));
	}

	public Date getDate(int column) throws SQLException {
		return Charsets.toDate(getCurrentValue(column), getColumnTypeName(column));
	}

	public Date getDate(String columnName) throws SQLException {
		return getDate(findColumn(columnName));
	}

	public Date getDate(int column, Calendar cal) throws SQLException {
		return Charsets.toDate(getCurrentValue(column), cal, getColumnTypeName(column));
	}

	public Date getDate(String columnName, Calendar cal) throws SQLException {
		return getDate(findColumn(columnName), cal);
	}

	public double getDouble(int column) throws SQLException {
		return Charsets.toDouble(getCurrentValue(column), getColumnTypeName(column));
	}

	public double getDouble(String columnName) throws SQLException {
		return getDouble(findColumn(columnName));
	}

	public float getFloat(int column) throws SQLException {
		return Charsets.toFloat(getCurrentValue(column), getColumnTypeName(column));
	}

	public float getFloat(String columnName) throws SQLException {
		return getFloat(findColumn(columnName));
	}

	public int getInt(int column) throws SQLException {
		return Charsets.toInt(getCurrentValue(column), getColumnTypeName(column));
	}

	public int getInt(String columnName) throws SQLException {
		return getInt(findColumn(columnName));
	}

	public long getLong(int column) throws SQLException {
		return Charsets.toLong(getCurrentValue(column), getColumnTypeName(column));
	}

	public long getLong(String columnName) throws SQLException {
		return getLong(findColumn(columnName));
	}

	public Object getObject(int column) throws SQLException {
		// The SQL type is derived from the entry in values, not from the current row's cell, so
		// the choice of branch depends on what values holds for that column.
		int sqlType = SqlTypes.getSqlType(getRawValue(column));
		// Cases in this first switch return through getters that take care of null themselves, so
		// they are dispatched before the null check below.
		switch (sqlType) {
		case Types.LONGVARBINARY:
		case Types.VARBINARY:
		case Types.BINARY:
		case 1113:
		case 1114:
		case 1117:
			return getBytes(column);
		case Types.LONGVARCHAR:
		case Types.CHAR:
		case Types.VARCHAR:
			return getString(column);
		case Types.NUMERIC:
		case Types.DECIMAL:
			return getBigDecimal(column);
		case Types.DATE:
			return getDate(column);
		case Types.TIME:
			return getTime(column);
		case Types.TIMESTAMP:
			return getTimestamp(column);
		case 1115:
			return getCharValue(column);
		default:
			break;
		}

		// The cell is read only now; a null cell is returned as null and leaves lastValue null, so
		// wasNull then reports true.
		Object o = getCurrentValue(column);
		if (o == null) {
			return o;
		}

		switch (sqlType) {
		case Types.BIT:
		case Types.BOOLEAN:
			// Maps the primitive result to the shared Boolean constants.
			return (getBoolean(column)) ? Boolean.TRUE : Boolean.FALSE;
		case Types.TINYINT:
			return new Byte(getByte(column));
		case Types.BIGINT:
			// BIGINT, INTEGER, FLOAT and DOUBLE convert the value already read, without calling
			// getCurrentValue again.
			return Charsets.toLongObject(o, getColumnTypeName(column));
		case Types.INTEGER:
			return Charsets.toIntegerObject(o, getColumnTypeName(column));
		case Types.SMALLINT:
		case 1116:
			return new Short(getShort(column));
		case Types.FLOAT:
		case Types.DOUBLE:
			return Charsets.toDoubleObject(o, getColumnTypeName(column));
		case Types.REAL:
			return new Float(getFloat(column));
		case Types.JAVA_OBJECT:
			// A byte array is handed to Charsets.toJavaObject; any other object is returned
			// unchanged.
			if (o instanceof byte[]) {
				return Charsets.toJavaObject((byte[]) o);
			}
			return o;
		case Types.BLOB:
			// Raw byte[] and char[] values pass through as they are; anything else is turned into
			// a Blob or Clob by the Charsets converters.
			return (o instanceof byte[]) ? o : getBlob(column);
		case Types.CLOB:
			return (o instanceof char[]) ? o : getClob(column);
		default:
			return o;
		}
	}

	public Object getObject(String columnName) throws SQLException {
		return getObject(findColumn(columnName));
	};

	public short getShort(int column) throws SQLException {
		return Charsets.toShort(getCurrentValue(column), getColumnTypeName(column));
	}

	public short getShort(String columnName) throws SQLException {
		return getShort(findColumn(columnName));
	}

	public String getString(int column) throws SQLException {
		return Charsets.toStringValue(getCurrentValue(column), getColumnTypeName(column));
	}

	public Character getCharValue(int column) throws SQLException {
		return Charsets.toCharacter(getCurrentValue(column));
	}

	public String getString(String columnName) throws SQLException {
		return getString(findColumn(columnName));
	}

	public Time getTime(int column) throws SQLException {
		return Charsets.toTime(getCurrentValue(column), getColumnTypeName(column));
	}

	public Time getTime(String columnName) throws SQLException {
		return getTime(findColumn(columnName));
	}

	public Time getTime(String columnName, Calendar cal) throws SQLException {
		return getTime(findColumn(columnName), cal);
	}

	public Time getTime(int column, Calendar cal) throws SQLException {
		return Charsets.toTime(getCurrentValue(column), cal, getColumnTypeName(column));
	}

	public Timestamp getTimestamp(int column) throws SQLException {
		return Charsets.toTimestamp(getCurrentValue(column), getColumnTypeName(column));
	}

	public Timestamp getTimestamp(String columnName) throws SQLException {
		return getTimestamp(findColumn(columnName));
	}

	public Timestamp getTimestamp(int column, Calendar cal) throws SQLException {
		return Charsets.toTimestamp(getCurrentValue(column), cal, getColumnTypeName(column));
	}

	public Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException {
		return getTimestamp(findColumn(columnName), cal);
	}

	public boolean wasNull() throws SQLException {
		// Relies on the cell read last; primitive getters cannot return null, so this is the only
		// way to tell SQL NULL from 0 or false.
		return lastValue == null;
	}

	public Array getArray(int column) throws SQLException {
		// null stays null; an existing java.sql.Array is returned as is, and any other type fails
		// with 139264 and its class name in the message.
		Object o = getCurrentValue(column);
		if (o == null) {
			return null;
		}
		if (o instanceof Array) {
			return (Array) o;
		}
		throw SQLState.SQLException("Failed to get a java.sql.Array object from " + o.getClass().getName() + ": " + o,
				139264);
	}

	public Array getArray(String columnName) throws SQLException {
		return getArray(findColumn(columnName));
	}

	public Blob getBlob(int column) throws SQLException {
		return Charsets.toBlob(getCurrentValue(column), getColumnTypeName(column));
	}

	public Blob getBlob(String columnName) throws SQLException {
		return getBlob(findColumn(columnName));
	}

	public Reader getCharacterStream(int column) throws SQLException {
		return Charsets.toCharacterStream(getCurrentValue(column), getColumnTypeName(column));
	}

	public Reader getCharacterStream(String columnName) throws SQLException {
		return getCharacterStream(findColumn(columnName));
	}

	public Clob getClob(int column) throws SQLException {
		return Charsets.toClob(getCurrentValue(column), getColumnTypeName(column));
	}

	public Clob getClob(String columnName) throws SQLException {
		return getClob(findColumn(columnName));
	}

	public Ref getRef(int column) throws SQLException {
		Object o = getCurrentValue(column);
		if (o == null) {
			return null;
		}
		if (o instanceof Ref) {
			return (Ref) o;
		}
		throw SQLState.SQLException("Failed to get a java.sql.Ref value " + " from " + o.getClass().getName() + ": " + o,
				139264);
	}

	public Ref getRef(String columnName) throws SQLException {
		return getRef(findColumn(columnName));
	}

	public Object getObject(int column, Map map) throws SQLException {
		String typeName = null;
		// Uses the raw entry in values: if it is a ColumnInfo its column class name is the key,
		// otherwise SqlTypes derives the class name from the value.
		Object o = getRawValue(column);
		if (o instanceof ColumnInfo) {
			typeName = ((ColumnInfo) o).getColumnClassName();
		} else {
			typeName = SqlTypes.getColumnClassName(o);
		}
		// Only the presence of the key is checked, and the result is the same as
		// getObject(column); with an empty map every call fails with 139264.
		if (map.containsKey(typeName)) {
			return getObject(column);
		}
		throw SQLState.SQLException("No type mapping defined for" + typeName + " data type.", 139264);
	}

	public Object getObject(String columnName, Map map) throws SQLException {
		return getObject(findColumn(columnName), map);
	}

	public URL getURL(int column) throws SQLException {
		return Charsets.toURL(getCurrentValue(column), getColumnTypeName(column));
	}

	public URL getURL(String columnName) throws SQLException {
		return getURL(findColumn(columnName));
	}

	/**
	 * The typed updaters box or convert their argument and pass it to updateObject(int, Object),
	 * which the concrete subclass supplies; name overloads resolve the column first.
	 */
	public void updateRef(int column, Ref r) throws SQLException {
		updateObject(column, r);
	}

	public void updateRef(String columnName, Ref r) throws SQLException {
		updateRef(findColumn(columnName), r);
	}

	public void updateBlob(int column, Blob b) throws SQLException {
		updateObject(column, b);
	}

	public void updateBlob(String columnName, Blob b) throws SQLException {
		updateBlob(findColumn(columnName), b);
	}

	public void updateClob(int column, Clob c) throws SQLException {
		updateObject(column, c);
	}

	public void updateClob(String columnName, Clob c) throws SQLException {
		updateClob(findColumn(columnName), c);
	}

	public void updateArray(int column, Array a) throws SQLException {
		updateObject(column, a);
	}

	public void updateArray(String columnName, Array a) throws SQLException {
		updateArray(findColumn(columnName), a);
	}

	public void updateAsciiStream(int column, InputStream ir, int length) throws SQLException {
		// The buffer always has exactly length elements; the loop stops once it is full or when
		// read returns 0 or -1, and the whole buffer is passed on.
		byte[] bbuf = new byte[length];
		try {
			int off = 0, n;
			while (off < length && (n = ir.read(bbuf, off, length - off)) > 0) {
				off += n;
			}
		} catch (IOException e) {
			throw SQLState.SQLException(e.toString(), 139264);
		}
		// Stored as raw bytes, whereas the long-length overload decodes the stream into a String.
		updateObject(column, bbuf);
	}

	public void updateAsciiStream(String columnName, InputStream ir, int length) throws SQLException {
		updateAsciiStream(findColumn(columnName), ir, length);
	}

	public void updateBigDecimal(int column, BigDecimal b) throws SQLException {
		updateObject(column, b);
	}

	public void updateBigDecimal(String columnName, BigDecimal b) throws SQLException {
		updateBigDecimal(findColumn(columnName), b);
	}

	public void updateBinaryStream(int column, InputStream ir, int length) throws SQLException {
		byte[] bbuf = new byte[length];
		try {
			int off = 0, n;
			while (off < length && (n = ir.read(bbuf, off, length - off)) > 0) {
				off += n;
			}
		} catch (IOException e) {
			throw SQLState.SQLException(e.toString(), 139264);
		}
		updateObject(column, bbuf);
	}

	public void updateBinaryStream(String columnName, InputStream ir, int length) throws SQLException {
		updateBinaryStream(findColumn(columnName), ir, length);
	}

	public void updateBoolean(int column, boolean b) throws SQLException {
		// Uses the shared Boolean constants instead of allocating new ones.
		updateObject(column, (b) ? Boolean.TRUE : Boolean.FALSE);
	}

	public void updateBoolean(String columnName, boolean b) throws SQLException {
		updateBoolean(findColumn(columnName), b);
	}

	public void updateByte(int column, byte b) throws SQLException {
		updateObject(column, new Byte(b));
	}

	public void updateByte(String columnName, byte b) throws SQLException {
		updateByte(findColumn(columnName), b);
	}

	public void updateBytes(int column, byte[] b) throws SQLException {
		updateObject(column, b);
	}

	public void updateBytes(String columnName, byte[] b) throws SQLException {
		updateBytes(findColumn(columnName), b);
	}

	public void updateCharacterStream(int column, Reader ir, int length) throws SQLException {
		char[] cbuf = new char[length];
		try {
			int off = 0, n;
			while (off < length && (n = ir.read(cbuf, off, length - off)) > 0) {
				off += n;
			}
		} catch (IOException e) {
			throw SQLState.SQLException(e.toString(), 139264);
		}
		updateObject(column, cbuf);
	}

	public void updateCharacterStream(String columnName, Reader ir, int length) throws SQLException {
		updateCharacterStream(findColumn(columnName), ir, length);
	}

	public void updateDate(int column, Date d) throws SQLException {
		updateObject(column, d);
	}

	public void updateDate(String columnName, Date d) throws SQLException {
		updateDate(findColumn(columnName), d);
	}

	public void updateDouble(int column, double d) throws SQLException {
		// Boxing goes through Charsets.valueOf, as in updateInt and updateLong.
		updateObject(column, Charsets.valueOf(d));
	}

	public void updateDouble(String columnName, double d) throws SQLException {
		updateDouble(findColumn(columnName), d);
	}

	public void updateFloat(int column, float f) throws SQLException {
		updateObject(column, new Float(f));
	}

	public void updateFloat(String columnName, float f) throws SQLException {
		updateFloat(findColumn(columnName), f);
	}

	public void updateInt(int column, int i) throws SQLException {
		updateObject(column, Charsets.valueOf(i));
	}

	public void updateInt(String columnName, int i) throws SQLException {
		updateInt(findColumn(columnName), i);
	}

	public void updateLong(int column, long l) throws SQLException {
		updateObject(column, Charsets.valueOf(l));
	}

	public void updateLong(String columnName, long l) throws SQLException {
		updateLong(findColumn(columnName), l);
	}

	public void updateNull(int column) throws SQLException {
		// A null value is what marks the column as SQL NULL for the subclass's updateObject.
		updateObject(column, null);
	}

	public void updateNull(String columnName) throws SQLException {
		updateNull(findColumn(columnName));
	}

	public void updateObject(int column, Object o, int scale) throws SQLException {
		// Only Number types other than BigDecimal are rescaled through
		// Charsets.toScaledBigDecimal; a BigDecimal or a non-numeric value passes unchanged and
		// the scale is not applied to it.
		if (o instanceof Number && !(o instanceof BigDecimal)) {
			o = Charsets.toScaledBigDecimal(o, scale, getColumnTypeName(column));
		}
		updateObject(column, o);
	}

	public void updateObject(String columnName, Object o) throws SQLException {
		updateObject(findColumn(columnName), o);
	}

	public void updateObject(String columnName, Object o, int scale) throws SQLException {
		updateObject(findColumn(columnName), o, scale);
	}

	public void updateShort(int column, short s) throws SQLException {
		updateObject(column, new Short(s));
	}

	public void updateShort(String columnName, short s) throws SQLException {
		updateShort(findColumn(columnName), s);
	}

	public void updateString(int column, String s) throws SQLException {
		updateObject(column, s);
	}

	public void updateString(String columnName, String s) throws SQLException {
		updateString(findColumn(columnName), s);
	}

	public void updateTime(int column, Time t) throws SQLException {
		updateObject(column, t);
	}

	public void updateTime(String columnName, Time t) throws SQLException {
		updateTime(findColumn(columnName), t);
	}

	public void updateTimestamp(int column, Timestamp t) throws SQLException {
		updateObject(column, t);
	}

	public void updateTimestamp(String columnName, Timestamp t) throws SQLException {
		updateTimestamp(findColumn(columnName), t);
	}

	public int getRow() throws SQLException {
		// rowNumber is 0-based with -1 before the first row, so the reported row is 0 there and 1
		// on the first row.
		return rowNumber + 1;
	}

	public boolean isFirst() throws SQLException {
		// True only when rowNumber is 0.
		return (getRow() == 1);
	}

	/**
	 * Test whether the cursor position with current position before the first recode of the current ResultSet object
	 * 
	 * @return true if the current position locate before the first row;false if the current position likes on any row or after
	 *         any row
	 * @throws SQLException
	 */
	public boolean isBeforeFirst() throws SQLException {
		// True whenever rowNumber is -1 or lower, because getRow is then 0 or less.
		return (getRow() < 1);
	}


	// JDBC 4 members: typed getObject, the length-free and long-length stream updaters and the
	// national-character forms read and write through the getters and updaters above; row ids,
	// NClob and SQLXML values are not kept by this result set.

	public <T> T getObject(int column, Class<T> type) throws SQLException {
		Object value;
		// The getter is chosen by exact class match; any other class, including subclasses of
		// these, goes through the untyped getObject(column) and the instance check below.
		if (type == String.class) {
			value = getString(column);
		} else if (type == Integer.class) {
			value = Integer.valueOf(getInt(column));
		} else if (type == Long.class) {
			value = Long.valueOf(getLong(column));
		} else if (type == Double.class) {
			value = Double.valueOf(getDouble(column));
		} else if (type == Float.class) {
			value = Float.valueOf(getFloat(column));
		} else if (type == Short.class) {
			value = Short.valueOf(getShort(column));
		} else if (type == Byte.class) {
			value = Byte.valueOf(getByte(column));
		} else if (type == Boolean.class) {
			value = Boolean.valueOf(getBoolean(column));
		} else if (type == java.math.BigDecimal.class) {
			value = getBigDecimal(column);
		} else if (type == java.sql.Date.class) {
			value = getDate(column);
		} else if (type == java.sql.Time.class) {
			value = getTime(column);
		} else if (type == java.sql.Timestamp.class) {
			value = getTimestamp(column);
		} else if (type == byte[].class) {
			value = getBytes(column);
		} else if (type == java.sql.Blob.class) {
			value = getBlob(column);
		} else if (type == java.sql.Clob.class) {
			value = getClob(column);
		} else {
			value = getObject(column);
		}
		// Primitive getters return a value even for SQL NULL, so the cell read last decides
		// whether null is returned. Example: Integer.class on a null cell gives null, not 0.
		if (wasNull()) {
			return null;
		}
		// A value that is not an instance of the requested class fails through
		// SQLState.transferValueException instead of a ClassCastException.
		if (value != null && !type.isInstance(value)) {
			throw SQLState.transferValueException(value, type.getName());
		}
		return type.cast(value);
	}

	public <T> T getObject(String columnName, Class<T> type) throws SQLException {
		return getObject(findColumn(columnName), type);
	}

	/**
	 * A negative length means read to the end of the stream. Each read asks for at most 4096 bytes
	 * or the bytes still wanted, so the int cast cannot overflow. Example: length 10000 reads
	 * 4096, 4096 and then 1808. A short stream simply yields fewer bytes.
	 */
	private static byte[] readAll(InputStream in, long length) throws SQLException {
		try {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			long left = length < 0 ? Long.MAX_VALUE : length;
			int n;
			while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
				out.write(buf, 0, n);
				left -= n;
			}
			return out.toByteArray();
		} catch (java.io.IOException e) {
			// IO failures become SQLException 393216 with the original message.
			throw SQLState.SQLException(e.toString(), 393216);
		}
	}

	/**
	 * Same loop as the byte version, counting chars into a StringBuilder; a negative length reads
	 * until the Reader returns 0 or -1.
	 */
	private static String readAll(Reader in, long length) throws SQLException {
		try {
			StringBuilder out = new StringBuilder();
			char[] buf = new char[4096];
			long left = length < 0 ? Long.MAX_VALUE : length;
			int n;
			while (left > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
				out.append(buf, 0, n);
				left -= n;
			}
			return out.toString();
		} catch (java.io.IOException e) {
			throw SQLState.SQLException(e.toString(), 393216);
		}
	}

	public void updateAsciiStream(int column, InputStream x, long length) throws SQLException {
		// A null stream stores SQL NULL; otherwise the bytes are decoded as US-ASCII and stored as
		// a String.
		updateString(column, x == null ? null : new String(readAll(x, length), java.nio.charset.StandardCharsets.US_ASCII));
	}

	public void updateAsciiStream(String columnName, InputStream x, long length) throws SQLException {
		updateAsciiStream(findColumn(columnName), x, length);
	}

	/**
	 * -1 tells readAll to read the whole stream.
	 */
	public void updateAsciiStream(int column, InputStream x) throws SQLException {
		updateAsciiStream(column, x, -1L);
	}

	public void updateAsciiStream(String columnName, InputStream x) throws SQLException {
		updateAsciiStream(findColumn(columnName), x, -1L);
	}

	public void updateBinaryStream(int column, InputStream x, long length) throws SQLException {
		// The bytes read are stored as a byte[] through updateBytes.
		updateBytes(column, x == null ? null : readAll(x, length));
	}

	public void updateBinaryStream(String columnName, InputStream x, long length) throws SQLException {
		updateBinaryStream(findColumn(columnName), x, length);
	}

	public void updateBinaryStream(int column, InputStream x) throws SQLException {
		updateBinaryStream(column, x, -1L);
	}

	public void updateBinaryStream(String columnName, InputStream x) throws SQLException {
		updateBinaryStream(findColumn(columnName), x, -1L);
	}

	public void updateCharacterStream(int column, Reader x, long length) throws SQLException {
		// The characters read are stored as a String through updateString.
		updateString(column, x == null ? null : readAll(x, length));
	}

	public void updateCharacterStream(String columnName, Reader x, long length) throws SQLException {
		updateCharacterStream(findColumn(columnName), x, length);
	}

	public void updateCharacterStream(int column, Reader x) throws SQLException {
		updateCharacterStream(column, x, -1L);
	}

	public void updateCharacterStream(String columnName, Reader x) throws SQLException {
		updateCharacterStream(findColumn(columnName), x, -1L);
	}

	public void updateBlob(int column, InputStream x, long length) throws SQLException {
		// Stream-based Blob and Clob updates store plain bytes or strings, not Blob or Clob
		// objects.
		updateBinaryStream(column, x, length);
	}

	public void updateBlob(String columnName, InputStream x, long length) throws SQLException {
		updateBinaryStream(findColumn(columnName), x, length);
	}

	public void updateBlob(int column, InputStream x) throws SQLException {
		updateBinaryStream(column, x, -1L);
	}

	public void updateBlob(String columnName, InputStream x) throws SQLException {
		updateBinaryStream(findColumn(columnName), x, -1L);
	}

	public void updateClob(int column, Reader x, long length) throws SQLException {
		updateCharacterStream(column, x, length);
	}

	public void updateClob(String columnName, Reader x, long length) throws SQLException {
		updateCharacterStream(findColumn(columnName), x, length);
	}

	public void updateClob(int column, Reader x) throws SQLException {
		updateCharacterStream(column, x, -1L);
	}

	public void updateClob(String columnName, Reader x) throws SQLException {
		updateCharacterStream(findColumn(columnName), x, -1L);
	}

	public String getNString(int column) throws SQLException {
		return getString(column);
	}

	public String getNString(String columnName) throws SQLException {
		return getString(columnName);
	}

	public Reader getNCharacterStream(int column) throws SQLException {
		return getCharacterStream(column);
	}

	public Reader getNCharacterStream(String columnName) throws SQLException {
		return getCharacterStream(columnName);
	}

	public void updateNString(int column, String s) throws SQLException {
		updateString(column, s);
	}

	public void updateNString(String columnName, String s) throws SQLException {
		updateString(columnName, s);
	}

	public void updateNCharacterStream(int column, Reader x, long length) throws SQLException {
		updateCharacterStream(column, x, length);
	}

	public void updateNCharacterStream(String columnName, Reader x, long length) throws SQLException {
		updateCharacterStream(findColumn(columnName), x, length);
	}

	public void updateNCharacterStream(int column, Reader x) throws SQLException {
		updateCharacterStream(column, x, -1L);
	}

	public void updateNCharacterStream(String columnName, Reader x) throws SQLException {
		updateCharacterStream(findColumn(columnName), x, -1L);
	}

	public void updateNClob(int column, Reader x, long length) throws SQLException {
		updateCharacterStream(column, x, length);
	}

	public void updateNClob(String columnName, Reader x, long length) throws SQLException {
		updateCharacterStream(findColumn(columnName), x, length);
	}

	public void updateNClob(int column, Reader x) throws SQLException {
		updateCharacterStream(column, x, -1L);
	}

	public void updateNClob(String columnName, Reader x) throws SQLException {
		updateCharacterStream(findColumn(columnName), x, -1L);
	}

	public void updateNClob(int column, java.sql.NClob x) throws SQLException {
		// The NClob's character stream is read in full and stored as a String; a null NClob stores
		// SQL NULL.
		updateCharacterStream(column, x == null ? null : x.getCharacterStream(), -1L);
	}

	public void updateNClob(String columnName, java.sql.NClob x) throws SQLException {
		updateNClob(findColumn(columnName), x);
	}

	public java.sql.NClob getNClob(int column) throws SQLException {
		// NClob, RowId and SQLXML reads and writes always throw SQLFeatureNotSupportedException.
		throw new java.sql.SQLFeatureNotSupportedException("NClob values are not supported");
	}

	public java.sql.NClob getNClob(String columnName) throws SQLException {
		return getNClob(findColumn(columnName));
	}

	public java.sql.RowId getRowId(int column) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("RowId values are not supported");
	}

	public java.sql.RowId getRowId(String columnName) throws SQLException {
		// The name is resolved first, so an unknown name fails with the invalid-column error
		// before the unsupported-feature error.
		return getRowId(findColumn(columnName));
	}

	public void updateRowId(int column, java.sql.RowId x) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("RowId values are not supported");
	}

	public void updateRowId(String columnName, java.sql.RowId x) throws SQLException {
		updateRowId(findColumn(columnName), x);
	}

	public java.sql.SQLXML getSQLXML(int column) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("SQLXML values are not supported");
	}

	public java.sql.SQLXML getSQLXML(String columnName) throws SQLException {
		return getSQLXML(findColumn(columnName));
	}

	public void updateSQLXML(int column, java.sql.SQLXML x) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("SQLXML values are not supported");
	}

	public void updateSQLXML(String columnName, java.sql.SQLXML x) throws SQLException {
		updateSQLXML(findColumn(columnName), x);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Only this object itself can be unwrapped; no delegate is searched.
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw SQLState.SQLException("Not a wrapper for " + iface.getName(), 139264);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}

	/**
	 * The holdability of the statement that made this result set; without one, cursors close at
	 * commit.
	 */
	public int getHoldability() throws SQLException {
		return statement != null ? statement.getResultSetHoldability() : ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}
}
