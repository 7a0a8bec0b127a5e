/*
 * Provides the shared JDBC ResultSet behaviour for the driver's result sets. Subclasses supply row
 * movement and row I/O, while this class maps most typed getters and updaters onto a small core. A
 * getter resolves a label to a 1-based index through findColumn, then reads the raw cell from
 * currentRow with getCurrentValue, which also records it for wasNull. It passes the cell, with the
 * column label from getColumnName, to TypeConverter or SqlTypes for conversion. Updaters reduce
 * their argument to one object, reading streams and readers into arrays first, and pass it to the
 * two-argument updateObject. Cursor state, column metadata and the closed flag are protected
 * fields that subclasses set.
 */
package com.valsalia.sql.common;

import com.valsalia.collect.ColumnIndex;
import com.valsalia.collect.DateTimeConverter;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.TypeConverter;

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

/**
 *
 * Abstract base class of the driver's result sets.
 */

public abstract class AbstractResultSet implements ResultSet {
	/**
	 * Guards idCounter across threads; it is static because every result set draws its ids from
	 * the one shared counter.
	 */
	private final static transient Object lock = new Object();
	/**
	 * Last id handed out by nextId; 0 means none has been issued yet.
	 */
	private static transient int idCounter = 0;

	/**
	 * Returns the next id in the range 1 to Integer.MAX_VALUE. When the counter has reached
	 * MAX_VALUE it is reset to 0 before the increment, so the id after 2147483647 is 1 and the int
	 * never overflows into negative values.
	 */
	protected static int nextId() {
		synchronized (lock) {
			if (idCounter == Integer.MAX_VALUE) {
				idCounter = 0;
			}
			return ++idCounter;
		}
	}

	/**
	 * Number of columns as set by the subclass; this class only reads it back in getColumnCount.
	 */
	protected int columnCount;
	/**
	 * Column descriptors in column order: entry i describes 1-based column i+1. getColumnName
	 * reads labels from here, and a null array is reported as a closed result set.
	 */
	protected ColumnInfo[] columns;
	/**
	 * Array that getRowValue indexes, and getObject uses the entry there to choose a SQL type. It
	 * is kept apart from currentRow, which holds the values that the getters convert.
	 */
	protected Object[] rowValues;

	public abstract void readRow(final boolean[] flags, final Object[] rowData)
			throws SQLException;

	public abstract void writeRow(Object[] rowData)
			throws SQLException;

	public abstract int fetchBlock(boolean updateOnly)
			throws SQLException;

	//get columnCount
	public int getColumnCount() {
		return columnCount;
	}

	//getMetaData
	public ResultSetMetaData getMetaData() throws SQLException {
		// The metadata is built over the live columns array and marked read-only unless
		// getConcurrency, left to subclasses, reports CONCUR_UPDATABLE.
		return new ResultSetMetaDataImpl(getConcurrency() != ResultSet.CONCUR_UPDATABLE, columns);
	}

	/**
	 * Returns the label of a 1-based column, which the getters pass along for conversion messages.
	 * A null columns array raises the closed-result-set error. The getters call getCurrentValue
	 * before this, so an index outside the current row has already been rejected there.
	 */
	protected String getColumnName(final int columnIndex) throws SQLException {
		try {
			return columns[columnIndex - 1].getLabel();
		} catch (final NullPointerException ne) {
			throw ErrorFactory.create("Failed to access a closed resultSet.",
							   147456);
		}
	}

	//get columns
	public ColumnInfo[] getColumnInfos() {
		// Builds a new array of new ColumnInfo objects filled by copyFrom, with the alias set
		// separately afterwards. Callers get their own instances rather than the ones held in
		// columns.
		final ColumnInfo[] newInfos = new ColumnInfo[columns.length];
		for (int i = 0; i < columns.length; ++i) {
			newInfos[i] = new ColumnInfo();
			newInfos[i].copyFrom(columns[i]);
			newInfos[i].setAlias(columns[i].getAlias());
		}
		return newInfos;
	}

	//count rowValues.length
	public int getValueCount() {
		// Counts rowValues entries; this is set independently of columnCount.
		return rowValues.length;
	}

	//get rowValues
	public Object[] getRowValues() {
		// Hands out the array itself, so writes by the caller are seen by getRowValue and
		// getObject.
		return rowValues;
	}

	//get rowValue
	public Object getRowValue(final int columnIndex) throws SQLException {
		try {
			// columnIndex is 1-based. Index 0, or one past the end, becomes the invalid-column
			// error instead of an ArrayIndexOutOfBoundsException.
			return rowValues[columnIndex - 1];
		} catch (final ArrayIndexOutOfBoundsException ae) {
			throw ErrorFactory.create("Invalid column index: " + columnIndex,
					217346);
		}
	}

	//get tableName return null if it has no tableName
	public abstract String getTableName();

	/**
	 * Defaults to scroll-insensitive. setType stores any int unchecked, and setFetchDirection
	 * reads this value to reject non-forward directions on forward-only sets.
	 */
	protected int type = ResultSet.TYPE_SCROLL_INSENSITIVE;
	/**
	 * Values of the row under the cursor, indexed from 0. It is null while no row is selected:
	 * getRow then returns 0 and the getters raise the "move the cursor" error.
	 */
	protected transient Object[] currentRow = null;

	public void setType(final int typeID) {
		type = typeID;
	}

	//get Type
	public int getType() throws SQLException {
		return type;
	}

	//get CurrentRow
	public Object[] getCurrentRow() {
		return currentRow;
	}


	/**
	 * Raw value of the most recent getCurrentValue call, on any column. wasNull answers from it
	 * alone.
	 */
	private Object lastValue = null;

	/**
	 * Central read for the getters. It turns the 1-based index into an array slot, remembers the
	 * raw value for wasNull and returns it unconverted. A null currentRow raises the cursor error
	 * and an index outside the row raises the invalid-column error. On either failure lastValue
	 * keeps its previous value.
	 */
	protected Object getCurrentValue(final int colIndex) throws SQLException {
		try {
			lastValue = currentRow[colIndex - 1];
			return lastValue;
		} catch (final NullPointerException ne) {
			throw ErrorFactory.create(
					"Please move the cursor to a data row first!",
					139264);
		} catch (final ArrayIndexOutOfBoundsException ae) {
			throw ErrorFactory.create("Invalid column index: " + colIndex,
					217346);
		}
	}

	//fetchDirection
	protected transient int fetchDirection = ResultSet.FETCH_FORWARD;

	//set FetchDirection
	public void setFetchDirection(final int direction)
			throws SQLException {
		// On a forward-only set, any direction other than FETCH_FORWARD is rejected before the
		// switch, even a legal one such as FETCH_REVERSE.
		if (type == ResultSet.TYPE_FORWARD_ONLY
				&& direction != ResultSet.FETCH_FORWARD) {
			throw ErrorFactory.create("the result set type is TYPE_FORWARD_ONLY.",
					139299);
		}
		// All three legal directions are accepted but stored as FETCH_FORWARD, so
		// setFetchDirection(FETCH_REVERSE) followed by getFetchDirection returns FETCH_FORWARD.
		// Any other int raises an error.
		switch (direction) {
		case FETCH_FORWARD:
		case FETCH_REVERSE:
		case FETCH_UNKNOWN:
			fetchDirection = FETCH_FORWARD;
			break;
		default:
			throw ErrorFactory
					.create(
							"ResultSet.setFetchDirection(int direction) only accept ResultSet.FETCH_FORWARD, "
									+ "ResultSet.FETCH_REVERSE or ResultSet.FETCH_UNKNOWN",
							139299);
		}
	}

	//get FetchDirection
	public int getFetchDirection() throws SQLException {
		return fetchDirection;
	}

	//warning
	protected transient SQLWarning warnings = null;

	/**
	 * The first warning becomes the head. Later ones go through setNextWarning on the head, which
	 * follows the JDBC exception chain and appends at its end, so warnings keep their arrival
	 * order.
	 */
	public void addWarning(final SQLWarning warning) {
		if (warnings == null) {
			warnings = warning;
		} else {
			warnings.setNextWarning(warning);
		}
	}

	//get warning
	public SQLWarning getWarnings() throws SQLException {
		return warnings;
	}

	//clear warnings
	public void clearWarnings() throws SQLException {
		// Drops the whole chain by clearing its head; the next addWarning starts a new chain.
		warnings = null;
	}

	//Statement
	protected transient Statement statement = null;

	//get Statement
	public Statement getStatement() throws SQLException {
		return this.statement;
	}

	//findColumn
	protected transient ColumnIndex columnIndex = null;

	/**
	 * Resolves a label to a 1-based index in up to three tries: the label as given, then a form
	 * built by TypeConverter from the label and the table name, then the label with its edge
	 * blanks trimmed. Example: " price " misses both lookups, so the method recurses with "price";
	 * if that sits at position 2, the result is 3.
	 */
	public int findColumn(final String columnLabel) throws SQLException {
		int columnIdx = -1;
		try {
			columnIdx = columnIndex.indexOf(columnLabel);
			if (columnIdx < 0) {
				// The table-based attempt is made only when the result set reports a table name.
				if(getTableName() != null)
				{
					String quoteString = null;
					columnIdx = columnIndex.indexOf(TypeConverter.toStringValue(TypeConverter
							.toBytes(columnLabel, quoteString), getTableName()));
				}
				// The trim retry runs only when the first or last character is a space. A label
				// without edge spaces fails at once, and the trimmed label no longer qualifies, so
				// the recursion stops after one level; " " trims to "" and raises the invalid-name
				// error.
				if (columnIdx < 0) {
					if (columnLabel != null
							&& columnLabel.length() > 0
							&& (columnLabel.charAt(0) == ' ' || columnLabel
									.charAt(columnLabel.length() - 1) == ' ')) {
						return findColumn(columnLabel.trim());
					} else {
						throw ErrorFactory.create("Invalid column name: "
								+ columnLabel,
								213249);
					}
				}
			}
		} catch (final NullPointerException ne) {
			throw ErrorFactory.create("Failed to access a closed resultSet.",
							   147456);
		}
		// Converts the 0-based position to the 1-based index that JDBC callers expect.
		return ++columnIdx;
	}

	//fetchSize
	protected transient int fetchSize = 0;

	//set FetchSize
	public void setFetchSize(final int rows) throws SQLException {
		// Negative sizes are rejected with an error that quotes the value. A size of 0 is replaced
		// by 10, so setFetchSize(0) followed by getFetchSize() returns 10; any positive size is
		// kept as given.
		if (rows < 0) {
			throw ErrorFactory.create(
					"Error: rows>=0 in ResultSet.setFetchSize(int rows), but you have used "
							+ rows + ".", 139299);
		}
		if (rows == 0) {
			fetchSize = 10;
		} else {
			fetchSize = rows;
		}
	}

	//get FetchSize
	public int getFetchSize() throws SQLException {
		return fetchSize;
	}

	//closed
	protected boolean closed = false;

	//isClosed
	public boolean isClosed() throws SQLException {
		return closed;
	}

	//checkOpen()
	protected void checkOpen() throws SQLException {
		// Raises the same closed-result-set error that the getters raise for null column data.
		if (closed) {
			throw ErrorFactory.create("Failed to access a closed resultSet.",
					147456);
		}
	}
	
    //finalize()
    protected void finalize()
	{
		// close is left to subclasses. Any SQLException it throws during finalization is dropped
		// so that finalization completes.
		try
		{
			close();
		}
		catch (SQLException e)
		{
			//do nothing
		}
	}

	//getBigDecimal(String columnLabel, int scale)
    public BigDecimal getBigDecimal(final String columnLabel, final int scale)
            throws SQLException {
        // Label forms like this one resolve the label first, so an unknown label fails with the
        // invalid-name error before any other check.
        return getBigDecimal(findColumn(columnLabel), scale);
    }

    //getBigDecimal(int columnIndex, int scale)
    public BigDecimal getBigDecimal(final int columnIndex, final int scale)
            throws SQLException {
		// A negative scale is rejected before the cell is read, so this error comes even when no
		// row is selected.
		if (scale < 0) {
			throw ErrorFactory.create(
					"The scale value of ResultSet.getBigDecimal should >=0",
					139299);
		}

        // TypeConverter applies the scale; the column label goes along for its messages.
        return TypeConverter.toScaledBigDecimal(getCurrentValue(columnIndex), scale,
                getColumnName(columnIndex));
    }

    //getUnicodeStream(int columnIndex)
    public InputStream getUnicodeStream(final int columnIndex)
            throws SQLException {
        // The Unicode stream is produced by the same SqlTypes.toBinaryStream conversion, applied
        // to the raw cell.
        return SqlTypes.toBinaryStream(getCurrentValue(columnIndex),
                getColumnName(columnIndex));
    }

    //getUnicodeStream(String columnLabel)
    public InputStream getUnicodeStream(final String columnLabel)
            throws SQLException {
        return getUnicodeStream(findColumn(columnLabel));
    }

    //getAsciiStream(int columnIndex)
    public InputStream getAsciiStream(final int columnIndex) throws SQLException {
        // SqlTypes turns the raw cell into an ASCII stream.
        return SqlTypes.toAsciiStream(getCurrentValue(columnIndex), getColumnName(columnIndex));
    }

	//getAsciiStream(String columnLabel)
    public InputStream getAsciiStream(final String columnLabel) throws SQLException {
        return getAsciiStream(findColumn(columnLabel));
    }

    //int columnIndex
    public BigDecimal getBigDecimal(final int columnIndex) throws SQLException {
        // Unlike the scaled form, this has no scale argument and no scale check.
        return TypeConverter.toBigDecimal(getCurrentValue(columnIndex),
                getColumnName(columnIndex));
    }

    //String columnLabel
    public BigDecimal getBigDecimal(final String columnLabel) throws SQLException {
        return getBigDecimal(findColumn(columnLabel));
    }

    //getBinaryStream(int columnIndex)
    public InputStream getBinaryStream(final int columnIndex) throws SQLException {
        // TypeConverter.toInputStream turns the raw cell into a stream.
        return TypeConverter.toInputStream(getCurrentValue(columnIndex),
                getColumnName(columnIndex));
    }

    //getBinaryStream(String columnLabel)
    public InputStream getBinaryStream(final String columnLabel)
            throws SQLException {
        return getBinaryStream(findColumn(columnLabel));
    }

    //getBoolean(int columnIndex)
	public boolean getBoolean(final int columnIndex) throws SQLException {
        // toBoolean receives only the value, not the column label that most other conversions get.
        return TypeConverter.toBoolean(getCurrentValue(columnIndex));
	}

    //getBoolean(String columnLabel)
    public boolean getBoolean(final String columnLabel) throws SQLException {
        return getBoolean(findColumn(columnLabel));
    }

	//getByte(int columnIndex)
	public byte getByte(final int columnIndex) throws SQLException {
        return TypeConverter.toByte(getCurrentValue(columnIndex), getColumnName(columnIndex));
	}

    //getByte(String columnLabel)
	public byte getByte(final String columnLabel) throws SQLException {
		return getByte(findColumn(columnLabel));
	}

	//getBytes(int columnIndex)
	public byte[] getBytes(final int columnIndex) throws SQLException {
        return TypeConverter.toBytes(getCurrentValue(columnIndex), getColumnName(columnIndex));
	}

    //getBytes(String columnLabel)
	public byte[] getBytes(final String columnLabel) throws SQLException {
		return getBytes(findColumn(columnLabel));
	}

	//calendar
	private Calendar calendar = DateTimeConverter.createCalendar();

	//getCalendar
	public Calendar getCalendar() {
		// Returns the instance's own calendar, not a copy.
		return calendar;
	}

	//getDate(int columnIndex)
	public Date getDate(final int columnIndex) throws SQLException {
		// Date, time and timestamp getters without a Calendar all use the single per-instance
		// calendar created by DateTimeConverter.createCalendar.
		return getDate(columnIndex, getCalendar());
	}

	//getDate(String columnLabel)
	public Date getDate(final String columnLabel) throws SQLException {
		return getDate(findColumn(columnLabel));
	}

	//getDate(String columnLabel, Calendar cal)
	public Date getDate(final String columnLabel, final Calendar cal) throws SQLException {
		return getDate(findColumn(columnLabel), cal);
	}

	//getDouble(int columnIndex)
	public double getDouble(final int columnIndex) throws SQLException {
        return TypeConverter.toDouble(getCurrentValue(columnIndex), getColumnName(columnIndex), null);
	}

	//getDouble(String columnLabel)
	public double getDouble(final String columnLabel) throws SQLException {
		return getDouble(findColumn(columnLabel));
	}

	//getFloat(int columnIndex)
	public float getFloat(final int columnIndex) throws SQLException {
        return TypeConverter.toFloat(getCurrentValue(columnIndex), getColumnName(columnIndex));
	}

	//getFloat(String columnLabel)
	public float getFloat(final String columnLabel) throws SQLException {
		return getFloat(findColumn(columnLabel));
	}

	//getInt(int columnIndex)
	public int getInt(final int columnIndex) throws SQLException {
        return TypeConverter.toInt(getCurrentValue(columnIndex), getColumnName(columnIndex));
	}

	//getInt(String columnLabel)
	public int getInt(final String columnLabel) throws SQLException {
		return getInt(findColumn(columnLabel));
	}

	//getLong(int columnIndex)
	public long getLong(final int columnIndex) throws SQLException {
        return TypeConverter.toLong(getCurrentValue(columnIndex), getColumnName(columnIndex));
	}

	//getLong(String columnLabel)
	public long getLong(final String columnLabel) throws SQLException {
		return getLong(findColumn(columnLabel));
	}

    //getObject(int columnIndex)
    public Object getObject(final int columnIndex) throws SQLException {
        // The SQL type comes from the rowValues entry at this index, not from the current row's
        // value, and it decides the Java type returned. The non-standard codes are routed as
        // written: 1117 with the binary types, 1115 to getCharacter, 1116 with SMALLINT.
        final int colType = SqlTypes.getSqlType(getRowValue(columnIndex));
        switch (colType) {
        case java.sql.Types.BINARY:
        case 1117:
        case java.sql.Types.VARBINARY:
            return getBytes(columnIndex);
        // Long text held as char[] or byte[] becomes a String; any other value, null included, is
        // returned as stored.
        case java.sql.Types.LONGVARCHAR: {
            final Object obj = getCurrentValue(columnIndex);
            if (obj instanceof char[] || obj instanceof byte[]) {
                return TypeConverter.toStringValue(obj, getColumnName(columnIndex));
            }
            return obj;
        }
        case java.sql.Types.VARCHAR:
        case java.sql.Types.CHAR:
            return getString(columnIndex);
        case java.sql.Types.DECIMAL:
        case java.sql.Types.NUMERIC:
            return getBigDecimal(columnIndex);
        case java.sql.Types.DATE:
            return getDate(columnIndex);
        case java.sql.Types.TIME:
            return getTime(columnIndex);
		case java.sql.Types.TIMESTAMP:
			return getTimestamp(columnIndex);
        case 1115:
            return getCharacter(columnIndex);
        // The remaining types read the raw cell first, so a null cell returns null without
        // conversion. That read also sets lastValue for wasNull.
        default:
            final Object obj = getCurrentValue(columnIndex);
            if (obj == null) {
                return obj;
            }
            switch (colType) {
            case java.sql.Types.BIT:
            case java.sql.Types.BOOLEAN:
               // Converts through getBoolean and returns the shared Boolean constants.
               return getBoolean(columnIndex) ? Boolean.TRUE : Boolean.FALSE;
            case java.sql.Types.TINYINT:
                return new Byte(getByte(columnIndex));
            case java.sql.Types.SMALLINT:
            case 1116:
                return new Short(getShort(columnIndex));
            case java.sql.Types.BIGINT:
                return TypeConverter.toLongObject(obj, getColumnName(columnIndex));
            case java.sql.Types.INTEGER:
                return TypeConverter.toIntegerObject(obj, getColumnName(columnIndex));
            case java.sql.Types.FLOAT:
            case java.sql.Types.DOUBLE:
            	if (obj instanceof Number)
            	{
            		return obj;
            	}
            	return TypeConverter.toDoubleObject(obj, getColumnName(columnIndex),
					null);
			case java.sql.Types.JAVA_OBJECT:
				// A JAVA_OBJECT cell is passed to TypeConverter.deserialize, and its result is
				// returned.
				return TypeConverter.deserialize(obj);
			case java.sql.Types.REAL:
				return new Float(getFloat(columnIndex));
			case java.sql.Types.BLOB:
				// Binary data held as byte[] is returned as the array itself; any other value is
				// turned into a Blob through getBlob.
				if (obj instanceof byte[]) {
					return obj;
				}
				return getBlob(columnIndex);
			case java.sql.Types.CLOB:
				// Text held as char[] is returned as the array itself; any other value is turned
				// into a Clob through getClob.
				if (obj instanceof char[]) {
					return obj;
				}
				return getClob(columnIndex);
			default:
				// Types not listed above come back as stored.
				return obj;
			}
		}
	}

    //getObject(String columnLabel)
    public Object getObject(final String columnLabel) throws SQLException {
        return getObject(findColumn(columnLabel));
    }

    //getShort(int columnIndex)
    public short getShort(final int columnIndex) throws SQLException {
        // Used by getObject for SMALLINT and 1116 columns, whose result is boxed into a Short.
        return TypeConverter.toShort(getCurrentValue(columnIndex),
                getColumnName(columnIndex));
    }

    //getShort(String columnLabel)
    public short getShort(final String columnLabel) throws SQLException {
        return getShort(findColumn(columnLabel));
    }

    //getString(int columnIndex)
    public String getString(final int columnIndex) throws SQLException {
        return TypeConverter.toStringValue(getCurrentValue(columnIndex),
                getColumnName(columnIndex));
    }

    // getCharacter(int columnIndex)
    public Character getCharacter(final int columnIndex) throws SQLException {
        // Serves getObject's 1115 branch. Like getBoolean, it passes no column label.
        return TypeConverter.toCharacter(getCurrentValue(columnIndex));
    }

    //getString(String columnLabel)
    public String getString(final String columnLabel) throws SQLException {
        return getString(findColumn(columnLabel));
    }

    //getTime(int columnIndex)
	public Time getTime(final int columnIndex) throws SQLException {
		return getTime(columnIndex, getCalendar());
	}

    //getTime(String columnLabel)
	public Time getTime(final String columnLabel) throws SQLException {
		return getTime(findColumn(columnLabel));
	}

    //getTime(String columnLabel, Calendar cal)
	public Time getTime(final String columnLabel, final Calendar cal) throws SQLException {
		return getTime(findColumn(columnLabel), cal);
	}

    //getTimestamp(int columnIndex)
	public Timestamp getTimestamp(final int columnIndex) throws SQLException {
		return getTimestamp(columnIndex, getCalendar());
	}

    //getTimestamp(String columnLabel)
	public Timestamp getTimestamp(final String columnLabel) throws SQLException {
		return getTimestamp(findColumn(columnLabel));
	}

    //getTimestamp(String columnLabel, Calendar cal)
	public Timestamp getTimestamp(final String columnLabel, final Calendar cal) throws SQLException {
		return getTimestamp(findColumn(columnLabel), cal);
	}

    public boolean wasNull() throws SQLException {
        // True when the value read by the last getCurrentValue call was null. Because lastValue
        // starts as null, it is also true before any read.
        return lastValue == null;
    }

	//getDate(int columnIndex, Calendar cal)
	public Date getDate(final int columnIndex, final Calendar cal)
			throws SQLException {
		// The calendar and the column label go to TypeConverter along with two fixed arguments.
		// The time and timestamp forms below pass the same fixed arguments.
		return TypeConverter.toSqlDateWithCalendar(getCurrentValue(columnIndex), cal, getColumnName(columnIndex), null, true);
	}

	//getTime(int columnIndex, Calendar cal)
	public Time getTime(final int columnIndex, final Calendar cal)
			throws SQLException {
		return TypeConverter.toTimeWithCalendar(getCurrentValue(columnIndex), cal, getColumnName(columnIndex),
				null, true);
	}

	//getTimestamp(int columnIndex, Calendar cal)
	public Timestamp getTimestamp(final int columnIndex, final Calendar cal)
			throws SQLException {
		return TypeConverter.toTimestampWithCalendar(getCurrentValue(columnIndex), cal, getColumnName(columnIndex),
				null, true);
	}

	//getArray(int columnIndex)
	public Array getArray(final int columnIndex) throws SQLException {
		// A null cell gives null, and a value that already implements java.sql.Array is returned
		// as is. Any other value raises an error naming its class and contents.
		final Object obj = getCurrentValue(columnIndex);
		if (obj == null) {
			return null;
		}
		if (obj instanceof Array) {
			return (Array) obj;
		}
		throw ErrorFactory.create("Failed to get a java.sql.Array object from "
						   + obj.getClass().getName() + ": " + obj,
						   139264);
	}

    //getArray(String columnLabel)
	public Array getArray(final String columnLabel) throws SQLException {
		return getArray(findColumn(columnLabel));
	}

	//getBlob(int columnIndex)
	public Blob getBlob(final int columnIndex) throws SQLException {
        return SqlTypes.toBlob(getCurrentValue(columnIndex),
                getColumnName(columnIndex));
	}

    //getBlob(String columnLabel)
	public Blob getBlob(final String columnLabel) throws SQLException {
		return getBlob(findColumn(columnLabel));
	}

	//getCharacterStream(int columnIndex)
	public Reader getCharacterStream(final int columnIndex)
			throws SQLException {
        return SqlTypes.toCharacterStream(getCurrentValue(columnIndex),
                getColumnName(columnIndex));
	}

    //getCharacterStream(String columnLabel)
	public Reader getCharacterStream(final String columnLabel)
			throws SQLException {
		return getCharacterStream(findColumn(columnLabel));
	}

	//getClob(int columnIndex)
	public Clob getClob(final int columnIndex) throws SQLException {
        return SqlTypes.toClob(getCurrentValue(columnIndex),
                getColumnName(columnIndex));
	}

    //getClob(String columnLabel)
	public Clob getClob(final String columnLabel) throws SQLException {
		return getClob(findColumn(columnLabel));
	}

	//getRef(int columnIndex)
	public Ref getRef(final int columnIndex) throws SQLException {
		// Follows the same pattern as getArray: null gives null, an existing Ref is returned, and
		// anything else raises an error.
		final Object obj = getCurrentValue(columnIndex);
		if (obj == null) {
			return null;
		}
		if (obj instanceof Ref) {
			return (Ref) obj;
		}
		throw ErrorFactory.create("Failed to get a java.sql.Ref value  from "
						   + obj.getClass().getName() + ": " + obj,
						   139264);
	}

    //getRef(String columnLabel)
	public Ref getRef(final String columnLabel) throws SQLException {
		return getRef(findColumn(columnLabel));
	}

	public Object getObject(final int i, final java.util.Map map) throws SQLException {
		// The class name comes from a ColumnInfo if rowValues holds one at this index, otherwise
		// from SqlTypes based on the stored value. The map only decides whether the read goes
		// ahead. When the name is a key, the result is exactly what getObject(i) returns;
		// otherwise an error naming the class is raised.
		final Object obj = getRowValue(i);
		String className;
		if (obj instanceof ColumnInfo) {
			className = ((ColumnInfo) obj).getJavaClassName();
		} else {
			className = SqlTypes.getColumnClassName(obj);
		}
		if (map.containsKey(className)) {
			return getObject(i);
		}
		throw ErrorFactory.create("No type mapping defined for" + className
						   + " data type.",
						   139264);
	}

    //getObject(String columnLabel, Map map)
	public Object getObject(final String columnLabel, final java.util.Map map) throws SQLException {
		return getObject(findColumn(columnLabel), map);
	}

    //getURL(int columnIndex)
	public URL getURL(final int columnIndex) throws SQLException {
        return SqlTypes.toUrl(getCurrentValue(columnIndex),
                getColumnName(columnIndex));
	}

    //getURL(String columnLabel)
	public URL getURL(final String columnLabel) throws SQLException {
		return getURL(findColumn(columnLabel));
	}

	//updateRef(int columnIndex, Ref x)
	public void updateRef(final int columnIndex, final Ref x) throws SQLException {
		// Ref, Blob, Clob and Array updates store the given object itself through the two-argument
		// updateObject.
		updateObject(columnIndex, x);
	}

    //updateRef(String columnLabel, Ref x)
	public void updateRef(final String columnLabel, final Ref x) throws SQLException {
        updateRef(findColumn(columnLabel), x);
    }

	//updateBlob(int columnIndex, Blob x)
	public void updateBlob(final int columnIndex, final Blob x) throws SQLException {
        updateObject(columnIndex, x);
	}

	//updateBlob(String columnLabel, Blob x)
	public void updateBlob(final String columnLabel, final Blob x) throws SQLException {
        updateBlob(findColumn(columnLabel), x);
	}

	//updateClob(int columnIndex, Clob x)
	public void updateClob(final int columnIndex, final Clob x) throws SQLException {
        updateObject(columnIndex, x);
	}

	//updateClob(String columnLabel, Clob x)
	public void updateClob(final String columnLabel, final Clob x) throws SQLException {
        updateClob(findColumn(columnLabel), x);
	}

	//updateArray(int columnIndex, Array x)
	public void updateArray(final int columnIndex, final Array x) throws SQLException {
        updateObject(columnIndex, x);
	}

	//updateArray(String columnLabel, Array x)
	public void updateArray(final String columnLabel, final Array x) throws SQLException {
        updateArray(findColumn(columnLabel), x);
	}

	//updateAsciiStream(int columnIndex, InputStream x, int length)
	public void updateAsciiStream(final int columnIndex, final InputStream x, final int length)
			throws SQLException {
		// Reads at most length bytes through readBlock before the column is touched, so a stream
		// shorter than length stores only the bytes it had. An I/O failure is wrapped as a
		// SQLException, and the column is then left unchanged.
		final byte[] strBuf;
		try {
			strBuf = readBlock(x, length);
		} catch (final IOException ioe) {
			throw ErrorFactory.wrap(ioe, 139264);
		}
		updateObject(columnIndex, strBuf);
	}

	//updateAsciiStream(String columnLabel, InputStream x, int length)
	public void updateAsciiStream(final String columnLabel, final InputStream x, final int length)
			throws SQLException {
		updateAsciiStream(findColumn(columnLabel), x, length);
	}

	//updateBigDecimal(int columnIndex, BigDecimal x)
	public void updateBigDecimal(final int columnIndex, final BigDecimal x) throws SQLException {
		updateObject(columnIndex, x);
	}

	//updateBigDecimal(String columnLabel, BigDecimal x)
	public void updateBigDecimal(final String columnLabel, final BigDecimal x)
			throws SQLException {
		updateBigDecimal(findColumn(columnLabel), x);
	}

	//updateBinaryStream(int columnIndex, InputStream x, int length)
	public void updateBinaryStream(final int columnIndex, final InputStream x,
			final int length) throws SQLException {
		// There are three cases. A null stream stores SQL NULL. A non-negative length reads at
		// most that many bytes, so length 5 on a 3-byte stream stores 3 bytes. A negative length
		// reads the stream to its end.
		if (x == null) {
			updateObject(columnIndex, null);
		} else if (length >= 0) {
			final byte[] strBuf;
			try {
				strBuf = readBlock(x, length);
			} catch (final IOException ioe) {
				throw ErrorFactory.wrap(ioe, 393216);
			}
			updateObject(columnIndex, strBuf);
		} else {
			// Read-to-end path: 1024-byte chunks are appended to a ByteBuilder sized at 4096 until
			// read returns -1, and the collected bytes are stored.
			final byte[] strBuf = new byte[1024];
			final com.valsalia.collect.ByteBuilder strOut = new com.valsalia.collect.ByteBuilder(
					4 * strBuf.length);
			int i = 0;
			try {
				while ((i = x.read(strBuf)) >= 0) {
					strOut.write(strBuf, 0, i);
				}
			} catch (final IOException ioe) {
				throw ErrorFactory.wrap(ioe, 139264);
			}
			updateObject(columnIndex, strOut.toBytes());
		}
	}

	//updateBinaryStream(String columnLabel, InputStream x, int length)
	public void updateBinaryStream(final String columnLabel, final InputStream x,
			final int length) throws SQLException {
		updateBinaryStream(findColumn(columnLabel), x, length);
	}

	//updateBoolean(int columnIndex, boolean x)
	public void updateBoolean(final int columnIndex, final boolean x) throws SQLException {
		updateObject(columnIndex, x ? Boolean.TRUE : Boolean.FALSE);
	}

	//updateBoolean(String columnLabel, boolean x)
	public void updateBoolean(final String columnLabel, final boolean x) throws SQLException {
		updateBoolean(findColumn(columnLabel), x);
	}

	//updateByte(int columnIndex, byte x)
	public void updateByte(final int columnIndex, final byte x) throws SQLException {
		updateObject(columnIndex, new Byte(x));
	}

	//updateByte(String columnLabel, byte x)
	public void updateByte(final String columnLabel, final byte x) throws SQLException {
		updateByte(findColumn(columnLabel), x);
	}

	//updateBytes(int columnIndex, byte[] x)
	public void updateBytes(final int columnIndex, final byte[] x) throws SQLException {
		updateObject(columnIndex, x);
	}

	//updateBytes(String columnLabel, byte[] x)
	public void updateBytes(final String columnLabel, final byte[] x) throws SQLException {
		updateBytes(findColumn(columnLabel), x);
	}

	//updateCharacterStream(int columnIndex, Reader x, int length)
	public void updateCharacterStream(final int columnIndex, final Reader x, final int length)
			throws SQLException {
		// A null reader stores SQL NULL. A non-negative length sizes the buffer to that length and
		// fills it until full or until end of data. A negative length collects 512-char chunks to
		// the end of the reader.
		if (x == null) {
			updateObject(columnIndex, null);
		} else {
			char[] strBuf = new char[(length >= 0) ? length : 512];
			try {
				if (length >= 0) {
					int len = 0;
					for (len = 0; len < length; ) {
						final int len2 = x.read(strBuf, len, length - len);
						if (len2 < 0) {
							break;
						}
						len += len2;
					}
					// Cuts the buffer down to what was read: length 10 on a reader holding 6 chars
					// stores a 6-char array.
					if (len < length) {
						strBuf = com.valsalia.collect.ArrayOps.subArray(strBuf, 0, len);
					}
				} else {
					final com.valsalia.collect.TextWriter strOut = new com.valsalia.collect.TextWriter(1024);
					int i = 0;
					while ((i = x.read(strBuf)) != -1) {
						strOut.append(strBuf, 0, i);
					}
					// The collected characters replace the 512-char scratch buffer as the value to
					// store.
					strBuf = strOut.toCharArray();
				}
			} catch (final IOException ioe) {
				throw ErrorFactory.wrap(ioe, 139264);
			}
			// The column receives a char[], not a String.
			updateObject(columnIndex, strBuf);
		}
	}

	//updateCharacterStream(String columnLabel, Reader x, int length)
	public void updateCharacterStream(final String columnLabel, final Reader x,
			final int length) throws SQLException {
		updateCharacterStream(findColumn(columnLabel), x, length);
	}

	//updateDate(int columnIndex, Date x)
	public void updateDate(final int columnIndex, final Date x) throws SQLException {
		updateObject(columnIndex, x);
	}

	//updateDate(String columnLabel, Date x)
	public void updateDate(final String columnLabel, final Date x) throws SQLException {
		updateDate(findColumn(columnLabel), x);
	}

	//updateDouble(int columnIndex, double x)
	public void updateDouble(final int columnIndex, final double x) throws SQLException {
        updateObject(columnIndex, Double.valueOf(x));
	}

	//updateDouble(String columnLabel, double x)
	public void updateDouble(final String columnLabel, final double x) throws SQLException {
		updateDouble(findColumn(columnLabel), x);
	}

	//updateFloat(int columnIndex, float x)
	public void updateFloat(final int columnIndex, final float x) throws SQLException {
		updateObject(columnIndex, new Float(x));
	}

	//updateFloat(String columnLabel, float x)
	public void updateFloat(final String columnLabel, final float x) throws SQLException {
		updateFloat(findColumn(columnLabel), x);
	}

	//updateInt(int columnIndex, int x)
	public void updateInt(final int columnIndex, final int x) throws SQLException {
        updateObject(columnIndex, Integer.valueOf(x));
	}

	//updateInt(String columnLabel, int x)
	public void updateInt(final String columnLabel, final int x) throws SQLException {
		updateInt(findColumn(columnLabel), x);
	}

	//updateLong(int columnIndex, long x)
	public void updateLong(final int columnIndex, final long x) throws SQLException {
        updateObject(columnIndex, Long.valueOf(x));
	}

	//updateLong(String columnLabel, long x)
	public void updateLong(final String columnLabel, final long x) throws SQLException {
		updateLong(findColumn(columnLabel), x);
	}

	//updateNull(int columnIndex)
	public void updateNull(final int columnIndex) throws SQLException {
		updateObject(columnIndex, null);
	}

	//updateNull(String columnLabel)
	public void updateNull(final String columnLabel) throws SQLException {
		updateNull(findColumn(columnLabel));
	}

	//updateObject(int columnIndex, Object x, int scale)
	public void updateObject(final int columnIndex, final Object x, final int scale)
			throws SQLException {
		// A Number other than BigDecimal is converted to a BigDecimal with the given scale, while
		// a BigDecimal keeps its own scale. For a Reader or InputStream the scale is used as the
		// length to read, so a negative scale reads to the end. Any other value is stored with the
		// scale ignored.
		if (x instanceof Number) {
			if (!(x instanceof BigDecimal)) {
				updateObject(columnIndex, TypeConverter.toScaledBigDecimal(x, scale, getColumnName(columnIndex)));
			} else {
				updateObject(columnIndex, x);
			}
		} else if (x instanceof Reader) {
			updateCharacterStream(columnIndex, (Reader) x, scale);
		} else if (x instanceof InputStream) {
			updateBinaryStream(columnIndex, (InputStream) x, scale);
		} else {
			updateObject(columnIndex, x);
		}
	}

	//updateObject(String columnLabel, Object x)
	public void updateObject(final String columnLabel, final Object x) throws SQLException {
		updateObject(findColumn(columnLabel), x);
	}

	//updateObject(String columnLabel, Object x, int scale)
	public void updateObject(final String columnLabel, final Object x, final int scale)
			throws SQLException {
		updateObject(findColumn(columnLabel), x, scale);
	}

	//updateShort(int columnIndex, short x)
	public void updateShort(final int columnIndex, final short x) throws SQLException {
		updateObject(columnIndex, new Short(x));
	}

	//updateShort(String columnLabel, short x)
	public void updateShort(final String columnLabel, final short x) throws SQLException {
		updateShort(findColumn(columnLabel), x);
	}

	//updateString(int columnIndex, String x)
	public void updateString(final int columnIndex, final String x) throws SQLException {
		updateObject(columnIndex, x);
	}

	//updateString(String columnLabel, String x)
	public void updateString(final String columnLabel, final String x) throws SQLException {
		updateString(findColumn(columnLabel), x);
	}

	//updateTime(int columnIndex, Time x)
	public void updateTime(final int columnIndex, final Time x) throws SQLException {
		updateObject(columnIndex, x);
	}

	//updateTime(String columnLabel, Time x)
	public void updateTime(final String columnLabel, final Time x) throws SQLException {
		updateTime(findColumn(columnLabel), x);
	}

	//updateTimestamp(int columnIndex, Timestamp x)
	public void updateTimestamp(final int columnIndex, final Timestamp x) throws SQLException {
		updateObject(columnIndex, x);
	}

	//updateTimestamp(String columnLabel, Timestamp x)
	public void updateTimestamp(final String columnLabel, final Timestamp x)
			throws SQLException {
		updateTimestamp(findColumn(columnLabel), x);
	}

	//get row index
	public int getRow() throws SQLException {
		// rowIndex is 0-based and counts only while a row is selected. With rowIndex 4 and a
		// current row the result is 5; with no current row it is 0, whatever rowIndex holds.
		return currentRow == null ? 0 : rowIndex + 1;
	}

	public boolean isFirst() throws SQLException {
		// Depends only on getRow, so it is true whenever rowIndex is 0 and a row is selected.
		return getRow() == 1;
	}
	
	public boolean isBeforeFirst() throws SQLException {
		// True whenever no row is selected, since getRow then returns 0.
		return getRow() < 1;
	}

	//HOLD_CURSORS_OVER_COMMIT
	public final static int HOLD_CURSORS_OVER_COMMIT = 1;

	//CLOSE_CURSORS_AT_COMMIT
	public final static int CLOSE_CURSORS_AT_COMMIT = 2;

	//rowIndex
	protected transient int rowIndex = -1;

	//JDBC 4: the value of a column as the given class
	public <T> T getObject(final int columnIndex, final Class<T> type) throws SQLException {
		// Goes through getObject's type mapping first. A null value, or one already of the wanted
		// type, is cast and returned. A request for String is served by getString, so any column
		// can be read as text, and any other target type raises an error.
		final Object value = getObject(columnIndex);
		if (value == null || type.isInstance(value))
			return type.cast(value);
		if (type == String.class)
			return type.cast(getString(columnIndex));
		throw ErrorFactory.create("Can't convert column " + columnIndex + " to " + type.getName(), 217346);
	}

	public <T> T getObject(final String columnLabel, final Class<T> type) throws SQLException {
		// The label is resolved before any conversion, so an unknown label raises the invalid-name
		// error.
		return getObject(findColumn(columnLabel), type);
	}

	//JDBC 4: national character columns read as the others
	public String getNString(final int columnIndex) throws SQLException {
		// National character reads reuse the plain string and character-stream getters without any
		// separate handling.
		return getString(columnIndex);
	}

	public String getNString(final String columnLabel) throws SQLException {
		return getString(findColumn(columnLabel));
	}

	public Reader getNCharacterStream(final int columnIndex) throws SQLException {
		return getCharacterStream(columnIndex);
	}

	public Reader getNCharacterStream(final String columnLabel) throws SQLException {
		return getCharacterStream(findColumn(columnLabel));
	}

	public java.sql.NClob getNClob(final int columnIndex) throws SQLException {
		// NClob, SQLXML and RowId reads always throw SQLFeatureNotSupportedException. Their label
		// forms resolve the label first, so an unknown label raises the invalid-name error
		// instead.
		throw new java.sql.SQLFeatureNotSupportedException("NClob");
	}

	public java.sql.NClob getNClob(final String columnLabel) throws SQLException {
		return getNClob(findColumn(columnLabel));
	}

	public java.sql.SQLXML getSQLXML(final int columnIndex) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("SQLXML");
	}

	public java.sql.SQLXML getSQLXML(final String columnLabel) throws SQLException {
		return getSQLXML(findColumn(columnLabel));
	}

	public java.sql.RowId getRowId(final int columnIndex) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("RowId");
	}

	public java.sql.RowId getRowId(final String columnLabel) throws SQLException {
		return getRowId(findColumn(columnLabel));
	}

	public int getHoldability() throws SQLException {
		// Without a statement the result is HOLD_CURSORS_OVER_COMMIT; otherwise the statement's
		// own setting is returned.
		return statement == null ? ResultSet.HOLD_CURSORS_OVER_COMMIT : statement.getResultSetHoldability();
	}

	public <T> T unwrap(final Class<T> iface) throws SQLException {
		// Unwraps only to types this object already is, since no delegate is held. Any other
		// interface raises an error.
		if (iface.isInstance(this))
			return iface.cast(this);
		throw ErrorFactory.create("Not a wrapper for " + iface.getName(), 393216);
	}

	public boolean isWrapperFor(final Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}


	/** Reads up to length bytes, as many as the stream holds. */
	private static byte[] readBlock(final InputStream x, final int length) throws IOException {
		// Fills a buffer of exactly length bytes, looping because read may return fewer bytes than
		// asked, and stops early at end of stream. Length 100 with 40 bytes available gives a
		// 40-byte copy; length 0 returns an empty array without reading.
		final byte[] strBuf = new byte[length];
		int len = 0;
		while (len < length) {
			final int len2 = x.read(strBuf, len, length - len);
			if (len2 < 0) {
				break;
			}
			len += len2;
		}
		return len < length ? java.util.Arrays.copyOf(strBuf, len) : strBuf;
	}

	// JDBC 4 updaters: a long length is taken as an int, no length reads to the end of the stream,
	// national strings and clobs as strings and clobs; a column label through findColumn.
	private static int toLength(final long length) throws SQLException {
		// Lengths up to Integer.MAX_VALUE pass through as an int, and -1 stays -1 and selects the
		// read-to-end paths. Larger lengths raise an error instead of being truncated.
		if (length > Integer.MAX_VALUE) {
			throw ErrorFactory.create("Length " + length + " is too large.", 393216);
		}
		return (int) length;
	}

	public void updateAsciiStream(final int columnIndex, final InputStream x) throws SQLException {
		// An ASCII stream without a length goes to updateBinaryStream's read-to-end path and is
		// stored as bytes.
		updateBinaryStream(columnIndex, x, -1);
	}

	public void updateAsciiStream(final String columnLabel, final InputStream x) throws SQLException {
		updateAsciiStream(findColumn(columnLabel), x);
	}

	public void updateAsciiStream(final int columnIndex, final InputStream x, final long length) throws SQLException {
		// With a length, the int-length updateAsciiStream reads at most that many bytes through
		// readBlock.
		updateAsciiStream(columnIndex, x, toLength(length));
	}

	public void updateAsciiStream(final String columnLabel, final InputStream x, final long length) throws SQLException {
		updateAsciiStream(findColumn(columnLabel), x, length);
	}

	public void updateBinaryStream(final int columnIndex, final InputStream x) throws SQLException {
		updateBinaryStream(columnIndex, x, -1);
	}

	public void updateBinaryStream(final String columnLabel, final InputStream x) throws SQLException {
		updateBinaryStream(findColumn(columnLabel), x);
	}

	public void updateBinaryStream(final int columnIndex, final InputStream x, final long length) throws SQLException {
		updateBinaryStream(columnIndex, x, toLength(length));
	}

	public void updateBinaryStream(final String columnLabel, final InputStream x, final long length) throws SQLException {
		updateBinaryStream(findColumn(columnLabel), x, length);
	}

	public void updateBlob(final int columnIndex, final InputStream x) throws SQLException {
		// Blob updates from a stream store a byte[] through updateBinaryStream, not a Blob object.
		updateBinaryStream(columnIndex, x, -1);
	}

	public void updateBlob(final String columnLabel, final InputStream x) throws SQLException {
		updateBlob(findColumn(columnLabel), x);
	}

	public void updateBlob(final int columnIndex, final InputStream x, final long length) throws SQLException {
		updateBinaryStream(columnIndex, x, toLength(length));
	}

	public void updateBlob(final String columnLabel, final InputStream x, final long length) throws SQLException {
		updateBlob(findColumn(columnLabel), x, length);
	}

	public void updateCharacterStream(final int columnIndex, final Reader x) throws SQLException {
		updateCharacterStream(columnIndex, x, -1);
	}

	public void updateCharacterStream(final String columnLabel, final Reader x) throws SQLException {
		updateCharacterStream(findColumn(columnLabel), x);
	}

	public void updateCharacterStream(final int columnIndex, final Reader x, final long length) throws SQLException {
		updateCharacterStream(columnIndex, x, toLength(length));
	}

	public void updateCharacterStream(final String columnLabel, final Reader x, final long length) throws SQLException {
		updateCharacterStream(findColumn(columnLabel), x, length);
	}

	public void updateClob(final int columnIndex, final Reader x) throws SQLException {
		// Clob and NClob updates from a Reader store a char[] through updateCharacterStream, not a
		// Clob object.
		updateCharacterStream(columnIndex, x, -1);
	}

	public void updateClob(final String columnLabel, final Reader x) throws SQLException {
		updateClob(findColumn(columnLabel), x);
	}

	public void updateClob(final int columnIndex, final Reader x, final long length) throws SQLException {
		updateCharacterStream(columnIndex, x, toLength(length));
	}

	public void updateClob(final String columnLabel, final Reader x, final long length) throws SQLException {
		updateClob(findColumn(columnLabel), x, length);
	}

	public void updateNCharacterStream(final int columnIndex, final Reader x) throws SQLException {
		updateCharacterStream(columnIndex, x, -1);
	}

	public void updateNCharacterStream(final String columnLabel, final Reader x) throws SQLException {
		updateNCharacterStream(findColumn(columnLabel), x);
	}

	public void updateNCharacterStream(final int columnIndex, final Reader x, final long length) throws SQLException {
		updateCharacterStream(columnIndex, x, toLength(length));
	}

	public void updateNCharacterStream(final String columnLabel, final Reader x, final long length) throws SQLException {
		updateNCharacterStream(findColumn(columnLabel), x, length);
	}

	public void updateNClob(final int columnIndex, final java.sql.NClob x) throws SQLException {
		// The NClob object itself is stored through updateClob.
		updateClob(columnIndex, x);
	}

	public void updateNClob(final String columnLabel, final java.sql.NClob x) throws SQLException {
		updateNClob(findColumn(columnLabel), x);
	}

	public void updateNClob(final int columnIndex, final Reader x) throws SQLException {
		updateCharacterStream(columnIndex, x, -1);
	}

	public void updateNClob(final String columnLabel, final Reader x) throws SQLException {
		updateNClob(findColumn(columnLabel), x);
	}

	public void updateNClob(final int columnIndex, final Reader x, final long length) throws SQLException {
		updateCharacterStream(columnIndex, x, toLength(length));
	}

	public void updateNClob(final String columnLabel, final Reader x, final long length) throws SQLException {
		updateNClob(findColumn(columnLabel), x, length);
	}

	public void updateNString(final int columnIndex, final String x) throws SQLException {
		// National strings are stored exactly as plain strings.
		updateString(columnIndex, x);
	}

	public void updateNString(final String columnLabel, final String x) throws SQLException {
		updateNString(findColumn(columnLabel), x);
	}

	public void updateRowId(final int columnIndex, final java.sql.RowId x) throws SQLException {
		// RowId updates always throw SQLFeatureNotSupportedException; the label form resolves the
		// label first.
		throw new java.sql.SQLFeatureNotSupportedException("updateRowId");
	}

	public void updateRowId(final String columnLabel, final java.sql.RowId x) throws SQLException {
		updateRowId(findColumn(columnLabel), x);
	}

	public void updateSQLXML(final int columnIndex, final java.sql.SQLXML x) throws SQLException {
		// An SQLXML value is stored as its string content, and a null value stores SQL NULL.
		updateString(columnIndex, x == null ? null : x.getString());
	}

	public void updateSQLXML(final String columnLabel, final java.sql.SQLXML x) throws SQLException {
		updateSQLXML(findColumn(columnLabel), x);
	}
}
