/*
 * Maps the JDBC ResultSet getters and updaters onto the raw column values of the current row. Row
 * storage, cursor movement and writing rows are left to subclasses. The typed getters read the
 * current row through getRawValue, which also records the value that wasNull reports. They pass
 * that value, with the column name, to a conversion helper in KeyEquality or ValueConverter. Each
 * name-based method first turns the name into a 1-based index with findColumn and then calls its
 * index form. Most updaters box, read or convert their argument and pass it to the two-argument
 * updateObject, which a subclass supplies. The cursor methods reduce to moveCursor,
 * positionBeforeFirst and positionAfterLast, so those must keep rowIndex and rows in step.
 */
package com.valsalia.sql.common;

import com.valsalia.global.IntHashtable;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.KeyEquality;
import com.valsalia.global.Clock;
import com.valsalia.global.SerialBuffer;
import com.valsalia.global.TextBuffer;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Map;

/**
 * Base implementation of the interface <code>ResultSet</code>. It implements the typed getters and updaters on top of the raw
 * column values of the current row; subclasses supply the row storage, cursor movement and the remaining methods.
 * 
 * @see ColumnDescriptor
 */
public abstract class AbstractResultSet implements java.sql.ResultSet {

	/**
	 * represents the concurrency of this result set.
	 */
	protected int concurrency;

	/**
	 * Column descriptions in column order; getColumnName reads entry columnIndex - 1, and a null
	 * array is reported as a closed result set.
	 */
	protected ColumnDescriptor[] columns;
	/**
	 * One entry per column that getObject uses to pick the SQL type through
	 * ValueConverter.getSqlType, while the getters take the data itself from rows; getObject(int,
	 * Map) also accepts a ColumnDescriptor in an entry.
	 */
	protected Object[] values;
	/**
	 * Set on each successful getRawValue call, so wasNull reports on the most recent raw read,
	 * including reads made inside getObject; getColumnValue leaves it untouched, and before any
	 * read it is null.
	 */
	private Object lastValue = null;

	/**
	 * default value is TYPE_SCROLL_INSENSITIVE	 
	 */
	protected int type = ResultSet.TYPE_SCROLL_INSENSITIVE;

	/**
	 * The current row's column values, indexed by columnIndex - 1; null means no row is under the
	 * cursor, which getRawValue reports as an error and getRow reports as 0.
	 */
	protected transient Object []rows = null;

	/**
	 * setFetchDirection only ever stores FETCH_FORWARD here.
	 */
	protected transient int fetchDirection = ResultSet.FETCH_FORWARD;


	/**
	 * Head of the warning chain; addWarning hangs later warnings off it and clearWarnings drops
	 * the whole chain by nulling it.
	 */
	protected transient SQLWarning warnings = null;

	/**
	 * Returned by getStatement as is; nothing in this class assigns it.
	 */
	protected transient Statement statement = null;


	/**
	 * Maps a column name to its 0-based position and gives a negative number for an unknown name;
	 * findColumn adds 1, and reads a null table as a closed result set.
	 */
	protected transient IntHashtable columnNames = null;

	/**
	 * 0 until setFetchSize runs; setFetchSize only passes positive values to applyFetchSize, which
	 * stores them here.
	 */
	protected transient int fetchSize = 0;
	/**
	 * Read by isClosed and checkOpen.
	 */
	protected boolean closed = false;

	/**
	 * Shared by all instances so that nextId hands out numbers under a single monitor.
	 */
	private static final transient Object lock = new Object();
	/**
	 * The id most recently handed out by nextId.
	 */
	private static transient int sequence = 0;

	public abstract void writeRow(boolean[] changed, Object[] rowValues) throws SQLException;

	public abstract void writeRow(Object[] rowValues) throws SQLException;

	/**
	 * isAfterLast and isLast take the result of moveRows(true) as the number of rows.
	 */
	public abstract int moveRows(boolean forward) throws SQLException;
	
	/**
	 * Returns 1, 2, ... up to Integer.MAX_VALUE and then starts again at 1, because a sequence at
	 * MAX_VALUE is reset to 0 before the increment, so the increment never overflows. The
	 * synchronized block keeps two threads from reading the same number.
	 */
	protected static int nextId() {
		synchronized (lock) {
			if (sequence == Integer.MAX_VALUE) {
				// reaches the max;start again from 0;
				sequence = 0;
			}
			sequence++;
			return sequence;
		}
	}

	/**
	 * @return the concurrency stored for this result set.
	 * @see ResultSet#getConcurrency()
	 */
	public  int getConcurrencyMode() {
		// Same stored value that getConcurrency returns.
		return this.concurrency;
	}
	

	/**
	 * get the result set meta data for this result set.
	 * 
	 * @exception SQLException
	 *                DRIVER_ERROR
	 * @see ResultSet#getMetaData()
	 */
	public java.sql.ResultSetMetaData getMetaData() throws SQLException {
		// The flag passed is true unless getConcurrency reports CONCUR_UPDATABLE; the descriptor
		// array is handed over as is, not copied as getColumnMetas does.
		return new ResultSetMetaDataImpl((getConcurrency() != ResultSet.CONCUR_UPDATABLE), columns);
	}

	/**
	 * @param columnIndex
	 * @return The name of the column with the specified index.
	 */
	protected String getColumnName(int columnIndex) throws SQLException {
		try {
			// A null columns array raises NullPointerException, which becomes the closed result
			// set error. An index outside the array is not caught here. The getters call
			// getRawValue before this, and Java evaluates arguments left to right, so a bad index
			// fails there first with the invalid column index error.
			return columns[columnIndex - 1].getName();
		} catch (NullPointerException e) {
			throw ErrorFactory.createException("Failed to access a closed resultSet.", 147456);
		}
	}

	/**
	 * get all column info.
	 * 
	 * @return A array with the same length of <code>columns</code>, and each element of the array is a copy of a ColumnDescriptor object in
	 *         the <code>columns</code>
	 */
	public ColumnDescriptor[] getColumnMetas() {
		// Returns new ColumnDescriptor objects in a new array, so changes to them do not reach this
		// result set's columns.
		ColumnDescriptor[] newCols = new ColumnDescriptor[columns.length];
		for (int i = 0; i < columns.length; i++) {
			newCols[i] = new ColumnDescriptor();
			newCols[i].copyFrom(columns[i]);
			newCols[i].setLabel(columns[i].getLabel());
		}
		// The result has the same length and order as columns, so index i still matches 1-based
		// column i + 1.
		return newCols;
	}

	/**
	 * Default returns this.values.length
	 */
	public int getValueCount() {
		// Counts the entries of values, which getObject reads per column, not the fields of the
		// current row.
		return values.length;
	}

	/**
	 * The rows after the current one, copied into memory under this result set's columns, as a
	 * procedure's result is kept once its statement closes (QueryExecutor caches it so).
	 */
	public MemoryResultSet toMemoryResultSet() throws SQLException {
		// Starts from the cursor's current position: each next() moves one row on, so rows already
		// passed are not copied, and the cursor ends where next() returned false.
		com.valsalia.global.ObjectArrayList copied = new com.valsalia.global.ObjectArrayList();
		while (next())
			copied.add(ArrayUtil.copyArray(rows));
		// The descriptors are the copies from getColumnMetas, so the memory result set does not
		// share column objects with this one; each saved row is its own array copied from rows.
		return new MemoryResultSet(getColumnMetas(), copied, null);
	}

	/**
	 * @return the per-column values array.
	 */
	public Object[] getRowValues() {
		// Returns the field itself, so writes into the array change what getObject and
		// getColumnValue see.
		return this.values;
	}

	/**
	 * 
	 * @param columnIndex
	 *            1-based column index
	 * @return
	 * @throws SQLException
	 *             When columnIndex out of column range.
	 * @see #getRowValues()
	 */
	public Object getColumnValue(int columnIndex) throws SQLException {
		try {
			// Example: columnIndex 3 reads values[2]; columnIndex 0 or one above the column count
			// lands outside the array and is reported as an invalid column index.
			return values[columnIndex - 1];
		} catch (ArrayIndexOutOfBoundsException e) {
			throw ErrorFactory.createException("Invalid column index: " + columnIndex, 217346);
		}
	}

	/**
	 * Retrieves the name of the table from which this <code>ResultSet</code> object was generated; used as a fallback in findColumn.
	 * @return the name of the table from which this <code>ResultSet</code> object was generated, or null
	 */
	public abstract String getTableName();
	
	
	public void setType(int newType) {
		// Nothing is checked here; setFetchDirection consults this value, so after setting
		// TYPE_FORWARD_ONLY any direction other than FETCH_FORWARD fails.
		this.type = newType;
	}
	
	
	/**
	 * @return the result set type, TYPE_SCROLL_INSENSITIVE unless changed.   
	 */
	public int getType() throws SQLException {
		return this.type;
	}


	public Object[] getRows(){
		// Returns the live current-row array, the same one getRawValue indexes into.
		return this.rows;
	}
	
	/**
	 * @param columnIndex 1-based column index
	 * @return raw value of column <code>columnIndex</code>.   
	 * @throws SQLException throw if current row index or columnIndex are invalid.
	 */
	protected Object getRawValue(int columnIndex) throws SQLException {
		try{
			// Example: columnIndex 2 reads rows[1]. The value is saved in lastValue before it is
			// returned so that wasNull can report on it; when the read fails, lastValue keeps its
			// previous value.
			this.lastValue = this.rows[columnIndex - 1];
			return this.lastValue;
		}
		catch(NullPointerException ne){
			// rows is null when no row is under the cursor, for instance before the first next().
			throw ErrorFactory.createException("Please move the cursor to a data row first!", 139264);
		}
		catch (ArrayIndexOutOfBoundsException e) {
			throw ErrorFactory.createException("Invalid column index: " + columnIndex, 217346);
		}		
	}
	
	public void setFetchDirection(int direction) throws SQLException {
		// Checked before the switch, so on a forward-only result set even an unknown direction
		// code gets the forward-only error.
		if( type == ResultSet.TYPE_FORWARD_ONLY  && direction != ResultSet.FETCH_FORWARD){
			throw ErrorFactory.createException("the result set type is TYPE_FORWARD_ONLY.", 139299);
		}
		// All three legal directions are accepted but recorded as FETCH_FORWARD, so
		// getFetchDirection returns FETCH_FORWARD whatever the caller asked for.
		switch(direction){
			case ResultSet.FETCH_FORWARD :
			case ResultSet.FETCH_REVERSE :
			case ResultSet.FETCH_UNKNOWN :
				this.fetchDirection = ResultSet.FETCH_FORWARD;
				break;
			default :
				throw ErrorFactory.createException("ResultSet.setFetchDirection(int direction) only accept ResultSet.FETCH_FORWARD, ResultSet.FETCH_REVERSE or ResultSet.FETCH_UNKNOWN", 139299);
		}
	}
	
	/**
	 * @return ResultSet.FETCH_FORWARD
	 */
	public int getFetchDirection() throws SQLException {
		return this.fetchDirection;
	}
	
	
	public void addWarning(SQLWarning newWarn) {
		// The first warning becomes the head. Later ones go to setNextWarning on the head, which
		// in java.sql appends to the end of the chain, so getWarnings yields them oldest first.
		if (this.warnings == null)
			this.warnings = newWarn;
		else
			this.warnings.setNextWarning(newWarn);
	}

	/**
	 * @return warning object or null.
	 * @exception SQLException
	 *                DRIVER_ERROR
	 * @see ResultSet#getWarnings()
	 */
	public SQLWarning getWarnings() throws SQLException {
		return warnings;
	}

	/**
	 * clear all warning messages.
	 */
	public void clearWarnings() throws SQLException {
		this.warnings = null;
	}

	/**
	 * 
	 * @return
	 * @exception SQLException
	 *                DRIVER_ERROR
	 * @see ResultSet#getStatement()
	 */
	public Statement getStatement() throws SQLException {
		return this.statement;
	}

	/**
	 * @param columnName
	 * @return 1-based column index of the column <code>columnName</code>. Names with leading or trailing blanks are retried trimmed.
	 * @see ResultSet#findColumn(String)
	 */
	public int findColumn(String columnName) throws SQLException {
		try {
			// First try: the name exactly as given.
			int index = columnNames.get(columnName);
			if (index < 0) {
				// Second try, made only when getTableName returns non-null: a key that KeyEquality
				// builds from the column name's bytes and the table name.
				if (getTableName() != null) {
					index = columnNames.get(KeyEquality.toStringValue(KeyEquality.toBytes(columnName, null),getTableName()));
				}
				if (index < 0) {
					// Third try: a name with a blank at either end is retried once trimmed, e.g. "
					// ID " becomes "ID". The recursion stops after one step because trim leaves no
					// blank at either end. An empty name, or one with no outer blanks, falls
					// through to the invalid column name error.
					if (columnName != null && columnName.length()>0 && (columnName.charAt(0) == ' ' || columnName.charAt(columnName.length()-1)==' ') ){
						return findColumn(columnName.trim());
					}					throw ErrorFactory.createException("Invalid column name: " + columnName, 213249);
				}
			}
			// Turns the table's 0-based position into JDBC's 1-based index; position 0 returns 1.
			return index + 1;
		} catch (NullPointerException e) {
			// A NullPointerException in the lookup, most directly from a null columnNames, is
			// reported as a closed result set.
			throw ErrorFactory.createException("Failed to access a closed resultSet.", 147456);
		}
	}


	/**
	 * @param rows
	 *            The number of rows to fetch; 0 selects the default of 10.
	 * @see ResultSet#setFetchSize(int rows)
	 */
	public void setFetchSize(int rows) throws SQLException {
		// Negative sizes are refused and 0 becomes 10, so applyFetchSize receives only positive
		// values; 25 passes through unchanged.
		if (rows < 0)
			throw ErrorFactory.createException("Error: rows>=0 in ResultSet.setFetchSize(int rows), but you have used " + rows + ".", 139299);
		if (rows == 0)
			rows = 10; // 0 means that a default value will be used. ( here default set to 10)
		applyFetchSize(rows);
	}

	/**
	 * stores the fetch size; subclasses may override this method to apply it.
	 * 
	 * @param newValue
	 *            Guaranteed to be > 0.
	 */
	protected void applyFetchSize(int newValue) {
		// Subclasses that override this should still expect getFetchSize to read the field stored
		// here.
		this.fetchSize = newValue;
	}

	/**
	 * @return
	 * @see ResultSet#getFetchSize()
	 */
	public int getFetchSize() throws SQLException {
		return this.fetchSize;
	}

	public boolean isClosed() throws java.sql.SQLException {
		return this.closed;
	}

	protected void checkOpen() throws SQLException {
		if (this.closed) {
			// Raises the same closed result set error that getColumnName and findColumn use.
			throw ErrorFactory.createException("Failed to access a closed resultSet.", 147456);
		}
	}

	protected void finalize() {
		try {
			// Any SQLException from close is dropped here, because the JVM ignores exceptions
			// thrown out of finalize.
			close();
		} catch (SQLException e) {
		}
	}

	/**
	 * @exception SQLException
	 *                DRIVER_ERROR
	 * @see ResultSet#getBigDecimal
	 */
	public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
		return getBigDecimal(findColumn(columnName), scale);
	}

	/**
	 * @exception SQLException
	 *                DRIVER_ERROR
	 * @see ResultSet#getBigDecimal
	 */
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
		// The scale is checked before the column is read, so a negative scale fails even when the
		// column index is also bad.
		if (scale < 0)
			throw ErrorFactory.createException("The scale value of ResultSet.getBigDecimal should >=0", 139299);
		// The value is read before the name, which validates the index and sets lastValue. The raw
		// value, the scale and the column name then go to KeyEquality for the conversion.
		return KeyEquality.toScaledBigDecimal(getRawValue(columnIndex), scale, getColumnName(columnIndex));
	}

	/**
		 * @exception SQLException
	 *                DRIVER_ERROR
	 * @see ResultSet#getUnicodeStream
	 */
	public InputStream getUnicodeStream(int columnIndex) throws java.sql.SQLException {
		// Conversion to a stream is left to ValueConverter; the raw read still updates lastValue,
		// so wasNull works after this call.
		return ValueConverter.toUnicodeStream(getRawValue(columnIndex), getColumnName(columnIndex));
	}

	/**
	 * @exception SQLException
	 *                DRIVER_ERROR
	 * @see ResultSet#getUnicodeStream
	 */
	public InputStream getUnicodeStream(String columnName) throws java.sql.SQLException {
		return getUnicodeStream(findColumn(columnName));
	}

	/**
	 * @exception SQLException
	 *                DRIVER_ERROR
	 * @see ResultSet#getAsciiStream(int);
	 */
	public InputStream getAsciiStream(int columnIndex) throws java.sql.SQLException {
		return ValueConverter.toAsciiStream(getRawValue(columnIndex), getColumnName(columnIndex));
	}

	/**
	 * @exception SQLException
	 *                DRIVER_ERROR
	 * @see ResultSet#getAsciiStream(String);
	 */
	public InputStream getAsciiStream(String columnName) throws java.sql.SQLException {
		return getAsciiStream(findColumn(columnName));
	}

	/**
	 * @exception SQLException
	 *                DRIVER_ERROR
	 * @see ResultSet#getBigDecimal
	 */
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		return KeyEquality.toBigDecimal(getRawValue(columnIndex), getColumnName(columnIndex));
	}

	/**
	 * @exception SQLException
	 *                DRIVER_ERROR
	 * @see ResultSet#getBigDecimal
	 */
	public BigDecimal getBigDecimal(String columnName) throws SQLException {
		return getBigDecimal(findColumn(columnName));
	}

	/**
	 * 
	 * @exception SQLException
	 *                DRIVER_ERROR
	 * @see ResultSet#getBinaryStream(int)
	 */
	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		// Like the other typed getters, the raw read comes first, so an out-of-range index fails
		// there rather than in getColumnName.
		return KeyEquality.toBinaryStream(getRawValue(columnIndex), getColumnName(columnIndex));
	}

	/**
	 * 
	 * @exception SQLException
	 *                DRIVER_ERROR
	 * @see ResultSet#getBinaryStream(String)
	 */
	public InputStream getBinaryStream(String columnName) throws SQLException {
		return getBinaryStream(findColumn(columnName));
	}

	/**
	 * 
	 * @exception SQLException
	 *                DRIVER_ERROR
	 * @see ResultSet#getBoolean(int)
	 */
	public boolean getBoolean(int columnIndex) throws SQLException {
		return KeyEquality.toBoolean(getRawValue(columnIndex), getColumnName(columnIndex));
	}

	/**
	 * 
	 * @exception SQLException
	 *                DRIVER_ERROR
	 * @see ResultSet#getBoolean(String)
	 */
	public boolean getBoolean(String columnName) throws SQLException {
		return getBoolean(findColumn(columnName));
	}

	/**
	 * 
	 * @exception SQLException
	 *                DRIVER_ERROR
	 * @see ResultSet#getByte(int)
	 */
	public byte getByte(int columnIndex) throws SQLException {
		return KeyEquality.toByte(getRawValue(columnIndex), getColumnName(columnIndex));
	}

	/**
	 * 
	 * @exception SQLException
	 *                DRIVER_ERROR
	 * @see ResultSet#getByte(String)
	 */
	public byte getByte(String columnName) throws SQLException {
		return getByte(findColumn(columnName));
	}

	/**
	 * 
	 * @exception SQLException
	 *                DRIVER_ERROR
	 * @see ResultSet#getBytes(int)
	 */
	public byte[] getBytes(int columnIndex) throws SQLException {
		return KeyEquality.toBytes(getRawValue(columnIndex), getColumnName(columnIndex));
	}

	/**
	 * 
	 * @exception SQLException
	 *                DRIVER_ERROR
	 * @see ResultSet#getBytes(String)
	 */
	public byte[] getBytes(String columnName) throws SQLException {
		return getBytes(findColumn(columnName));
	}

	/**
	 * 
	 * @return the default calendar used by the date and time getters.
	 */
	public Calendar getCalendar() {
		// Created once per instance by Clock.newCalendar. getDate, getTime and getTimestamp use it
		// when the caller passes no Calendar, and this returns that same object, not a copy.
		return this.calendar;
	}

	/**
	 * @see ResultSet#getDate(int)
	 */
	public java.sql.Date getDate(int columnIndex) throws SQLException {
		// The one-argument date, time and timestamp getters all end in their Calendar forms with
		// this instance's calendar.
		return getDate(columnIndex, getCalendar());
	}

	/**
	 * @see ResultSet#getDate(String)
	 */
	public java.sql.Date getDate(String columnName) throws SQLException {
		return getDate(findColumn(columnName));
	}

	/**
	 * @see ResultSet#getDate(String,Calendar)
	 */
	public java.sql.Date getDate(String columnName, Calendar cal) throws SQLException {
		return getDate(findColumn(columnName), cal);
	}

	/**
	 * 
	 * @exception SQLException
	 *                DRIVER_ERROR
	 * @see ResultSet#getDouble(int)
	 */
	public double getDouble(int columnIndex) throws SQLException {
		return KeyEquality.toDouble(getRawValue(columnIndex), getColumnName(columnIndex),null);
	}

	/**
	 * 
	 * @exception SQLException
	 *                DRIVER_ERROR
	 * @see ResultSet#getDouble(String)
	 */
	public double getDouble(String columnName) throws SQLException {
		return getDouble(findColumn(columnName));
	}

	/**
	 * 
	 * @exception SQLException
	 *                DRIVER_ERROR
	 * @see ResultSet#getFloat(int)
	 */
	public float getFloat(int columnIndex) throws SQLException {
		return KeyEquality.toFloat(getRawValue(columnIndex), getColumnName(columnIndex));
	}

	/**
	 * 
	 * @exception SQLException
	 *                DRIVER_ERROR
	 * @see ResultSet#getFloat(String)
	 */
	public float getFloat(String columnName) throws SQLException {
		return getFloat(findColumn(columnName));
	}

	/**
	 * 
	 * @exception SQLException
	 *                DRIVER_ERROR
	 * @see ResultSet#getInt(int)
	 */
	public int getInt(int columnIndex) throws SQLException {
		return KeyEquality.toInt(getRawValue(columnIndex), getColumnName(columnIndex));
	}

	/**
	 * 
	 * @exception SQLException
	 *                DRIVER_ERROR
	 * @see ResultSet#getInt(String)
	 */
	public int getInt(String columnName) throws SQLException {
		return getInt(findColumn(columnName));
	}

	/**
	 * 
	 * @exception SQLException
	 *                DRIVER_ERROR
	 * @see ResultSet#getLong(int)
	 */
	public long getLong(int columnIndex) throws SQLException {
		return KeyEquality.toLong(getRawValue(columnIndex), getColumnName(columnIndex));
	}

	/**
	 * 
	 * @exception SQLException
	 *                DRIVER_ERROR
	 * @see ResultSet#getLong(String)
	 */
	public long getLong(String columnName) throws SQLException {
		return getLong(findColumn(columnName));
	}

	/**
	 * Returns the column value converted according to the SQL type derived from the column's entry in <code>values</code>.
	 * 
	 * @see ValueConverter
	 * @see java.sql.Types
	 * @exception SQLException
	 *                DRIVER_ERROR
	 * @see ResultSet#getObject(int)
	 */
	public Object getObject(int columnIndex) throws SQLException {
		// The SQL type comes from the column's entry in values, not from the row data, so a column
		// converts the same way in every row; getColumnValue does not set lastValue.
		final int type = ValueConverter.getSqlType(getColumnValue(columnIndex));
		switch (type) {
		case java.sql.Types.VARBINARY:
		case java.sql.Types.BINARY:
		case 1117: // driver-specific type code
			return getBytes(columnIndex);
		// Long text: a char[] or byte[] raw value is turned into a String, and anything else,
		// including null, is returned unchanged.
		case java.sql.Types.LONGVARCHAR: {
			Object value = getRawValue(columnIndex);
			if (!(value instanceof char[]) && !(value instanceof byte[]))
				return value;
			return KeyEquality.toStringValue(value, getColumnName(columnIndex));
		}
		case java.sql.Types.CHAR:
		case java.sql.Types.VARCHAR:
			// The branches that delegate to another getter read the raw value through that getter,
			// so lastValue is set there.
			return getString(columnIndex);
		case java.sql.Types.NUMERIC:
		case java.sql.Types.DECIMAL:
			return getBigDecimal(columnIndex);
		case java.sql.Types.DATE:
			return getDate(columnIndex);
		case java.sql.Types.TIME:
			return getTime(columnIndex);
		case java.sql.Types.TIMESTAMP:
			return getTimestamp(columnIndex);
		case 1115: // driver-specific character type code
			return getCharacter(columnIndex);
		default: {
			// The remaining types read the raw value once here. A null returns at once, so none of
			// the conversions below sees null, and wasNull then reports true.
			Object value = getRawValue(columnIndex);
			if(value==null)return value;
			switch (type) {
			case java.sql.Types.BIT:
			case java.sql.Types.BOOLEAN:
				// Returns the shared Boolean constants rather than new objects.
				return getBoolean(columnIndex) ? Boolean.TRUE : Boolean.FALSE;
			case java.sql.Types.TINYINT:
				return new Byte(getByte(columnIndex));
			case java.sql.Types.BIGINT:					
				return KeyEquality.toLongObject(value, getColumnName(columnIndex));			
			case java.sql.Types.INTEGER:				
				return KeyEquality.toIntegerObject(value, getColumnName(columnIndex)); 
			case java.sql.Types.SMALLINT:
			case 1116: // driver-specific type code
				return new Short(getShort(columnIndex));
			case java.sql.Types.FLOAT:
			case java.sql.Types.DOUBLE:
				// A value that is already a Number is returned as is, so a DOUBLE column holding
				// an Integer yields that Integer; other values are converted by KeyEquality to a
				// Double object.
				if(value instanceof Number)
					return  value;
				return KeyEquality.toDoubleObject(value, getColumnName(columnIndex), null);
			case java.sql.Types.REAL:				
				return new Float(getFloat(columnIndex));
			case java.sql.Types.JAVA_OBJECT:
				return KeyEquality.toJavaObject(value);
			case java.sql.Types.BLOB:
				// A byte[] comes back unchanged; anything else goes through getBlob, which reads
				// the raw value again.
				return value instanceof byte[] ? value : getBlob(columnIndex);
			case java.sql.Types.CLOB:
				// A char[] comes back unchanged; anything else goes through getClob.
				return value instanceof char[] ? value : getClob(columnIndex);
			default:
				// Any type code not listed returns the raw value with no conversion.
				return value;
			} // internal case
		} // case others		
		} // switch
	}

	/**
	 * @see ResultSet#getObject(String)
	 */
	public Object getObject(String columnName) throws SQLException {
		return getObject(findColumn(columnName));
	}

	/**
	 * @see ResultSet#getShort(int)
	 */
	public short getShort(int columnIndex) throws SQLException {
		return KeyEquality.toShort(getRawValue(columnIndex), getColumnName(columnIndex));
	}

	/**
	 * @see ResultSet#getShort(String)
	 */
	public short getShort(String columnName) throws SQLException {
		return getShort(findColumn(columnName));
	}

	/**
	 * @see ResultSet#getString(int)
	 */
	public String getString(int columnIndex) throws SQLException {
		return KeyEquality.toStringValue(getRawValue(columnIndex), getColumnName(columnIndex));
	}


	/**
	 * @return the column value as a Character.
	 */
	public Character getCharacter(int columnIndex) throws SQLException {
		// No column name is passed here, unlike the other conversions.
		return KeyEquality.toCharacter(getRawValue(columnIndex));
	}

	/**
	 * @see ResultSet#getString(String)
	 */
	public String getString(String columnName) throws SQLException {		
		return getString(findColumn(columnName));
	}

	/**
	 * @see ResultSet#getTime(int)
	 */
	public java.sql.Time getTime(int columnIndex) throws SQLException {
		return getTime(columnIndex, getCalendar());
	}

	/**
	 * @see ResultSet#getTime(String)
	 */
	public java.sql.Time getTime(String columnName) throws SQLException {
		return getTime(findColumn(columnName));
	}

	/**
	 * @see ResultSet#getTime(String,Calendar)
	 */
	public java.sql.Time getTime(String columnName, Calendar cal) throws SQLException {
		return getTime(findColumn(columnName), cal);
	}

	/**
	 * @see ResultSet#getTimestamp(int)
	 */
	public java.sql.Timestamp getTimestamp(int columnIndex) throws SQLException {
		return getTimestamp(columnIndex, getCalendar());
	}

	/**
	 * @see ResultSet#getTimestamp(String)
	 */
	public java.sql.Timestamp getTimestamp(String columnName) throws SQLException {
		return getTimestamp(findColumn(columnName));
	}

	/**
	 * @see ResultSet#getTimestamp(String,Calendar)
	 */
	public java.sql.Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException {
		return getTimestamp(findColumn(columnName), cal);
	}

	/**
	 * 
	 * @see java.sql.ResultSet#wasNull()
	 */
	public boolean wasNull() throws SQLException {
		// Reflects only the last successful getRawValue. A getter that fails before reading leaves
		// the earlier value in place, and before any read this returns true.
		return this.lastValue == null;
	}

	/**
	 * @see ResultSet#getDate(int,Calendar)
	 */
	public java.sql.Date getDate(int columnIndex, Calendar cal) throws SQLException {
		return  KeyEquality.toDate(getRawValue(columnIndex), cal, getColumnName(columnIndex), null, true);
	}

	/**
	 * 
	 * @see ResultSet#getTime(int,Calendar)
	 */
	public java.sql.Time getTime(int columnIndex, Calendar cal) throws SQLException {
		return KeyEquality.toTime(getRawValue(columnIndex), cal, getColumnName(columnIndex), null,true);
	}

	/**
	 * 
	 * @see ResultSet#getTimestamp(int,Calendar)
	 */
	public java.sql.Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
		return KeyEquality.toTimestamp(getRawValue(columnIndex), cal, getColumnName(columnIndex), null, true);
	}

	/**
	 * @return null if the <b>SQL value</b> of this Field is null.
	 */
	public Array getArray(int columnIndex) throws SQLException {
		Object value = getRawValue(columnIndex);
		// A null raw value gives null, an Array is returned as stored, and any other type fails
		// with its class name and value in the message; nothing is converted.
		if(value==null)return null;
		if(value instanceof Array)
			return (Array)value;
		throw ErrorFactory.createException("Failed to get a java.sql.Array object from "+value.getClass().getName()+": "+value, 139264);
	}

	public Array getArray(String colName) throws SQLException {
		return getArray(findColumn(colName));
	}

	public Blob getBlob(int columnIndex) throws SQLException {
		return ValueConverter.toBlob(getRawValue(columnIndex), getColumnName(columnIndex));
	}

	public Blob getBlob(String colName) throws SQLException {
		return getBlob(findColumn(colName));
	}

	public java.io.Reader getCharacterStream(int columnIndex) throws SQLException {
		return ValueConverter.toCharacterStream(getRawValue(columnIndex), getColumnName(columnIndex));
	}
	
	public java.io.Reader getCharacterStream(String colName) throws SQLException {
		return getCharacterStream(findColumn(colName));
	}

	public Clob getClob(int columnIndex) throws SQLException {
		return ValueConverter.toClob(getRawValue(columnIndex), getColumnName(columnIndex));
	}

	public Clob getClob(String colName) throws SQLException {
		return getClob(findColumn(colName));
	}

	public Ref getRef(int columnIndex) throws SQLException {
		Object value = getRawValue(columnIndex);
		// Same rule as getArray: null stays null, a Ref is returned as stored, and other types
		// fail.
		if(value==null)return null;
		if(value instanceof Ref)
			return (Ref)value;
		throw ErrorFactory.createException("Failed to get a java.sql.Ref value  from "+value.getClass().getName()+": "+value, 139264);		
	}

	public Ref getRef(String colName) throws SQLException {
		return getRef(findColumn(colName));
	}

	public Object getObject(int columnIndex, Map map) throws SQLException {
		Object value = getColumnValue(columnIndex);
		String typeName;
		// When values holds a ColumnDescriptor, its type name is used; otherwise ValueConverter
		// derives a name from the value.
		if(value instanceof ColumnDescriptor)
			typeName = ((ColumnDescriptor)value).getTypeName();
		else 
			typeName = ValueConverter.getTypeName(value);		
		// If the map has an entry for that type name, the result is what the plain getObject
		// returns; otherwise the call fails naming the type.
		if (map.containsKey(typeName))
			return getObject(columnIndex);
		else
			throw ErrorFactory.createException("No type mapping defined for" + typeName+" data type.", 139264);
	}

	public Object getObject(String colName, Map map ) throws SQLException {
		return getObject(findColumn(colName),map );
	}

	public java.net.URL getURL(int columnIndex) throws SQLException {
		return ValueConverter.toURL(getRawValue(columnIndex),getColumnName(columnIndex));
	}
	
	public java.net.URL getURL(String colName) throws SQLException {
		return getURL(findColumn(colName));
	}

	// ////////////////////////////////////////////////////////
	// 
	// UPDATEADLE ResultSet API
	//
	// ////////////////////////////////////////////////////////
	public void updateRef(int columnIndex, Ref x) throws SQLException {
		// Ref, Blob, Clob and Array updates store the given object unchanged through updateObject.
		updateObject(columnIndex, x);
	}

	public void updateRef(String columnName, java.sql.Ref x) throws SQLException {
		updateRef(findColumn(columnName), x);
	}

	public void updateBlob(int columnIndex, Blob x) throws SQLException {
		updateObject(columnIndex, x);
	}

	public void updateBlob(String columnName, Blob x) throws SQLException {
		updateBlob(findColumn(columnName), x);
	}

	public void updateClob(int columnIndex, Clob x) throws SQLException {
		updateObject(columnIndex, x);
	}

	public void updateClob(String columnName, java.sql.Clob x) throws SQLException {
		updateClob(findColumn(columnName), x);
	}

	public void updateArray(int columnIndex, java.sql.Array x) throws SQLException {
		updateObject(columnIndex, x);
	}

	public void updateArray(String columnName, java.sql.Array x) throws SQLException {
		updateArray(findColumn(columnName), x);
	}

	public void updateAsciiStream(int columnIndex, java.io.InputStream x, int length) throws SQLException {
		// A null stream or a negative length goes to updateBinaryStream, which stores null for a
		// null stream and reads a negative-length stream to its end.
		if (x == null || length < 0) {
			updateBinaryStream(columnIndex, x, length);
			return;
		}
		byte[] data = new byte[length];
		try {
			int off = 0;
			// Loops because one read may return fewer bytes than asked; it stops once length bytes
			// are in or when read returns 0 or -1.
			for (int n; off < length && (n = x.read(data, off, length - off)) > 0;) off += n;
		} catch (java.io.IOException e) {
			throw ErrorFactory.createException(e, 139264);	
		}
		// Stored as a byte[], the same form a binary stream produces.
		updateObject(columnIndex, data);
	}

	public void updateAsciiStream(String columnName, java.io.InputStream x, int length) throws SQLException {
		updateAsciiStream(findColumn(columnName), x, length);
	}

	public void updateBigDecimal(int columnIndex, java.math.BigDecimal x) throws SQLException {		
		updateObject(columnIndex, x);
	}

	public void updateBigDecimal(String columnName, java.math.BigDecimal x) throws SQLException {
		updateBigDecimal(findColumn(columnName), x);
	}

	public void updateBinaryStream(int columnIndex, java.io.InputStream x, int length) throws SQLException {
		// A null stream stores SQL NULL whatever the length.
		if(x == null){
			updateObject(columnIndex, null);
			return;
		}
		byte data[];
		if (length >= 0) {		
			data = new byte[length];
			try {
				int off = 0;
				// Same offset loop as the ASCII path. An IOException here is reported with code
				// 393216, while the other stream readers use 139264.
				for (int n; off < length && (n = x.read(data, off, length - off)) > 0;) off += n;
			} catch (java.io.IOException e) {
				throw ErrorFactory.createException(e, 393216);		
			}
		} else {			
			// Unknown length: 1024-byte chunks are copied into a SerialBuffer that starts at 4096
			// bytes, until read returns -1. A 2500-byte stream needs at least three reads (1024,
			// 1024, 452) before the -1.
			final int bufferLen = 1024;
			byte[] buffer = new byte[bufferLen];
			int readed;
			SerialBuffer out = new SerialBuffer(4*bufferLen);
			try {
				while((readed=x.read(buffer))>=0){				
					out.write(buffer,0,readed);
				}
			} catch (java.io.IOException e) {
				throw ErrorFactory.createException(e, 139264);
			}
			data = out.toByteArray();
		}
		updateObject(columnIndex, data);
	}

	public void updateBinaryStream(String columnName, java.io.InputStream x, int length) throws SQLException {
		updateBinaryStream(findColumn(columnName), x, length);
	}

	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		updateObject(columnIndex, x ? Boolean.TRUE : Boolean.FALSE);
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

	public void updateCharacterStream(int columnIndex, Reader reader, int length) throws SQLException {
		if (reader == null) {
			updateObject(columnIndex, null);
			return;
		}
		// With a known length the buffer is sized exactly; with a negative length it is a 512-char
		// scratch buffer for the chunked read. A length of 0 stores an empty char[].
		char[] buffer = new char[length>=0?length:512];
		int n, readed = 0;
		try {
			if (length >= 0) {
				// Reads until length chars are in or the stream ends. A short stream is trimmed
				// with copyRange, so length 10 with 4 chars available stores a 4-char array.
				while (readed < length) {
					n = reader.read(buffer, readed, length - readed);
					if (n < 0)
						break;
					readed += n;
				}
				if (readed < length)
					buffer = ArrayUtil.copyRange(buffer , 0, readed);
			} else {
				// Unknown length: 512-char chunks are appended to a TextBuffer until read returns
				// -1, and the collected chars then replace the scratch buffer.
				TextBuffer out = new TextBuffer(1024);
				while ((n = reader.read(buffer)) != -1)
					out.appendChars(buffer,0,n);
				buffer = out.toCharArray();
			}
		} catch (java.io.IOException e) {
			throw ErrorFactory.createException(e, 139264);		
		}
		// Stored as a char[]; getObject later turns a char[] into a String for a LONGVARCHAR
		// column and returns it unchanged for a CLOB column.
		updateObject(columnIndex, buffer);
	}

	public void updateCharacterStream(String columnName, java.io.Reader reader, int length) throws SQLException {
		updateCharacterStream(findColumn(columnName), reader, length);
	}
	
	public void updateDate(int columnIndex, java.sql.Date x) throws SQLException {
		updateObject(columnIndex, x);
	}

	public void updateDate(String columnName, java.sql.Date x) throws SQLException {
		updateDate(findColumn(columnName), x);
	}

	public void updateDouble(int columnIndex, double x) throws SQLException {
		updateObject(columnIndex, KeyEquality.boxDouble(x));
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
		updateObject(columnIndex, KeyEquality.boxInt(x));
	}

	public void updateInt(String columnName, int x) throws SQLException {
		updateInt(findColumn(columnName), x);
	}

	public void updateLong(int columnIndex, long x) throws SQLException {
		updateObject(columnIndex, KeyEquality.boxLong(x));		
	}

	public void updateLong(String columnName, long x) throws SQLException {
		updateLong(findColumn(columnName), x);
	}

	public void updateNull(int columnIndex) throws SQLException {
		updateObject(columnIndex, (Object) null);
	}

	public void updateNull(String columnName) throws SQLException {
		updateNull(findColumn(columnName));
	}

	public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException {
		// A Number that is not a BigDecimal becomes a BigDecimal with scaleOrLength as its scale.
		// A BigDecimal is passed on with its own scale.
		if (x instanceof Number) {
			/** according to spec, scale is the number of digits to the right of the decimal point in the value */
			if (!(x instanceof BigDecimal)) {
				x = KeyEquality.toScaledBigDecimal(x, scaleOrLength,getColumnName(columnIndex));
			}
			updateObject(columnIndex, x);
		} else if (x instanceof Reader) {
			// For a Reader or InputStream the same argument is a length, given to the stream
			// readers above, where a negative value means read to the end.
			updateCharacterStream(columnIndex, (Reader) x, scaleOrLength);
		} else if (x instanceof java.io.InputStream) {
			updateBinaryStream(columnIndex, (java.io.InputStream) x, scaleOrLength);
		} else {
			// Any other object ignores scaleOrLength and is stored as given.
			updateObject(columnIndex, x);
		}
	}

	public void updateObject(String columnName, Object x) throws SQLException {
		updateObject(findColumn(columnName), x);
	}

	public void updateObject(String columnName, Object x, int scaleOrLength) throws SQLException {
		updateObject(findColumn(columnName), x, scaleOrLength);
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

	public void updateTime(int columnIndex, java.sql.Time x) throws SQLException {		
		updateObject(columnIndex, x);
	}

	public void updateTime(String columnName, java.sql.Time x) throws SQLException {
		updateTime(findColumn(columnName), x);
	}

	public void updateTimestamp(int columnIndex, java.sql.Timestamp x) throws SQLException {
		updateObject(columnIndex,x);
	}

	public void updateTimestamp(String columnName, java.sql.Timestamp x) throws SQLException {
		updateTimestamp(findColumn(columnName), x);
	}
	

	// ///////////////////////////////////////////////////////////
	//
	// SCROLLING API
	//
	// ///////////////////////////////////////////////////////////

	
	/**
	 * @return 0 when there is no current row data, otherwise the 1-based row index.
	 * @see ResultSet#getRow()
	 */
	public int getRow() throws SQLException {
		// Example: rowIndex 0 gives row 1. With rows null this returns 0 whatever rowIndex holds.
		return rows==null?0:this.rowIndex + 1;
	}

	public boolean isFirst() throws SQLException {
		// True only when rowIndex is 0 and a row is loaded.
		return getRow() == 1;
	}
	
	/**
	 * @see ResultSet#isBeforeFirst()
	 */
	public boolean isBeforeFirst() throws SQLException {
		// True whenever getRow is 0, which includes any position where rows is null.
		return getRow() < 1;
	}

	/**
	 * 0-based index of the current row. getRow, isLast and isAfterLast read it, so the subclasses'
	 * cursor methods must keep it current.
	 */
	protected transient int rowIndex = -1; // -1 means before the first row.

	private Calendar calendar =  Clock.newCalendar();
	
	/**
	 * Moves the cursor rowCount rows from where it stands; false once it leaves the rows.
	 */
	protected abstract boolean moveCursor(int rowCount) throws SQLException;

	protected abstract void positionBeforeFirst() throws SQLException;

	protected abstract void positionAfterLast() throws SQLException;

	public boolean next() throws SQLException {
		// next, previous and relative are signed steps of moveCursor from the current position:
		// +1, -1 and the given count.
		return moveCursor(1);
	}

	public boolean previous() throws SQLException {
		return moveCursor(-1);
	}

	public boolean relative(int rows) throws SQLException {
		return moveCursor(rows);
	}

	public boolean first() throws SQLException {
		// Resets to before the first row and steps one forward, so the result is whatever
		// moveCursor reports for row 1, false when there is none.
		positionBeforeFirst();
		return moveCursor(1);
	}

	public boolean last() throws SQLException {
		// Mirror of first: stand after the last row, then step one back.
		positionAfterLast();
		return moveCursor(-1);
	}

	/** A positive row counts from the first row, a negative one from the last, 0 is before the first. */
	public boolean absolute(int row) throws SQLException {
		// Examples: absolute(3) stands before the first row and moves 3 forward to row 3;
		// absolute(-1) stands after the last and moves 1 back to the last row. absolute(0) stands
		// before the first row and returns false without moving.
		if (row >= 0) {
			positionBeforeFirst();
		} else {
			positionAfterLast();
		}
		return row != 0 && moveCursor(row);
	}

	public void beforeFirst() throws SQLException {
		positionBeforeFirst();
	}

	public void afterLast() throws SQLException {
		positionAfterLast();
	}

	public boolean isAfterLast() throws SQLException {
		// With 5 rows, a rowIndex of 5 or above counts as after the last; with no rows this is
		// false.
		int count = moveRows(true);
		return count > 0 && rowIndex >= count;
	}

	public boolean isLast() throws SQLException {
		// With 5 rows, rowIndex 4 is last. The rowIndex >= 0 check keeps a before-first cursor on
		// an empty result, where count - 1 is also -1, from counting as last.
		return rowIndex >= 0 && rowIndex == moveRows(true) - 1;
	}

	public int getConcurrency() throws SQLException {
		return concurrency;
	}

	public int getHoldability() throws SQLException {
		// Uses this class's own constant declared at the end, which hides the interface's and has
		// the same value.
		return HOLD_CURSORS_OVER_COMMIT;
	}

	public String getNString(int columnIndex) throws SQLException {
		return getString(columnIndex);
	}

	public String getNString(String columnName) throws SQLException {
		return getString(findColumn(columnName));
	}

	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		return getCharacterStream(columnIndex);
	}

	public Reader getNCharacterStream(String columnName) throws SQLException {
		return getCharacterStream(findColumn(columnName));
	}

	public java.sql.NClob getNClob(int columnIndex) throws SQLException {
		// The name-based form below resolves the name first, so an unknown name fails with the
		// invalid column name error instead of this one.
		throw new SQLFeatureNotSupportedException("NClob values are not supported.");
	}

	public java.sql.NClob getNClob(String columnName) throws SQLException {
		return getNClob(findColumn(columnName));
	}

	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		// The conversion is whatever getObject(int) produces, and this only checks its class. A
		// null passes, since type.cast(null) returns null. For a NUMERIC column getObject returns
		// a BigDecimal, so asking for Double fails.
		Object value = getObject(columnIndex);
		if (value != null && !type.isInstance(value)) {
			throw ErrorFactory.createException("Column " + columnIndex + " is no " + type.getName() + ".", 0x22018);
		}
		return type.cast(value);
	}

	public <T> T getObject(String columnName, Class<T> type) throws SQLException {
		return getObject(findColumn(columnName), type);
	}

	public java.sql.RowId getRowId(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("RowId values are not supported.");
	}

	public java.sql.RowId getRowId(String columnName) throws SQLException {
		return getRowId(findColumn(columnName));
	}

	public java.sql.SQLXML getSQLXML(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("SQLXML values are not supported.");
	}

	public java.sql.SQLXML getSQLXML(String columnName) throws SQLException {
		return getSQLXML(findColumn(columnName));
	}

	public void updateNString(int columnIndex, String x) throws SQLException {
		updateString(columnIndex, x);
	}

	public void updateNString(String columnName, String x) throws SQLException {
		updateString(findColumn(columnName), x);
	}

	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
		// The long length is cast to int, which keeps the low 32 bits: 4294967296L becomes 0, and
		// 3000000000L becomes negative and is then read as an unknown length.
		updateAsciiStream(columnIndex, x, (int) length);
	}

	public void updateAsciiStream(String columnName, InputStream x, long length) throws SQLException {
		updateAsciiStream(findColumn(columnName), x, (int) length);
	}

	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
		// -1 marks the length as unknown, so the stream is read to its end.
		updateAsciiStream(columnIndex, x, -1);
	}

	public void updateAsciiStream(String columnName, InputStream x) throws SQLException {
		updateAsciiStream(findColumn(columnName), x, -1);
	}

	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
		updateBinaryStream(columnIndex, x, (int) length);
	}

	public void updateBinaryStream(String columnName, InputStream x, long length) throws SQLException {
		updateBinaryStream(findColumn(columnName), x, (int) length);
	}

	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
		updateBinaryStream(columnIndex, x, -1);
	}

	public void updateBinaryStream(String columnName, InputStream x) throws SQLException {
		updateBinaryStream(findColumn(columnName), x, -1);
	}

	public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
		// A Blob given as a stream is stored as the bytes read, not as a Blob object.
		updateBinaryStream(columnIndex, x, (int) length);
	}

	public void updateBlob(String columnName, InputStream x, long length) throws SQLException {
		updateBinaryStream(findColumn(columnName), x, (int) length);
	}

	public void updateBlob(int columnIndex, InputStream x) throws SQLException {
		updateBinaryStream(columnIndex, x, -1);
	}

	public void updateBlob(String columnName, InputStream x) throws SQLException {
		updateBinaryStream(findColumn(columnName), x, -1);
	}

	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		updateCharacterStream(columnIndex, x, (int) length);
	}

	public void updateCharacterStream(String columnName, Reader x, long length) throws SQLException {
		updateCharacterStream(findColumn(columnName), x, (int) length);
	}

	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
		updateCharacterStream(columnIndex, x, -1);
	}

	public void updateCharacterStream(String columnName, Reader x) throws SQLException {
		updateCharacterStream(findColumn(columnName), x, -1);
	}

	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		updateCharacterStream(columnIndex, x, (int) length);
	}

	public void updateNCharacterStream(String columnName, Reader x, long length) throws SQLException {
		updateCharacterStream(findColumn(columnName), x, (int) length);
	}

	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
		updateCharacterStream(columnIndex, x, -1);
	}

	public void updateNCharacterStream(String columnName, Reader x) throws SQLException {
		updateCharacterStream(findColumn(columnName), x, -1);
	}

	public void updateClob(int columnIndex, Reader x, long length) throws SQLException {
		// A Clob given as a Reader is stored as a char[], through updateCharacterStream.
		updateCharacterStream(columnIndex, x, (int) length);
	}

	public void updateClob(String columnName, Reader x, long length) throws SQLException {
		updateCharacterStream(findColumn(columnName), x, (int) length);
	}

	public void updateClob(int columnIndex, Reader x) throws SQLException {
		updateCharacterStream(columnIndex, x, -1);
	}

	public void updateClob(String columnName, Reader x) throws SQLException {
		updateCharacterStream(findColumn(columnName), x, -1);
	}

	public void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
		updateCharacterStream(columnIndex, x, (int) length);
	}

	public void updateNClob(String columnName, Reader x, long length) throws SQLException {
		updateCharacterStream(findColumn(columnName), x, (int) length);
	}

	public void updateNClob(int columnIndex, Reader x) throws SQLException {
		updateCharacterStream(columnIndex, x, -1);
	}

	public void updateNClob(String columnName, Reader x) throws SQLException {
		updateCharacterStream(findColumn(columnName), x, -1);
	}

	public void updateNClob(int columnIndex, java.sql.NClob x) throws SQLException {
		// NClob extends Clob, so the value goes through updateClob and is stored as given.
		updateClob(columnIndex, x);
	}

	public void updateNClob(String columnName, java.sql.NClob x) throws SQLException {
		updateClob(findColumn(columnName), x);
	}

	public void updateRowId(int columnIndex, java.sql.RowId x) throws SQLException {
		throw new SQLFeatureNotSupportedException("RowId values are not supported.");
	}

	public void updateRowId(String columnName, java.sql.RowId x) throws SQLException {
		updateRowId(findColumn(columnName), x);
	}

	public void updateSQLXML(int columnIndex, java.sql.SQLXML x) throws SQLException {
		throw new SQLFeatureNotSupportedException("SQLXML values are not supported.");
	}

	public void updateSQLXML(String columnName, java.sql.SQLXML x) throws SQLException {
		updateSQLXML(findColumn(columnName), x);
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		// True only when this object itself is an instance of iface; no wrapped object is
		// consulted.
		return iface.isInstance(this);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (!iface.isInstance(this)) {
			// Uses the same check as isWrapperFor; when it passes, the result is this object cast
			// to iface.
			throw ErrorFactory.createException("Not a wrapper for " + iface.getName() + ".", 0x22018);
		}
		return iface.cast(this);
	}

	/** constants **/		
	
	
	public final static int HOLD_CURSORS_OVER_COMMIT = 1;	
	/**
	 * Same values as the java.sql.ResultSet constants of the same names.
	 */
	public final static int CLOSE_CURSORS_AT_COMMIT = 2;
}
