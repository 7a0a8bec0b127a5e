/*
 * Serves a JDBC ResultSet over rows held in an EntryList window, which holds either every row in
 * memory (fetchedCount below zero) or a slice refilled from a RowSource through SelectPlanner.
 * Positioning methods shift rowIndex (0-based position in the whole result) and cursorIndex
 * (position inside the current window) through moveCursor. When cursorIndex leaves the window,
 * moveCursor refetches rows and records endState and knownRowCount. Typed getters read the current
 * row through getCurrentValue, which records lastValue for wasNull, and convert with
 * ObjectConverter using the column comment as the type name. Update calls only stage values, and
 * updateRow or insertRow writes them to handles[0].
 */
package com.valsalia.sql;

import com.valsalia.expr.ExpressionUtil;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ColumnIndex;
import com.valsalia.global.EntryList;
import com.valsalia.global.AppendingIntArray;
import com.valsalia.global.SQLState;
import com.valsalia.global.ObjectConverter;
import com.valsalia.sql.common.CommonResultSet;
import com.valsalia.sql.common.CommonResultSetMetaData;
import com.valsalia.sql.common.Identifier;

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
 * This class cache data of a ResultSet.
 */
public final class CachedResultSet implements ResultSet, Serializable {

	private static final long SERIAL_VERSION = 1L;

	/**
	 * Set from the constructor's sheetTableName or from the serialized stream; findColumn uses it
	 * for a second name lookup, and row reads and inserts receive it as an argument.
	 */
	private String tableName = null;

	// columnValues of the stored result set
	protected Object[] columnValues;

	/**
	 * One Identifier per column, built from columnValues by setColumnValues; an entry's code and
	 * unqualified flag decide whether that column is written back to the table.
	 */
	private Identifier[] columnInfos;

	/**
	 * Transient, but readObject rebuilds it through setColumnValues; close sets it to null, which
	 * findColumn turns into a closed-result-set error.
	 */
	private transient ColumnIndex columnIndex = null; // Lookup columns by name

	/**
	 * Codes of the columns that can be written back, computed on first need by initMappings and
	 * reused until close clears it.
	 */
	private transient int[] mappedColumns = null; // Mapping column indexes

	/**
	 * For each mapped column, its position in a full row; stays null when every column is mapped.
	 */
	private transient int[] sourceIndexes = null;

	/**
	 * Reused buffer holding only the mapped columns of a row; null means mapRowValues passes rows
	 * through unchanged.
	 */
	private transient Object[] mappedValues = null;

	// All the rowValues of this CachedResultSet
	private EntryList rowStore = null;

	// Note: the last element of a row may be a RowState
	private transient Object[] currentRow = null;

	// updatePending is true if row is modified
	private transient boolean updatePending;

	// columnUpdated marks the columns to be updated
	// updateValues contains the new values of those columns
	private transient boolean[] columnUpdated = null;
	/**
	 * Allocated only for updatable result sets, one slot longer than the column count; when it is
	 * null, updateObject reports the result set as not updatable.
	 */
	private transient Object[] updateValues = null;

	// fetchDirection,fetchSize
	private transient int fetchDirection = ResultSet.FETCH_FORWARD;
	/**
	 * Stays 0 until setFetchSize or setDataSource sets it; moveCursor caps each fetch by the rows
	 * still allowed.
	 */
	private transient int fetchSize = 0;

	// type: ResultSet.TYPE_FORWARD_ONLY
	// ResultSet.TYPE_SCROLL_INSENSITIVE
	// ResultSet.TYPE_SCROLL_SENSITIVE
	private int resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;

	// concurrency:ResultSet.CONCUR_READ_ONLY = 1007
	// ResultSet.CONCUR_UPDATABLE = 1008
	private transient int concurrency = ResultSet.CONCUR_READ_ONLY;

	// warnings is the first SQLWarning of this ResultSet
	private transient SQLWarning warnings = null;

	// statement is the Statement which creates this ResultSet
	private transient JdbcStatement statement = null;

	// handles used to access this ResultSet
	private transient BaseResultSet[] handles = null;

	// The ResultHolder instance(s) of this ResultSet
	protected ResultHolder[] cursors;

	/**
	 * When true, deleteRow marks the row's RowState as deleted instead of removing it, and the
	 * planner calls receive the same flag.
	 */
	private transient boolean forUpdate;

	private transient boolean exhausted;

	/**
	 * Passed unchanged to row reads, inserts, planner fetches and rows sets built by createRowSet.
	 */
	private int rowLimit = 0;

	// Last value retrieved from the resultset; Used for wasNull()
	private Object lastValue;

	/**
	 * Null while all rows are in memory; otherwise navigation code treats it as a NestedRowSource
	 * if it is one and casts it to CursorRowSource in every other case.
	 */
	private transient RowSource dataSource = null;

	/**
	 * Guards idCounter so that concurrent constructors never get the same id.
	 */
	private static final Object lock = new Object();

	/**
	 * Shared by all instances and changed only inside nextInstanceId while holding lock.
	 */
	private static transient int idCounter = 0;

	/**
	 * Ids run from 1 to Integer.MAX_VALUE; once the counter holds MAX_VALUE it is reset to 0, so
	 * the next id handed out is 1 again.
	 */
	private static final int nextInstanceId() {
		synchronized (lock) {
			if (idCounter == Integer.MAX_VALUE) {
				idCounter = 0;
			}

			return ++idCounter;
		}
	}

	/**
	 * Drawn from nextInstanceId by each constructor; ids repeat only after the counter wraps.
	 */
	private int instanceId;

	/**
	 * When true, close drops its references to handles and cursors without closing them.
	 */
	protected boolean keepHandles = false;

	/* the maximum valid cursorIndex */
	private transient int fetchedCount = -1;

	/* ResultHolder end state */
	private transient int endState = 0;

	/**
	 * More rows may follow the current window.
	 */
	private static final int STATE_ACTIVE = 0;

	/**
	 * Set when the rows still allowed under maxRows come to zero, so nothing was fetched.
	 */
	private static final int STATE_EXHAUSTED = 1;

	/**
	 * Set when a fetch returned fewer rows than requested, or when the cursor source was moved to
	 * its end.
	 */
	private static final int STATE_DONE = 2;

	// Known total row count; -1: estimate only

	private transient int knownRowCount = -1;

	// 0-based index of current row; -1: before the first row

	private transient int rowIndex = -1;

	// 0-based index of the cursor

	private transient int cursorIndex = -1;

	// for moveToCurrentRow()

	private transient int savedCursorIndex = -1;

	/**
	 * Get a column value as a BigDecimal value with the given scale. Deprecated
	 * in JDK 1.2.
	 */
	public BigDecimal getBigDecimal(String columnName, int scale)
			throws SQLException {
		// findColumn returns a 1-based index, so each by-name overload here can pass it straight
		// to its int overload.
		return getBigDecimal(findColumn(columnName), scale);
	}

	/**
	 * Get a column value as a BigDecimal value with the given scale. Deprecated
	 * in JDK 1.2.
	 */
	public BigDecimal getBigDecimal(int columnIndex, int scale)
			throws SQLException {
		// The scale is checked before the value is read, so a rejected call leaves lastValue and
		// wasNull unchanged.
		if (scale < 0) {
			throw SQLState.SQLException(
					"The scale value of ResultSet.getBigDecimal should >=0",
					139299);
		}
		// getCurrentValue records the raw value for wasNull before any conversion, and the column
		// comment tells the converter which SQL type the value came from.
		return ObjectConverter.toDecimal(getCurrentValue(columnIndex),
				scale, getColumnTypeName(columnIndex));
	}

	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		return ObjectConverter.toUnicodeStream(getCurrentValue(columnIndex),
				getColumnTypeName(columnIndex));
	}

	public InputStream getUnicodeStream(String columnName) throws SQLException {
		return getUnicodeStream(findColumn(columnName));
	}

	/**
	 * Get the tableName of this CachedResultSet.
	 */

	public String getTableName() {
		return tableName;
	}

	protected int getColumnCount() {
		// The column count is the length of the column descriptor array; after close that array is
		// null and this call fails.
		return columnValues.length;
	}

	/**
	 * Returns the column descriptor at a 1-based index rather than a row value; an index outside
	 * 1..count becomes an invalid-column SQLException.
	 */
	protected Object getColumnValue(int i) throws SQLException {
		try {
			return columnValues[i - 1];
		} catch (ArrayIndexOutOfBoundsException ex) {
			throw SQLState.SQLException("Invalid column index: " + i,
					217346);
		}
	}

	/**
	 * columnInfos is derived with getTableName(), so tableName must already be set; both the
	 * constructor and readObject set it first.
	 */
	private void setColumnValues(Object[] columnValues) {
		this.columnValues = columnValues;
		columnInfos = Column.toIdentifiers(columnValues, getTableName());
		columnIndex = Identifier.buildIndex(columnInfos);
	}

	public Identifier[] getColumnInfos() {
		// Returns new Identifier objects so that callers cannot change this result set's column
		// info; the alternate name is set explicitly after copyFrom.
		Identifier[] cis = new Identifier[columnInfos.length];
		for (int i = 0; i < columnInfos.length; i++) {
			cis[i] = new Identifier();
			cis[i].copyFrom(columnInfos[i]);
			cis[i].setAltName(columnInfos[i].getAltName());
		}
		return cis;
	}

	/**
	 * Tries the plain name first; if that fails and tableName is set, it tries again with the name
	 * run through toByteArray and then asString with tableName as the second argument.
	 */
	public int findColumn(String s) throws SQLException {
		int i = 0;
		try {
			if ((i = columnIndex.indexOf(s)) < 0) {
				if (tableName != null)
					i = columnIndex.indexOf(ObjectConverter.asString(
							ObjectConverter.toByteArray(s, null), tableName));
				if (i < 0)
					throw SQLState.SQLException("Invalid column name: " + s,
							213249);
			}
		} catch (NullPointerException e) {
			throw SQLState.SQLException("Failed to access a closed resultSet.",
					147456);
		}
		// Turns the 0-based index from the lookup into the 1-based column number JDBC expects, so
		// the first column is 1.
		return i + 1;
	}

	// initMappings, mapRowValues ============================================

	private int[] initMappings() throws SQLException {
		// executed once only
		if (mappedColumns == null) {
			// Both builders are sized for the worst case, where every column qualifies.
			AppendingIntArray cols = new AppendingIntArray(columnValues.length);
			AppendingIntArray indexes = new AppendingIntArray(columnValues.length);
			for (int i = 0; i < columnValues.length; ++i) {
				// Only columns that are qualified and have a non-negative code are written to the
				// table; for example, with four columns where only the second has code -1,
				// mappedColumns gets three codes and sourceIndexes becomes [0, 2, 3].
				if (!columnInfos[i].isUnqualified()
						&& columnInfos[i].getCode() >= 0) {
					cols.add(columnInfos[i].getCode());
					indexes.add(i);
				}
			}
			mappedColumns = cols.toArray();
			// When every column qualifies, sourceIndexes and mappedValues stay null and whole rows
			// go to the table unchanged.
			if (mappedColumns.length < columnValues.length) {
				sourceIndexes = indexes.toArray();
				mappedValues = new Object[mappedColumns.length];
			}
		}
		return mappedColumns;
	}

	/**
	 * Copies the mapped positions into the shared buffer, so each call overwrites the result of
	 * the previous one; callers must use it before mapping another row.
	 */
	private Object[] mapRowValues(Object[] row) {
		if (mappedValues == null) {
			return row;
		} else {
			for (int i = 0; i < sourceIndexes.length; i++) {
				mappedValues[i] = row[sourceIndexes[i]];
			}
			return mappedValues;
		}
	}

	// End: initMappings, mapRowValues ======================================

	protected EntryList getRowStore() {
		return rowStore;
	}

	protected void setRowStore(EntryList rowStore) {
		// moveCursor uses this to replace the fetched window with the rows of a table's change
		// set.
		this.rowStore = rowStore;
	}

	protected void setResultSetType(int type) {
		this.resultSetType = type;
	}

	protected void addWarning(SQLWarning sqlwarning) {
		// Later warnings are chained through setNextWarning on the first one, so getWarnings
		// returns the head of the chain.
		if (warnings == null) {
			warnings = sqlwarning;
		} else {
			warnings.setNextWarning(sqlwarning);
		}
	}

	private BaseResultSet[] getStatementHandles() throws SQLException {
		// handles is null once close or releaseResources has run, or when the set was never given
		// statement handles.
		if (handles == null) {
			throw SQLState.SQLException("This current "
					+ "ResultSet is also closed when its refered Statement is closed.",
					393216);
		}
		return handles;
	}

	public int getInstanceId() {
		return instanceId;
	}

	/**
	 * Construct a scrollable & updatable resultSet interface to existing
	 * statement handles by a CachedResultSet.
	 */
	protected CachedResultSet(JdbcStatement statement, BaseResultSet[] handles,
			ResultHolder[] cursors, Object[] columnValues,
			EntryList rowValues, boolean forUpdate,
			boolean exhausted, int rowLimit, String sheetTableName) throws SQLException {
		// The plain constructor runs first and builds the column info and row store; the lines
		// after it attach the statement state.
		this(columnValues, rowValues, forUpdate, rowLimit, sheetTableName);
		this.statement = statement;
		this.handles = handles;
		this.cursors = cursors;
		this.exhausted = exhausted;
		// Without a statement, the type stays TYPE_SCROLL_INSENSITIVE and concurrency stays
		// CONCUR_READ_ONLY.
		if (statement != null) {
			// setFetchDirection runs before setResultSetType, so its forward-only check still sees
			// the default scroll-insensitive type and cannot throw here.
			setFetchDirection(statement.getFetchDirection());
			setResultSetType(statement.getResultSetType());

			// Only a single handle can be updatable, because inserts, updates and deletes all go
			// through handles[0].
			if (handles != null && handles.length == 1) {
				concurrency = statement.getResultSetConcurrency();
			} else {
				concurrency = ResultSet.CONCUR_READ_ONLY;
			}
		}

		// Update buffers exist only for updatable sets; for read-only sets updateObject relies on
		// them being null to report the error.
		if (getConcurrency() == ResultSet.CONCUR_UPDATABLE) {
			columnUpdated = new boolean[columnValues.length];
			updateValues = new Object[columnValues.length + 1];
		}
		// Replaces the row count taken from rowValues by the plain constructor, so that once a
		// data source is attached the count is estimated or learned while fetching.
		knownRowCount = -1;
		instanceId = nextInstanceId();
	}

	/**
	 * Construct a not scrollable & not updatable resultSet interface to an
	 * existing data by a CachedResultSet. setResultSetType,setConcurrency have
	 * not been set now.
	 */
	protected CachedResultSet(Object[] columnValues,
			EntryList rowValues, boolean forUpdate,
			int rowLimit, String sheetTableName) throws SQLException {
		// fetchedCount keeps its -1 initializer here, so this instance treats rowValues as the
		// complete result until setDataSource is called.
		this.rowStore = rowValues;
		this.forUpdate = forUpdate;
		this.rowLimit = rowLimit;
		// Must be set before setColumnValues, which reads it through getTableName.
		tableName = sheetTableName;
		this.rowIndex = -1;
		this.cursorIndex = -1;
		this.savedCursorIndex = -1;

		setColumnValues(columnValues);
		// Every row is already in rowValues, so its size is the exact count.
		knownRowCount = rowValues.size();

		instanceId = nextInstanceId();
	}

	/**
	 * If the size of this ResultSet is small then return a CommonResultSet
	 * holding this cached data, else return null.
	 */
	public CommonResultSet tryCreateRowSet() throws SQLException {
		CommonResultSet rs = null;

		// Only read-only sets are copied; an updatable set must keep its link to the table.
		if (getConcurrency() == ResultSet.CONCUR_READ_ONLY) {
			int nRow = estimateRowCount(false);
			// Copies under 50 rows from any source, and under 200 rows only from a
			// CursorRowSource; for example, 120 rows from a NestedRowSource yields null.
			if (nRow < 50 || (nRow < 200 && dataSource instanceof CursorRowSource)) {
				rs = createRowSet();
			}
		}

		return rs;
	}

	/**
	 * Create a CommonResultSet consists of this CachedResultSet.
	 */
	public CommonResultSet createRowSet() throws SQLException {
		Identifier[] newColumns = getColumnInfos();
		EntryList newData = new EntryList(200);
		// Iterates from the start with beforeFirst and next, which leaves this cursor after the
		// last row and throws for a forward-only set that has already moved.
		beforeFirst();
		while (next()) {
			newData.add((Object) currentRow);
		}

		CommonResultSet r = new CommonResultSet(newColumns, newData,
				rowLimit, tableName);
		// The copy keeps the statement and the warning chain, so callers see the same context from
		// the row set.
		r.setStatement(statement);
		if (warnings != null) {
			r.addWarning(warnings);
		}

		return r;
	}

	// ========= ResultSet methods =====

	/**
	 * Returns the number, types and properties of a ResultSet's columns.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		// The first argument is true for any set that is not CONCUR_UPDATABLE.
		return new CommonResultSetMetaData(getConcurrency() != ResultSet.CONCUR_UPDATABLE,
				columnInfos);
	}

	/**
	 * Comment of column
	 */
	private String getColumnTypeName(int columnIndex) throws SQLException {
		try {
			// The column comment serves as the type name handed to ObjectConverter; after close
			// columnInfos is null and the NullPointerException becomes a closed-result-set error.
			return columnInfos[columnIndex - 1].getComment();
		} catch (NullPointerException ex) {
			throw SQLState.SQLException("Failed to access a closed resultSet.",
					147456);
		}
	}

	/**
	 * Reads a column value as a stream of ASCII characters. The value can then
	 * be read in chunks from the stream.
	 */
	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		return ObjectConverter.toAsciiStream(getCurrentValue(columnIndex),
				getColumnTypeName(columnIndex));
	}

	/**
	 * Reads an sereies of ASCII characters from a column.
	 */
	public InputStream getAsciiStream(String columnName) throws SQLException {
		return getAsciiStream(findColumn(columnName));
	}

	/**
	 * Get a column value as a BigDecimal value.
	 */
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		return ObjectConverter.toBigDecimal(getCurrentValue(columnIndex),
				getColumnTypeName(columnIndex));
	}

	/**
	 * Get a column value as a BigDecimal value.
	 */
	public BigDecimal getBigDecimal(String columnName) throws SQLException {
		return getBigDecimal(findColumn(columnName));
	}

	/**
	 * Reads a column value as a stream. This method is suitable for extracting
	 * large LONGVARBINARY values. The JDBC driver performs no translations on
	 * the data, and provides it as a stream of uninterpreted bytes.
	 */
	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		return ObjectConverter.toBinaryStream(getCurrentValue(columnIndex),
				getColumnTypeName(columnIndex));
	}

	/**
	 * Reads a column value as a stream. This method is suitable for extracting
	 * large LONGVARBINARY values. The JDBC driver performs no translations on
	 * the data, and provides it as a stream of uninterpreted bytes.
	 */
	public InputStream getBinaryStream(String columnName) throws SQLException {
		return getBinaryStream(findColumn(columnName));
	}

	/**
	 * Returns the value of a column as a Java boolean. The driver tries to
	 * convert non-boolean columns as described in the JDBC specification.
	 */
	public boolean getBoolean(int columnIndex) throws SQLException {
		// Unlike most getters here, the boolean conversion gets no column type name.
		return ObjectConverter.toBoolean(getCurrentValue(columnIndex));
	}

	public boolean getBoolean(String columnName) throws SQLException {
		return getBoolean(findColumn(columnName));
	}

	/**
	 * Get the value of a column as a byte.
	 */
	public byte getByte(int columnIndex) throws SQLException {
		return ObjectConverter.toByte(getCurrentValue(columnIndex),
				getColumnTypeName(columnIndex));
	}

	public byte getByte(String columnName) throws SQLException {
		return getByte(findColumn(columnName));
	}

	/**
	 * Get a columns value as an array of bytes.
	 */
	public byte[] getBytes(int columnIndex) throws SQLException {
		return ObjectConverter.toByteArray(getCurrentValue(columnIndex),
				getColumnTypeName(columnIndex));
	}

	public byte[] getBytes(String columnName) throws SQLException {
		return getBytes(findColumn(columnName));
	}

	/**
	 * Get a column as a java.sql.Date object. See java.sql.Date for special
	 * issues on how to store java.util.Date objects.
	 */
	public Date getDate(int columnIndex) throws SQLException {
		return ObjectConverter.toDate(getCurrentValue(columnIndex),
				getColumnTypeName(columnIndex));
	}

	public Date getDate(String columnName) throws SQLException {
		return getDate(findColumn(columnName));
	}

	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		return ObjectConverter.toCalendarDate(getCurrentValue(columnIndex), cal,
				getColumnTypeName(columnIndex));
	}

	public Date getDate(String columnName, Calendar cal) throws SQLException {
		return getDate(findColumn(columnName), cal);
	}

	/**
	 * Extract a columns value as an double value.
	 */
	public double getDouble(int columnIndex) throws SQLException {
		return ObjectConverter.toDouble(getCurrentValue(columnIndex),
				getColumnTypeName(columnIndex));
	}

	/**
	 * Extract a double value from a column.
	 */
	public double getDouble(String columnName) throws SQLException {
		return getDouble(findColumn(columnName));
	}

	/**
	 * Extract a columns value as an float value.
	 * 
	 */
	public float getFloat(int columnIndex) throws SQLException {
		return ObjectConverter.toFloat(getCurrentValue(columnIndex),
				getColumnTypeName(columnIndex));
	}

	/**
	 * Read a float value from a column.
	 */
	public float getFloat(String columnName) throws SQLException {
		return getFloat(findColumn(columnName));
	}

	/**
	 * Extract a columns value as an integer value.
	 */
	public int getInt(int columnIndex) throws SQLException {
		return ObjectConverter.toInt(getCurrentValue(columnIndex),
				getColumnTypeName(columnIndex));
	}

	/**
	 * Extract an integer value from a column.
	 */
	public int getInt(String columnName) throws SQLException {
		return getInt(findColumn(columnName));
	}

	/**
	 * Extract a long value from a column
	 */
	public long getLong(int columnIndex) throws SQLException {
		return ObjectConverter.toLong(getCurrentValue(columnIndex),
				getColumnTypeName(columnIndex));
	}

	public long getLong(String columnName) throws SQLException {
		return getLong(findColumn(columnName));
	}

	/**
	 * Gets the value of a column in the current row as a Java object, chosen
	 * by the SQL type of the column.
	 */
	public Object getObject(int columnIndex) throws SQLException {
		// The SQL type comes from the column descriptor, not from the value in the current row, so
		// every row of a column takes the same branch.
		int type = ExpressionUtil.getSqlType(getColumnValue(columnIndex));
		switch (type) {
		case Types.LONGVARBINARY:
		case Types.VARBINARY:
		case Types.BINARY:
		// These numeric codes outside the standard constants are read as bytes, like the binary
		// types above them.
		case 1113:
		case 1114:
		case 1117:
			return getBytes(columnIndex);
		case Types.LONGVARCHAR:
		case Types.CHAR:
		case Types.VARCHAR:
			return getString(columnIndex);
		case Types.NUMERIC:
		case Types.DECIMAL:
			return getBigDecimal(columnIndex);
		case Types.DATE:
			return getDate(columnIndex);
		case Types.TIME:
			return getTime(columnIndex);
		case Types.TIMESTAMP:
			return getTimestamp(columnIndex);
		// This code returns the value as a Character through getCharacter.
		case 1115:
			return getCharacter(columnIndex);
		default: {
			// Reading the value first lets a SQL NULL return null before any primitive getter
			// could turn it into 0 or false.
			Object o = getCurrentValue(columnIndex);
			if (o == null) {
				return o;
			}
			switch (type) {
			case Types.BIT:
			case Types.BOOLEAN:
				// Returns the shared Boolean constants instead of allocating new objects.
				return getBoolean(columnIndex) ? Boolean.TRUE : Boolean.FALSE;
			case Types.TINYINT:
				return new Byte(getByte(columnIndex));
			case Types.BIGINT:
				return ObjectConverter.toLongObject(o, getColumnTypeName(columnIndex));
			case Types.INTEGER:
				return ObjectConverter.toIntegerObject(o, getColumnTypeName(columnIndex));
			case Types.SMALLINT:
			// This code is read as a Short, like SMALLINT.
			case 1116:
				return new Short(getShort(columnIndex));
			case Types.FLOAT:
			case Types.DOUBLE:
				return ObjectConverter.toDoubleObject(o, getColumnTypeName(columnIndex));
			case Types.REAL:
				return new Float(getFloat(columnIndex));
			case Types.JAVA_OBJECT:
				// A byte array stored for a JAVA_OBJECT column is turned back into an object; any
				// other value is returned as stored.
				if (o instanceof byte[]) {
					return ObjectConverter.toJavaObject((byte[]) o);
				} else {
					return o;
				}
			case Types.BLOB:
				// A raw byte array is returned unwrapped, and only other values go through
				// getBlob.
				if (o instanceof byte[]) {
					return o;
				} else {
					return getBlob(columnIndex);
				}
			case Types.CLOB:
				// A raw char array is returned unwrapped, and only other values go through
				// getClob.
				if (o instanceof char[]) {
					return o;
				} else {
					return getClob(columnIndex);
				}
			default:
				return o;
			}
		}
		}

	}

	public Object getObject(String columnName) throws SQLException {
		return getObject(findColumn(columnName));
	}

	/**
	 * Extract a columns value as a Java short.
	 */
	public short getShort(int columnIndex) throws SQLException {
		return ObjectConverter.toShort(getCurrentValue(columnIndex),
				getColumnTypeName(columnIndex));
	}

	/**
	 * Read a short from a column.
	 */
	public short getShort(String columnName) throws SQLException {
		return getShort(findColumn(columnName));
	}

	/**
	 * Returns the value of a column as a Java string. The driver tries to
	 * convert non-string columns as described in the JDBC specification.
	 */
	public String getString(int columnIndex) throws SQLException {
		// asString receives the column type name as well, so values of any type are turned into
		// text.
		return ObjectConverter.asString(getCurrentValue(columnIndex),
				getColumnTypeName(columnIndex));
	}

	/**
	 * Not part of the ResultSet interface; getObject(int) uses it for one extra type code.
	 */
	public Character getCharacter(int columnIndex) throws SQLException {
		return ObjectConverter.toCharacter(getCurrentValue(columnIndex));
	}

	public String getString(String columnName) throws SQLException {
		return getString(findColumn(columnName));
	}

	/**
	 * Extract a columns value as a Java time value.
	 */
	public Time getTime(int columnIndex) throws SQLException {
		return ObjectConverter.toTime(getCurrentValue(columnIndex),
				getColumnTypeName(columnIndex));
	}

	/**
	 * Read a java time object from a column.
	 */
	public Time getTime(String columnName) throws SQLException {
		return getTime(findColumn(columnName));
	}

	public Time getTime(String columnName, Calendar cal) throws SQLException {
		return getTime(findColumn(columnName), cal);
	}

	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		return ObjectConverter.toCalendarTime(getCurrentValue(columnIndex), cal,
				getColumnTypeName(columnIndex));
	}

	/**
	 * Extract a columns value as a Java timestamp value.
	 */
	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		return ObjectConverter.toTimestamp(getCurrentValue(columnIndex),
				getColumnTypeName(columnIndex));
	}

	/**
	 * Read a java timestamp object from a column.
	 */
	public Timestamp getTimestamp(String columnName) throws SQLException {
		return getTimestamp(findColumn(columnName));
	}

	public Timestamp getTimestamp(int columnIndex, Calendar cal)
			throws SQLException {
		return ObjectConverter.toCalendarTimestamp(getCurrentValue(columnIndex), cal,
				getColumnTypeName(columnIndex));
	}

	public Timestamp getTimestamp(String columnName, Calendar cal)
			throws SQLException {
		return getTimestamp(findColumn(columnName), cal);
	}

	// ============ Utility methods ================================

	public void close() throws SQLException {
		// Sources are released before the data is cleared; the finally block clears columnValues
		// and the row store even if closing a source throws.
		try {
			if (handles != null) {
				// With keepHandles set, another owner still uses the handles and cursors, so only
				// the references are dropped.
				if (!keepHandles) {
					SelectPlanner.closeAllSources(handles, 0);
				}
				handles = null;
			}
			if (cursors != null) {
				if (!keepHandles) {
					ResultHolder.closeAll(cursors);
				}
				cursors = null;
			}
			if (dataSource != null) {
				dataSource.close();
				dataSource = null;
			}
			statement = null;
			mappedColumns = null;
			columnInfos = null;
			columnIndex = null;
		} finally {
			// Setting this to null is what isClosed and checkOpen test, so a closed set fails on
			// its next move.
			columnValues = null;
			if (rowStore != null) {
				// The row store is emptied before it is dropped.
				rowStore.clear();
				rowStore = null;
			}

			warnings = null;
		}
	}

	public boolean isClosed() {
		// Closed state is taken only from columnValues, which close sets to null in its finally
		// block.
		return columnValues == null;
	}

	private void checkOpen() throws SQLException {
		if (columnValues == null) {
			throw SQLState.SQLException("Failed to access a closed resultSet.",
					147456);
		}
	}

	/**
	 * A failure while closing during finalization is ignored because nothing could handle it.
	 */
	protected void finalize() {
		try {
			close();
		} catch (SQLException sqlexception) {
			// ignore
		}
	}

	// Called to detect if the last columnValue read was a SQL NULL
	public boolean wasNull() throws SQLException {
		// Reflects only the last value read through getCurrentValue; getters that fail before
		// reading leave it unchanged.
		return lastValue == null;
	}

	public String getCursorName() throws SQLException {
		// A cursor name exists only with exactly one handle, and the handle's alias is preferred
		// over its name.
		if (handles != null && handles.length == 1) {
			if (handles[0].getAlias() == null) {
				return handles[0].getName();
			} else {
				return handles[0].getAlias();
			}
		} else {
			throw SQLState.SQLException(
					"That CONCUR_READ_ONLY resultSet hasn't cursorName.",
					393216);
		}
	}

	/**
	 * Same choice as getCursorName, but returns null where getCursorName throws.
	 */
	public String getCursorNameOrNull() {
		if (handles != null && handles.length == 1) {
			if (handles[0].getAlias() == null) {
				return handles[0].getName();
			} else {
				return handles[0].getAlias();
			}
		} else {
			return null;
		}
	}

	public SQLWarning getWarnings() throws SQLException {
		return warnings;
	}

	public void clearWarnings() throws SQLException {
		// next, previous, relative, absolute, beforeFirst and afterLast call this first, so
		// warnings only cover activity since the last move.
		warnings = null;
	}

	/**
	 * Gives a hint of the direction in which the rows in a ResultSet are
	 * processed.
	 */
	public void setFetchDirection(int direction) throws SQLException {
		// Forward-only sets accept only FETCH_FORWARD; for other sets each of the three accepted
		// constants is stored as FETCH_FORWARD.
		if ((resultSetType == ResultSet.TYPE_FORWARD_ONLY)
				&& (direction != ResultSet.FETCH_FORWARD)) {
			throw SQLState.SQLException(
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
			throw SQLState.SQLException("ResultSet.setFetchDirection(int "
					+ "direction) only accept ResultSet.FETCH_FORWARD, "
					+ "ResultSet.FETCH_REVERSE or ResultSet.FETCH_UNKNOWN",
					139299);
		}
	}

	/**
	 * Return the current fetch direction for this ResultSet
	 */
	public int getFetchDirection() throws SQLException {
		return fetchDirection;
	}

	/**
	 * Give the JDBC driver a hint as to the number of rows that should be
	 * fetched from the database when more rows are needed.
	 */
	public void setFetchSize(int rows) throws SQLException {
		// Negative sizes are rejected, and 0 becomes 10; the size is not capped here, but
		// moveCursor caps each fetch by the rows still allowed.
		if (rows < 0) {
			throw SQLState.SQLException(new StringBuffer().append(
					"Error: rows>=0 in ResultSet.setFetchSize(int rows), "
							+ "but you have used ").append(rows).append(".")
					.toString(), 139299);
		}
		if (rows != 0) {
			fetchSize = rows;
		} else {
			fetchSize = 10;
		}
	}

	public int getFetchSize() throws SQLException {
		return fetchSize;
	}

	public void insertRow() throws SQLException {
		// Inserting needs an updatable set, which also guarantees that the update buffers and a
		// single handle exist.
		if (getConcurrency() != ResultSet.CONCUR_UPDATABLE) {
			throw SQLState.SQLException("Can't call "
					+ "ResultSet.insertRow() because it is not updatable.",
					139264);
		}

		// Integer.MIN_VALUE in cursorIndex marks the insert row; moveToInsertRow sets it.
		if (cursorIndex != Integer.MIN_VALUE) {
			// ResultSet.moveToInsertRow() hasn't been called
			throw SQLState.SQLException("ResultSet.insertRow() called when not"
					+ " on the insert row.",
					139264);
		}
		byte[] rowBytes;
		// Only the mapped columns of the staged values are inserted; the staged values are not
		// cleared, and the new row is not added to the cached window.
		rowBytes = ((UpdatableTable) handles[0])
				.insertRecord(initMappings(), mapRowValues(updateValues),
						null);
		// The new row's bytes are also given to the data source so it can serve them.
		if (dataSource != null) {
			SelectPlanner.setStreamData(dataSource, rowBytes, rowLimit,
					getTableName());
		}
	}

	/**
	 * Delete the current row from the result set and the table.
	 */
	public void deleteRow() throws SQLException {
		if (getConcurrency() != ResultSet.CONCUR_UPDATABLE) {
			throw SQLState.SQLException("Can't call "
					+ "ResultSet.deleteRow() because it is not updatable.",
					139264);
		}

		// The table delete runs first; the cached row is changed even when it fails, and the
		// failure is reported only at the end.
		boolean success = ((UpdatableTable) handles[0]).deleteRecord(
				getRowBytes(), true);

		// With forUpdate, the row stays in the window and gets deleted bit 1 in its RowState,
		// which rowDeleted tests; otherwise it is removed from the window.
		if (forUpdate) {
			((RowState) currentRow[currentRow.length - 1]).flags |= 1;
		} else {
			rowStore.remove(cursorIndex);
		}

		if (dataSource != null) {
			// The data source receives the current row position after the delete.
			SelectPlanner.setFetchSize(dataSource, rowIndex);
		}

		clearWarnings();
		// The window shrank by one, so its end moves back one; moveCursor(0) then reads the row
		// now at the same positions.
		fetchedCount--;
		moveCursor(0);

		// The exception comes after the cursor is moved, so callers see a new current row even
		// when the table was not changed.
		if (!success) {
			throw SQLState.SQLException(
					"Failed to delete a row because it has modified "
							+ "by other transactions.",
					139264);
		}
	}

	/**
	 * Restore the row contents only if updates pending
	 */
	public void refreshRow() throws SQLException {
		// Rows are read again only while updates are pending; with nothing pending this call does
		// nothing.
		if (updatePending) {
			// Rows whose last element is not a RowState yield null here and are not read again,
			// but their pending flags are still cleared.
			byte[] oldRow = getRowBytes();
			if (oldRow != null) {
				try {
					// The row is read back from the table using its stored row bytes, which
					// replaces the staged values with the stored ones.
					currentRow = handles[0].readRow(true,
							columnValues, oldRow, rowLimit, getTableName());
			
				} catch (NullPointerException np) {
					throw SQLState.SQLException("ResultSet.refreshRow() "
							+ "called but can't find table message.",
							139264);
				}
				
				// The fresh row replaces the cached one at the same window position.
				rowStore.set(cursorIndex, currentRow);
			} // Rows without row bytes are not reread
			// Reset the pending update flag
			clearUpdateFlags();
		}
	}

	public void updateRow() throws SQLException {
		if (updatePending) {
			byte[] oldRow = getRowBytes();
			int lastRowid = -1;
			int j = 0;
			// Update the stored row
			try {
				// Staged values are copied into the cached row and cleared in the same pass; j
				// counts changed columns that can be written, and lastRowid remembers a changed
				// column with code -2.
				for (int i = 0; i < columnUpdated.length; i++) {
					if (columnUpdated[i]) {
						currentRow[i] = updateValues[i];
						// Reset the column update flag after use
						columnUpdated[i] = false;
						updateValues[i] = null;
						// A changed code -2 column is not written as data; after the write, its
						// truthiness sets or clears a flag on the stored row.
						if (columnInfos[i].getCode() == -2) {
							lastRowid = i;
						} else if (!columnInfos[i].isUnqualified()
								&& columnInfos[i].getCode() >= 0) {
							++j;
						}
					}
				}
			} catch (NullPointerException ex) {
				throw SQLState.SQLException("Can't call "
						+ "ResultSet.updateRow() because it is not updatable.",
						139264);
			}
			// The pending flag drops before the table write, so if the write throws, the cached
			// row keeps the new values and no update is pending.
			this.updatePending = false;

			// The table is written only when at least one writable column changed; for example,
			// changing only the code -2 column skips this block.
			if (j > 0) {
				byte[] newRow = ((UpdatableTable) handles[0]).updateRecord(oldRow,
								initMappings(), mapRowValues(currentRow),
								null, null, false, rowLimit);
				
				
				// A null result means the stored row no longer matched oldRow.
				if (newRow == null) {
					throw SQLState.SQLException(
							"Failed to update a row because it has modified "
									+ "by other transactions.",
							139264);
				}

				// New row bytes are recorded in the row's RowState and passed to the data source
				// at the same row position, so later reads and deletes find the row by its current
				// bytes.
				if (ArrayUtil.compare(oldRow, newRow) != 0) {

					((RowState) currentRow[currentRow.length - 1])

					.rowBytes = newRow;

					if (dataSource != null) {
						SelectPlanner.setBytesAt(dataSource, rowIndex, newRow);
					}

				}
			}

			// The flag is set or cleared in the connection's transaction state, located by the row
			// bytes read before the update.
			if (lastRowid >= 0) {
				DataTable tableBt = (DataTable) handles[0];

				if (ObjectConverter.toBoolean(currentRow[lastRowid])) {
					tableBt.setRowFlag(
							((AbstractJdbcConnection) statement.getConnection()).transactionState,
							oldRow);
				} else {
					tableBt.clearRowFlag(
							((AbstractJdbcConnection) statement.getConnection()).transactionState,
							oldRow);
				}
			}

			// The row is read back from the table, with the new bytes when they changed, so the
			// cache holds exactly what was stored.
			currentRow = handles[0].readRow(true,
					columnValues, getRowBytes(), rowLimit, getTableName());
			
			
			rowStore.set(cursorIndex, currentRow);
		}
	}

	/**
	 * Cancels all updates in the current row.
	 */
	public void cancelRowUpdates() throws SQLException {
		// Staged insert values can only be left by moving off the insert row, not cancelled here.
		if (cursorIndex == Integer.MIN_VALUE) {
			throw SQLState.SQLException("ResultSet.cancelRowUpdates()"
					+ " called when on the insert row.",
					139264);
		}
		clearUpdateFlags();
	}

	private void clearUpdateFlags() throws SQLException {
		// Does nothing unless something is pending; otherwise it resets every flagged column and
		// its staged value.
		if (updatePending) {
			updatePending = false;
			try {
				for (int i = 0; i < columnUpdated.length; i++) {
					if (columnUpdated[i]) {
						columnUpdated[i] = false;
						updateValues[i] = null;
					}
				}
			} catch (NullPointerException ex) {
				throw SQLState.SQLException("ResultSet is not updatable.",
						139264);
			}
		}
	}

	/**
	 * Move the cursor to the insert row by setting the insert row state
	 */
	public void moveToInsertRow() throws SQLException {
		// Moving to the insert row needs an updatable set.
		if (getConcurrency() != ResultSet.CONCUR_UPDATABLE) {
			throw SQLState.SQLException("Can't use "
					+ "ResultSet.moveToInsertRow() when it is not updatable.",
					139264);
		}

		// A second call while already on the insert row keeps the originally saved position.
		if (cursorIndex != Integer.MIN_VALUE) // Not on the insert row
		{
			clearWarnings();
			// Values staged on the current row are discarded, so the insert row starts with
			// nothing staged.
			cancelRowUpdates();
			savedCursorIndex = cursorIndex; // for current row
			cursorIndex = Integer.MIN_VALUE;
		}
	}

	/**
	 * Move the cursor to the row that had been saved when the cursor left the
	 * current row for the insert row.
	 */
	public void moveToCurrentRow() throws SQLException {
		// On a read-only set this call does nothing.
		if (getConcurrency() == ResultSet.CONCUR_UPDATABLE) {
			restoreCurrentRow();
		}
	}

	private void restoreCurrentRow() throws SQLException {
		// Acts only when on the insert row: it brings back the saved position and reloads the row
		// if that position is inside the current window, else leaves no current row.
		if (cursorIndex == Integer.MIN_VALUE) {
			cursorIndex = savedCursorIndex;
			if (cursorIndex >= 0 && cursorIndex < lastValue()) {
				currentRow = (Object[]) rowStore.get(cursorIndex);
			} else {
				currentRow = null;
			}
		}
		// Runs even when not on the insert row, so next, previous, relative, absolute, beforeFirst
		// and afterLast discard any staged updates.
		clearUpdateFlags();
	}

	/**
	 * Returns the statement that produced this result object.
	 */
	public Statement getStatement() throws SQLException {
		return statement;
	}

	/**
	 * Returns the current row number. The first row is number 1, the second
	 * number 2, and so on.
	 */
	public int getRow() throws SQLException {
		// rowIndex is 0-based and -1 before the first row, so getRow returns 0 there.
		return rowIndex + 1;
	}

	/**
	 * Indicates whether the cursor is before the first row in this ResultSet
	 * object.
	 */
	public boolean isBeforeFirst() throws SQLException {
		// True whenever rowIndex is negative, including for a set that has no rows.
		return getRow() < 1;
	}

	/**
	 * Indicates whether the cursor is after the last row in this ResultSet
	 */
	public boolean isAfterLast() throws SQLException {
		if (fetchedCount < 0) {
			// All rows are in memory, so passing the stored rows means being after the last.
			return (cursorIndex >= rowStore.size());
		} else {
			// In windowed mode, passing the window end counts only once the source reports no more
			// rows; otherwise it is just the edge of the current window.
			return (cursorIndex >= rowStore.size() && endState != STATE_ACTIVE);
		}
	}

	private void resetCursor() throws SQLException {
		// In windowed mode the source is restarted and the window emptied, so the next move
		// fetches from the first row.
		if (fetchedCount >= 0) {
			if (dataSource instanceof NestedRowSource) {
				// A nested source goes back to level 0, and each handle restarts at its own scan
				// position, scanPositions[i][i].
				NestedRowSource nestedSource = (NestedRowSource) dataSource;
				nestedSource.level = 0;
				for (int i = 0; i < handles.length; i++) {
					SelectPlanner.startScan(handles[i],
							nestedSource.scanPositions[i][i]);
				}
			} else {
				SelectPlanner.startCursor(((CursorRowSource) dataSource).cursor);
			}
			rowStore.clear();
			fetchedCount = 0;
		}
		// In both modes, this leaves the cursor before the first row with no current row.
		cursorIndex = -1;
		rowIndex = -1;
		currentRow = null;
	}

	private void moveBeyondEnd() throws SQLException {
		// In windowed mode the end has to be reached by fetching, or by moving the cursor source
		// to its end.
		if (fetchedCount >= 0) {
			if (dataSource instanceof NestedRowSource) {
				((NestedRowSource) dataSource).level = 0;
				// For a nested source still active, a known count lets the cursor jump from the
				// start; otherwise it steps one row at a time until moveCursor returns false.
				if (endState == STATE_ACTIVE) {
					if (knownRowCount >= 0) {
						resetCursor();
						moveCursor(knownRowCount);
					} else {
						// No estimated row count
						while (moveCursor(1))
							;
					}
				}
			} else {
				// A cursor source can be moved to its end directly, after which no more rows
				// remain.
				SelectPlanner.endCursor(((CursorRowSource) dataSource).cursor);
				endState = STATE_DONE;
			}
			// The window is emptied after the end is reached, so lastValue() below is 0 and
			// cursorIndex sits at the window edge.
			rowStore.clear();
			fetchedCount = 0;
		} else {
			endState = STATE_DONE;
		}
		// rowIndex becomes the row count, one past the last 0-based row; for 10 rows, getRow then
		// returns 11.
		cursorIndex = lastValue();
		rowIndex = estimateRowCount(true);
		currentRow = null;
	}

	/**
	 * Indicates whether the cursor is on the first row of this ResultSet
	 * object.
	 */
	public boolean isFirst() throws SQLException {
		// True only when rowIndex is 0.
		return getRow() == 1;
	}

	/**
	 * Tells if cursor is on the last row in the ResultSet
	 */
	public boolean isLast() throws SQLException {
		// A negative cursorIndex is before the first row or on the insert row, so neither can be
		// the last row.
		if (cursorIndex < 0) {
			return false;
		}
		if (fetchedCount < 0) {
			return (cursorIndex == rowStore.size() - 1);
		} else {
			// In windowed mode, the last row of the window is the last row only once the source
			// reports no more rows.
			return (cursorIndex == rowStore.size() - 1 && endState != STATE_ACTIVE);
		}
	}

	/**
	 * Moves the cursor just before the first row in the cached result set.
	 */
	public void beforeFirst() throws SQLException {
		// When already before the first row, this returns without checking the type, so even
		// forward-only sets accept it.
		if (cursorIndex != -1) {
			if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
				throw SQLState.SQLException("Called "
						+ "ResultSet.beforeFirst() but this resultset "
						+ "is TYPE_FORWARD_ONLY.",
						139264);
			}
			clearWarnings();
			restoreCurrentRow();
			// resetCursor also empties a fetched window, so the next call to next fetches from the
			// start.
			resetCursor(); // Will set current row to null
			currentRow = null;
		}
	}

	/**
	 * Moves the cursor just after the last row in the cached result set.
	 */
	public void afterLast() throws SQLException {
		// Unlike beforeFirst, this rejects forward-only sets even when already after the last row.
		if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
			throw SQLState.SQLException("Called "
					+ "ResultSet.afterLast() but this resultset "
					+ "is TYPE_FORWARD_ONLY.",
					139264);
		}
		clearWarnings();
		restoreCurrentRow();
		moveBeyondEnd();
		currentRow = null;
	}

	/**
	 * Moves the cursor to the first row in the cached result set.
	 */
	public boolean first() throws SQLException {
		// Restarts the scan, then moves one row forward, so a set with no rows returns false.
		if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
			throw SQLState.SQLException("Called ResultSet.first(), "
					+ "but this resultset is TYPE_FORWARD_ONLY.",
					139264);
		}
		resetCursor();
		return moveCursor(1);
	}

	/**
	 * Moves the cursor to the last row in the cached result set.
	 */
	public boolean last() throws SQLException {
		// Moves past the end, then one row back; in windowed mode that step back lands outside the
		// emptied window and causes a fetch.
		if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
			throw SQLState.SQLException("Called ResultSet.last(), "
					+ "but this resultset is TYPE_FORWARD_ONLY.",
					139264);
		}
		moveBeyondEnd();
		return moveCursor(-1);
	}

	/**
	 * Moves the cursor to the given row number in the ResultSet object.
	 */
	public boolean absolute(int row) throws SQLException {
		// Only scrollable sets can position by row number.
		if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
			throw SQLState.SQLException("Called "
					+ "ResultSet.absolute(int row), but this resultset "
					+ "is TYPE_FORWARD_ONLY.",
					139264);
		}
		// JDBC numbers rows from 1, and negative numbers count from the end, so 0 names no row.
		if (row == 0) {
			throw SQLState.SQLException("Row is 0 in "
					+ "ResultSet.absolute(int row).",
					139264);
		}
		clearWarnings();
		restoreCurrentRow();
		int targetRow;
		// Positive rows become 0-based; negative rows count back from the estimated total, so with
		// 10 rows, absolute(-1) targets index 9.
		if (row > 0) {
			targetRow = row - 1;
		} else {
			targetRow = estimateRowCount(true) + row;
		}

		// The valid upper bound is maxRows in windowed mode and the stored row count when all rows
		// are in memory.
		if (targetRow >= 0
				&& targetRow < (fetchedCount >= 0 ? dataSource.maxRows
						: rowStore.size())) {
			// Moves relatively when the target is at or after the current row, or when twice the
			// target is at least rowIndex; for example, from rowIndex 10 a target of 6 gives
			// moveCursor(-4).
			if (targetRow >= rowIndex
					|| targetRow >= rowIndex - targetRow) {
				return moveCursor(targetRow - rowIndex);
				// Otherwise requery
			}

			// Otherwise the scan restarts and moves forward targetRow+1 rows; for example, from
			// rowIndex 10 a target of 3 resets and moves 4 rows.
			resetCursor();
			return moveCursor(targetRow+1);

		} else if (targetRow < 0) {
			// A target before the first row leaves the cursor before the first row.
			resetCursor();
			return false;
		} else { // targetRow>lastValue()
			// A target past the last row leaves the cursor after the last row.
			moveBeyondEnd();
			return false;
		}
	}

	/**
	 * Moves the cursor down one row from its current position.
	 */
	public boolean next() throws SQLException {
		clearWarnings();
		// On the insert row, this first returns to the saved row, so next advances from there.
		restoreCurrentRow(); // Call clearUpdateFlags() too
		return moveCursor(1);
	}

	public boolean previous() throws SQLException {
		// Moving backwards needs a scrollable set.
		if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
			throw SQLState.SQLException("Called "
					+ "ResultSet.previous(), but this resultset "
					+ "is TYPE_FORWARD_ONLY.",
					139264);
		}
		clearWarnings();
		restoreCurrentRow();
		return moveCursor(-1);
	}

	public boolean relative(int rows) throws SQLException {
		if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
			throw SQLState.SQLException("Called "
					+ "ResultSet.relative(int row), but this resultset "
					+ "is TYPE_FORWARD_ONLY.",
					139264);
		}
		// On the insert row there is no current row to count from.
		if (cursorIndex == Integer.MIN_VALUE) {
			throw SQLState.SQLException("Called "
					+ "ResultSet.relative(int row), but there is no"
					+ " current row.",
					139264);
		}
		clearWarnings();
		restoreCurrentRow();
		// relative(0) rereads the current row; any offset goes through the same bounds handling as
		// next and previous.
		return moveCursor(rows);
	}

	/**
	 * Reads until length bytes are filled or read returns 0 or -1; if the stream ends early, the
	 * rest of the array stays zero and the full-length array is stored.
	 */
	public void updateAsciiStream(int columnIndex, InputStream x, int length)
			throws SQLException {
		// length bytes are read until filled or the stream ends, and stored as a byte array.
		byte[] stream = new byte[length];
		try {
			int off = 0;
			for (int n; off < length && (n = x.read(stream, off, length - off)) > 0;) off += n;
		} catch (IOException ioe) {
			throw SQLState.SQLException(ioe.toString(),
					139264);
		}
		// The bytes are stored as they are, with no character conversion.
		updateObject(columnIndex, stream);
	}

	public void updateAsciiStream(String columnName, InputStream x, int length)
			throws SQLException {
		updateAsciiStream(findColumn(columnName), x, length);
	}

	public void updateBigDecimal(int columnIndex, BigDecimal x)
			throws SQLException {
		updateObject(columnIndex, x);
	}

	public void updateBigDecimal(String columnName, BigDecimal x)
			throws SQLException {
		updateBigDecimal(findColumn(columnName), x);
	}

	public void updateBinaryStream(int columnIndex, InputStream x, int length)
			throws SQLException {
		// Same filling loop as updateAsciiStream, so a short stream leaves trailing zero bytes.
		byte[] stream = new byte[length];
		try {
			int off = 0;
			for (int n; off < length && (n = x.read(stream, off, length - off)) > 0;) off += n;
		} catch (IOException ioe) {
			throw SQLState.SQLException(ioe.toString(),
					139264);
		}
		updateObject(columnIndex, stream);
	}

	public void updateBinaryStream(String columnName, InputStream x, int length)
			throws SQLException {
		updateBinaryStream(findColumn(columnName), x, length);
	}

	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		// Stages the shared Boolean constants.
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

	public void updateCharacterStream(int columnIndex, Reader x, int length)
			throws SQLException {
		// Same filling loop for chars; a short reader leaves trailing '\0' characters in the
		// staged array.
		char[] stream = new char[length];
		try {
			int off = 0;
			for (int n; off < length && (n = x.read(stream, off, length - off)) > 0;) off += n;
		} catch (IOException ioe) {
			throw SQLState.SQLException(ioe.toString(),
					139264);
		}
		updateObject(columnIndex, stream);
	}

	public void updateCharacterStream(String columnName, Reader reader,
			int length) throws SQLException {
		updateCharacterStream(findColumn(columnName), reader, length);
	}

	public void updateDate(int columnIndex, Date x) throws SQLException {
		updateObject(columnIndex, x);
	}

	public void updateDate(String columnName, Date x) throws SQLException {
		updateDate(findColumn(columnName), x);
	}

	public void updateDouble(int columnIndex, double x) throws SQLException {
		// Boxing goes through ObjectConverter's factory methods, here and in updateInt and
		// updateLong.
		updateObject(columnIndex,  ObjectConverter.doubleOf(x));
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
		updateObject(columnIndex, ObjectConverter.integerOf(x));
	}

	public void updateInt(String columnName, int x) throws SQLException {
		updateInt(findColumn(columnName), x);
	}

	public void updateLong(int columnIndex, long x) throws SQLException {
		updateObject(columnIndex, ObjectConverter.longOf(x));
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

	/**
	 * Every update method ends here; it stages the value under the 0-based index and marks the row
	 * pending without checking the cursor position.
	 */
	public void updateObject(int columnIndex, Object x) throws SQLException {
		try {
			columnIndex--;
			columnUpdated[columnIndex] = true;
			updateValues[columnIndex] = x;
			updatePending = true;
		} catch (NullPointerException ex) {
			throw SQLState.SQLException("ResultSet is not updatable.",
					139264);
		} catch (ArrayIndexOutOfBoundsException ex) {
			// The index is turned back to 1-based for the message; index 0, or one above the
			// column count, lands here.
			throw SQLState.SQLException("An incorrect columnIndex:"
					+ (++columnIndex) + ".", 217346);
		}
	}

	public void updateObject(int columnIndex, Object x, int scale)
			throws SQLException {
		// Non-BigDecimal numbers are turned into a decimal of the given scale; a BigDecimal or a
		// non-number is staged unchanged and the scale is ignored.
		if (x instanceof Number && !(x instanceof BigDecimal)) {
			x = ObjectConverter.toDecimal(x, scale, getColumnTypeName(columnIndex));
		}
		updateObject(columnIndex, x);
	}

	public void updateObject(String columnName, Object x) throws SQLException {
		updateObject(findColumn(columnName), x);
	}

	public void updateObject(String columnName, Object x, int scale)
			throws SQLException {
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

	public void updateTimestamp(int columnIndex, Timestamp x)
			throws SQLException {
		updateObject(columnIndex, x);
	}

	public void updateTimestamp(String columnName, Timestamp x)
			throws SQLException {
		updateTimestamp(findColumn(columnName), x);
	}

	public int getConcurrency() {
		return concurrency;
	}

	// Returns the type of this result set
	public int getType() throws SQLException {
		return resultSetType;
	}

	// Indicates whether the current row has been updated
	public boolean rowUpdated() throws SQLException {
		// Tests bit 2 of the current row's RowState.
		return checkRowFlag((byte) 2);
	}

	// Indicates whether the current row has had an insertion
	public boolean rowInserted() throws SQLException {
		// Tests bit 4 of the current row's RowState.
		return checkRowFlag((byte) 4);
	}

	// Indicates whether the current row has had a deletion
	public boolean rowDeleted() throws SQLException {
		// Tests bit 1, which deleteRow sets on forUpdate sets.
		return checkRowFlag((byte) 1);
	}

	/**
	 * A row without a RowState as its last element reports no flags.
	 */
	private boolean checkRowFlag(byte b) {
		try{
			return (RowState.hasFlag(
				(RowState) currentRow[currentRow.length - 1], b));
		}catch(ClassCastException e){
			// the last element of the row is not a RowState
			return false;
		}
	}

	// serialization ================================
	private void writeObject(ObjectOutputStream out)
			throws IOException {
		try {
			// Save all data to OutputStream
			switch (getType()) {
			case ResultSet.TYPE_SCROLL_SENSITIVE:
				out.writeInt(ResultSet.TYPE_SCROLL_INSENSITIVE);
				break;
			default:
				out.writeInt(getType());
				break;
			}
			out.writeObject(getTableName());
			// The column count goes first, so readObject knows how many descriptors to read.
			out.writeInt(columnValues.length);

			for (int i = 0; i < columnValues.length; i++) {
				out.writeObject(columnValues[i]);
			}

			// Rows are written by iterating the cursor, so serializing moves this set's cursor
			// past the end; each row is written as its length, then its elements.
			beforeFirst();

			while (next()) {
				out.writeInt(currentRow.length);
				for (int i = 0; i < currentRow.length; i++) {
					out.writeObject(currentRow[i]);
				}
			}

			// The -1 ends the row list, since a real row length is never negative.
			out.writeInt(-1);
		} catch (SQLException ex) {
			// The SQL error is rethrown as an IOException carrying only its message, so
			// serialization callers can handle it.
			throw new IOException(ex.getMessage());
		}
	}

	private void readObject(ObjectInputStream in)
			throws IOException, ClassNotFoundException {
		// The stored type must still be read to keep the stream aligned, though the next line
		// always overrides it.
		setResultSetType(in.readInt());
		setResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE);

		// tableName is read before setColumnValues, which uses it.
		tableName = (String) in.readObject();

		int l = in.readInt();
		Object[] cv = new Object[l];
		for (int i = 0; i < l; i++) {
			cv[i] = in.readObject();
		}
		// Rebuilds columnInfos and the transient name index from the deserialized descriptors.
		setColumnValues(cv);

		rowStore = new EntryList(500);
		// Reads rows until the negative length written as the end marker.
		while ((l = in.readInt()) >= 0) {
			Object[] rv = new Object[l];
			for (int i = 0; i < l; i++) {
				rv[i] = in.readObject();
			}
			rowStore.add((Object) rv);
		}

		// Transient fields come back as 0 or null, not their initializers, so each is set here;
		// without this, fetchedCount 0 would put the copy in windowed mode with no data source.
		concurrency = ResultSet.CONCUR_READ_ONLY;
		fetchDirection = ResultSet.FETCH_FORWARD;
		fetchSize = 0;

		fetchedCount = -1;
		rowIndex = -1;
		cursorIndex = -1;
		savedCursorIndex = -1;
		// All rows are in memory, so the count is exact.
		knownRowCount = rowStore.size();
	}

	protected void updateHandler(UpdatableTable bt) throws SQLException {
		// Only nested sources keep a join filter to which the table filter can be added.
		if (dataSource instanceof NestedRowSource) {
			SelectPlanner.addFilterForTable(
					((NestedRowSource) dataSource).joinFilter, handles, bt);
		}
	}

	private int lastValue() {
		// The end of the usable window: the stored row count when all rows are in memory, or
		// fetchedCount in windowed mode.
		return fetchedCount < 0 ? rowStore.size() : fetchedCount;
	}

	protected int estimateRowCount(boolean max) throws SQLException {
		// Uses the stored row count, then a known count, and otherwise a planner estimate capped
		// at maxRows; max asks the planner for its upper estimate.
		if (fetchedCount < 0) {
			// All rows are in memory
			return rowStore.size();
		} else if (knownRowCount >= 0) {
			// Exact row count known
			return knownRowCount;
		} else {
			int est = SelectPlanner.estimateRowCount(handles,
					dataSource, max);
			if (est > dataSource.maxRows) {
				est = dataSource.maxRows;
			}
			return est;
		}
	}

	protected void setDataSource(RowSource dataSource)
			throws SQLException {
		// A null source keeps any earlier one, but the set still switches to windowed mode below.
		if (dataSource != null) {
			this.dataSource = dataSource;
			this.fetchSize = dataSource.fetchSize;
			// Fetch size never exceeds the row limit; with maxRows 20 and fetchSize 50, 20 rows
			// are fetched at a time.
			if (fetchSize > dataSource.maxRows) {
				fetchSize = dataSource.maxRows;
			}
		}
		this.cursorIndex = -1;
		this.savedCursorIndex = -1;
		// fetchedCount 0 switches the set to windowed mode with an empty window.
		this.fetchedCount = 0;
	}

	protected void prepareDataSource() throws SQLException {
		if (dataSource != null) {
			// percentLimit[0] gives the starting maxRows, and percentLimit[1] is a percentage
			// applied to the estimated row count.
			if (dataSource.percentLimit != null) {
				// with limit n% phrase
				dataSource.maxRows = dataSource.percentLimit[0];
			}

			if (dataSource instanceof NestedRowSource) {
				NestedRowSource rsqs = (NestedRowSource) dataSource;
				if (rsqs.subSources != null) {
					// Sub-sources are reset before the join restarts, so they produce their rows
					// again.
					for (int i = 0; i < rsqs.subSources.length; i++) {
						rsqs.subSources[i].reset();
					}
				}

				rsqs.level = 0;
				SelectPlanner.joinFrom(rsqs.scanPositions, 0,
						rsqs.joinFilter, handles, rsqs.maxRows,
						forUpdate, rowLimit, getTableName());
				if (dataSource.percentLimit != null) {
					int mr = SelectPlanner.estimateRowCount(handles,
							dataSource, true);
					// For example, 400 estimated rows at 25 percent gives 100, which replaces
					// maxRows only if smaller.
					mr = mr * dataSource.percentLimit[1] / 100;
					if (mr < dataSource.maxRows) {
						dataSource.maxRows = mr;
					}
				}
				// The scan starts at the current level, which was set to 0 above.
				SelectPlanner.startScan(
						handles[rsqs.level],
						rsqs.scanPositions[rsqs.level][rsqs.level]);
			} else {
				CursorRowSource qs = (CursorRowSource) dataSource;
				if (qs.rebuildInfo != null) {
					// The sorter is reset before the plan is rebuilt, so no earlier rows remain in
					// it.
					if (qs.sorter != null) {
						qs.sorter.reset();
					}
					// Rebuilding reads the configuration through statement.context, so this path
					// needs a statement.
					SelectPlanner.rebuildPlan(
							qs,
							qs.rebuildInfo.tables, handles,
							qs.rebuildInfo.conditions,
							qs.sorter, qs.maxRows,
							forUpdate, statement.context
									.getConfig(), rowLimit, getTableName());
				}
				if (dataSource.percentLimit != null) {
					int mr = SelectPlanner.estimateRowCount(handles,
							dataSource, true);
					mr = mr * dataSource.percentLimit[1] / 100;
					if (mr < dataSource.maxRows) {
						dataSource.maxRows = mr;
					}
				}
				// The cursor starts only after maxRows is final, so fetches are capped by the
				// final limit.
				SelectPlanner.startCursor(qs.cursor);
			}
		}
	}

	// Moves the cursor by offset rows, fetching more rows from the data source
	// when needed; offset could be negative
	private synchronized boolean moveCursor(int offset) throws SQLException {
		// Every move fails on a closed set before the indexes change.
		checkOpen();
		// Both indexes shift together; in memory they stay equal, and in windowed mode cursorIndex
		// is relative to the window.
		rowIndex += offset;
		cursorIndex += offset;
		if (fetchedCount < 0) {
			// All rows are in memory
			if (rowIndex < 0 || rowIndex >= rowStore.size()) {
				if (rowIndex < 0) {
					resetCursor();
				} else {
					moveBeyondEnd();
				}
				return false;
			}
		} else {
			// A move before the first row never needs a fetch.
			if (rowIndex < 0) {
				resetCursor();
				return false;
			}
			// Inside the window the row is already cached; outside it, the window is refilled
			// starting at the target row.
			if (cursorIndex < 0 || cursorIndex >= lastValue()) {
				// Need fetch more rows
				int rowsToSkip;
				// rowsToSkip is the distance from the window end to the target; for example, with
				// 10 fetched rows and cursorIndex 12 it is 2, and stepping back from an emptied
				// window gives -1.
				if (cursorIndex < 0) {
					if (endState == STATE_DONE) {
						// When the source reached its end, stepping back uses one extra position.
						rowsToSkip = cursorIndex - fetchedCount - 1;
					} else {
						// endState==STATE_EXHAUSTED or STATE_ACTIVE
						rowsToSkip = cursorIndex - fetchedCount;
					}
				} else {
					rowsToSkip = cursorIndex - fetchedCount;
				}
				// The old window is discarded before fetching, so cursorIndex and fetchedCount
				// start again at 0.
				rowStore.clear();
				fetchedCount = 0;
				int n = getFetchSize();
				// Never fetch past maxRows; for example, maxRows 100, rowIndex 95 and fetch size
				// 10 give n = 5.
				if (n > dataSource.maxRows - rowIndex) {
					n = dataSource.maxRows - rowIndex;
				}

				// Fetch a single row when skipping far
				if (rowsToSkip > n || rowsToSkip + n < 0) {
					n = 1;
				}

				if (dataSource instanceof NestedRowSource) {
					NestedRowSource nestedSource = (NestedRowSource) dataSource;
					if (rowsToSkip != 0) {
						// A single-table scan with no first join condition, on a direct-scan
						// handle or a forUpdate set, can advance the handle directly; otherwise
						// the nested loop is advanced and reports its new level.
						if (handles.length == 1
								&& nestedSource.joinFilter.conditions[0][0] == null
								&& (handles[0].directScan || forUpdate)) {
							SelectPlanner.advanceSource(handles[0],
									nestedSource.scanPositions[0][0],
									rowsToSkip);
						} else {
							nestedSource.level = SelectPlanner
									.nestedLoopAdvance(rowsToSkip,
											nestedSource.level, handles,
											nestedSource.joinFilter, nestedSource.scanPositions,
											nestedSource.ordering, nestedSource.maxRows,
											forUpdate, rowLimit, getTableName());
						}
					}
					// The last boolean flag is true only for the first row of a source with
					// sub-sources and no ordering.
					SelectPlanner.fetchNestedRows(handles, columnValues,
							rowStore, nestedSource, n, forUpdate,
							nestedSource.subSources != null
									&& nestedSource.ordering == null
									&& rowIndex == 0, rowLimit, getTableName());
				} else {
					CursorRowSource qs = (CursorRowSource) dataSource;
					if (rowsToSkip != 0) {
						// Skipping on a cursor source goes through its holder and ordering.
						SelectPlanner.fillHolder(rowsToSkip, handles,
								qs.holder, qs.cursor, qs.ordering,
								rowLimit, getTableName());
					}
					// The boolean flag is true only for the first row of a source with a sorter
					// and no ordering.
					SelectPlanner.fetchRows(handles, columnValues,
							rowStore, qs, n, qs.sorter != null
									&& qs.ordering == null && rowIndex == 0,
							rowLimit, getTableName());
				}

				fetchedCount = rowStore.size();
				// A short fetch means the source ended; moving by at most one row forward gives an
				// exact count, for example rowIndex 20 plus 3 fetched rows gives 23, and larger
				// jumps use an estimate.
				if (fetchedCount < n) {
					knownRowCount = offset <= 1 ? rowIndex + fetchedCount
							: estimateRowCount(true);
					endState = STATE_DONE;
				} else if (n == 0) { // no rows left within the row limit
					knownRowCount = rowIndex;
					endState = STATE_EXHAUSTED;
				} else {
					endState = STATE_ACTIVE;
				}

				if (fetchedCount < 1) {
					// An empty fetch leaves the cursor before the first row when moving backwards,
					// else after the last row at the known count.
					if (offset < 0) {
						cursorIndex = -1;
						rowIndex = -1;
					} else {
						cursorIndex = 0;
						rowIndex = knownRowCount;
					}
					currentRow = null;
					return false;
				} else {
					if (handles.length == 1
							&& handles[0] instanceof DataTable) {
						// A single DataTable with pending changed rows has those rows replace the
						// fetched window, and the change set is cleared so they are used once.
						ChangeSet delta = ((DataTable) handles[0]).getChanges();
						if (delta.getRows() != null) {
							setRowStore(delta.getRows());
							delta.clear();
						}
					}
				}

				// The target row is the first row of the new window.
				cursorIndex = 0;
			}
		}

		// Both modes end here, reading the target row from the window.
		currentRow = (Object[]) rowStore.get(cursorIndex);
		return true;
	}

	private Object getCurrentValue(int columnIndex) throws SQLException {
		try {
			// lastValue is set only when the read succeeds, so a failed read leaves wasNull at its
			// earlier answer.
			lastValue = currentRow[columnIndex - 1];
			return lastValue;
		} catch (NullPointerException ex) {
			throw SQLState.SQLException(
					"Please move the cursor to a data row first!",
					139264);
		} catch (ArrayIndexOutOfBoundsException ex) {
			throw SQLState.SQLException("Invalid column index: "
					+ columnIndex, 217346);
		}
	}

	// Returns null when the last element of the current row is not a RowState
	private byte[] getRowBytes() throws SQLException {
		try {
			// Rows that belong to a table carry a RowState as their last element, whose bytes
			// locate the row for refresh, update and delete.
			return ((RowState) currentRow[currentRow.length - 1])

			.rowBytes;
		} catch (NullPointerException np) // currentRow is null
		{
			// With no current row, the message says whether the cursor is on the insert row or
			// simply on no row.
			if (cursorIndex == Integer.MIN_VALUE) {
				throw SQLState.SQLException("ResultSet.refreshRow(), "
						+ "ResultSet.deleteRow(), and "
						+ "ResultSet.updateRow() can't be called when on the insert row.",
						139264);
			} else {
				throw SQLState.SQLException(
						"Please move the cursor to a data row first.",
						139264);
			}
		} catch (ClassCastException cce) // So the last column of currentRow
											// is not a RowState
		{
			// A null result tells refreshRow that the row cannot be read back.
			return null;
		}
	}// end:getRowBytes()

	public Array getArray(int columnIndex) throws SQLException {
		Object o = getCurrentValue(columnIndex);

		// No conversion is tried: only null or a stored Array is accepted.
		if (o == null) {
			return null;
		} else if (o instanceof Array) {
			return (Array) o;
		} else {

			throw SQLState.SQLException("Failed to get a java.sql.Array object from "
					+ o.getClass().getName() + ": " + o,
					139264);
		}
	}

	public Array getArray(String colName) throws SQLException {
		return getArray(findColumn(colName));
	}

	public Blob getBlob(int i) throws SQLException {
		// Blob conversion gets the column type name like the other getters.
		return ObjectConverter.toBlob(getCurrentValue(i), getColumnTypeName(i));
	}

	public Blob getBlob(String colName) throws SQLException {
		return getBlob(findColumn(colName));
	}

	public Reader getCharacterStream(int columnIndex) throws SQLException {
		return ObjectConverter.toCharacterStream(getCurrentValue(columnIndex),
				getColumnTypeName(columnIndex));
	}

	public Reader getCharacterStream(String columnName) throws SQLException {
		return getCharacterStream(findColumn(columnName));
	}

	public Clob getClob(int columnIndex) throws SQLException {
		return ObjectConverter.toClob(getCurrentValue(columnIndex),
				getColumnTypeName(columnIndex));
	}

	public Clob getClob(String colName) throws SQLException {
		return getClob(findColumn(colName));
	}

	public Ref getRef(int columnIndex) throws SQLException {
		Object o = getCurrentValue(columnIndex);

		// Like getArray, only null or a stored Ref is accepted.
		if (o == null) {
			return null;
		} else if (o instanceof Ref) {

			return (Ref) o;
		} else {

			throw SQLState.SQLException("Failed to get a java.sql.Ref value  from "
					+ o.getClass().getName() + ": " + o,
					139264);
		}
	}

	public Ref getRef(String colName) throws SQLException {
		return getRef(findColumn(colName));
	}

	public Object getObject(int columnIndex, Map map) throws SQLException {
		// The type name comes from the column descriptor, and the map is only checked for that
		// key; the value is not looked up.
		String typeName = ExpressionUtil.getTypeName(columnValues[columnIndex - 1]);
		if (!map.containsKey(typeName)) {
			throw SQLState.SQLException("No type mapping defined for"
					+ typeName + " data type.", 139264);
		}
		// Only the presence of a mapping is checked; the value is read as by
		// getObject(int)
		return getObject(columnIndex);
	}

	public Object getObject(String colName, Map map) throws SQLException {
		return getObject(findColumn(colName), map);
	}

	public URL getURL(int columnIndex) throws SQLException {
		return ObjectConverter.toURL(getCurrentValue(columnIndex),
				getColumnTypeName(columnIndex));
	}

	public URL getURL(String columnName) throws SQLException {
		return getURL(findColumn(columnName));
	}

	/**
	 * updateRef, updateBlob, updateClob and updateArray stage the object unchanged through
	 * updateObject.
	 */
	public void updateRef(int columnIndex, java.sql.Ref x) throws SQLException {
		updateObject(columnIndex, x);
	}

	public void updateRef(String columnName, Ref x) throws SQLException {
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

	public void updateClob(String columnName, Clob x) throws SQLException {
		updateClob(findColumn(columnName), x);
	}

	public void updateArray(int columnIndex, Array x) throws SQLException {
		updateObject(columnIndex, x);
	}

	public void updateArray(String columnName, Array x) throws SQLException {
		updateArray(findColumn(columnName), x);
	}

	protected void updateRowValues(boolean[] updateValues,
			Object[] rowValues) throws SQLException {
		// updateValues here is a flag array parallel to rowValues, and only flagged positions are
		// staged; with null rowValues, updateRow writes whatever was already staged.
		if (rowValues != null) {
			for (int i = 0; i < rowValues.length; i++) {
				if (updateValues[i]) {
					updateObject(i + 1, rowValues[i]);
				}
			}
		}
		updateRow();
	}

	protected void insertRowValues(Object[] rowValues) throws SQLException {
		// Every position is staged, nulls included, so columns not given default to null in the
		// insert.
		moveToInsertRow();
		if (rowValues != null) {
			for (int i = 0; i < rowValues.length; i++) {
				updateObject(i + 1, rowValues[i]);
			}
		}
		// The cursor stays on the insert row afterwards, and the staged values remain.
		insertRow();
	}

	protected void releaseResources() {
		// Drops the source references without closing them; fetchedCount -1 turns the rows already
		// fetched into the full, in-memory result.
		handles = null;
		cursors = null;
		dataSource = null;
		fetchedCount = -1;
	}

	// JDBC 4.x methods of java.sql.ResultSet.

	public int getHoldability() throws SQLException {
		// With no statement the set reports HOLD_CURSORS_OVER_COMMIT.
		return statement == null ? ResultSet.HOLD_CURSORS_OVER_COMMIT : statement.getResultSetHoldability();
	}

	/**
	 * National-character variants are read exactly like their plain counterparts.
	 */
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

	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		Object v;
		// Common target classes get their own converter; any other class goes through
		// getObject(int) and must already match.
		if (type == String.class) v = getString(columnIndex);
		else if (type == Integer.class) v = ObjectConverter.toIntegerObject(getCurrentValue(columnIndex), getColumnTypeName(columnIndex));
		else if (type == Long.class) v = ObjectConverter.toLongObject(getCurrentValue(columnIndex), getColumnTypeName(columnIndex));
		else if (type == Double.class) v = ObjectConverter.toDoubleObject(getCurrentValue(columnIndex), getColumnTypeName(columnIndex));
		else if (type == BigDecimal.class) v = getBigDecimal(columnIndex);
		else if (type == Date.class) v = getDate(columnIndex);
		else if (type == Time.class) v = getTime(columnIndex);
		else if (type == Timestamp.class) v = getTimestamp(columnIndex);
		else if (type == byte[].class) v = getBytes(columnIndex);
		else v = getObject(columnIndex);
		// A null value passes as any type; any other value that is not of the requested class is
		// an error, not a cast failure.
		if (v != null && !type.isInstance(v))
			throw SQLState.SQLException("Can't convert " + v + " to " + type.getName() + ".", 139264);
		return type.cast(v);
	}

	public <T> T getObject(String columnName, Class<T> type) throws SQLException {
		return getObject(findColumn(columnName), type);
	}

	public void updateNString(int columnIndex, String x) throws SQLException {
		updateString(columnIndex, x);
	}

	public void updateNString(String columnName, String x) throws SQLException {
		updateString(findColumn(columnName), x);
	}

	private static int length(long length) throws SQLException {
		// Accepts 0 through Integer.MAX_VALUE, so the long-length overloads can delegate to the
		// int ones.
		if (length < 0 || length > Integer.MAX_VALUE)
			throw SQLState.SQLException("Invalid length: " + length, 139264);
		return (int) length;
	}

	private static byte[] readAll(InputStream x) throws SQLException {
		try {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// Reads in 8 KB chunks until read returns 0 or -1, and returns every byte read so far.
			for (int n; (n = x.read(buf)) > 0;) out.write(buf, 0, n);
			return out.toByteArray();
		} catch (IOException ioe) {
			throw SQLState.SQLException(ioe.toString(), 139264);
		}
	}

	private static char[] readAll(Reader x) throws SQLException {
		try {
			java.io.CharArrayWriter out = new java.io.CharArrayWriter();
			char[] buf = new char[8192];
			// Same loop for characters.
			for (int n; (n = x.read(buf)) > 0;) out.write(buf, 0, n);
			return out.toCharArray();
		} catch (IOException ioe) {
			throw SQLState.SQLException(ioe.toString(), 139264);
		}
	}

	/**
	 * Long-length overloads check the length, then reuse the int versions, which fill a fixed-size
	 * array.
	 */
	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
		updateAsciiStream(columnIndex, x, length(length));
	}

	public void updateAsciiStream(String columnName, InputStream x, long length) throws SQLException {
		updateAsciiStream(findColumn(columnName), x, length(length));
	}

	/**
	 * Without a length, the whole stream is read and staged as a byte array.
	 */
	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
		updateObject(columnIndex, readAll(x));
	}

	public void updateAsciiStream(String columnName, InputStream x) throws SQLException {
		updateAsciiStream(findColumn(columnName), x);
	}

	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
		updateBinaryStream(columnIndex, x, length(length));
	}

	public void updateBinaryStream(String columnName, InputStream x, long length) throws SQLException {
		updateBinaryStream(findColumn(columnName), x, length(length));
	}

	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
		updateObject(columnIndex, readAll(x));
	}

	public void updateBinaryStream(String columnName, InputStream x) throws SQLException {
		updateBinaryStream(findColumn(columnName), x);
	}

	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		updateCharacterStream(columnIndex, x, length(length));
	}

	public void updateCharacterStream(String columnName, Reader x, long length) throws SQLException {
		updateCharacterStream(findColumn(columnName), x, length(length));
	}

	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
		updateObject(columnIndex, readAll(x));
	}

	public void updateCharacterStream(String columnName, Reader x) throws SQLException {
		updateCharacterStream(findColumn(columnName), x);
	}

	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		updateCharacterStream(columnIndex, x, length(length));
	}

	public void updateNCharacterStream(String columnName, Reader x, long length) throws SQLException {
		updateCharacterStream(findColumn(columnName), x, length(length));
	}

	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
		updateCharacterStream(columnIndex, x);
	}

	public void updateNCharacterStream(String columnName, Reader x) throws SQLException {
		updateCharacterStream(findColumn(columnName), x);
	}

	/**
	 * Blob updates from a stream are staged as byte arrays, not Blob objects.
	 */
	public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
		updateBinaryStream(columnIndex, x, length(length));
	}

	public void updateBlob(String columnName, InputStream x, long length) throws SQLException {
		updateBinaryStream(findColumn(columnName), x, length(length));
	}

	public void updateBlob(int columnIndex, InputStream x) throws SQLException {
		updateBinaryStream(columnIndex, x);
	}

	public void updateBlob(String columnName, InputStream x) throws SQLException {
		updateBinaryStream(findColumn(columnName), x);
	}

	/**
	 * Clob updates from a reader are staged as char arrays.
	 */
	public void updateClob(int columnIndex, Reader x, long length) throws SQLException {
		updateCharacterStream(columnIndex, x, length(length));
	}

	public void updateClob(String columnName, Reader x, long length) throws SQLException {
		updateCharacterStream(findColumn(columnName), x, length(length));
	}

	public void updateClob(int columnIndex, Reader x) throws SQLException {
		updateCharacterStream(columnIndex, x);
	}

	public void updateClob(String columnName, Reader x) throws SQLException {
		updateCharacterStream(findColumn(columnName), x);
	}

	public java.sql.NClob getNClob(int columnIndex) throws SQLException {
		// Every NClob getter and update method throws SQLFeatureNotSupportedException.
		throw new java.sql.SQLFeatureNotSupportedException("NCLOB is not supported.");
	}

	public java.sql.NClob getNClob(String columnName) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("NCLOB is not supported.");
	}

	public void updateNClob(int columnIndex, java.sql.NClob x) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("NCLOB is not supported.");
	}

	public void updateNClob(String columnName, java.sql.NClob x) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("NCLOB is not supported.");
	}

	public void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("NCLOB is not supported.");
	}

	public void updateNClob(String columnName, Reader x, long length) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("NCLOB is not supported.");
	}

	public void updateNClob(int columnIndex, Reader x) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("NCLOB is not supported.");
	}

	public void updateNClob(String columnName, Reader x) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("NCLOB is not supported.");
	}

	public java.sql.SQLXML getSQLXML(int columnIndex) throws SQLException {
		// Every SQLXML method throws SQLFeatureNotSupportedException.
		throw new java.sql.SQLFeatureNotSupportedException("SQLXML is not supported.");
	}

	public java.sql.SQLXML getSQLXML(String columnName) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("SQLXML is not supported.");
	}

	public void updateSQLXML(int columnIndex, java.sql.SQLXML x) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("SQLXML is not supported.");
	}

	public void updateSQLXML(String columnName, java.sql.SQLXML x) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("SQLXML is not supported.");
	}

	public java.sql.RowId getRowId(int columnIndex) throws SQLException {
		// Every RowId method throws SQLFeatureNotSupportedException.
		throw new java.sql.SQLFeatureNotSupportedException("ROWID is not supported.");
	}

	public java.sql.RowId getRowId(String columnName) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("ROWID is not supported.");
	}

	public void updateRowId(int columnIndex, java.sql.RowId x) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("ROWID is not supported.");
	}

	public void updateRowId(String columnName, java.sql.RowId x) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("ROWID is not supported.");
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		// Only this object itself can be unwrapped; no wrapped result set is reachable from here.
		if (iface.isInstance(this)) return iface.cast(this);
		throw SQLState.SQLException("Not a wrapper for " + iface.getName(), 0);
	}

	public boolean isWrapperFor(Class<?> iface) {
		return iface.isInstance(this);
	}
}
