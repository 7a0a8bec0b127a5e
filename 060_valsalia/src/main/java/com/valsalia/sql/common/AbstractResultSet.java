package com.valsalia.sql.common;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.CharArrayBuilder;
import com.valsalia.global.SQLState;
import com.valsalia.global.TypeMapper;
import com.valsalia.global.ValueConverter;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.RowId;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLXML;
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
 * Base implementation of the column access, conversion and update methods of
 * a <code>ResultSet</code>.
 */
public abstract class AbstractResultSet implements ResultSet, Serializable {
    /**
     * Shared by every instance, so concurrent constructions draw distinct ids from idCounter.
     */
    private static final transient Object lock = new Object();
    private static transient int idCounter = 0;

    /**
     * unique id of this resultset.
     */
    protected int resultSetId;
    /**
     * column headers of this resultSet
     */
    protected Column[] columns;
    /**
     * column type information, one entry per column.
     */
    protected Object[] rowValues;
    /**
     * the last value read; wasNull() checks it.
     */
    private Object lastValue = null;
    /**
     * The type of this resultset.
     */
    protected int resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;

    /**
     * values of the current row; null when the cursor is not on a row.
     */
    protected transient Object[] rows = null;

    /**
     * the fetch direction of this resultSet.
     */
    protected transient int fetchDirection = ResultSet.FETCH_FORWARD;

    /**
     * the warnings of this resultset.
     */
    protected transient SQLWarning warnings = null;

    /**
     * the statement who created this resultset.
     */
    protected transient Statement statement = null;

    /**
     * the column name to index mapper of this resultset.
     */
    protected transient TypeMapper columnIndexMap = null;

    /**
     * fetch size of this resultset.
     */
    protected transient int fetchSize = 0;

    /**
     * wheather this resultset is closed.
     */
    protected boolean closed = false;

    /**
     * These have the same values as the ResultSet constants of the same names, which they hide
     * inside this class and its subclasses.
     */
    public static final int HOLD_CURSORS_OVER_COMMIT = 1;
    public static final int CLOSE_CURSORS_AT_COMMIT = 2;

    /**
     * current 0-based row index.
     */
    protected transient int rowIndex = -1; // so it denotes the position for the current row.

    /**
     * load a new row of this resultset.
     * 
     * @param flags
     *            boolean[]
     * @param newRow
     *            new row value
     * @throws SQLException
     */
    public abstract void loadRow(boolean[] flags, Object[] newRow) throws SQLException;

    /**
     * reset the row values directly.
     * 
     * @param values
     *            Object[]
     */
    public abstract void setRowValues(Object[] values) throws SQLException;

    /**
     * Jump some rows
     * 
     * @param toFirst
     *            boolean
     * @throws SQLException
     * @return int
     */
    public abstract int moveRows(boolean toFirst) throws SQLException;

    /**
     * Returns ids from 1 to Integer.MAX_VALUE and never 0 or a negative value. After MAX_VALUE the
     * counter restarts, so the next id is 1 again. Ids are unique only until that wrap.
     */
    protected static int nextId() {
	synchronized (AbstractResultSet.lock) {
	    // Resetting before the increment keeps the counter from overflowing to Integer.MIN_VALUE.
	    if (AbstractResultSet.idCounter == Integer.MAX_VALUE) {
		AbstractResultSet.idCounter = 0;
	    }
	    AbstractResultSet.idCounter++;
	    return AbstractResultSet.idCounter;
	}
    }

    public int getResultSetId() {
	return resultSetId;
    }

    /**
     * <br>
     * retrieves the number, types and properties of a <code>ResultSet</code>
     * object's columns.
     * </br>
     * 
     * @return ResultSetMetaData , the description of the ResultSet object's
     *         columns
     * @throws SQLException
     *             if a database access error occurs
     */
    public ResultSetMetaData getMetaData() throws SQLException {
	// The metadata is marked read-only unless the concurrency is CONCUR_UPDATABLE. It is built
	// again from the columns array on every call.
	return new ResultSetMetaDataImpl(getConcurrency() != ResultSet.CONCUR_UPDATABLE, columns);
    }

    /**
     * <br>
     * Get the name of the specified column.
     * </br>
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @throws SQLException
     *             if the resultSet is closed
     * @return the column name
     */
    protected String getColumnName(int columnIndex) throws SQLException {
	try {
	    // A null columns array is reported as a closed result set. An index outside
	    // 1..columns.length is not turned into an SQLException here. The getters below read the
	    // value first, so getCurrentValue reports a bad index before this runs.
	    return columns[columnIndex - 1].getName();
	} catch (NullPointerException ex) {
	    throw SQLState.SQLException("Failed to access a closed resultSet.", 147456);
	}
    }

    /**
     * Returns new Column objects filled from the current headers, not the internal array, so
     * replacing entries in the result leaves columns unchanged. If columns is null this throws
     * NullPointerException, not an SQLException.
     */
    public Column[] getColumnInfos() {
	Column[] temp = new Column[columns.length];
	for (int i = 0; i < columns.length; ++i) {
	    temp[i] = new Column();
	    temp[i].copyFrom(columns[i]);
	    temp[i].setAttribute(columns[i].getAttribute());
	}
	return temp;
    }

    /**
     * 
     * @return the number of columns in the ResultSet rows.
     */
    public int getColumnCount() {
	// The count comes from rowValues, which has one entry per column, not from columns.
	return rowValues.length;
    }

    /**
     * Returns the internal array itself, so changes made by the caller are seen by this result
     * set.
     */
    public Object[] getRowValues() {
	return rowValues;
    }

    /**
     * get the type information of the specified column, no type cast applied.
     */
    public Object getRawValue(int index) throws SQLException {
	try {
	    // Reads the per-column type data in rowValues, not the current row, so it works before the
	    // cursor reaches a row. It does not set lastValue, so wasNull is unaffected.
	    return rowValues[index - 1];
	} catch (ArrayIndexOutOfBoundsException ex) {
	    // Indexes are 1-based, so 0, negative values and anything past the last column land here.
	    throw SQLState.SQLException("Invalid column index: " + index, 217346);
	}
    }

    /**
     * Used by findColumn: when this is non-null, a name that is not found is converted with it and
     * looked up again.
     */
    public abstract String getNameCharset();

    public void setResultSetType(int resultSetType) {
	this.resultSetType = resultSetType;
    }

    public int getType() throws SQLException {
	return resultSetType;
    }

    /**
     * Returns the live current-row array, or null when the cursor is not on a row.
     */
    public Object[] getRows() {
	return rows;
    }

    /**
     * get value at specified column index, the current row must be set first.
     * 
     * @param columnIndex
     *            int
     * @return Object
     * @throws SQLException
     */
    protected Object getCurrentValue(int columnIndex) throws SQLException {
	try {
	    // lastValue is assigned only when the read succeeds, so a failed call leaves wasNull
	    // reporting the earlier value. It holds the raw stored value, not any converted result. A
	    // null rows array means there is no current row.
	    return lastValue = rows[columnIndex - 1];
	} catch (NullPointerException ex) {
	    throw SQLState.SQLException("Please move the cursor to a data row first!", 139264);
	} catch (ArrayIndexOutOfBoundsException ex) {
	    throw SQLState.SQLException("Invalid column index: " + columnIndex, 217346);
	}
    }

    /**
     * Gives a hint as to the direction in which the rows in this result set
     * will be processed.
     * 
     * @param direction
     *            the initial direction for processing rows
     * @throws SQLException
     *             if direction is a not a legal value
     */
    public void setFetchDirection(int direction) throws SQLException {
	// This check runs before the range test. On a forward-only set, any value other than
	// FETCH_FORWARD, legal or not, gets the forward-only message.
	if ((resultSetType == ResultSet.TYPE_FORWARD_ONLY) && (direction != ResultSet.FETCH_FORWARD))
	    throw SQLState.SQLException("the result set type is TYPE_FORWARD_ONLY.", 139299);
	switch (direction) {
	case ResultSet.FETCH_FORWARD:
	case ResultSet.FETCH_REVERSE:
	case ResultSet.FETCH_UNKNOWN:
	    // All three accepted directions are recorded as FETCH_FORWARD, so getFetchDirection only
	    // ever returns FETCH_FORWARD.
	    fetchDirection = ResultSet.FETCH_FORWARD;
	    break;
	default:
	    throw SQLState.SQLException("ResultSet.setFetchDirection(int direction) only accept "
		    + "ResultSet.FETCH_FORWARD, ResultSet.FETCH_REVERSE or ResultSet.FETCH_UNKNOWN",
		    139299);
	}
    }

    /**
     * Gets the fetch direction for this result set.
     * 
     * @return the current fetch direction for this result set
     * @throws SQLException
     */
    public int getFetchDirection() throws SQLException {
	return fetchDirection;
    }

    /**
     * Add warnings.
     * 
     * @param warning
     *            SQLWarning
     */
    public void addWarning(SQLWarning warning) {
	// The first warning becomes the head of the chain. Later ones go to setNextWarning on that
	// head, which appends them at the end, so the chain keeps the order in which warnings were
	// added.
	if (warnings == null) {
	    warnings = warning;
	} else {
	    warnings.setNextWarning(warning);
	}
    }

    /**
     * <br>
     * retrieves the first warning reported by calls on this <code>ResultSet</code>
     * object.
     * </br>
     * 
     * @return the first SQLWarning or null
     * @throws SQLException
     */
    public SQLWarning getWarnings() throws SQLException {
	return warnings;
    }

    /**
     * The clearWarnings method clear all the warnings reported on this
     * ResultSet object. After a call to this method, the method getWarnings
     * returns null until a new warning is reported for this ResultSet object.
     * 
     * @throws SQLException
     */
    public void clearWarnings() throws SQLException {
	warnings = null;
    }

    /**
     * Retrieves the <code>Statement</code> object that produced this <code>ResultSet</code>
     * object.
     * 
     * @return the Statement that produced this ResultSet object or null
     * @throws SQLException
     */
    public Statement getStatement() throws SQLException {
	return statement;
    }

    /**
     * <br>
     * maps a<code>ResultSet</code>column name to its <code>ResultSet</code>
     * column index.
     * </br>
     * 
     * @param columnName
     *            the name of the column
     * @return the column index of the given column name
     * @throws SQLException
     *             if the column name is invalid or the resultSet is closed
     */
    public int findColumn(String columnName) throws SQLException {
	int k = 0;
	try {
	    // A null columnIndexMap is reported as a closed result set through the catch below.
	    k = columnIndexMap.get(columnName);
	    if (k < 0) {
		// Second attempt: the name is turned into bytes, then back into a String using
		// getNameCharset(), and looked up again. The name is rejected only if both lookups miss.
		if (getNameCharset() != null)
		    k = columnIndexMap.get(ValueConverter.toStringValue(ValueConverter.toBytes(
			    columnName, null), getNameCharset()));
		if (k < 0)
		    throw SQLState.SQLException("Invalid column name: " + columnName,
			    213249);
	    }
	} catch (NullPointerException ex) {
	    throw SQLState.SQLException("Failed to access a closed resultSet.", 147456);
	}
	// indexOf is 0-based and JDBC column numbers start at 1, so a map index of 0 returns 1.
	return k + 1;
    }

    /**
     * setFetchSize
     * 
     * @param size
     *            int # of rows to fetch incrementally.
     * @throws SQLException
     *             Throw an error if the rows is illegal value <0.
     */
    public void setFetchSize(int size) throws SQLException {
	// Negative sizes are rejected. A size of 0 is accepted but replaced below, so getFetchSize
	// returns 0 only if this has never been called.
	if (size < 0)
	    throw SQLState.SQLException("Error: rows>=0 in ResultSet.setFetchSize(int rows), but you have used "
		    + size + ".", 139299);
	if (size != 0)
	    fetchSize = size;
	else
	    fetchSize = 10; // a size of 0 is stored as 10.
    }

    /**
     * getFetchSize
     * 
     * @return int, the last setted size if setFetchSize(int row) has invoked
     *         before, otherwise 0. A size of 0 passed to setFetchSize is stored
     *         as 10.
     * @throws SQLException
     */
    public int getFetchSize() throws SQLException {
	return fetchSize;
    }

    /**
     * <br>
     * Retrieves whether this <code>ResultSet</code> object has been closed.
     * </br>
     * 
     * @throws SQLException
     * @return boolean
     */
    public boolean isClosed() throws SQLException {
	return closed;
    }

    /**
     * Throws once closed is set. The getters in this class do not call it; they detect a closed
     * set through null columns, rows or columnIndexMap instead.
     */
    protected void checkOpen() throws SQLException {
	if (closed)
	    throw SQLState.SQLException("Failed to access a closed resultSet.", 147456);
    }

    /**
     * <br>
     * finalize the resultSet at gc.
     * </br>
     */

    protected void finalize() {
	try {
	    // A finalizer has no caller to report to, so any SQLException from close is dropped.
	    close();
	} catch (SQLException ex) {
	}
    }

    /**
     * getBigDecimal
     * 
     * @param columnName
     *            String
     * @param scale
     *            int
     * @return BigDecimal
     * @throws SQLException
     */
    public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
	// Every name-based overload resolves the name first, so an unknown name fails before the
	// current row is read.
	return this.getBigDecimal(findColumn(columnName), scale);
    }

    /**
     * getBigDecimal
     * 
     * @param columnIndex
     *            int
     * @param scale
     *            int
     * @return BigDecimal
     * @throws SQLException
     */
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
	// Negative scales are rejected before the value is read; a scale of 0 is allowed.
	if (scale < 0)
	    throw SQLState.SQLException("The scale value of ResultSet.getBigDecimal should >=0", 139299);
	// Arguments are evaluated left to right. getCurrentValue therefore checks the row and the
	// index and sets lastValue before getColumnName runs. Every getter that passes a column name
	// keeps this order.
	return ValueConverter.toScaledBigDecimal(getCurrentValue(columnIndex), scale, getColumnName(columnIndex));
    }

    /**
     * <br>
     * A column value can be retrieved as a stream of Unicode characters and
     * then read in chunks from the stream.
     * </br>
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2
     * @throws SQLException
     *             if a database access error occurs
     * @return a Java.io.InputStream object that contains the column value; if
     *         the value is SQL NULL the value returned is null
     */

    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
	return ValueConverter.toUnicodeStream(getCurrentValue(columnIndex), getColumnName(columnIndex));
    }

    /**
     * <br>
     * Get the value of a UnicodeStream column.
     */
    public InputStream getUnicodeStream(String columnName) throws SQLException {
	return this.getUnicodeStream(findColumn(columnName));
    }

    public InputStream getAsciiStream(int columnIndex) throws SQLException {
	return ValueConverter.toAsciiStream(getCurrentValue(columnIndex), getColumnName(columnIndex));
    }

    /**
     * <br>
     * getAsciiStream
     * </br>
     * 
     * @param columnName
     *            String
     * @throws SQLException
     * @return InputStream
     */

    public InputStream getAsciiStream(String columnName) throws SQLException {
	return this.getAsciiStream(findColumn(columnName));
    }

    /**
     * Get the value of a BigDecimal column. the call does not have any scale
     * information
     */
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
	return ValueConverter.toBigDecimal(getCurrentValue(columnIndex), getColumnName(columnIndex));
    }

    /**
     * Get the value of a BigDecimal column. the call does not have any scale
     * information
     */
    public BigDecimal getBigDecimal(String columnName) throws SQLException {
	return this.getBigDecimal(findColumn(columnName));
    }

    /**
     * <br>
     * Get the value of a BinaryStream column
     */
    public InputStream getBinaryStream(int columnIndex) throws SQLException {
	return ValueConverter.toBinaryStream(getCurrentValue(columnIndex), getColumnName(columnIndex));
    }

    /**
     * <br>
     * Get the value of a BinaryStream column
     * </br>
     */
    public InputStream getBinaryStream(String columnName) throws SQLException {
	return this.getBinaryStream(findColumn(columnName));
    }

    /**
     * Get the value of a boolean column.
     */
    public boolean getBoolean(int columnIndex) throws SQLException {
	// Unlike most getters here, this one does not pass the column name to the converter.
	return ValueConverter.toBoolean(getCurrentValue(columnIndex));
    }

    /**
     * Get the value of a boolean column.
     */
    public boolean getBoolean(String columnName) throws SQLException {
	return this.getBoolean(findColumn(columnName));
    }

    /**
     * Get the value of a byte column.
     */
    public byte getByte(int columnIndex) throws SQLException {
	return ValueConverter.toByte(getCurrentValue(columnIndex), getColumnName(columnIndex));
    }

    /**
     * Get the value of a byte column.
     */
    public byte getByte(String columnName) throws SQLException {
	return this.getByte(findColumn(columnName));
    }

    /**
     * Get the value of a byte[] column.
     */
    public byte[] getBytes(int columnIndex) throws SQLException {
	return ValueConverter.toBytes(getCurrentValue(columnIndex), getColumnName(columnIndex));
    }

    /**
     * Get the value of a byte[] column.
     */
    public byte[] getBytes(String columnName) throws SQLException {
	return this.getBytes(findColumn(columnName));
    }

    /**
     * Get the value of a date column
     */
    public Date getDate(int columnIndex) throws SQLException {
	return ValueConverter.toDate(getCurrentValue(columnIndex), getColumnName(columnIndex));
    }

    /**
     * Get the value of a date column.
     */
    public Date getDate(String colName) throws SQLException {
	return this.getDate(findColumn(colName));
    }

    /**
     * Get the value of a date column
     */
    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
	return ValueConverter.toDateInCalendar(getCurrentValue(columnIndex), cal, getColumnName(columnIndex));
    }

    /**
     * <br>
     * Get the value of a date column
     * </br>
     */
    public Date getDate(String columnName, Calendar cal) throws SQLException {
	return this.getDate(findColumn(columnName), cal);
    }

    /**
     * Get the value of a double column.
     */
    public double getDouble(int columnIndex) throws SQLException {
	return ValueConverter.toDouble(getCurrentValue(columnIndex), getColumnName(columnIndex));
    }

    /**
     * Get the value of a double column.
     */
    public double getDouble(String columnName) throws SQLException {
	return this.getDouble(findColumn(columnName));
    }

    /**
     * Get the value of a float column.
     */
    public float getFloat(int columnIndex) throws SQLException {
	return ValueConverter.toFloat(getCurrentValue(columnIndex), getColumnName(columnIndex));
    }

    /**
     * Get the value of a float column.
     */
    public float getFloat(String columnName) throws SQLException {
	return this.getFloat(findColumn(columnName));
    }

    /**
     * Get the value of a int column.
     */
    public int getInt(int columnIndex) throws SQLException {
	return ValueConverter.toInt(getCurrentValue(columnIndex), getColumnName(columnIndex));
    }

    /**
     * Get the value of a int column.
     */
    public int getInt(String columnName) throws SQLException {
	return this.getInt(findColumn(columnName));
    }

    /**
     * Get the value of a long column.
     */
    public long getLong(int columnIndex) throws SQLException {
	return ValueConverter.toLong(getCurrentValue(columnIndex), getColumnName(columnIndex));
    }

    /**
     * Get the value of a long column.
     */
    public long getLong(String columnName) throws SQLException {
	return this.getLong(this.findColumn(columnName));
    }

    /**
     * Get the value of a column in a natural type.
     */
    public Object getObject(int columnIndex) throws SQLException {
	// The type comes from the column's type data in rowValues, not from the value in the current
	// row. Types in the first switch go straight to their getters whether or not the value is
	// null.
	int type = TypeNames.typeOf(this.getRawValue(columnIndex));
	switch (type) {
	case Types.VARBINARY:
	case Types.BINARY:
	case 1117: // driver-specific binary type
	    return this.getBytes(columnIndex);

	case Types.LONGVARCHAR:
	case Types.CHAR:
	case Types.VARCHAR:
	    return this.getString(columnIndex);

	case Types.NUMERIC:
	case Types.DECIMAL:
	    return this.getBigDecimal(columnIndex);
	case Types.DATE:
	    return getDate(columnIndex);
	case Types.TIME:
	    return getTime(columnIndex);
	case Types.TIMESTAMP:
	    return this.getTimestamp(columnIndex);

	case 1115: // driver-specific character type
	    return this.getCharacter(columnIndex);

	}
	// Null is checked before the second switch because getBoolean, getByte, getShort and getFloat
	// return primitives and cannot yield null. Returning here gives SQL NULL as null instead of a
	// boxed primitive.
	Object value = this.getCurrentValue(columnIndex);
	if (value == null)
	    return null;
	switch (type) {
	case Types.BIT:
	case Types.BOOLEAN:
	    return this.getBoolean(columnIndex) ? Boolean.TRUE : Boolean.FALSE;
	case Types.TINYINT:
	    return new Byte(this.getByte(columnIndex));
	case Types.BIGINT:
	    return ValueConverter.toLongObject(value, getColumnName(columnIndex));
	case Types.INTEGER:
	    return ValueConverter.toIntegerObject(value, getColumnName(columnIndex));
	case Types.SMALLINT:
	case 1116: // driver-specific short type
	    return new Short(this.getShort(columnIndex));
	case Types.FLOAT:
	case Types.DOUBLE:
	    return ValueConverter.toDoubleObject(value, getColumnName(columnIndex));
	case Types.REAL:
	    return new Float(this.getFloat(columnIndex));
	case Types.JAVA_OBJECT:
	    return ValueConverter.toJavaObject(value);
	case Types.BLOB:
	    // A BLOB stored as byte[] is returned as the array itself, not wrapped in a Blob. A CLOB
	    // stored as char[] is handled the same way below.
	    if (value instanceof byte[])
		return value;
	    return this.getBlob(columnIndex);
	case Types.CLOB:
	    if (value instanceof char[])
		return value;
	    return this.getClob(columnIndex);
	}

	// Types not listed in either switch return the stored value unconverted.
	return value;
    }

    /**
     * Get the value of a column in a natural type.
     */
    public Object getObject(String columnName) throws SQLException {
	return this.getObject(findColumn(columnName));
    }

    /**
     * Get the value of a short column.
     */
    public short getShort(int columnIndex) throws SQLException {
	return ValueConverter.toShort(getCurrentValue(columnIndex), getColumnName(columnIndex));
    }

    /**
     * Get the value of a short column.
     */
    public short getShort(String columnName) throws SQLException {
	return this.getShort(findColumn(columnName));
    }

    /**
     * Get the value of a String column.
     */
    public String getString(int columnIndex) throws SQLException {
	return ValueConverter.toStringValue(getCurrentValue(columnIndex), this.getColumnName(columnIndex));
    }

    /**
     * Get the value of a Character column.
     */
    public Character getCharacter(int columnIndex) throws SQLException {
	return ValueConverter.toCharacter(getCurrentValue(columnIndex));
    }

    /**
     * Get the value of a String column.
     */
    public String getString(String columnName) throws SQLException {
	return this.getString(this.findColumn(columnName));
    }

    /**
     * Get the value of a time column
     */
    public Time getTime(int columnIndex) throws SQLException {
	return ValueConverter.toTime(getCurrentValue(columnIndex), getColumnName(columnIndex));
    }

    /**
     * Get the value of a time column.
     */
    public Time getTime(String columnName) throws SQLException {
	return this.getTime(findColumn(columnName));
    }

    public Time getTime(String columnName, Calendar cal) throws SQLException {
	return this.getTime(findColumn(columnName), cal);
    }

    /**
     * Get the value of a time column
     */
    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
	return ValueConverter.toTimeInCalendar(getCurrentValue(columnIndex), cal, getColumnName(columnIndex));
    }

    /**
     * Get the value of a Timestamp column
     */
    public Timestamp getTimestamp(int columnIndex) throws SQLException {
	return ValueConverter.toTimestamp(this.getCurrentValue(columnIndex), getColumnName(columnIndex));
    }

    /**
     * Get the value of a timestamp column.
     */
    public Timestamp getTimestamp(String columnName) throws SQLException {
	return this.getTimestamp(findColumn(columnName));
    }

    /**
     * Get the value of a timestamp column
     */
    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
	return ValueConverter.toTimestampInCalendar(getCurrentValue(columnIndex), cal, getColumnName(columnIndex));
    }

    /**
     * Get the value of a timestamp column.
     */
    public Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException {
	return this.getTimestamp(findColumn(columnName), cal);
    }

    /**
     * Report if the last column read by one of the above get methods is SQL
     * NULL. Note that you must first call getXXX before you call wasNull.
     */
    public boolean wasNull() throws SQLException {
	// This reflects only the raw value last read through getCurrentValue. A getter whose
	// conversion throws after that read still leaves lastValue set. Before any read this returns
	// true.
	return lastValue == null;
    }

    /**
     * Retrieves the value of the designated column as an <code>Array</code>.
     * 
     * @param columnIndex
     *            int
     * @throws SQLException
     *             if the value is not an Array
     * @return Array
     */
    public Array getArray(int columnIndex) throws SQLException {
	Object value = this.getCurrentValue(columnIndex);
	// Only an existing java.sql.Array is returned and no other value is converted. SQL NULL yields
	// null.
	if (value == null)
	    return null;
	if (value instanceof Array)
	    return (Array) value;
	throw SQLState.SQLException("Failed to get a java.sql.Array object from " + value.getClass().getName() + ": "
		+ value, 139264);
    }

    /**
     * Retrieves the value of the designated column as an <code>Array</code>.
     * 
     * @param columnName
     *            String
     * @throws SQLException
     * @return Array
     */
    public Array getArray(String columnName) throws SQLException {
	return this.getArray(this.findColumn(columnName));
    }

    /**
     * Retrieves the value of the designated column in the current row of this
     * ResultSet object as a Blob object in the Java programming language.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @return a Blob object representing the SQL BLOB value in the specified
     *         column
     * @throws SQLException
     */
    public Blob getBlob(int columnIndex) throws SQLException {
	return ValueConverter.toBlob(this.getCurrentValue(columnIndex), getColumnName(columnIndex));
    }

    /**
     * Retrieves the value of the designated column in the current row of this
     * ResultSet object as a Blob object in the Java programming language.
     * 
     * @param columnName
     *            the name of the column from which to retrieve the value
     * @return a Blob object representing the SQL BLOB value in the specified
     *         column
     * @throws SQLException
     */
    public Blob getBlob(String columnName) throws SQLException {
	return this.getBlob(this.findColumn(columnName));
    }

    /**
     * Retrieves the value of a column in the current row as a stream of
     * characters.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, and so forth.
     * @return A Java.io.Reader object containing the column value
     * @throws SQLException
     */
    public Reader getCharacterStream(int columnIndex) throws SQLException {
	return ValueConverter.toCharacterStream(getCurrentValue(columnIndex), getColumnName(columnIndex));
    }

    /**
     * Retrieves the value of a column in the current row as a stream of
     * characters.
     * 
     * @param columnName
     *            the name of the column
     * @return A Java.io.Reader object containing the column value
     * @throws SQLException
     */
    public Reader getCharacterStream(String columnName) throws SQLException {
	return this.getCharacterStream(this.findColumn(columnName));
    }

    /**
     * Retrieves the value of the designated column in the current row of this
     * ResultSet object as a Clob object in the Java programming language.
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @return a Clob object representing the SQL CLOB value in the specified
     *         column
     * @throws SQLException
     */
    public Clob getClob(int columnIndex) throws SQLException {
	return ValueConverter.toClob(getCurrentValue(columnIndex), getColumnName(columnIndex));
    }

    /**
     * Retrieves the value of the designated column in the current row of this
     * ResultSet object as a Clob object in the Java programming language.
     * 
     * @param columnName
     *            the name of the column from which to retrieve the value
     * @return a Clob object representing the SQL CLOB value in the specified
     *         column
     * @throws SQLException
     */
    public Clob getClob(String columnName) throws SQLException {
	return this.getClob(this.findColumn(columnName));
    }

    /**
     * <br>
     * Retrieves the value of the designated column in the current row of this
     * <code>ResultSet</code> object as a <code>Ref</code> object in the Java
     * programming language.
     * </br>
     * 
     * @param columnName
     *            the column name
     * @return a <code>Ref</code> object representing an SQL <code>REF</code>
     *         value
     * @throws SQLException
     */
    public Ref getRef(String columnName) throws SQLException {
	return this.getRef(this.findColumn(columnName));
    }

    /**
     * <br>
     * Retrieves the value of the designated column in the current row of this
     * <code>ResultSet</code> object as a <code>Ref</code> object in the Java
     * programming language.
     * </br>
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @return a <code>Ref</code> object representing the SQL <code>REF</code>
     *         value in the specified column
     * @throws SQLException
     *             if the value is not a Ref
     */
    public Ref getRef(int columnIndex) throws SQLException {
	Object value = this.getCurrentValue(columnIndex);
	// The rule is the same as in getArray: null gives null, a Ref passes through, and anything
	// else is an error.
	if (value == null)
	    return null;
	if (value instanceof Ref)
	    return (Ref) value;
	throw SQLState.SQLException("Failed to get a java.sql.Ref value  from " + value.getClass().getName() + ": "
		+ value, 139264);
    }

    /**
     * <br>
     * Retrieves the value of the designated column if the type name of the
     * column is a key of the given <code>Map</code>.
     * </br>
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @param map
     *            a <code>Map</code> object keyed by SQL type names
     * @return an <code>Object</code> in the Java programming language
     *         representing the SQL value
     * @throws SQLException
     *             if no type mapping is defined
     */
    public Object getObject(int columnIndex, Map map) throws SQLException {
	Object type = getRawValue(columnIndex);
	// The lookup key is the Column's type name when the stored type data is a Column. Otherwise it
	// is the name ValueTypes gives for the value.
	if (type instanceof Column)
	    type = ((Column) type).getTypeName();
	else
	    type = TypeNames.typeName(type, true);
	// Only the presence of the key matters. The mapped class is not used, and the value comes from
	// getObject(int). A null map raises NullPointerException.
	if (map.containsKey(type))
	    return getObject(columnIndex);
	throw SQLState.SQLException("No type mapping defined for" + type + " data type.", 139264);
    }

    /**
     * <br>
     * Retrieves the value of the designated column if the type name of the
     * column is a key of the given <code>Map</code>.
     * </br>
     * 
     * @param columnName
     *            the name of the column from which to retrieve the value
     * @param map
     *            a <code>Map</code> object keyed by SQL type names
     * @return an <code>Object</code> representing the SQL value in the
     *         specified column
     * @throws SQLException
     */
    public Object getObject(String columnName, Map map) throws SQLException {
	return this.getObject(this.findColumn(columnName), map);
    }

    /**
     * <br>
     * Retrieves the value of the designated column in the current row of this
     * <code>ResultSet</code> object as a <code>java.net.URL</code> object in
     * the Java programming language.
     * </br>
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2
     * @return a <code>java.net.URL</code> object
     * @throws SQLException
     */
    public URL getURL(int columnIndex) throws SQLException {
	return ValueConverter.toURL(getCurrentValue(columnIndex), getColumnName(columnIndex));
    }

    /**
     * <br>
     * Retrieves the value of the designated column in the current row of this
     * <code>ResultSet</code> object as a <code>java.net.URL</code> object in
     * the Java programming language.
     * </br>
     * 
     * @param columnName
     *            the name of the column from which to retrieve the value
     * @return a <code>java.net.URL</code> object
     * @throws SQLException
     */
    public URL getURL(String columnName) throws SQLException {
	return this.getURL(this.findColumn(columnName));
    }

    /**
     * <br>
     * Updates the value of the designated column with a <code>Ref</code>
     * value.
     * </br>
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @param ref
     *            an SQL <code>REF</code> value to be updated
     * @throws SQLException
     */
    public void updateRef(int columnIndex, Ref ref) throws SQLException {
	// Every update method ends in updateObject(int, Object), which subclasses implement. Primitive
	// arguments are boxed before that call.
	updateObject(columnIndex, ref);
    }

    /**
     * <br>
     * Updates the value of the designated column with a <code>Ref</code>
     * value.
     * </br>
     * 
     * @param columnName
     *            the name of the column to be updated
     * @param ref
     *            the new column value
     * @throws SQLException
     */
    public void updateRef(String columnName, Ref ref) throws SQLException {
	this.updateRef(this.findColumn(columnName), ref);
    }

    /**
     * <br>
     * Updates the value of the designated column with a <code>Blob</code>
     * value.
     * </br>
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @param blob
     *            the updated column value
     * @throws SQLException
     */
    public void updateBlob(int columnIndex, Blob blob) throws SQLException {
	updateObject(columnIndex, blob);
    }

    /**
     * <br>
     * Updates the value of the designated column with a <code>Blob</code>
     * value.
     * </br>
     * 
     * @param columnName
     *            the name of the column to be updated
     * @param blob
     *            the column value
     * @throws SQLException
     */
    public void updateBlob(String columnName, Blob blob) throws SQLException {
	this.updateBlob(this.findColumn(columnName), blob);
    }

    /**
     * <br>
     * Updates the value of the designated column with a <code>Clob</code>
     * value.
     * </br>
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @param clob
     *            the updated column value
     * @throws SQLException
     */
    public void updateClob(int columnIndex, Clob clob) throws SQLException {
	updateObject(columnIndex, clob);
    }

    /**
     * <br>
     * Updates the value of the designated column with a <code>Clob</code>
     * value.
     * </br>
     * 
     * @param columnName
     *            the name of the column to be updated
     * @param clob
     *            the column value
     * @throws SQLException
     */
    public void updateClob(String columnName, Clob clob) throws SQLException {
	this.updateClob(this.findColumn(columnName), clob);
    }

    /**
     * <br>
     * Updates the value of the designated column with an <code>Array</code>
     * value.
     * </br>
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @param array
     *            the new column value
     * @throws SQLException
     */
    public void updateArray(int columnIndex, Array array) throws SQLException {
	updateObject(columnIndex, array);
    }

    /**
     * <br>
     * Updates the value of the designated column with an <code>Array</code>
     * value.
     * </br>
     * 
     * @param columnName
     *            the name of the column to be updated
     * @param array
     *            the new column value
     * @throws SQLException
     */
    public void updateArray(String columnName, Array array) throws SQLException {
	this.updateArray(this.findColumn(columnName), array);
    }

    /**
     * <br>
     * Updates the designated column with an ascii stream value.
     * </br>
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @param length
     *            the length of the stream
     * @throws SQLException
     *             if reading the stream fails
     */
    public void updateAsciiStream(int columnIndex, java.io.InputStream x, int length) throws SQLException {
	if (x == null || length < 0) {
	    updateBinaryStream(columnIndex, x, length);
	    return;
	}
	byte[] buf = new byte[length];
	try {
	    x.readNBytes(buf, 0, length);
	} catch (IOException ex) {
	    throw SQLState.SQLException(ex.toString(), 139264);
	}
	updateObject(columnIndex, buf);
    }

    /**
     * <br>
     * Updates the designated column with an ascii stream value.
     * </br>
     * 
     * @param columnName
     *            the name of the column to be updated
     * @param length
     *            the length of the stream
     * @throws SQLException
     */
    public void updateAsciiStream(String columnName, java.io.InputStream x, int length) throws SQLException {
	this.updateAsciiStream(this.findColumn(columnName), x, length);
    }

    /**
     * <br>
     * Updates the designated column with a <code>java.math.BigDecimal</code>
     * value.
     * </br>
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @param x
     *            the new column value
     * @throws SQLException
     */
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
	updateObject(columnIndex, x);
    }

    /**
     * <br>
     * Updates the designated column with a <code>java.math.BigDecimal</code>
     * value.
     * </br>
     * 
     * @param column
     *            the name of the column to be updated
     * @param x
     *            the new column value
     * @throws SQLException
     */
    public void updateBigDecimal(String column, BigDecimal x) throws SQLException {
	this.updateBigDecimal(this.findColumn(column), x);
    }

    /**
     * <br>
     * Updates the designated column with a binary stream value. A negative
     * length reads the stream to its end.
     * </br>
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @param x
     *            the new column value
     * @param length
     *            the length of the stream
     * @throws SQLException
     *             if reading the stream fails
     */
    public void updateBinaryStream(int columnIndex, java.io.InputStream x, int length) throws SQLException {
	// A null stream stores SQL NULL. A length of 0 stores an empty array.
	if (x == null)
	    updateObject(columnIndex, null);
	else {
	    if (length >= 0) {
		byte[] buf = new byte[length];
		try {
		    x.readNBytes(buf, 0, length);
		} catch (IOException ex) {
		    throw SQLState.SQLException(ex.toString(), 393216);
		}
		updateObject(columnIndex, buf);
	    } else {
		// With a negative length, the stream is read in 1024-byte chunks until read returns -1.
		// The chunks are collected in a builder that starts at 4096 bytes.
		byte[] tempBrray = new byte[1024];
		int iCount = 0;
		ByteArrayBuilder baos = new ByteArrayBuilder(1024 * 4);
		try {
		    while ((iCount = x.read(tempBrray)) >= 0) {
			baos.write(tempBrray, 0, iCount);
		    }
		    updateObject(columnIndex, baos.toByteArray());
		} catch (IOException ex) {
		    throw SQLState.SQLException(ex.toString(), 139264);
		}
	    }
	}
    }

    /**
     * Updates the designated column with a binary stream value.
     * 
     * Parameters: column - the name of the column x - the new column value
     * length - the length of the stream
     */
    public void updateBinaryStream(String column, java.io.InputStream x, int length) throws SQLException {
	this.updateBinaryStream(this.findColumn(column), x, length);
    }

    /**
     * <br>
     * Updates the designated column with a boolean value.
     * </br>
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @param x
     *            the new column value
     * @throws SQLException
     */
    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
	updateObject(columnIndex, x ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * <br>
     * Updates the designated column with a boolean value.
     * </br>
     * 
     * @param column
     *            the name of the column to be updated
     * @param x
     *            the new column value
     * @throws SQLException
     */
    public void updateBoolean(String column, boolean x) throws SQLException {
	this.updateBoolean(this.findColumn(column), x);
    }

    /**
     * <br>
     * Updates the designated column with a byte value.
     * </br>
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @param x
     *            the new column value
     * @throws SQLException
     */
    public void updateByte(int columnIndex, byte x) throws SQLException {
	updateObject(columnIndex, new Byte(x));
    }

    /**
     * <br>
     * Updates the designated column with a byte value.
     * </br>
     * 
     * @param column
     *            the name of the column to be updated
     * @param x
     *            the new column value
     * @throws SQLException
     */
    public void updateByte(String column, byte x) throws SQLException {
	this.updateByte(this.findColumn(column), x);
    }

    /**
     * <br>
     * Updates the designated column with a byte array value.
     * </br>
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @param x
     *            the new column value
     * @throws SQLException
     */
    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
	updateObject(columnIndex, x);

    }

    /**
     * <br>
     * Updates the designated column with a byte array value.
     * </br>
     * 
     * @param columnName
     *            the name of the column to be updated
     * @param x
     *            the new column value
     * @throws SQLException
     */
    public void updateBytes(String columnName, byte[] x) throws SQLException {
	this.updateBytes(this.findColumn(columnName), x);
    }

    /**
     * <br>
     * Updates the designated column with a character stream value. A negative
     * length reads the reader to its end.
     * </br>
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @param x
     *            the new column value
     * @param length
     *            the length of the stream
     * @throws SQLException
     *             if reading the stream fails
     */
    public void updateCharacterStream(int columnIndex, java.io.Reader x, int length) throws SQLException {
	// A null reader stores SQL NULL. Both branches store a char[], not a String.
	if (x == null)
	    updateObject(columnIndex, null);
	else {
	    char[] s = null;
	    try {
		if (length >= 0) {
		    s = new char[length];
		    int count = 0;
		    // A reader may return fewer characters than asked for. Reads therefore repeat until
		    // length characters have arrived or the reader ends.
		    while (count < length) {
			int l = x.read(s, count, length - count);
			if (l < 0)
			    break;
			count += l;
		    }
		    // If the reader ends early, only the first count characters are kept. For example,
		    // length 100 with 40 characters available gives count 40, and s is passed through
		    // ArrayUtil.subArray(s, 0, 40).
		    if (count < length)
			s = ArrayUtil.subArray(s, 0, count);
		} else {
		    // With a negative length, the reader is drained in 1024-character chunks until read
		    // returns -1.
		    CharArrayBuilder sw = new CharArrayBuilder(1024);
		    s = new char[1024];
		    int iCount = 0;
		    while ((iCount = x.read(s)) != -1) {
			sw.appendRange(s, 0, iCount);
		    }
		    s = sw.toCharArray();
		}
	    } catch (IOException ex) {
		throw SQLState.SQLException(ex.toString(), 139264);
	    }
	    updateObject(columnIndex, s);
	}
    }

    /**
     * <br>
     * Updates the designated column with a character stream value.
     * </br>
     * 
     * @param columnName
     *            the name of the column to be updated
     * @param x
     *            the new column value
     * @param length
     *            the length of the stream
     * @throws SQLException
     */
    public void updateCharacterStream(String columnName, java.io.Reader x, int length) throws SQLException {
	this.updateCharacterStream(this.findColumn(columnName), x, length);
    }

    /**
     * <br>
     * Updates the designated column with a <code>java.sql.Date</code> value.
     * </br>
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @param x
     *            the new column value
     * @throws SQLException
     */
    public void updateDate(int columnIndex, Date x) throws SQLException {
	updateObject(columnIndex, x);
    }

    /**
     * <br>
     * Updates the designated column with a <code>java.sql.Date</code> value.
     * </br>
     * 
     * @param column
     *            the name of the column to be updated
     * @param x
     *            the new column value
     * @throws SQLException
     */
    public void updateDate(String column, Date x) throws SQLException {
	this.updateDate(this.findColumn(column), x);
    }

    /**
     * <br>
     * Updates the designated column with a double value.
     * </br>
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @param x
     *            the new column value
     * @throws SQLException
     */
    public void updateDouble(int columnIndex, double x) throws SQLException {
	updateObject(columnIndex, ValueConverter.boxDouble(x));
    }

    /**
     * <br>
     * Updates the designated column with a double value.
     * </br>
     * 
     * @param column
     *            the name of the column to be updated
     * @param x
     *            the new column value
     * @throws SQLException
     */
    public void updateDouble(String column, double x) throws SQLException {
	this.updateDouble(this.findColumn(column), x);
    }

    /**
     * <br>
     * Updates the designated column with a float value.
     * </br>
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @param x
     *            the new column value
     * @throws SQLException
     */
    public void updateFloat(int columnIndex, float x) throws SQLException {
	updateObject(columnIndex, new Float(x));
    }

    /**
     * <br>
     * Updates the designated column with a float value.
     * </br>
     * 
     * @param column
     *            the name of the column to be updated
     * @param x
     *            the new column value
     * @throws SQLException
     */
    public void updateFloat(String column, float x) throws SQLException {
	this.updateFloat(this.findColumn(column), x);
    }

    /**
     * <br>
     * Updates the designated column with an int value.
     * </br>
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @param x
     *            the new column value
     * @throws SQLException
     */
    public void updateInt(int columnIndex, int x) throws SQLException {
	updateObject(columnIndex, ValueConverter.boxInt(x));
    }

    /**
     * <br>
     * Updates the designated column with an int value.
     * </br>
     * 
     * @param column
     *            the name of the column to be updated
     * @param x
     *            the new column value
     * @throws SQLException
     */
    public void updateInt(String column, int x) throws SQLException {
	this.updateInt(this.findColumn(column), x);
    }

    /**
     * <br>
     * Updates the designated column with a long value.
     * </br>
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @param x
     *            the new column value
     * @throws SQLException
     */
    public void updateLong(int columnIndex, long x) throws SQLException {
	updateObject(columnIndex, ValueConverter.boxLong(x));
    }

    /**
     * <br>
     * Updates the designated column with a long value.
     * </br>
     * 
     * @param column
     *            the name of the column to be updated
     * @param x
     *            the new column value
     * @throws SQLException
     */
    public void updateLong(String column, long x) throws SQLException {
	this.updateLong(findColumn(column), x);
    }

    /**
     * <br>
     * Updates the designated column with a null value.
     * </br>
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2.
     * @throws SQLException
     */
    public void updateNull(int columnIndex) throws SQLException {
	updateObject(columnIndex, null);
    }

    /**
     * <br>
     * Updates the designated column with a null value.
     * </br>
     * 
     * @param columnName
     *            the name of the column.
     * @throws SQLException
     */
    public void updateNull(String columnName) throws SQLException {
	this.updateNull(this.findColumn(columnName));
    }

    /**
     * <br>
     * Updates the designated column with an object value. Numbers other than
     * BigDecimal are converted with the given scale first.
     * </br>
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @param x
     *            the new column value
     * @param scale
     *            the scale to apply to numeric values
     * @throws SQLException
     */
    public void updateObject(int columnIndex, Object x, int scale) throws SQLException {
	// Only non-BigDecimal numbers go through toScaledBigDecimal with the given scale. A BigDecimal
	// keeps its own scale, and non-numbers, including null, pass through unchanged.
	if ((x instanceof Number) && !(x instanceof BigDecimal))
	    x = ValueConverter.toScaledBigDecimal(x, scale, getColumnName(columnIndex));
	this.updateObject(columnIndex, x);
    }

    /**
     * <br>
     * Updates the designated column with an object value.
     * </br>
     * 
     * @param columnName
     *            the name of the column
     * @param x
     *            the new column value
     * @throws SQLException
     */
    public void updateObject(String columnName, Object x) throws SQLException {
	this.updateObject(this.findColumn(columnName), x);
    }

    /**
     * <br>
     * Updates the designated column with an object value.
     * </br>
     * 
     * @param columnLabel
     *            the name of the column
     * @param x
     *            the new column value
     * @param scale
     *            the scale to apply to numeric values
     * @throws SQLException
     */
    public void updateObject(String columnLabel, Object x, int scale) throws SQLException {
	this.updateObject(this.findColumn(columnLabel), x, scale);
    }

    /**
     * <br>
     * Updates the designated column with a short value.
     * </br>
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @param x
     *            the new column value
     * @throws SQLException
     */
    public void updateShort(int columnIndex, short x) throws SQLException {
	updateObject(columnIndex, new Short(x));
    }

    /**
     * <br>
     * Updates the designated column with a short value.
     * </br>
     * 
     * @param column
     *            the name of the column to be updated
     * @param x
     *            the new column value
     * @throws SQLException
     */
    public void updateShort(String column, short x) throws SQLException {
	this.updateShort(this.findColumn(column), x);
    }

    /**
     * <br>
     * Updates the designated column with a String value.
     * </br>
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @param x
     *            the new column value
     * @throws SQLException
     */
    public void updateString(int columnIndex, String x) throws SQLException {
	updateObject(columnIndex, x);
    }

    /**
     * <br>
     * Updates the designated column with a String value.
     * </br>
     * 
     * @param column
     *            the name of the column to be updated
     * @param x
     *            the new column value
     * @throws SQLException
     */
    public void updateString(String column, String x) throws SQLException {
	this.updateString(this.findColumn(column), x);
    }

    /**
     * <br>
     * Updates the designated column with a <code>java.sql.Time</code> value.
     * </br>
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @param x
     *            the new column value
     * @throws SQLException
     */
    public void updateTime(int columnIndex, Time x) throws SQLException {
	updateObject(columnIndex, x);
    }

    /**
     * <br>
     * Updates the designated column with a <code>java.sql.Time</code> value.
     * </br>
     * 
     * @param column
     *            the name of the column to be updated
     * @param x
     *            the new column value
     * @throws SQLException
     */
    public void updateTime(String column, Time x) throws SQLException {
	this.updateTime(this.findColumn(column), x);
    }

    /**
     * <br>
     * Updates the designated column with a <code>java.sql.Timestamp</code>
     * value.
     * </br>
     * 
     * @param columnIndex
     *            the first column is 1, the second is 2, ...
     * @param x
     *            the new column value
     * @throws SQLException
     */
    public void updateTimestamp(int columnIndex, java.sql.Timestamp x) throws SQLException {
	updateObject(columnIndex, x);
    }

    /**
     * <br>
     * Updates the designated column with a <code>java.sql.Timestamp</code>
     * value.
     * </br>
     * 
     * @param column
     *            the name of the column to be updated
     * @param x
     *            the new column value
     * @throws SQLException
     */
    public void updateTimestamp(String column, java.sql.Timestamp x) throws SQLException {
	this.updateTimestamp(this.findColumn(column), x);
    }

    /**
     * <br>
     * Retrieves the current row number. The first row is number 1, the second
     * number 2, and so on.
     * </br>
     * 
     * @throws SQLException
     * @return the current row number; 0 if there is no current row
     */
    public int getRow() throws SQLException {
	// rowIndex starts at -1, so this returns 0 before the first row. For example, rowIndex 4 gives
	// row 5.
	return rowIndex + 1; // rowIndex is 0-based.
    }

    /**
     * <br>
     * isFirst
     * </br>
     * 
     * @throws SQLException
     * @return boolean
     */
    public boolean isFirst() throws SQLException {
	// True only when rowIndex is 0.
	return this.getRow() == 1;
    }

    /**
     * isBeforeFirst
     * 
     * @throws SQLException
     * @return boolean
     */
    public boolean isBeforeFirst() throws SQLException {
	// True for any negative rowIndex, including the initial -1.
	return this.getRow() < 1;
    }

    /**
     * Result sets of this driver hold their rows apart from the transaction, so commit leaves
     * them open.
     */
    public int getHoldability() throws SQLException {
	return HOLD_CURSORS_OVER_COMMIT;
    }

    public String getNString(int columnIndex) throws SQLException {
	return getString(columnIndex);
    }

    public String getNString(String columnLabel) throws SQLException {
	return getString(findColumn(columnLabel));
    }

    public Reader getNCharacterStream(int columnIndex) throws SQLException {
	return getCharacterStream(columnIndex);
    }

    public Reader getNCharacterStream(String columnLabel) throws SQLException {
	return getCharacterStream(findColumn(columnLabel));
    }

    public NClob getNClob(int columnIndex) throws SQLException {
	throw new SQLFeatureNotSupportedException("NClob values are not supported.");
    }

    public NClob getNClob(String columnLabel) throws SQLException {
	return getNClob(findColumn(columnLabel));
    }

    public RowId getRowId(int columnIndex) throws SQLException {
	throw new SQLFeatureNotSupportedException("RowId values are not supported.");
    }

    public RowId getRowId(String columnLabel) throws SQLException {
	return getRowId(findColumn(columnLabel));
    }

    public SQLXML getSQLXML(int columnIndex) throws SQLException {
	throw new SQLFeatureNotSupportedException("SQLXML values are not supported.");
    }

    public SQLXML getSQLXML(String columnLabel) throws SQLException {
	return getSQLXML(findColumn(columnLabel));
    }

    /**
     * The value of getObject converted to the class asked for, where it is of that class or one
     * of the getters gives it.
     */
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
	if (type == null)
	    throw SQLState.SQLException("The type is null.", 139264);
	Object value;
	if (type == String.class)
	    value = getString(columnIndex);
	else if (type == Integer.class)
	    value = Integer.valueOf(getInt(columnIndex));
	else if (type == Long.class)
	    value = Long.valueOf(getLong(columnIndex));
	else if (type == Short.class)
	    value = Short.valueOf(getShort(columnIndex));
	else if (type == Byte.class)
	    value = Byte.valueOf(getByte(columnIndex));
	else if (type == Double.class)
	    value = Double.valueOf(getDouble(columnIndex));
	else if (type == Float.class)
	    value = Float.valueOf(getFloat(columnIndex));
	else if (type == Boolean.class)
	    value = Boolean.valueOf(getBoolean(columnIndex));
	else if (type == BigDecimal.class)
	    value = getBigDecimal(columnIndex);
	else if (type == Date.class)
	    value = getDate(columnIndex);
	else if (type == Time.class)
	    value = getTime(columnIndex);
	else if (type == Timestamp.class)
	    value = getTimestamp(columnIndex);
	else if (type == byte[].class)
	    value = getBytes(columnIndex);
	else
	    value = getObject(columnIndex);
	if (wasNull())
	    return null;
	if (!type.isInstance(value))
	    throw SQLState.SQLException("Can't convert column " + columnIndex + " to " + type.getName() + ".", 139264);
	return type.cast(value);
    }

    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
	return getObject(findColumn(columnLabel), type);
    }

    public void updateNString(int columnIndex, String nString) throws SQLException {
	updateString(columnIndex, nString);
    }

    public void updateNString(String columnLabel, String nString) throws SQLException {
	updateString(findColumn(columnLabel), nString);
    }

    public void updateNClob(int columnIndex, NClob nClob) throws SQLException {
	updateClob(columnIndex, nClob);
    }

    public void updateNClob(String columnLabel, NClob nClob) throws SQLException {
	updateClob(findColumn(columnLabel), nClob);
    }

    public void updateNClob(int columnIndex, Reader reader, long length) throws SQLException {
	updateCharacterStream(columnIndex, reader, length);
    }

    public void updateNClob(String columnLabel, Reader reader, long length) throws SQLException {
	updateCharacterStream(findColumn(columnLabel), reader, length);
    }

    public void updateNClob(int columnIndex, Reader reader) throws SQLException {
	updateCharacterStream(columnIndex, reader);
    }

    public void updateNClob(String columnLabel, Reader reader) throws SQLException {
	updateCharacterStream(findColumn(columnLabel), reader);
    }

    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
	updateCharacterStream(columnIndex, x, length);
    }

    public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
	updateCharacterStream(findColumn(columnLabel), reader, length);
    }

    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
	updateCharacterStream(columnIndex, x);
    }

    public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
	updateCharacterStream(findColumn(columnLabel), reader);
    }

    /** A length past the int range reads the whole stream, as a negative length does. */
    private static int streamLength(long length) {
	return length > Integer.MAX_VALUE ? -1 : (int) length;
    }

    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
	updateAsciiStream(columnIndex, x, streamLength(length));
    }

    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
	updateAsciiStream(findColumn(columnLabel), x, streamLength(length));
    }

    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
	updateAsciiStream(columnIndex, x, -1);
    }

    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
	updateAsciiStream(findColumn(columnLabel), x, -1);
    }

    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
	updateBinaryStream(columnIndex, x, streamLength(length));
    }

    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
	updateBinaryStream(findColumn(columnLabel), x, streamLength(length));
    }

    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
	updateBinaryStream(columnIndex, x, -1);
    }

    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
	updateBinaryStream(findColumn(columnLabel), x, -1);
    }

    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
	updateCharacterStream(columnIndex, x, streamLength(length));
    }

    public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
	updateCharacterStream(findColumn(columnLabel), reader, streamLength(length));
    }

    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
	updateCharacterStream(columnIndex, x, -1);
    }

    public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
	updateCharacterStream(findColumn(columnLabel), reader, -1);
    }

    public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
	updateBinaryStream(columnIndex, inputStream, streamLength(length));
    }

    public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {
	updateBinaryStream(findColumn(columnLabel), inputStream, streamLength(length));
    }

    public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
	updateBinaryStream(columnIndex, inputStream, -1);
    }

    public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
	updateBinaryStream(findColumn(columnLabel), inputStream, -1);
    }

    public void updateClob(int columnIndex, Reader reader, long length) throws SQLException {
	updateCharacterStream(columnIndex, reader, streamLength(length));
    }

    public void updateClob(String columnLabel, Reader reader, long length) throws SQLException {
	updateCharacterStream(findColumn(columnLabel), reader, streamLength(length));
    }

    public void updateClob(int columnIndex, Reader reader) throws SQLException {
	updateCharacterStream(columnIndex, reader, -1);
    }

    public void updateClob(String columnLabel, Reader reader) throws SQLException {
	updateCharacterStream(findColumn(columnLabel), reader, -1);
    }

    public void updateRowId(int columnIndex, RowId x) throws SQLException {
	throw new SQLFeatureNotSupportedException("RowId values are not supported.");
    }

    public void updateRowId(String columnLabel, RowId x) throws SQLException {
	updateRowId(findColumn(columnLabel), x);
    }

    public void updateSQLXML(int columnIndex, SQLXML xmlObject) throws SQLException {
	throw new SQLFeatureNotSupportedException("SQLXML values are not supported.");
    }

    public void updateSQLXML(String columnLabel, SQLXML xmlObject) throws SQLException {
	updateSQLXML(findColumn(columnLabel), xmlObject);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
	if (iface.isInstance(this))
	    return iface.cast(this);
	throw SQLState.SQLException("Not a wrapper for " + iface.getName(), 139264);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
	return iface.isInstance(this);
    }
}
