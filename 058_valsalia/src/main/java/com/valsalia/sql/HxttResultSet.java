/*
 * Serves a JDBC result set from the rowSet buffer, which holds either the whole result or, after
 * setSortedData or setUnsortedData, one block at a time refilled from table navigators through
 * HxttSQL. rowIndex counts rows across the whole result while cursor indexes the buffer;
 * moveRelative shifts both and refetches when cursor leaves the buffer. Getters read currentRow
 * via getColumnValue, which records lastValue for wasNull, then convert with ValueOperations.
 * Updates are staged in updatedColumns and pendingValues until updateRow or insertRow writes them
 * to tables[0]; navigation through prepareCursor discards them.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.Expression;
import com.valsalia.aggregate.ValueOperations;
import com.valsalia.util.ByteUtils;
import com.valsalia.util.IntHashMap;
import com.valsalia.util.ObjectList;
import com.valsalia.util.RecordNavigator;
import com.valsalia.util.TextUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.math.BigDecimal;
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
 * Serialization goes through the custom writeObject and readObject below, which write and read
 * their own stream of values; transient state such as tables, cursor positions and staging arrays
 * is not carried over.
 */
public class HxttResultSet implements ResultSet, Serializable {

	private String sqlText = null;
	/**
	 * One descriptor per output column, so its length is the column count; public column indexes
	 * are 1-based and map to rowValues[columnIndex - 1]. Entries may carry ColumnMetaData or be
	 * Expression objects.
	 */
	private Object[] rowValues = null;

	/**
	 * Table field numbers per column, built on first use by getFieldNumbers and dropped by close.
	 */
	private transient int[] fieldNumbers = null;

	/**
	 * Buffer of Object[] rows. Without select data it is the complete result; with select data it
	 * holds only the block last fetched and is cleared on every refetch. The last slot of a row
	 * may hold a RowInfo with the record number and deleted flag.
	 */
	private ObjectList rowSet = null;

	/**
	 * Row at cursor, or null before the first row, after the last row, or on the insert row when
	 * the saved cursor lies outside the buffer; getColumnValue turns a null row into the "move the
	 * cursor" error.
	 */
	private transient Object[] currentRow = null;

	/**
	 * True once updateObject has staged at least one value; updateRow and clearUpdates test it
	 * before touching the staging arrays.
	 */
	private transient boolean updating;
	/**
	 * Both staging arrays stay null unless concurrency is CONCUR_UPDATABLE, so updateObject hits a
	 * NullPointerException and reports "not updatable". pendingValues has one slot more than the
	 * column count.
	 */
	private transient boolean[] updatedColumns = null;
	private transient Object[] pendingValues = null;

	private transient int fetchDirection = ResultSet.FETCH_FORWARD;
	/**
	 * Block size for fetchUnsorted and fetchSorted and the limit insertRow checks before
	 * appending; setFetchSize stores 10 when given 0.
	 */
	private transient int fetchSize = 0;
	/**
	 * Left as TYPE_SCROLL_INSENSITIVE when no statement is given; the forward-only checks in the
	 * navigation methods read this field.
	 */
	private int resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;

	private transient int concurrency = ResultSet.CONCUR_READ_ONLY;
	private transient SQLWarning warnings = null;

	private transient Statement statement = null;

	private transient Table[] tables = null;

	/**
	 * Chooses between flagging a deleted row in place and removing it from the buffer, and gates
	 * the direct table-cursor path in moveRelative.
	 */
	private transient boolean singleTable;
	/**
	 * When true, insertRow writes the record but does not append it to the buffer.
	 */
	private transient boolean readOnly;
	/**
	 * Passed unchanged to every HxttSQL and table call that reads or writes rows.
	 */
	private int parseMode = 601;

	private transient HxttResultSetMetaData metaData = null;
	/**
	 * Maps column labels to 0-based indexes; built lazily by buildColumnIndex and dropped by
	 * close.
	 */
	private transient IntHashMap columnNames = null;

	/**
	 * Set by setSortedData or setUnsortedData; while false, navigation works on rowSet alone and
	 * never refetches.
	 */
	private transient boolean usingSelectData = false;
	// cursor is -1 before the first row and Integer.MIN_VALUE while on the insert row
	private transient int rowIndex = -1,
	cursor = -1;
	/**
	 * Buffer position saved by moveToInsertRow and put back by prepareCursor.
	 */
	private transient int insertCursor = -1;

	/**
	 * Every branch tests sortedData == null first, so sorted data wins whenever both are set.
	 */
	private transient UnsortedSelectData unsortedData = null;
	private transient SortedSelectData sortedData = null;

	/**
	 * Value returned by the last successful getColumnValue; wasNull reports whether it was null.
	 */
	private Object lastValue = null;

	private transient boolean closed = false;

	static final int FLAG_UPDATE = 1;
	static final int FLAG_INSERT = 2;

	/**
	 * Fetch size becomes the buffer size when tables are given and rows are already buffered, for
	 * example 25 rows gives 25, else the statement's fetch size, where 0 becomes 10.
	 * setFetchDirection runs before resultSetType is copied from the statement, so the default
	 * scrollable type applies to its check. Concurrency is taken from the statement only for
	 * exactly one table. Without a statement the result stays read-only and fetchSize stays 0.
	 */
	protected HxttResultSet(Statement statement, Table[] tables, Object[] rowValues, ObjectList rowSet,
			boolean singleTable, boolean readOnly, int parseMode, String sqlText) throws SQLException {
		this(rowValues, rowSet, singleTable, parseMode, sqlText);
		this.statement = statement;
		this.tables = tables;
		this.readOnly = readOnly;

		if (statement != null) {
			setFetchSize((tables != null) && (rowSet.size() != 0) ? rowSet.size() : statement.getFetchSize());
			setFetchDirection(statement.getFetchDirection());
			resultSetType = statement.getResultSetType();
			if ((tables != null) && (tables.length == 1)) {
				concurrency = statement.getResultSetConcurrency();
			} else {
				concurrency = ResultSet.CONCUR_READ_ONLY;
			}
		}
		// Staging arrays exist only for updatable results; updateObject, updateRow and
		// clearUpdates rely on them being null otherwise.
		if (getConcurrency() == ResultSet.CONCUR_UPDATABLE) {
			updatedColumns = new boolean[rowValues.length];
			pendingValues = new Object[rowValues.length + 1];
		}
	}

	/**
	 * Sets the row data only; statement and tables stay null, so a result built this way is
	 * read-only, getCursorName throws and close has no tables to release.
	 */
	protected HxttResultSet(Object[] rowValues, ObjectList rowSet, boolean singleTable, int parseMode, String sqlText)
			throws SQLException {

		this.rowValues = rowValues;
		this.rowSet = rowSet;
		this.singleTable = singleTable;
		this.parseMode = parseMode;
		this.sqlText = sqlText;
		this.rowIndex = -1;
		this.cursor = -1;
		this.insertCursor = -1;
	}

	/**
	 * A positive row maps to record row - 1 and a negative one counts back from countRows(true):
	 * with 10 rows, -1 gives record 9 and -11 gives -1, which leaves the cursor before the first
	 * row and returns false. From rowIndex 2, absolute(6) gives record 5 and moveRelative(3). A
	 * result that reports after-last is first reset to before-first so the relative step starts
	 * from rowIndex -1.
	 */
	public boolean absolute(int row) throws SQLException {
		if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
			throw new SQLException("Called ResultSet.absolute(int row), but this resultset is TYPE_FORWARD_ONLY.",
					"Data exception", 139264);
		}
		if (row == 0) {
			throw new SQLException("Row is 0 in ResultSet.absolute(int row).", "Data exception",
					139264);
		}

		clearWarnings();
		prepareCursor();
		int record;
		if (row > 0) {
			record = row - 1;
		} else {
			record = countRows(true) + row;
		}
		// After the reset rowIndex is -1, so record - rowIndex equals record + 1 steps forward.
		if ((record >= 0) && isAfterLast()) {
			moveBeforeFirst();
		}
		if ((record >= 0) && (!isAfterLast())) {
			return moveRelative(record - rowIndex);
		}

		if (record < 0) {
			moveBeforeFirst();
		} else {
			moveAfterLast();
		}
		return false;
	}

	/**
	 * prepareCursor leaves the insert row and discards staged updates before the move.
	 */
	public void afterLast() throws SQLException {
		if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
			throw new SQLException("Called ResultSet.afterLast() but this resultset is TYPE_FORWARD_ONLY.",
					"Data exception", 139264);
		}

		clearWarnings();
		prepareCursor();
		moveAfterLast();
		currentRow = null;
	}

	public void beforeFirst() throws SQLException {
		// Returns at once when already before the first row, even for TYPE_FORWARD_ONLY, which
		// lets writeObject start its walk on a fresh forward-only result.
		if (cursor == -1) {
			return;
		}
		if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
			throw new SQLException("Called ResultSet.beforeFirst() but this resultset is TYPE_FORWARD_ONLY.",
					"Data exception", 139264);
		}

		clearWarnings();
		prepareCursor();
		moveBeforeFirst();
		currentRow = null;
	}

	public void cancelRowUpdates() throws SQLException {
		// Staged values on the insert row can only be discarded by leaving it, through
		// prepareCursor.
		if (cursor == Integer.MIN_VALUE) {
			throw new SQLException("ResultSet.cancelRowUpdates() called when on the insert row.", "Data exception",
					139264);
		}
		clearUpdates();
	}

	public void clearWarnings() throws SQLException {
		warnings = null;

	}

	/**
	 * Releases the tables through HxttSQL.closeTables and the select data, and sets closed for
	 * isClosed. Each resource is nulled after release, so a second call, such as the one from
	 * finalize, skips it. Afterwards checkTables throws, and the column index and metadata are
	 * rebuilt on demand.
	 */
	public void close() throws SQLException {

		if (tables != null) {
			HxttSQL.closeTables(tables, 0);
			tables = null;
		}
		if (unsortedData != null) {
			unsortedData.reset();
			unsortedData = null;
		}
		if (sortedData != null) {
			sortedData.release();
			sortedData = null;
		}


		columnNames = null;

		fieldNumbers = null;

		metaData = null;
		closed = true;
	}

	/**
	 * Registers each column under its plain name, table.column, table.columnAlias,
	 * tableAlias.column and tableAlias.columnAlias, then under its descriptor's toString, then
	 * under any expression alias. A non-negative return from put is used as the index already
	 * stored under that name: if columns 0 and 3 are both named ID from different descriptors,
	 * both get setAmbiguous(true). The cmd != otherCmd test keeps one descriptor seen twice from
	 * being flagged.
	 */
	private void buildColumnIndex() {
		if (columnNames != null) {
			return;
		}
		int count = rowValues.length;
		columnNames = new IntHashMap(count * 3, true);
		synchronized (columnNames) {
			ColumnMetaData cmd;
			TableMetaData tmd;
			for (int i = 0; i < count; i++) {
				cmd = ColumnMetaData.getColumnMetaData(rowValues[i]);
				if (cmd != null) {
					tmd = cmd.getTableMetaData();
					int keyIndex = columnNames.put(cmd.getName(), i);
					if (keyIndex >= 0) {
						// the same column name appears twice: mark both columns as ambiguous
						ColumnMetaData otherCmd = ColumnMetaData.getColumnMetaData(rowValues[keyIndex]);
						if (otherCmd != null && cmd != otherCmd) {
							otherCmd.setAmbiguous(true);
							cmd.setAmbiguous(true);
						}
					}
					columnNames.put(tmd.getName() + '.' + cmd.getName(), i);
					if (cmd.getAlias() != null) {
						columnNames.put(tmd.getName() + '.' + cmd.getAlias(), i);
					}
					if (tmd.getAlias() != null) {
						columnNames.put(tmd.getAlias() + '.' + cmd.getName(), i);
						if (cmd.getAlias() != null) {
							columnNames.put(tmd.getAlias() + '.' + cmd.getAlias(), i);
						}
					}
				}
			}

			for (int i = 0; i < count; i++) {
				columnNames.put(rowValues[i].toString(), i);
			}

			for (int i = 0; i < count; i++) {
				if (rowValues[i] instanceof Expression) {
					Expression expression = (Expression) rowValues[i];
					if (expression.getAlias() != null) {
						columnNames.put(expression.getAlias(), i);
					}
				}
			}
		}
	}

	/**
	 * Reads the RowInfo in the row's last slot; a row whose last slot is not a RowInfo counts as
	 * not deleted. currentRow must be non-null here.
	 */
	private boolean isCurrentRowDeleted() {
		try {
			RowInfo rowInfo = (RowInfo) currentRow[currentRow.length - 1];
			return rowInfo == null ? false : rowInfo.deleted;
		} catch (ClassCastException cce) {
			return false;
		}
	}

	/**
	 * The record number comes from getCurrentRowInfoValue, which throws on the insert row or with
	 * no current row, before anything changes. With singleTable the row stays in the buffer
	 * flagged deleted; otherwise it is removed. Both positions then step back one: deleting at
	 * cursor 3 makes cursor 2 and its row current, and deleting at cursor 0 leaves cursor -1 and
	 * no current row.
	 */
	public void deleteRow() throws SQLException {
		if (getConcurrency() != ResultSet.CONCUR_UPDATABLE) {
			throw new SQLException("Can't call ResultSet.deleteRow() because it is not updatable.", "Data exception",
					139264);
		}

		tables[0].markDeleted(getCurrentRowInfoValue(), true);

		if (singleTable) {
			setCurrentRowDeleted(true);
		} else {
			rowSet.removeAt(cursor);
		}

		clearWarnings();

		rowIndex--;
		cursor--;
		if (cursor < 0) {
			currentRow = null;
		} else {
			currentRow = (Object[]) rowSet.get(cursor);
		}
	}

	/**
	 * Runs close when the object is collected; SQLException from close is dropped.
	 */
	protected void finalize() {
		try {
			close();
		} catch (SQLException e) {
		}
	}

	/**
	 * Builds the label index on first use and returns the stored 0-based index plus one, so a
	 * label stored at 0 yields column 1. A negative lookup result means the label is unknown.
	 */
	public int findColumn(String columnLabel) throws SQLException {
		buildColumnIndex();

		int column = columnNames.get(columnLabel);
		if (column < 0) {
			throw new SQLException("Invalid column name: " + columnLabel, "Invalid column name",
					213249);
		}
		return column + 1;
	}

	/**
	 * Resets to before the first row and steps one forward. It does not go through prepareCursor,
	 * so staged updates remain; moveBeforeFirst sets cursor to -1 itself, which also leaves the
	 * insert row.
	 */
	public boolean first() throws SQLException {
		if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
			throw new SQLException("Called ResultSet.first(), but this resultset is TYPE_FORWARD_ONLY.",
					"Data exception", 139264);
		}

		moveBeforeFirst();
		return moveRelative(+1);
	}

	/**
	 * Null stays null; any other value must already be a java.sql.Array, with no conversion.
	 */
	public Array getArray(int columnIndex) throws SQLException {
		Object obj = getColumnValue(columnIndex);
		if (obj == null) {
			return null;
		} else if (obj instanceof Array) {
			return (Array) obj;
		} else {
			throw new SQLException("Failed to get a java.sql.Array object from " + obj.getClass().getName() + ": "
					+ obj, "Data exception", 139264);
		}
	}

	public Array getArray(String columnLabel) throws SQLException {
		return getArray(findColumn(columnLabel));
	}

	/**
	 * Ascii, binary and Unicode streams are all built by the same ValueOperations.toInputStream
	 * call with the column's charset.
	 */
	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		return ValueOperations.toInputStream(getColumnValue(columnIndex), getColumnCharset(columnIndex));
	}

	public InputStream getAsciiStream(String columnLabel) throws SQLException {
		return getAsciiStream(findColumn(columnLabel));
	}

	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		return ValueOperations.toBigDecimal(getColumnValue(columnIndex));
	}

	/**
	 * The scale is applied by ValueOperations.toBigDecimalScaled to the converted value.
	 */
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
		return ValueOperations.toBigDecimalScaled(getColumnValue(columnIndex), scale);
	}

	public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
		return getBigDecimal(findColumn(columnLabel));
	}

	public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
		return getBigDecimal(findColumn(columnLabel), scale);
	}

	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		return ValueOperations.toInputStream(getColumnValue(columnIndex), getColumnCharset(columnIndex));
	}

	public InputStream getBinaryStream(String columnLabel) throws SQLException {
		return getBinaryStream(findColumn(columnLabel));
	}

	/**
	 * Null stays null; any other value must already be a Blob, with no conversion from byte
	 * arrays.
	 */
	public Blob getBlob(int columnIndex) throws SQLException {
		Object obj = getColumnValue(columnIndex);
		if (obj == null) {
			return null;
		} else if (obj instanceof Blob) {
			return (Blob) obj;
		} else {
			throw new SQLException("Failed to get a java.sql.Blob object from " + obj.getClass().getName() + ": "
					+ obj, "Data exception", 139264);
		}
	}

	public Blob getBlob(String columnLabel) throws SQLException {
		return getBlob(findColumn(columnLabel));
	}

	public boolean getBoolean(int columnIndex) throws SQLException {
		return ValueOperations.toBoolean(getColumnValue(columnIndex));
	}

	public boolean getBoolean(String columnLabel) throws SQLException {
		return getBoolean(findColumn(columnLabel));
	}

	public byte getByte(int columnIndex) throws SQLException {
		return ValueOperations.toByte(getColumnValue(columnIndex));
	}

	public byte getByte(String columnLabel) throws SQLException {
		return getByte(findColumn(columnLabel));
	}

	public byte[] getBytes(int columnIndex) throws SQLException {
		return ValueOperations.toBytes(getColumnValue(columnIndex), getColumnCharset(columnIndex));
	}

	public byte[] getBytes(String columnLabel) throws SQLException {
		return getBytes(findColumn(columnLabel));
	}

	private String getSqlText() {
		return sqlText;
	}

	/**
	 * The encoding comes from the column's ColumnMetaData; descriptors without metadata, such as
	 * computed expressions, get getSqlText() in its place. getRawValue validates the index first.
	 */
	private String getColumnCharset(int columnIndex) throws SQLException {
		ColumnMetaData cmd = ColumnMetaData.getColumnMetaData(getRawValue(columnIndex));

		if (cmd == null) {
			return getSqlText();
		} else {
			return cmd.getEncoding();
		}
	}

	public Reader getCharacterStream(int columnIndex) throws SQLException {
		return ValueOperations.toReader(getColumnValue(columnIndex), getColumnCharset(columnIndex));
	}

	public Reader getCharacterStream(String columnLabel) throws SQLException {
		return getCharacterStream(findColumn(columnLabel));
	}

	/**
	 * Null stays null; any other value must already be a Clob, with no conversion from strings.
	 */
	public Clob getClob(int columnIndex) throws SQLException {
		Object obj = getColumnValue(columnIndex);
		if (obj == null) {
			return null;
		} else if (obj instanceof Clob) {
			return (Clob) obj;
		} else {
			throw new SQLException("Failed to get a java.sql.Clob object from " + obj.getClass().getName() + ": "
					+ obj, "Data exception", 139264);
		}
	}

	public Clob getClob(String columnLabel) throws SQLException {
		return getClob(findColumn(columnLabel));
	}

	/**
	 * Reads the column descriptor, not the row, so it works with no current row. An index of 0
	 * reads position -1 and becomes the "Invalid column index" SQLException.
	 */
	private Object getRawValue(int columnIndex) throws SQLException {
		try {
			return rowValues[columnIndex - 1];
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new SQLException("Invalid column index: " + columnIndex, "Invalid parameter value",
					139299);
		}

	}

	protected int getColumnCount() {
		return rowValues.length;
	}

	public int getConcurrency() throws SQLException {
		return concurrency;
	}

	/**
	 * Returns the record number from the RowInfo in the row's last slot. A null row is reported by
	 * cursor state, as insert row when cursor is Integer.MIN_VALUE and as no row otherwise; a last
	 * slot that is not a RowInfo gives -1, which refreshRow treats as nothing to reread.
	 */
	private int getCurrentRowInfoValue() throws SQLException {
		try {
			return ((RowInfo) currentRow[currentRow.length - 1]).recordNumber;
		} catch (NullPointerException npe) {
			if (cursor == Integer.MIN_VALUE) {
				throw new SQLException(
						"ResultSet.refreshRow(), ResultSet.deleteRow(), and ResultSet.updateRow() can't be called when on the insert row.",
						"Data exception",
						139264);

			} else {
				throw new SQLException(
						"ResultSet.refreshRow(), ResultSet.deleteRow(), and ResultSet.updateRow() can't be called when ResultSet has not any row.",
						"Data exception",
						139264);
			}
		} catch (ClassCastException cce) {
			return -1;
		}
	}

	/**
	 * lastValue is assigned only when the read succeeds, so a failed call leaves wasNull reporting
	 * the previous read.
	 */
	private Object getColumnValue(int columnIndex) throws SQLException {
		try {
			lastValue = currentRow[columnIndex - 1];
			return lastValue;
		} catch (NullPointerException npe) {
			throw new SQLException("Please move the cursor to a data row first!", "Data exception",
					139264);

		} catch (ArrayIndexOutOfBoundsException e) {
			throw new SQLException("Invalid column index: " + columnIndex, "Invalid parameter value",
					139299);
		}

	}

	/**
	 * Only a result over exactly one table has a cursor name; the table alias is preferred over
	 * the table name.
	 */
	public String getCursorName() throws SQLException {
		if ((tables == null) || (tables.length != 1)) {
			throw new SQLException("A CONCUR_READ_ONLY resultSet don't support getCursorName().", "System errors",
					393216);
		}

		if (tables[0].getAlias() == null) {
			return tables[0].getName();
		} else {
			return tables[0].getAlias();
		}
	}

	/**
	 * ValueOperations.toDate may return a plain java.util.Date; it is rewrapped by its millisecond
	 * value so callers always get java.sql.Date or null.
	 */
	public Date getDate(int columnIndex) throws SQLException {
		java.util.Date dt = ValueOperations.toDate(getColumnValue(columnIndex));
		if ((dt == null) || (dt instanceof Date)) {
			return (Date) dt;
		} else {
			return new Date(dt.getTime());
		}
	}

	/**
	 * Same as getDate but the conversion uses the supplied Calendar.
	 */
	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		java.util.Date dt = ValueOperations.toDateWithCalendar(getColumnValue(columnIndex), cal);
		if ((dt == null) || (dt instanceof Date)) {
			return (Date) dt;
		} else {
			return new Date(dt.getTime());
		}
	}

	public Date getDate(String columnLabel) throws SQLException {
		return getDate(findColumn(columnLabel));
	}

	public Date getDate(String columnLabel, Calendar cal) throws SQLException {
		return getDate(findColumn(columnLabel), cal);
	}

	public double getDouble(int columnIndex) throws SQLException {
		return ValueOperations.toDouble(getColumnValue(columnIndex));
	}

	public double getDouble(String columnLabel) throws SQLException {
		return getDouble(findColumn(columnLabel));
	}

	public int getFetchDirection() throws SQLException {
		return fetchDirection;
	}

	public int getFetchSize() throws SQLException {
		return fetchSize;
	}

	/**
	 * Every column must carry ColumnMetaData, since each maps to a table field; one computed
	 * column makes the whole result reject insertRow and updateRow with an error naming that
	 * descriptor. The cache is stored only after all columns succeed.
	 */
	private int[] getFieldNumbers() throws SQLException {
		if (fieldNumbers == null) {
			int[] a = new int[rowValues.length];
			ColumnMetaData cmd;
			for (int i = 0; i < rowValues.length; i++) {
				cmd = ColumnMetaData.getColumnMetaData(rowValues[i]);
				if (cmd == null) {
					throw new SQLException(rowValues[i] + " column can't be updated.", "Data exception",
							139264);
				} else {
					a[i] = cmd.getFieldNumber();
				}
			}
			return fieldNumbers = a;
		} else {
			return fieldNumbers;
		}
	}

	public float getFloat(int columnIndex) throws SQLException {
		return ValueOperations.toFloat(getColumnValue(columnIndex));
	}

	public float getFloat(String columnLabel) throws SQLException {
		return getFloat(findColumn(columnLabel));
	}

	public int getInt(int columnIndex) throws SQLException {
		return ValueOperations.toInt(getColumnValue(columnIndex));
	}

	public int getInt(String columnLabel) throws SQLException {
		return getInt(findColumn(columnLabel));
	}

	public long getLong(int columnIndex) throws SQLException {
		return ValueOperations.toLong(getColumnValue(columnIndex));
	}

	public long getLong(String columnLabel) throws SQLException {
		return getLong(findColumn(columnLabel));
	}

	/**
	 * The column index is built first so the ambiguity flags set by buildColumnIndex are on the
	 * descriptors before the metadata object is created over them; the metadata is read-only
	 * unless concurrency is CONCUR_UPDATABLE.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		if (metaData == null) {
			buildColumnIndex();

			metaData = new HxttResultSetMetaData((getConcurrency() != ResultSet.CONCUR_UPDATABLE), rowValues);
		}
		return metaData;
	}

	/**
	 * The SQL type comes from the column descriptor, not from the stored value. Binary, character,
	 * date, decimal, time and timestamp columns go straight to their typed getters, which handle
	 * null themselves. Other types return null as is, or box through the matching getter: an
	 * INTEGER column holding a Long of 5 gives an Integer of 5 through getInt.
	 */
	public Object getObject(int columnIndex) throws SQLException {
		int sqlType = ValueOperations.typeOf(getRawValue(columnIndex));

		switch (sqlType) {
			case Types.BINARY:
			case Types.LONGVARBINARY:
			case Types.VARBINARY:
				return getBytes(columnIndex);
			case Types.CHAR:
			case Types.LONGVARCHAR:
			case Types.VARCHAR:
				return getString(columnIndex);
			case Types.DATE:
				return getDate(columnIndex);
			case Types.DECIMAL:
			case Types.NUMERIC:
				return getBigDecimal(columnIndex);
			case Types.TIME:
				return getTime(columnIndex);
			case Types.TIMESTAMP:
				return getTimestamp(columnIndex);
		}

		Object returnObject = getColumnValue(columnIndex);

		if (returnObject == null) {
			return returnObject;
		}

		switch (sqlType) {

			case Types.BIT:
				returnObject = new Boolean(getBoolean(columnIndex));
				break;
			case Types.TINYINT:
				returnObject = new Byte(getByte(columnIndex));
				break;
			case Types.SMALLINT:
				returnObject = new Short(getShort(columnIndex));
				break;
			case Types.BIGINT:
				returnObject = new Long(getLong(columnIndex));
				break;
			case Types.INTEGER:
				returnObject = new Integer(getInt(columnIndex));
				break;
			case Types.DOUBLE:
			case Types.FLOAT:
			case Types.REAL:
				returnObject = new Double(getDouble(columnIndex));
				break;

			case Types.JAVA_OBJECT:
			case Types.BLOB:
				// serialized objects are returned deserialized; on failure the raw bytes are returned
				if (returnObject instanceof byte[]) {
					try {
						ByteArrayInputStream stream = new ByteArrayInputStream((byte[]) returnObject);
						returnObject = new ObjectInputStream(stream).readObject();
					} catch (Exception e) {
					}
				}
				break;
			default:
				break;
		}
		return returnObject;
	}

	/**
	 * The mapping is checked only for a key equal to the column's type name; the mapped class is
	 * not used and the result equals getObject(columnIndex). A missing key throws.
	 */
	public Object getObject(int columnIndex, java.util.Map map) throws SQLException {
		String sqlTypeName = ColumnMetaData.getTypeName(ValueOperations.typeOf(rowValues[columnIndex - 1]));

		if (map.containsKey(sqlTypeName))
		{
			return getObject(columnIndex);
		} else {
			throw new SQLException("No type mapping defined for" + sqlTypeName + " data type.", "Data exception",
					139264);
		}
	}

	public Object getObject(String columnLabel) throws SQLException {
		return getObject(findColumn(columnLabel));
	}

	public Object getObject(String columnLabel, java.util.Map map) throws SQLException {
		return getObject(findColumn(columnLabel), map);
	}

	public Ref getRef(int columnIndex) throws SQLException {
		Object obj = getColumnValue(columnIndex);
		if (obj == null) {
			return null;
		} else if (obj instanceof Ref) {
			return (Ref) obj;
		} else {
			throw new SQLException("Failed to get a java.sql.Ref value  from " + obj.getClass().getName() + ": " + obj,
					"Data exception", 139264);
		}
	}

	public Ref getRef(String columnLabel) throws SQLException {
		return getRef(findColumn(columnLabel));
	}

	/**
	 * Without select data the count is the buffer size. Unsorted data multiplies, per table, the
	 * filtered row set at rowSets[i][i] or, when none, the table size: tables of 4 and 5 rows give
	 * 20. Sorted data multiplies navigator sizes, and a grouped aggregate rescales by integer
	 * division: 20 / groupTable.size() 8 gives 2, times keyCount 3 gives 6.
	 */
	private int countRows(boolean readPhysicalRecord) throws SQLException {

		if (!usingSelectData) {
			return rowSet.size();
		}
		int sum = 1;
		if (sortedData == null) {
			for (int i = 0; i < tables.length; i++) {
				if (unsortedData.rowSets[i][i] == null) {
					sum *= tables[i].size(readPhysicalRecord);
				} else {
					sum *= unsortedData.rowSets[i][i].size();
				}
			}
		} else {
			for (int i = 0; i < sortedData.navigators.length; i++) {
				sum *= sortedData.navigators[i].size();
			}
			if (sortedData.aggregate) {
				if (sortedData.grouped) {
					sum = (sum / sortedData.groupTable.size()) * sortedData.groupTable.getKeyCount();
				}
			}
		}
		return sum;
	}

	/**
	 * 0 before the first row; after moveAfterLast it is countRows(true) + 1.
	 */
	public int getRow() throws SQLException {
		return rowIndex + 1;
	}

	public short getShort(int columnIndex) throws SQLException {
		return ValueOperations.toShort(getColumnValue(columnIndex));
	}

	public short getShort(String columnLabel) throws SQLException {
		return getShort(findColumn(columnLabel));
	}

	public Statement getStatement() throws SQLException {
		return statement;
	}

	public String getString(int columnIndex) throws SQLException {
		return ValueOperations.toText(getColumnValue(columnIndex), getColumnCharset(columnIndex));
	}

	public String getString(String columnLabel) throws SQLException {
		return getString(findColumn(columnLabel));
	}

	/**
	 * tables is null after close and for results built without tables; callers get an SQLException
	 * in place of a null.
	 */
	private Table[] checkTables() throws SQLException {
		if (tables != null) {
			return tables;
		} else {
			throw new SQLException(
					"This current ResultSet is also closed when its refered Statement is closed.",
					"System errors", 393216);
		}

	}

	public Time getTime(int columnIndex) throws SQLException {
		return ValueOperations.toTime(getColumnValue(columnIndex));
	}

	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		return ValueOperations.toTimeWithCalendar(getColumnValue(columnIndex), cal);
	}

	public Time getTime(String columnLabel) throws SQLException {
		return getTime(findColumn(columnLabel));
	}

	public Time getTime(String columnLabel, Calendar cal) throws SQLException {
		return getTime(findColumn(columnLabel), cal);
	}

	public Timestamp getTimestamp(int columnIndex) throws SQLException {

		return ValueOperations.toTimestamp(getColumnValue(columnIndex));
	}

	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
		return ValueOperations.toTimestampWithCalendar(getColumnValue(columnIndex), cal);
	}

	public Timestamp getTimestamp(String columnLabel) throws SQLException {
		return getTimestamp(findColumn(columnLabel));
	}

	public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
		return getTimestamp(findColumn(columnLabel), cal);
	}

	public int getType() throws SQLException {
		return resultSetType;
	}

	public InputStream getUnicodeStream(int columnIndex) throws SQLException
	{
		return ValueOperations.toInputStream(getColumnValue(columnIndex), getColumnCharset(columnIndex));
	}


	public InputStream getUnicodeStream(String columnLabel) throws SQLException {
		return getUnicodeStream(findColumn(columnLabel));
	}

	public SQLWarning getWarnings() throws SQLException {
		return warnings;

	}


	/**
	 * With select data the result is after the last row only when every navigator's RECNO exceeds
	 * its size; one navigator still within range gives false. Without select data, 3 buffered rows
	 * after afterLast give getRow 4 > 3, so true.
	 */
	public boolean isAfterLast() throws SQLException {
		if (usingSelectData) {
			if (sortedData == null) {
				for (int i = 0; i < tables.length; i++) {
					RecordNavigator rn;

					if (unsortedData.rowSets[i][i] == null) {
						rn = tables[i];
					} else {
						rn = unsortedData.rowSets[i][i];
					}
					if (rn.RECNO() <= rn.size()) {
						return false;
					}
				}
				return true;
			} else {
				for (int i = 0; i < sortedData.navigators.length; i++) {
					if (sortedData.navigators[i].RECNO() <= sortedData.navigators[i].size()) {
						return false;
					}
				}
				return true;
			}
		} else {
			if (getRow() > rowSet.size()) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * True while rowIndex is -1, the state moveBeforeFirst sets.
	 */
	public boolean isBeforeFirst() throws SQLException {
		if (getRow() < 1) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isFirst() throws SQLException {
		if (getRow() == 1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * With select data every navigator must stand exactly on its last record; without it the
	 * 1-based row must equal the buffer size.
	 */
	public boolean isLast() throws SQLException {
		if (usingSelectData) {
			if (sortedData == null) {
				for (int i = 0; i < tables.length; i++) {
					RecordNavigator rn;

					if (unsortedData.rowSets[i][i] == null) {
						rn = tables[i];

					} else {
						rn = unsortedData.rowSets[i][i];
					}
					if (rn.RECNO() != rn.size()) {
						return false;
					}
				}
				return true;
			} else {
				for (int i = 0; i < sortedData.navigators.length; i++) {
					if (sortedData.navigators[i].RECNO() != sortedData.navigators[i].size()) {
						return false;
					}
				}
				return true;
			}
		} else {
			if (getRow() == rowSet.size()) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * moveAfterLast leaves cursor at the buffer size and rowIndex at the row count, so one step
	 * back lands on the last row: with 5 buffered rows cursor becomes 4 and getRow returns 5.
	 */
	public boolean last() throws SQLException {
		if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
			throw new SQLException("Called ResultSet.last(), but this resultset is TYPE_FORWARD_ONLY.",
					"Data exception", 139264);
		}

		moveAfterLast();
		return moveRelative(-1);
	}


	/**
	 * prepareCursor restores the cursor saved by moveToInsertRow and drops staged values.
	 */
	public void moveToCurrentRow() throws SQLException {
		if (getConcurrency() != ResultSet.CONCUR_UPDATABLE) {
			throw new SQLException("Can't use ResultSet.moveToCurrentRow() when it is not updatable.", "Data exception",
					139264);
		}
		prepareCursor();
	}

	/**
	 * Staged values are cleared before entering so the insert row starts empty, and the current
	 * cursor is saved for prepareCursor. A second call while already on the insert row changes
	 * nothing.
	 */
	public void moveToInsertRow() throws SQLException {
		if (getConcurrency() != ResultSet.CONCUR_UPDATABLE) {
			throw new SQLException("Can't use ResultSet.moveToInsertRow() when it is not updatable.", "Data exception",
					139264);
		}

		if (cursor != Integer.MIN_VALUE) {
			clearWarnings();
			cancelRowUpdates();
			insertCursor = cursor;
			cursor = Integer.MIN_VALUE;
		}
	}

	/**
	 * Allowed for every result type, unlike previous, first, last, absolute and relative.
	 */
	public boolean next() throws SQLException {
		clearWarnings();
		prepareCursor();
		return moveRelative(+1);
	}

	public boolean previous() throws SQLException {
		if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
			throw new SQLException("Called ResultSet.previous(), but this resultset is TYPE_FORWARD_ONLY.",
					"Data exception", 139264);
		}

		clearWarnings();
		prepareCursor();

		return moveRelative(-1);

	}


	/**
	 * With select data the first table or first navigator is placed at the edge matching the fetch
	 * direction and the buffer is emptied, so cursor becomes 0 and the next backward step triggers
	 * a fetch; without it cursor points one past the buffered rows.
	 */
	private void moveAfterLast() throws SQLException {
		if (usingSelectData) {
			if (sortedData == null) {
				unsortedData.depth = 0;
				HxttSQL.moveToEdge(getFetchDirection(), tables[0], unsortedData.rowSets[0][0]);
			} else {
				sortedData.depth = 0;
				HxttSQL.moveResultToEdge(getFetchDirection(), sortedData.navigators[0]);
			}
			rowSet.clear();
		}
		cursor = rowSet.size();
		rowIndex = countRows(true);
		currentRow = null;
	}

	// Moves the cursor; when it leaves the buffered rows, the next block of rows is fetched.
	private synchronized boolean moveRelative(int move) throws SQLException {
		cursor += move;
		if ((cursor < 0) || (cursor >= rowSet.size())) {
			if (!usingSelectData) {
				if (cursor < 0) {
					moveBeforeFirst();
				} else {
					moveAfterLast();
				}
				return false;
			}
			int pos;
			if (getFetchDirection() == ResultSet.FETCH_FORWARD) {
				if (cursor < 0) {
					if (rowIndex <= 0) {
						moveBeforeFirst();
						return false;
					}
					if ((rowSet.size() < getFetchSize())
							&& (isAfterLast() || (rowSet.size() == 0))) {
						// Example: a buffer of 4 with fetch size 10 and cursor -2 gives pos = -2 -
						// 4 - 1 = -7.
						pos = cursor - rowSet.size() - 1;
					} else {
						pos = cursor - rowSet.size();
					}
				} else {
					if (isAfterLast()) {
						moveAfterLast();
						return false;
					}
					if ((rowSet.size() < getFetchSize())
					&& (isBeforeFirst() || (rowSet.size() == 0))) {
						// On a fresh result the buffer is empty and before-first holds, so next
						// gives cursor 0 and pos = 0 - 0 - 1 = -1.
						pos = cursor - rowSet.size() - 1;
					} else {
						pos = cursor - rowSet.size();
					}
				}
			} else {
				if (cursor < 0) {
					if (isAfterLast()) {
						moveAfterLast();
						return false;
					}
					if ((rowSet.size() < getFetchSize())
							&& (isBeforeFirst() || (rowSet.size() == 0))) {
						// In reverse fetching the offset is negated so the navigators move against
						// the fetch direction.
						pos = -(cursor - rowSet.size() - 1);
					} else {
						pos = -(cursor - rowSet.size());
					}
				} else {
					if (rowIndex <= 0) {
						moveBeforeFirst();
						return false;
					}
					if ((rowSet.size() < getFetchSize())
							&& (isBeforeFirst() || (rowSet.size() == 0))) {
						pos = cursor - rowSet.size() - 1;
					} else {
						pos = cursor - rowSet.size();
					}
				}
			}
			// The fetch calls append into rowSet, so it is emptied first to hold only the new
			// block.
			rowSet.clear();
			if (sortedData == null) {
				if (pos != 0) {
					// One table with singleTable and no group index lets the table cursor move
					// directly; otherwise advanceRecord walks the joined tables and returns the
					// new join depth, which is kept for the next call.
					if ((tables.length == 1) && singleTable
							&& (unsortedData.where.groupIndexes[0] == null)) {
						HxttSQL.moveTableCursor(tables[0], unsortedData.rowSets[0][0], pos);
					} else {
						unsortedData.depth = HxttSQL.advanceRecord(
								pos,
								unsortedData.depth,
								tables,
								unsortedData.where,
								unsortedData.aggregate,
								unsortedData.rowSets,
								singleTable,
								getFetchDirection(),
								parseMode,
								getSqlText());
					}
				}
				HxttSQL.fetchUnsorted(
						tables,
						rowValues,
						rowSet,
						unsortedData,
						singleTable,
						getFetchDirection(),
						getFetchSize(),
						parseMode,
						getSqlText());
			} else {
				// Sorted navigators are moved only for a non-zero offset; advanceSortedRecord
				// returns the new depth, stored for the next call.
				if (pos != 0) {
					sortedData.depth = HxttSQL.advanceSortedRecord(
							pos,
							sortedData.depth,
							tables,
							sortedData.rowGroups,
							sortedData.aggregate,
							sortedData.navigators,
							sortedData.grouped,
							sortedData.groupIndex,
							sortedData.groupTable,
							getFetchDirection(),
							parseMode,
							getSqlText());
				}
				HxttSQL.fetchSorted(
						tables,
						rowValues,
						rowSet,
						sortedData,
						singleTable,
						getFetchDirection(),
						getFetchSize(),
						parseMode,
						getSqlText());
			}
			// An empty block means the move passed the end; the sign of move picks before-first or
			// after-last.
			if (rowSet.size() < 1) {
				if (move < 0) {
					moveBeforeFirst();
				} else {
					moveAfterLast();
				}
				return false;
			} else {
				// The new block starts at buffer position 0 whatever the move size.
				cursor = 0;
			}
		}

		currentRow = (Object[]) rowSet.get(cursor);

		rowIndex += move;
		return true;
	}

	private void moveBeforeFirst() throws SQLException {
		if (usingSelectData) {
			if (sortedData == null) {
				unsortedData.depth = 0;
				HxttSQL.seekEdge(getFetchDirection(), tables[0], unsortedData.rowSets[0][0]);
			} else {
				sortedData.depth = 0;
				HxttSQL.seekResultEdge(getFetchDirection(), sortedData.navigators[0]);
			}
			rowSet.clear();
		}
		cursor = -1;
		rowIndex = -1;
		currentRow = null;
	}

	/**
	 * Switches the result to block fetching; the cursor restarts before the first row and any
	 * saved insert-row position is dropped.
	 */
	protected void setSortedData(SortedSelectData sortedData) throws SQLException {
		this.sortedData = sortedData;
		cursor = -1;
		insertCursor = -1;
		usingSelectData = true;
	}

	/**
	 * Same as setSortedData, but used only while sortedData is null, since sorted data is tested
	 * first everywhere.
	 */
	protected void setUnsortedData(UnsortedSelectData unsortedData) throws SQLException {
		this.unsortedData = unsortedData;
		cursor = -1;
		insertCursor = -1;
		usingSelectData = true;
	}

	/**
	 * Writes the staged values to tables[0] using each column's field number and gets the new
	 * record number. The new row is re-read and appended only when the result is not readOnly and
	 * the buffer is below the fetch size: with fetch size 10 and 10 buffered rows it is not
	 * appended. Staged values are not cleared and the cursor stays on the insert row.
	 */
	public void insertRow() throws SQLException {
		if (getConcurrency() != ResultSet.CONCUR_UPDATABLE) {
			throw new SQLException("Can't call ResultSet.insertRow() because it is not updatable.", "Data exception",
					139264);
		}

		if (cursor != Integer.MIN_VALUE) {
			throw new SQLException("ResultSet.insertRow() called when not on the insert row.", "Data exception",
					139264);
		}

		int row =
				tables[0].fetchIntoValues(getFieldNumbers(), pendingValues, getSqlText());
		if (!readOnly) {
			if (rowSet.size() < getFetchSize()) {
				rowSet.append(
						tables[0].getValuesForRow(
								true,
								rowValues,
								row,
								parseMode,
								getSqlText()));
			}
		}
	}

	public boolean rowDeleted() throws SQLException {
		return isCurrentRowDeleted();
	}

	public boolean rowInserted() throws SQLException {
		return false;
	}

	public boolean rowUpdated() throws SQLException {
		return false;
	}

	/**
	 * Assumes the last slot holds a RowInfo; only deleteRow calls this, and only for singleTable
	 * results.
	 */
	private void setCurrentRowDeleted(boolean isDeleted) {
		((RowInfo) currentRow[currentRow.length - 1]).deleted = isDeleted;
	}

	/**
	 * FETCH_UNKNOWN is stored as FETCH_FORWARD, and readObject also sets FETCH_FORWARD, so
	 * getFetchDirection never returns FETCH_UNKNOWN.
	 */
	public void setFetchDirection(int direction) throws SQLException {
		if ((resultSetType == ResultSet.TYPE_FORWARD_ONLY) && (direction != ResultSet.FETCH_FORWARD)) {
			throw new SQLException("the result set type is TYPE_FORWARD_ONLY but the fetch direction is not FETCH_FORWARD.",
					"Data exception", 139264);
		}
		switch (direction) {
			case ResultSet.FETCH_FORWARD:
			case ResultSet.FETCH_REVERSE:
				fetchDirection = direction;
				break;
			case ResultSet.FETCH_UNKNOWN:
				fetchDirection = ResultSet.FETCH_FORWARD;
				break;
			default:
				throw new SQLException(
						"ResultSet.setFetchDirection(int direction) only accept ResultSet.FETCH_FORWARD, ResultSet.FETCH_REVERSE or ResultSet.FETCH_UNKNOWN",
						"Invalid parameter value",
						139299);
		}
	}

	/**
	 * 0 selects the default block of 10 rows; negative values are rejected.
	 */
	public void setFetchSize(int rows) throws SQLException {
		if (rows < 0) {
			throw new SQLException(
					"Error: rows>=0 in ResultSet.setFetchSize(int rows), but you have used " + rows + ".",
					"Invalid parameter value",
					139299);
		}

		if (rows == 0) {
			this.fetchSize = 10;
		} else {
			this.fetchSize = rows;
		}
	}

	/**
	 * Appends the warning at the end of the chain so older warnings stay first; a null argument
	 * clears the whole chain.
	 */
	protected void addWarning(SQLWarning warning) {
		if (warning != null) {
			if (warnings == null) {
				warnings = warning;
				return;
			}
			SQLWarning w = warnings;
			while (w.getNextWarning() != null) {
				w = w.getNextWarning();
			}
			w.setNextWarning(warning);
		} else {
			warnings = null;
		}
	}

	/**
	 * Reads up to length bytes into a new array of exactly that size; a stream that ends early,
	 * such as 5 bytes for length 8, leaves the last 3 bytes zero. The bytes are staged as byte[]
	 * through updateObject.
	 */
	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
		byte[] b = new byte[length];

		try {
			x.readNBytes(b, 0, length);
		} catch (IOException ex) {
			throw new SQLException(ex.toString(), "Data exception", 139264);
		}
		updateObject(columnIndex, b);

	}

	public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
		updateAsciiStream(findColumn(columnLabel), x, length);
	}

	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
		updateObject(columnIndex, x);
	}

	public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
		updateBigDecimal(findColumn(columnLabel), x);
	}

	/**
	 * Same reading as updateAsciiStream: the array always has length bytes, zero-filled past the
	 * stream's end.
	 */
	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
		byte[] b = new byte[length];

		try {
			x.readNBytes(b, 0, length);
		} catch (java.io.IOException ex) {
			throw new SQLException(ex.toString(), "Data exception", 139264);
		}
		updateObject(columnIndex, b);

	}

	public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
		updateBinaryStream(findColumn(columnLabel), x, length);
	}

	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		updateObject(columnIndex, new Boolean(x));
	}

	public void updateBoolean(String columnLabel, boolean x) throws SQLException {
		updateBoolean(findColumn(columnLabel), x);
	}

	public void updateByte(int columnIndex, byte x) throws SQLException {
		updateObject(columnIndex, new Byte(x));
	}

	public void updateByte(String columnLabel, byte x) throws SQLException {
		updateByte(findColumn(columnLabel), x);
	}

	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		updateObject(columnIndex, x);
	}

	public void updateBytes(String columnLabel, byte[] x) throws SQLException {
		updateBytes(findColumn(columnLabel), x);
	}

	/**
	 * read may return fewer chars than asked, so the loop repeats until length chars arrive or the
	 * reader reports -1. The staged value is a char[] of exactly length, with unfilled slots left
	 * as '\0'.
	 */
	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
		char[] c = new char[length];

		try {
			int n = 0, r;
			while (n < length && (r = x.read(c, n, length - n)) >= 0)
				n += r;
		} catch (java.io.IOException ex) {
			throw new SQLException(ex.toString(), "Data exception", 139264);
		}
		updateObject(columnIndex, c);
	}

	public void updateCharacterStream(String columnLabel, Reader reader, int length) throws SQLException {
		updateCharacterStream(findColumn(columnLabel), reader, length);
	}

	public void updateDate(int columnIndex, Date x) throws SQLException {
		updateObject(columnIndex, x);
	}

	public void updateDate(String columnLabel, Date x) throws SQLException {
		updateDate(findColumn(columnLabel), x);
	}

	public void updateDouble(int columnIndex, double x) throws SQLException {
		updateObject(columnIndex, new Double(x));
	}

	public void updateDouble(String columnLabel, double x) throws SQLException {
		updateDouble(findColumn(columnLabel), x);
	}

	public void updateFloat(int columnIndex, float x) throws SQLException {
		updateObject(columnIndex, new Float(x));
	}

	public void updateFloat(String columnLabel, float x) throws SQLException {
		updateFloat(findColumn(columnLabel), x);
	}

	public void updateInt(int columnIndex, int x) throws SQLException {
		updateObject(columnIndex, new Integer(x));
	}

	public void updateInt(String columnLabel, int x) throws SQLException {
		updateInt(findColumn(columnLabel), x);
	}

	public void updateLong(int columnIndex, long x) throws SQLException {
		updateObject(columnIndex, new Long(x));
	}

	public void updateLong(String columnLabel, long x) throws SQLException {
		updateLong(findColumn(columnLabel), x);
	}

	public void updateNull(int columnIndex) throws SQLException {
		updateObject(columnIndex, null);
	}

	public void updateNull(String columnLabel) throws SQLException {
		updateNull(findColumn(columnLabel));
	}

	/**
	 * The pre-decrement turns the 1-based index into an array slot, and the error message
	 * re-increments it to show the caller's value, so column 0 reports 0. Null arrays mean the
	 * result is not updatable. Values are staged on the current row or the insert row alike, and
	 * null is a valid staged value.
	 */
	public void updateObject(int columnIndex, Object x) throws SQLException {
		try {
			updatedColumns[--columnIndex] = true;
			pendingValues[columnIndex] = x;
			updating = true;
		} catch (NullPointerException npe)
		{
			throw new SQLException("ResultSet is not updatable.", "Data exception",
					139264);
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new SQLException("An incorrect columnIndex:" + ++columnIndex + ".", "Data exception",
					139264);


		}
	}

	/**
	 * The scale is ignored; the value is staged unchanged.
	 */
	public void updateObject(int columnIndex, Object x, int scale) throws SQLException {
		updateObject(columnIndex, x);
	}

	public void updateObject(String columnLabel, Object x) throws SQLException {
		updateObject(findColumn(columnLabel), x);
	}

	public void updateObject(String columnLabel, Object x, int scale) throws SQLException {
		updateObject(findColumn(columnLabel), x, scale);
	}




	/**
	 * Does nothing unless a value was staged. The record number is read first, so the insert-row
	 * and no-row errors come before any change. Staged values are copied into currentRow and
	 * cleared, the row is written with every column's field number, then re-read from the table so
	 * the buffer holds what was stored.
	 */
	public void updateRow() throws SQLException {
		if (updating) {
			int rowInfo = getCurrentRowInfoValue();
			try {
				for (int i = 0; i < updatedColumns.length; i++) {
					if (updatedColumns[i]) {
						currentRow[i] = pendingValues[i];
						updatedColumns[i] = false;
						pendingValues[i] = null;
					}
				}
			} catch (NullPointerException npe)
			{
				throw new SQLException("Can't call ResultSet.updateRow() because it is not updatable.",
						"Data exception",
						139264);
			}
			updating = false;



			checkTables()[0].updateRows(getFieldNumbers(), currentRow, false, rowInfo, parseMode);
			currentRow = checkTables()[0].getValuesForRow(true, rowValues, rowInfo, parseMode, getSqlText());


			rowSet.set(cursor, currentRow);
		}

	}

	public void updateShort(int columnIndex, short x) throws SQLException {
		updateObject(columnIndex, new Short(x));
	}

	public void updateShort(String columnLabel, short x) throws SQLException {
		updateShort(findColumn(columnLabel), x);
	}

	public void updateString(int columnIndex, String x) throws SQLException {
		updateObject(columnIndex, x);
	}

	public void updateString(String columnLabel, String x) throws SQLException {
		updateString(findColumn(columnLabel), x);
	}

	public void updateTime(int columnIndex, Time x) throws SQLException {
		updateObject(columnIndex, x);
	}

	public void updateTime(String columnLabel, Time x) throws SQLException {
		updateTime(findColumn(columnLabel), x);
	}

	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
		updateObject(columnIndex, x);
	}

	public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
		updateTimestamp(findColumn(columnLabel), x);
	}

	/**
	 * Refers only to the last successful getColumnValue; before any read lastValue is null, so it
	 * returns true.
	 */
	public boolean wasNull() throws SQLException {

		return lastValue == null;
	}

	/**
	 * Writes the type, with TYPE_SCROLL_SENSITIVE recorded as TYPE_SCROLL_INSENSITIVE, then the
	 * SQL text, the column count and descriptors, then each row as its length and values, ending
	 * with a 0. Walking with beforeFirst and next moves this result set's own cursor, leaving it
	 * after the last row and discarding staged updates. SQL errors become IOException.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		try {
			switch (this.getType()) {
				case ResultSet.TYPE_SCROLL_SENSITIVE:
					out.writeInt(ResultSet.TYPE_SCROLL_INSENSITIVE);
					break;
				default:
					out.writeInt(this.getType());
					break;
			}
		} catch (SQLException e) {
			throw new IOException(e.getMessage());
		}
		out.writeObject(getSqlText());

		out.writeInt(rowValues.length);
		for (int i = 0; i < rowValues.length; i++) {
			out.writeObject(rowValues[i]);
		}
		try {
			this.beforeFirst();
			while (this.next()) {
				out.writeInt(currentRow.length);
				for (int i = 0; i < currentRow.length; i++) {
					out.writeObject(currentRow[i]);
				}
			}
			out.writeInt(0);
		} catch (SQLException e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Rebuilds a fully buffered result from the stream written by writeObject. tables and the
	 * select data stay null, so the copy cannot refetch, update or delete, and its type is always
	 * TYPE_SCROLL_INSENSITIVE whatever value was read. fetchSize is set to 0 directly, bypassing
	 * the mapping to 10 in setFetchSize.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		resultSetType = in.readInt();
		sqlText = (String) in.readObject();
		int len = in.readInt();
		rowValues = new Object[len];
		for (int i = 0; i < rowValues.length; i++) {
			rowValues[i] = in.readObject();
		}
		rowSet = ObjectList.createList();
		// rows are written as a column count followed by the values; a count of 0 ends the list
		while ((len = in.readInt()) != 0) {
			Object[] o;
			o = new Object[len];
			for (int i = 0; i < len; i++) {
				o[i] = in.readObject();
			}
			rowSet.append(o);
		}
		cursor = -1;
		insertCursor = -1;
		rowIndex = -1;
		concurrency = ResultSet.CONCUR_READ_ONLY;
		fetchDirection = ResultSet.FETCH_FORWARD;
		fetchSize = 0;
		resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;
	}

	/**
	 * Only a positive record number is re-read from tables[0]; a null tables array, as after
	 * close, turns into an SQLException. Staged updates are dropped either way.
	 */
	public void refreshRow() throws SQLException {
		int rowInfo = getCurrentRowInfoValue();
		if (rowInfo > 0) {
			try {
				currentRow = tables[0].getValuesForRow(true, rowValues, rowInfo, parseMode, getSqlText());
			} catch (NullPointerException e) {
				throw new SQLException("ResultSet.refreshRow() called but can't find table message.", "Data exception", 139264);
			}

			rowSet.set(cursor, currentRow);
		}
		clearUpdates();
	}

	/**
	 * Unlike next, it rejects the insert row outright instead of restoring the saved cursor.
	 * relative(0) on a buffered row keeps the current row and returns true.
	 */
	public boolean relative(int rows) throws SQLException {

		if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
			throw new SQLException("Called ResultSet.relative(int row), but this resultset is TYPE_FORWARD_ONLY.", "Data exception", 139264);
		} else if (cursor == Integer.MIN_VALUE) {
			throw new SQLException("Called ResultSet.relative(int row), but there is no current row.", "Data exception", 139264);
		}
		clearWarnings();
		prepareCursor();
		return moveRelative(rows);
	}

	// Leaves the insert row, restoring the cursor saved by moveToInsertRow, and drops pending updates.
	private void prepareCursor() throws SQLException {
		// A saved position outside the buffer, such as -1 or a slot lost to a refetch, leaves no
		// current row.
		if (cursor == Integer.MIN_VALUE) {
			cursor = insertCursor;
			if ((cursor >= 0) && (cursor < rowSet.size())) {
				currentRow = (Object[]) rowSet.get(cursor);
			} else {
				currentRow = null;
			}
		}
		clearUpdates();
	}

	/**
	 * Clears only the flags that were set, so the cost follows the number of staged columns when
	 * scanning stays cheap.
	 */
	private void clearUpdates() throws SQLException {
		if (updating)
		{
			updating = false;
			try {
				for (int i = 0; i < updatedColumns.length; i++) {
					if (updatedColumns[i]) {
						updatedColumns[i] = false;
						pendingValues[i] = null;
					}
				}
			} catch (NullPointerException npe) {
				throw new SQLException("ResultSet is not updatable.", "Data exception", 139264);
			}
		}
	}

	// ---- JDBC 4 members, handed to the getters and updaters above ----

	public boolean isClosed() throws SQLException {
		return closed;
	}

	/**
	 * Without a statement the holdability falls back to CLOSE_CURSORS_AT_COMMIT.
	 */
	public int getHoldability() throws SQLException {
		return statement != null ? statement.getResultSetHoldability() : ResultSet.CLOSE_CURSORS_AT_COMMIT;
	}

	/**
	 * String, BigDecimal, date, time, timestamp and byte[] requests use the typed getters. Other
	 * types start from getObject: null or a value already of the type is returned as is, and
	 * numeric and Boolean wrappers are converted, so an INTEGER column asked for Long goes through
	 * getLong. Any other mismatch throws.
	 */
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		Object value;
		if (type == String.class) {
			value = getString(columnIndex);
		} else if (type == BigDecimal.class) {
			value = getBigDecimal(columnIndex);
		} else if (type == Date.class) {
			value = getDate(columnIndex);
		} else if (type == Time.class) {
			value = getTime(columnIndex);
		} else if (type == Timestamp.class) {
			value = getTimestamp(columnIndex);
		} else if (type == byte[].class) {
			value = getBytes(columnIndex);
		} else {
			value = getObject(columnIndex);
			if (value != null && !type.isInstance(value)) {
				if (type == Integer.class) {
					value = new Integer(getInt(columnIndex));
				} else if (type == Long.class) {
					value = new Long(getLong(columnIndex));
				} else if (type == Short.class) {
					value = new Short(getShort(columnIndex));
				} else if (type == Byte.class) {
					value = new Byte(getByte(columnIndex));
				} else if (type == Double.class) {
					value = new Double(getDouble(columnIndex));
				} else if (type == Float.class) {
					value = new Float(getFloat(columnIndex));
				} else if (type == Boolean.class) {
					value = Boolean.valueOf(getBoolean(columnIndex));
				} else {
					throw new SQLException("Failed to get a " + type.getName() + " value from "
							+ value.getClass().getName() + ": " + value, "Data exception", 139264);
				}
			}
		}
		return type.cast(value);
	}

	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
		return getObject(findColumn(columnLabel), type);
	}

	/**
	 * Null text gives null; text that java.net.URL rejects becomes an SQLException.
	 */
	public java.net.URL getURL(int columnIndex) throws SQLException {
		String url = getString(columnIndex);
		try {
			return url == null ? null : new java.net.URL(url);
		} catch (java.net.MalformedURLException e) {
			throw new SQLException("Failed to get a URL value from " + url, "Data exception", 139264);
		}
	}

	public java.net.URL getURL(String columnLabel) throws SQLException {
		return getURL(findColumn(columnLabel));
	}

	/**
	 * National-character getters return the same values as their plain counterparts.
	 */
	public String getNString(int columnIndex) throws SQLException {
		return getString(columnIndex);
	}

	public String getNString(String columnLabel) throws SQLException {
		return getString(columnLabel);
	}

	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		return getCharacterStream(columnIndex);
	}

	public Reader getNCharacterStream(String columnLabel) throws SQLException {
		return getCharacterStream(columnLabel);
	}

	public java.sql.NClob getNClob(int columnIndex) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("NCLOB is not supported");
	}

	/**
	 * The label is resolved first, so an unknown label reports an invalid column name before the
	 * unsupported-feature error.
	 */
	public java.sql.NClob getNClob(String columnLabel) throws SQLException {
		return getNClob(findColumn(columnLabel));
	}

	public java.sql.RowId getRowId(int columnIndex) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("ROWID is not supported");
	}

	public java.sql.RowId getRowId(String columnLabel) throws SQLException {
		return getRowId(findColumn(columnLabel));
	}

	public java.sql.SQLXML getSQLXML(int columnIndex) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("SQLXML is not supported");
	}

	public java.sql.SQLXML getSQLXML(String columnLabel) throws SQLException {
		return getSQLXML(findColumn(columnLabel));
	}




	/**
	 * Reads the whole stream into memory, then stages it through the length-taking form with the
	 * exact byte count.
	 */
	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
		byte[] b = ByteUtils.readAll(x);
		updateAsciiStream(columnIndex, new ByteArrayInputStream(b), b.length);
	}

	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
		updateAsciiStream(findColumn(columnLabel), x);
	}

	/**
	 * The long length is narrowed with ByteUtils.toLength before reading.
	 */
	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
		updateAsciiStream(columnIndex, x, ByteUtils.toLength(length));
	}

	public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
		updateAsciiStream(findColumn(columnLabel), x, ByteUtils.toLength(length));
	}

	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
		byte[] b = ByteUtils.readAll(x);
		updateBinaryStream(columnIndex, new ByteArrayInputStream(b), b.length);
	}

	public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
		updateBinaryStream(findColumn(columnLabel), x);
	}

	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
		updateBinaryStream(columnIndex, x, ByteUtils.toLength(length));
	}

	public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
		updateBinaryStream(findColumn(columnLabel), x, ByteUtils.toLength(length));
	}

	/**
	 * Reads the whole reader into a String, then stages it as a char[] of its exact length.
	 */
	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
		String text = TextUtil.readAll(x);
		updateCharacterStream(columnIndex, new java.io.StringReader(text), text.length());
	}

	public void updateCharacterStream(String columnLabel, Reader x) throws SQLException {
		updateCharacterStream(findColumn(columnLabel), x);
	}

	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		updateCharacterStream(columnIndex, x, ByteUtils.toLength(length));
	}

	public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
		updateCharacterStream(findColumn(columnLabel), x, ByteUtils.toLength(length));
	}

	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
		updateCharacterStream(columnIndex, x);
	}

	public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException {
		updateCharacterStream(columnLabel, x);
	}

	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		updateCharacterStream(columnIndex, x, length);
	}

	public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
		updateCharacterStream(columnLabel, x, length);
	}

	public void updateRef(int columnIndex, Ref x) throws SQLException {
		updateObject(columnIndex, x);
	}

	public void updateRef(String columnLabel, Ref x) throws SQLException {
		updateObject(findColumn(columnLabel), x);
	}

	public void updateArray(int columnIndex, Array x) throws SQLException {
		updateObject(columnIndex, x);
	}

	public void updateArray(String columnLabel, Array x) throws SQLException {
		updateObject(findColumn(columnLabel), x);
	}

	/**
	 * Copies the Blob's full content from position 1, the first byte in JDBC's 1-based numbering;
	 * a null Blob stages null.
	 */
	public void updateBlob(int columnIndex, Blob x) throws SQLException {
		updateBytes(columnIndex, x == null ? null : x.getBytes(1, ByteUtils.toLength(x.length())));
	}

	public void updateBlob(String columnLabel, Blob x) throws SQLException {
		updateBlob(findColumn(columnLabel), x);
	}

	public void updateBlob(int columnIndex, InputStream x) throws SQLException {
		updateBinaryStream(columnIndex, x);
	}

	public void updateBlob(String columnLabel, InputStream x) throws SQLException {
		updateBinaryStream(findColumn(columnLabel), x);
	}

	public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
		updateBinaryStream(columnIndex, x, length);
	}

	public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException {
		updateBinaryStream(findColumn(columnLabel), x, length);
	}

	/**
	 * Copies the full Clob text as a String, unlike the Reader forms, which stage a char[].
	 */
	public void updateClob(int columnIndex, Clob x) throws SQLException {
		updateString(columnIndex, x == null ? null : x.getSubString(1, ByteUtils.toLength(x.length())));
	}

	public void updateClob(String columnLabel, Clob x) throws SQLException {
		updateClob(findColumn(columnLabel), x);
	}

	public void updateClob(int columnIndex, Reader x) throws SQLException {
		updateCharacterStream(columnIndex, x);
	}

	public void updateClob(String columnLabel, Reader x) throws SQLException {
		updateCharacterStream(findColumn(columnLabel), x);
	}

	public void updateClob(int columnIndex, Reader x, long length) throws SQLException {
		updateCharacterStream(columnIndex, x, length);
	}

	public void updateClob(String columnLabel, Reader x, long length) throws SQLException {
		updateCharacterStream(findColumn(columnLabel), x, length);
	}

	public void updateNString(int columnIndex, String x) throws SQLException {
		updateString(columnIndex, x);
	}

	public void updateNString(String columnLabel, String x) throws SQLException {
		updateString(findColumn(columnLabel), x);
	}

	public void updateNClob(int columnIndex, java.sql.NClob x) throws SQLException {
		updateClob(columnIndex, x);
	}

	public void updateNClob(String columnLabel, java.sql.NClob x) throws SQLException {
		updateClob(findColumn(columnLabel), x);
	}

	public void updateNClob(int columnIndex, Reader x) throws SQLException {
		updateCharacterStream(columnIndex, x);
	}

	public void updateNClob(String columnLabel, Reader x) throws SQLException {
		updateCharacterStream(findColumn(columnLabel), x);
	}

	public void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
		updateCharacterStream(columnIndex, x, length);
	}

	public void updateNClob(String columnLabel, Reader x, long length) throws SQLException {
		updateCharacterStream(findColumn(columnLabel), x, length);
	}

	/**
	 * Unsupported in both forms; the label form resolves the column before throwing.
	 */
	public void updateRowId(int columnIndex, java.sql.RowId x) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("ROWID is not supported");
	}

	public void updateRowId(String columnLabel, java.sql.RowId x) throws SQLException {
		updateRowId(findColumn(columnLabel), x);
	}

	public void updateSQLXML(int columnIndex, java.sql.SQLXML xmlObject) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("SQLXML is not supported");
	}

	public void updateSQLXML(String columnLabel, java.sql.SQLXML xmlObject) throws SQLException {
		updateSQLXML(findColumn(columnLabel), xmlObject);
	}

	/**
	 * Only this object itself can be unwrapped; no inner object is exposed.
	 */
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		throw new SQLException(getClass().getName() + " does not wrap " + iface.getName());
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}
}
