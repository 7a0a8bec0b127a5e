package com.valsalia.sql;

import com.valsalia.expression.CellValue;
import com.valsalia.expression.ValueUtils;
import com.valsalia.time.CharsetCodec;
import com.valsalia.time.DateUtil;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

/**
 * Serializable only through the writeObject and readObject pair below; most fields are transient,
 * so a deserialized instance has no statement, table or remote delegate.
 */
public class HxttResultSet implements ResultSet, Serializable {

	/**
	 * Charset name used when a String cell has to become bytes, and by getString for byte cells of
	 * columns that carry no ColumnMetaData.
	 */
	private String encoding = null;

	/**
	 * Column descriptors, one per result column and indexed from 0 while the public API counts
	 * from 1; findColumn accepts ColumnMetaData, CellValue or any object whose toString gives the
	 * name.
	 */
	private Object[] columns = null;

	/**
	 * Cache of Object[] rows. In the in-memory mode it is the whole result; after attachSources
	 * the seek methods replace it with each newly fetched block, so indexes into it are relative
	 * to that block, not to the table.
	 */
	private ArrayList rows = null;

	/**
	 * The row array at rowIndex, the insert buffer while on the insert row, or null when
	 * positioned off the rows; every local getter and updateObject work on it.
	 */
	private transient Object[] currentRow=null;

	// copy of the current row before it is updated, restored by
	// cancelRowUpdates()
	private transient Object[] updatedRow = null;

	// buffer for the insert row, used by moveToInsertRow(), insertRow(),
	// moveToCurrentRow()
	private transient Object[] insertRowBuffer = null;

	// it will be set when construct the class
	private transient int rowIndex = -1; // the current row in the ArrayList

	// it will be set when moveToInsertRow()
	private transient int savedRowIndex = -1; // the current row in the ArrayList

	// the last value read by a getter, checked by wasNull()
	private transient Object currentValue = null;

	/**
	 * Changed by setFetchDirection; seekRelative flips it locally for backward moves when it
	 * refetches.
	 */
	private transient int fetchDirection = ResultSet.FETCH_FORWARD;

	/**
	 * Number of rows seekRelative asks scanRows for on each refill; setFetchSize maps 0 to 1000
	 * when table info is present.
	 */
	private transient int fetchSize = 100;

	/**
	 * Only TYPE_FORWARD_ONLY changes behaviour here: it makes absolute, first, last, previous,
	 * relative, beforeFirst and afterLast throw, and limits setFetchDirection to FETCH_FORWARD,
	 * while next stays allowed.
	 */
	private int resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;

	/**
	 * CONCUR_UPDATABLE is required by updateObject, updateRow, insertRow, deleteRow and both
	 * insert-row moves; the constructor grants it only when table info is given.
	 */
	private transient int concurrency = ResultSet.CONCUR_READ_ONLY;

	private transient SQLWarning warnings = null;

	// the remote instance or local instance of the Statement class.
	private transient Statement statement = null;

	// when set, every call is delegated to it
	private transient HxttResultSetInterface remoteResultSet = null;

	/**
	 * Holds the Table that updates, refreshes, cursor names and attached fetching go through;
	 * getTable turns its absence into a SQLException, and close drops it.
	 */
	private transient TableInfo tableInfo = null;

	/**
	 * Passed on unchanged to Table.getRow, Table.updateRow and scanRows; getHoldability does not
	 * read it.
	 */
	private int holdability = 601;

	/**
	 * Built on the first getMetaData call and reused afterwards.
	 */
	private transient HxttResultSetMetaData metaData = null;

	/**
	 * Built lazily by findColumn: maps each accepted spelling of a column name to its 0-based
	 * index.
	 */
	private transient Hashtable columnIndexMap = null;

	/**
	 * While false every seek works on the cached rows alone; once true, moves that leave the cache
	 * go back to the table for more rows.
	 */
	private transient boolean open = false;// the record set is opened after
											// attachSources.

	// deleted flag of the row fetched from the table
	private transient boolean rowDeleted = false;

	/**
	 * Table record number read after the last fetch; next, previous and relative pass it to
	 * seekRelative so a refill resumes from that point.
	 */
	private transient long recordNumber = 0;

	/**
	 * Set by close, even on the remote path, and reported by isClosed; no other method reads it.
	 */
	private transient boolean closed = false;


	/**
	 * The source fields from here down to sourceIndexes3 are stored as given by attachSources and
	 * handed unchanged to HxttSQL.scanRows on every refill; this class never reads their contents.
	 */
	private transient ArrayList sourceRows1 = null;

	private transient ArrayList sourceRows2 = null;

	private transient ArrayList sourceRows3 = null;

	private transient Object[] sourceValues1 = null;

	private transient ArrayList sourceRows4 = null;

	private transient Object[] sourceValues2 = null;

	/**
	 * Aggregate column descriptions, also passed straight through to scanRows.
	 */
	private transient AggregateColumnInfo[] aggregateColumns = null;

	private transient Object[] sourceValues3 = null;

	private transient int[][] sourceIndexes1 = null;

	private transient Object[] sourceValues4 = null;

	private transient int[][] sourceIndexes2 = null;

	private transient Object[] sourceValues5 = null;

	private transient int[][] sourceIndexes3 = null;

	/**
	 * Remote mode: only the delegate is set, so columns, rows and statement stay null and the
	 * methods that read rows must take their remote branch before touching any of them.
	 */
	public HxttResultSet(HxttResultSetInterface rs) {
		remoteResultSet = rs;
	}
	/**
	 * Local mode. The given list becomes the cache itself, so changes the caller later makes to it
	 * show up here.
	 */
	public HxttResultSet(Statement statement, TableInfo tableInfo,
			Object[] columns, ArrayList rows, int holdability, String encoding)
			throws SQLException {

		this.statement = statement;
		this.tableInfo = tableInfo;
		this.columns = columns;
		this.rows = rows;
		this.holdability = holdability;
		this.encoding = encoding;

		rowIndex = -1; // when you construct the instance of the class, and
						// their must be doing the next() method before use the
						// data.

		savedRowIndex = -1;

		// With a statement, the fetch settings and type come from it. setFetchDirection runs while
		// resultSetType still holds its default TYPE_SCROLL_INSENSITIVE, so its forward-only check
		// cannot fire during construction.
		if (statement != null) {
			setFetchSize(statement.getFetchSize());
			setFetchDirection(statement.getFetchDirection());
			resultSetType = statement.getResultSetType();

			if (tableInfo == null) {// don't support updating without table
									// info
				concurrency = ResultSet.CONCUR_READ_ONLY;
			} else {
				concurrency = statement.getResultSetConcurrency();
			}
		} else {
			// Without a statement and without table info, the fixed read-only scrollable settings
			// apply with fetch size 0; with table info but no statement the field defaults stay,
			// giving fetch size 100, forward fetching, scroll-insensitive and read-only.
			if (tableInfo == null) {
				setFetchSize(0);
				setFetchDirection(ResultSet.FETCH_FORWARD);
				resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;
				concurrency = ResultSet.CONCUR_READ_ONLY;
			}
		}
	}

	/**
	 * Moves to a 1-based row, counting from the end when negative; any pending edits are undone by
	 * cancelRowUpdates before the move.
	 */
	public boolean absolute(int row) throws SQLException {
		// Most public methods begin this way: when a remote delegate is set they forward the call
		// and turn a RemoteException into a SQLException carrying its text, never touching the
		// local fields.
		if (remoteResultSet != null) {
			try {
				return remoteResultSet.absolute(row);
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
			throw new SQLException(
					"Called ResultSet.absolute(int row), but this resultset is TYPE_FORWARD_ONLY.",
					"Data exception", 139264);
		}

		clearWarnings();
		cancelRowUpdates();

		// seekAbsolute does the positioning for both the in-memory and the attached mode.
		return seekAbsolute(row);
	}

	public void afterLast() throws SQLException {
		if (remoteResultSet != null) {
			try {
				remoteResultSet.afterLast();
				return;
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
			throw new SQLException(
					"Called ResultSet.afterLast() but this resultset is TYPE_FORWARD_ONLY.",
					"Data exception", 139264);
		}

		clearWarnings();
		cancelRowUpdates();

		// Sets the position one past the cache, so getRow returns size+1 and isAfterLast is true;
		// in attached mode this is past the current block only, not past the table.
		rowIndex = rows.size();
		currentRow = null;
		updatedRow = null;

	}

	public void beforeFirst() throws SQLException {
		if (remoteResultSet != null) {
			try {
				remoteResultSet.beforeFirst();
				return;
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
			throw new SQLException(
					"Called ResultSet.beforeFirst() but this resultset is TYPE_FORWARD_ONLY.",
					"Data exception", 139264);
		}

		clearWarnings();
		cancelRowUpdates();

		// -1 is the before-first position; next then adds 1 and lands on cache index 0, which in
		// attached mode is the first row of the current block.
		rowIndex = -1;
		currentRow = null;
		updatedRow = null;

	}

	/**
	 * Puts back the copy updateObject took before the first edit. The navigation methods call it
	 * before moving, so edits not saved by updateRow are lost on any move.
	 */
	public void cancelRowUpdates() throws SQLException {
		if (remoteResultSet != null) {
			try {
				remoteResultSet.cancelRowUpdates();
				return;
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		// On the insert row there is no cached row to restore into, so the call is refused.
		if (rowIndex == Integer.MIN_VALUE) {
			throw new SQLException(
					"ResultSet.cancelRowUpdates() called when on the insert row.",
					"Data exception", 139264);
		}

		// updatedRow is non-null only between the first updateObject and updateRow, refreshRow or
		// a move. Writing it back into the cache matters because updateObject edited the cached
		// array in place.
		if (updatedRow != null) {
			rows.set(rowIndex, updatedRow);
			currentRow = updatedRow;
			updatedRow = null;
		}
	}

	public void clearWarnings() throws SQLException {
		if (remoteResultSet != null) {
			try {
				remoteResultSet.clearWarnings();
				return;
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}
		warnings = null;
	}

	public void close() throws SQLException {// Close the result set
		// Marked before delegating so isClosed reports true even if the remote close throws.
		closed = true;
		if (remoteResultSet != null) {
			try {
				remoteResultSet.close();
				return;
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		// Dropping table info makes later getTable calls fail with a SQLException, which ends
		// updates, refreshes and attached fetching.
		if (tableInfo != null) {
			tableInfo = null;
		}

		// Calls HxttStatement.closeIfCompleted on the owning statement; other Statement types are
		// left alone.
		if (statement instanceof HxttStatement) {
			((HxttStatement) statement).closeIfCompleted();
		}
	}

	public void deleteRow() throws SQLException {
		if (remoteResultSet != null) {
			try {
				remoteResultSet.deleteRow();
				return;
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		if (getConcurrency() != ResultSet.CONCUR_UPDATABLE) {
			throw new SQLException(
					"Can't call ResultSet.deleteRow() because it is not updatable.",
					"Data exception", 139264);
		}

		if (rowIndex == Integer.MIN_VALUE) {
			throw new SQLException(
					"ResultSet.deleteRow() called when on the insert row.",
					"Data exception", 139264);
		}

		if (tableInfo == null) {
			throw new SQLException(
					"ResultSet.refreshRow() called but can't find table message.",
					"Data exception", 139264);
		}

		if (currentRow == null) {
			throw new SQLException(
					"ResultSet has not any row so that you can not call deleteRow operation.",
					"Data exception", 139264);
		}

		// The row's last slot supplies the record number passed to the Table, the same slot
		// refreshRow and updateRow use.
		long recNO = ((Number) currentRow[currentRow.length - 1])
				.longValue();
		getTable().deleteRow(recNO);

		// The cache entry goes too, so the indexes of later rows shift down by one.
		rows.remove(rowIndex);
		clearWarnings();
		updatedRow = null;

		// Stepping back one keeps next() correct: with rowIndex 2 among five rows, it becomes 1
		// and next() reaches index 2, which now holds the former fourth row. Deleting index 0
		// leaves rowIndex -1 and no current row.
		rowIndex--;
		if (rowIndex < 0)
			currentRow = null;
		else
			currentRow = (Object[]) rows.get(rowIndex);
	}
	/**
	 * Resolves a name case-insensitively to a 1-based index, building the lookup table on first
	 * use; synchronized so concurrent first calls build it only once.
	 */
	public synchronized int findColumn(String columnName) throws SQLException {
		if (remoteResultSet != null) {
			try {
				return remoteResultSet.findColumn(columnName);
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		// Keys added for a ColumnMetaData column: its name, table.name, and when aliases exist
		// tableAlias.name, tableAlias.alias and table.alias. A later column overwrites an earlier
		// one under the same key, so for duplicate names the last column wins.
		if (columnIndexMap == null) {
			int length = columns.length;
			// Capacity is three slots per column, since each column may add several keys.
			columnIndexMap = new Hashtable(length * 3);
			for (int i = 0; i < length; i++) {
				Object column = columns[i];
				Integer integer = new Integer(i);
				// These keys are stored as ColumnMetaData returns them while the lookup below
				// upper-cases its argument, so they match only when their stored form is upper
				// case.
				if (column instanceof ColumnMetaData) {
					ColumnMetaData cmd = (ColumnMetaData) column;
					columnIndexMap.put(cmd.getName(), integer);
					columnIndexMap.put(cmd.getTableName() + "." + cmd.getName(),
							integer);
					if (cmd.getTableAlias() != null) {
						columnIndexMap.put(cmd.getTableAlias() + "."
								+ cmd.getName(), integer);
						if (cmd.getAlias() != null) {
							columnIndexMap.put(cmd.getTableAlias() + "."
									+ cmd.getAlias(), integer);
						}
					}
					if (cmd.getAlias() != null) {
						columnIndexMap.put(
								cmd.getTableName() + "." + cmd.getAlias(),
								integer);
					}
				} else if (column instanceof CellValue) {
					// CellValue and other descriptors are keyed by their upper-cased text,
					// matching the upper-cased lookup.
					CellValue cv = (CellValue) column;
					columnIndexMap.put(cv.getValueString().toUpperCase(),
							integer);
					if (cv.getAlias() != null) {
						columnIndexMap.put(cv.getAlias().toString()
								.toUpperCase(), integer);
					}
				} else {
					columnIndexMap
							.put(column.toString().toUpperCase(), integer);
				}
			}
		}

		// Example: a column at index 0 keyed AMOUNT answers to amount, Amount or AMOUNT and
		// returns 1; a name with no key throws.
		Integer integer = (Integer) columnIndexMap.get(columnName
				.toUpperCase());
		if (integer == null) {
			throw new SQLException("Invalid column name: " + columnName,
					"Invalid column name", 213249);
		} else {
			// The map holds 0-based indexes; JDBC columns start at 1.
			return integer.intValue() + 1;
		}
	}

	public boolean first() throws SQLException {
		if (remoteResultSet != null) {
			try {
				return remoteResultSet.first();
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
			throw new SQLException(
					"Called ResultSet.first(), but this resultset is TYPE_FORWARD_ONLY.",
					"Data exception", 139264);
		}

		// Same as absolute(1); in attached mode that means record 1 of the table.
		return absolute(1);
	}
	public java.sql.Array getArray(int i) throws SQLException {
		if (remoteResultSet != null) {
			try {
				return remoteResultSet.getArray(i);
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		try {
			// Each local getter follows this shape: read the 1-based cell, store it in
			// currentValue for wasNull, convert, and wrap any exception, including a bad index, a
			// failed cast or a missing current row, in a SQLException.
			currentValue = currentRow[i - 1];
			if (currentValue == null) {
				return null;
			} else {
				return (java.sql.Array) currentValue;
			}
		} catch (Exception ex) {
			throw new SQLException(ex.toString(), "Data exception",
					139264);
		}
	}

	public java.sql.Array getArray(String colName) throws SQLException {
		return getArray(findColumn(colName));// deliver to the getArray(int i)
												// method, and in this method
												// will execute the
												// remoteResultSet, so the
												// method can execute again.
	}

	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		if (remoteResultSet != null) {
			try {
				// The remote side sends the whole stream as bytes, wrapped here in a
				// ByteArrayInputStream; null stays null.
				byte[] b = remoteResultSet.getAsciiStream(columnIndex);
				if (b == null) {
					return null;
				} else {
					return new ByteArrayInputStream(b);
				}
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		try {
			currentValue = currentRow[columnIndex - 1];
			if (currentValue == null) {
				return null;
			} else if (currentValue instanceof byte[]) {
				return new ByteArrayInputStream((byte[]) currentValue);
			} else if (currentValue instanceof String) {
				// Text cells are encoded with the result set's charset; any other non-byte value
				// must already be an InputStream or the cast fails.
				return new ByteArrayInputStream(CharsetCodec.encode(
						(String) currentValue, getEncoding()));
			} else {
				return (InputStream) currentValue;
			}
		} catch (Exception ex) {
			throw new SQLException(ex.toString(), "Data exception",
					139264);
		}
	}

	public InputStream getAsciiStream(String columnName) throws SQLException {

		return getAsciiStream(findColumn(columnName));// deliver to the
														// getAsciiStream(int
														// i) method, and in
														// this method will
														// execute the
														// remoteResultSet, so
														// the method can
														// execute again.
	}

	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		if (remoteResultSet != null) {
			try {
				return remoteResultSet.getBigDecimal(columnIndex);
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		try {
			currentValue = currentRow[columnIndex - 1];
			if (currentValue == null) {
				return null;
			} else if (currentValue instanceof BigDecimal) {
				return (BigDecimal) currentValue;
			} else if (currentValue instanceof Number) {
				// Other numbers go through double, so a Float 0.1f becomes the exact binary value
				// 0.100000001490116119384765625 rather than 0.1, and a Long above 2^53 may lose
				// its low digits.
				return new BigDecimal(((Number) currentValue).doubleValue());
			} else {
				String str;
				if (currentValue instanceof String) {
					str = (String) currentValue;
				} else {
					str = currentValue.toString();
				}

				// Text such as 12.50 keeps its scale of 2; unparseable text raises
				// NumberFormatException, which is wrapped here and then wrapped again by the outer
				// catch.
				try {
					return new BigDecimal(str);
				} catch (NumberFormatException ex) {
					throw new SQLException(ex.toString(),
							"Data exception", 139264);
				}
			}
		} catch (Exception ex) {
			throw new SQLException(ex.toString(), "Data exception",
					139264);
		}
	}
	public BigDecimal getBigDecimal(int columnIndex, int scale)
			throws SQLException {
		// The scale is ignored; the value comes back with whatever scale the cell gives.
		return getBigDecimal(columnIndex);
	}
	public BigDecimal getBigDecimal(String columnName) throws SQLException {
		return getBigDecimal(findColumn(columnName));// deliver to the
														// getBigDecimal(int
														// columnIndex)
														// method, and in this
														// method will execute
														// the remoteResultSet,
														// so the method can
														// execute again.
	}
	public BigDecimal getBigDecimal(String columnName, int scale)
			throws SQLException {
		return getBigDecimal(columnName);
	}
	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		if (remoteResultSet != null) {
			try {
				byte[] b = remoteResultSet.getBinaryStream(columnIndex);
				if (b == null) {
					return null;
				} else {
					return new ByteArrayInputStream(b);
				}
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		try {
			currentValue = currentRow[columnIndex - 1];
			if (currentValue == null) {
				return null;
			} else if (currentValue instanceof byte[]) {
				return new ByteArrayInputStream((byte[]) currentValue);
			} else if (currentValue instanceof String) {
				// Same conversions as getAsciiStream: bytes as stored, text encoded with the
				// result set's charset.
				return new ByteArrayInputStream(CharsetCodec.encode(
						(String) currentValue, getEncoding()));
			} else {
				return (InputStream) currentValue;
			}
		} catch (Exception ex) {
			throw new SQLException(ex.toString(), "Data exception",
					139264);
		}
	}
	public InputStream getBinaryStream(String columnName) throws SQLException {
		return getBinaryStream(findColumn(columnName));// deliver to the
														// getBinaryStream
														// (int i) method, and
														// in this method will
														// execute the
														// remoteResultSet, so
														// the method can
														// execute again.
	}

	public java.sql.Blob getBlob(int i) throws SQLException {
		if (remoteResultSet != null) {
			try {
				return remoteResultSet.getBlob(i);
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		try {
			currentValue = currentRow[i - 1];
			if (currentValue == null) {
				return null;
			} else {
				// No conversion: the cell must already be a java.sql.Blob.
				return (java.sql.Blob) currentValue;
			}
		} catch (Exception ex) {
			throw new SQLException(ex.toString(), "Data exception",
					139264);
		}
	}

	public java.sql.Blob getBlob(String colName) throws SQLException {
		return getBlob(findColumn(colName));// deliver to the getBlob(int i)
											// method, and in this method will
											// execute the remoteResultSet, so
											// the method can execute again.
	}

	public boolean getBoolean(int columnIndex) throws SQLException {
		if (remoteResultSet != null) {
			try {
				return remoteResultSet.getBoolean(columnIndex);
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		try {
			currentValue = currentRow[columnIndex - 1];
			// Null reads as false; anything other than a Boolean, including the text true or the
			// number 1, fails the cast and is reported as a SQLException.
			return (currentValue == null) ? false
					: ((Boolean) currentValue).booleanValue();
		} catch (Exception ex) {
			throw new SQLException(ex.toString(), "Data exception",
					139264);
		}
	}
	public boolean getBoolean(String columnName) throws SQLException {
		return getBoolean(findColumn(columnName));// deliver to the
													// getBoolean(int i)
													// method, and in this
													// method will execute the
													// remoteResultSet, so the
													// method can execute
													// again.
	}
	public byte getByte(int columnIndex) throws SQLException {
		if (remoteResultSet != null) {
			try {
				return remoteResultSet.getByte(columnIndex);
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		try {
			currentValue = currentRow[columnIndex - 1];
			// Null reads as 0; only Byte cells pass the cast, so a Short or Integer cell fails
			// even when its value fits.
			return (currentValue == null) ? 0 : ((Byte) currentValue)
					.byteValue();
		} catch (Exception ex) {
			throw new SQLException(ex.toString(), "Data exception",
					139264);
		}
	}
	public byte getByte(String columnName) throws SQLException {
		return getByte(findColumn(columnName));// deliver to the getByte(int i)
												// method, and in this method
												// will execute the
												// remoteResultSet, so the
												// method can execute again.
	}
	public byte[] getBytes(int columnIndex) throws SQLException {
		if (remoteResultSet != null) {
			try {
				return remoteResultSet.getBytes(columnIndex);
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		try {
			currentValue = currentRow[columnIndex - 1];
			if (currentValue == null) {
				return null;
			}

			byte[] b;
			if (currentValue instanceof byte[]) {
				b = (byte[]) currentValue;
			} else if (currentValue instanceof String) {
				// Text becomes bytes in the result set's charset.
				b = CharsetCodec.encode((String) currentValue, getEncoding());
			} else {
				b = (byte[]) currentValue;
			}
			// Returns a copy so callers cannot change the cached cell's array.
			byte[] b1 = new byte[b.length];
			System.arraycopy(b, 0, b1, 0, b1.length);
			return b1;
		} catch (Exception ex) {
			throw new SQLException(ex.toString(), "Data exception",
					139264);
		}
	}
	public byte[] getBytes(String columnName) throws SQLException {
		return getBytes(findColumn(columnName));// deliver to the
												// getBytes(int i) method, and
												// in this method will execute
												// the remoteResultSet, so the
												// method can execute again.
	}
	private String getEncoding() {
		return encoding;
	}
	public Reader getCharacterStream(int columnIndex) throws SQLException {
		if (remoteResultSet != null) {
			try {
				// Remote character data arrives as a char array and is wrapped in a reader.
				char[] c = remoteResultSet.getCharacterStream(columnIndex);
				if (c == null) {
					return null;
				} else {
					return new CharArrayReader(c);
				}
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		try {
			currentValue = currentRow[columnIndex - 1];
			if (currentValue == null) {
				return null;
			} else if (currentValue instanceof char[]) {
				// char[] cells, as stored by the length-taking updateCharacterStream, are read
				// back directly.
				return new CharArrayReader((char[]) currentValue);
			} else if (currentValue instanceof String) {
				return new CharArrayReader(((String) currentValue)
						.toCharArray());
			} else {
				return (Reader) currentValue;
			}
		} catch (Exception ex) {
			throw new SQLException(ex.toString(), "Data exception",
					139264);
		}
	}
	public Reader getCharacterStream(String columnName) throws SQLException {
		return getCharacterStream(findColumn(columnName));// deliver to the
															// getCharacterStream
															// (int i) method,
															// and in this
															// method will
															// execute the
															// remoteResultSet,
															// so the method
															// can execute
															// again.
	}

	public java.sql.Clob getClob(int i) throws SQLException {
		if (remoteResultSet != null) {
			try {
				return remoteResultSet.getClob(i);
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		try {
			currentValue = currentRow[i - 1];
			if (currentValue == null) {
				return null;
			} else {
				// No conversion: the cell must already be a java.sql.Clob.
				return (java.sql.Clob) currentValue;
			}
		} catch (Exception ex) {
			throw new SQLException(ex.toString(), "Data exception",
					139264);
		}
	}

	public java.sql.Clob getClob(String colName) throws SQLException {
		return getClob(findColumn(colName));
	}
	public int getConcurrency() throws SQLException {
		if (remoteResultSet != null) {
			try {
				return remoteResultSet.getConcurrency();
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		// Fixed at construction; restoreState resets it to CONCUR_READ_ONLY.
		return concurrency;
	}
	public String getCursorName() throws SQLException {
		if (remoteResultSet != null) {
			try {
				return remoteResultSet.getCursorName();
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		if (tableInfo == null) {// no cursor name without table info
			throw new SQLException(
					"A CONCUR_READ_ONLY resultSet don't support getCursorName().",
					"System errors", 393216);
		} else {
			// The table alias, when set, is reported in preference to the table name.
			if (getTable().getAlias() != null) {
				return getTable().getAlias();
			}
			return getTable().getName();
		}
	}
	public Date getDate(int columnIndex) throws SQLException {
		if (remoteResultSet != null) {
			try {
				return remoteResultSet.getDate(columnIndex);
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		try {
			currentValue = currentRow[columnIndex - 1];
			if (currentValue == null) {
				return null;
			} else if (currentValue instanceof Date) {
				// The cached Date object itself is returned, not a copy.
				return (Date) currentValue;
			} else if (currentValue instanceof java.util.Date) {
				// Other java.util.Date values, such as a Timestamp, go through DateUtil.getMillis
				// for their milliseconds.
				return new Date(DateUtil
						.getMillis((java.util.Date) currentValue));
			} else if (currentValue instanceof Number) {
				// Numbers are taken as milliseconds since the epoch.
				return new Date(((Number) currentValue).longValue());
			} else {
				// Other values are parsed from text in the yyyy-[m]m-[d]d form Date.valueOf
				// expects; any other text raises IllegalArgumentException, reported as a
				// SQLException.
				return Date.valueOf(currentValue.toString());
			}
		} catch (Exception ex) {
			throw new SQLException(ex.toString(), "Data exception",
					139264);
		}
	}
	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		if (remoteResultSet != null) {
			try {
				// The remote call carries no calendar, so cal only affects local text parsing.
				return remoteResultSet.getDate(columnIndex);
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		try {
			currentValue = currentRow[columnIndex - 1];
			if (currentValue == null) {
				return null;
			} else if (currentValue instanceof Date) {
				// A fresh Date is returned here, unlike getDate(int), so callers get their own
				// object.
				return new Date(((Date) currentValue).getTime());
			} else if (currentValue instanceof java.util.Date) {
				return new Date(((java.util.Date) currentValue).getTime());
			} else if (currentValue instanceof Number) {
				return new Date(((Number) currentValue).longValue());
			} else {
				// Text is parsed as yyyy-MM-dd in the calendar's time zone, so the same text gives
				// different instants for different zones; a new formatter is made for each call.
				final DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd",
						Locale.US);
				fmt.setCalendar(cal);
				return new Date(fmt.parse(currentValue.toString()).getTime());
			}
		} catch (Exception ex) {
			throw new SQLException(ex.toString(), "Data exception",
					139264);
		}
	}
	public Date getDate(String columnName) throws SQLException {
		return getDate(findColumn(columnName));// deliver to the
												// getDate(int columnIndex)
												// method, and in this method
												// will execute the
												// remoteResultSet, so the
												// method can execute again.
	}

	public java.sql.Date getDate(String columnName, Calendar cal)
			throws SQLException {
		return getDate(findColumn(columnName), cal);
	}

	public double getDouble(int columnIndex) throws SQLException {
		if (remoteResultSet != null) {
			try {
				return remoteResultSet.getDouble(columnIndex);
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		try {
			currentValue = currentRow[columnIndex - 1];
			// Null reads as 0; wasNull tells it apart from a stored zero.
			if (currentValue == null) {
				return 0;
			} else if (currentValue instanceof Number) {
				return ((Number) currentValue).doubleValue();
			}

			String str;
			if (currentValue instanceof String) {
				str = (String) currentValue;
			} else {
				str = currentValue.toString();
			}

			try {
				// Text goes through Double.valueOf, so 1e3 gives 1000.0 and surrounding spaces are
				// trimmed before parsing.
				return Double.valueOf(str);
			} catch (NumberFormatException ex) {
				throw new SQLException(ex.toString(), "Data exception",
						139264);
			}

		} catch (Exception ex) {
			throw new SQLException(ex.toString(), "Data exception",
					139264);
		}
	}
	public double getDouble(String columnName) throws SQLException {
		return getDouble(findColumn(columnName));// deliver to the
													// getDouble(int i) method,
													// and in this method will
													// execute the
													// remoteResultSet, so the
													// method can execute
													// again.
	}
	public int getFetchDirection() throws SQLException {
		if (remoteResultSet != null) {
			try {
				return remoteResultSet.getFetchDirection();
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		return fetchDirection;
	}

	public int getFetchSize() throws SQLException {
		if (remoteResultSet != null) {
			try {
				return remoteResultSet.getFetchSize();
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		return fetchSize;
	}
	public float getFloat(int columnIndex) throws SQLException {
		if (remoteResultSet != null) {
			try {
				return remoteResultSet.getFloat(columnIndex);
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		try {
			currentValue = currentRow[columnIndex - 1];
			if (currentValue == null) {
				return 0;
			} else if (currentValue instanceof Number) {
				return ((Number) currentValue).floatValue();
			}

			String str;
			if (currentValue instanceof String) {
				str = (String) currentValue;
			} else {
				str = currentValue.toString();
			}

			try {
				// Float.valueOf follows the same text rules as Double.valueOf and rounds to float
				// precision.
				return Float.valueOf(str);
			} catch (NumberFormatException ex) {
				throw new SQLException(ex.toString(), "Data exception",
						139264);
			}

		} catch (Exception ex) {
			throw new SQLException(ex.toString(), "Data exception",
					139264);
		}
	}
	public float getFloat(String columnName) throws SQLException {
		return getFloat(findColumn(columnName));// deliver to the
												// getFloat(int i)
												// method,
												// and in this method will
												// execute the
												// remoteResultSet, so the
												// method can execute
												// again.

	}
	
	public int getInt(int columnIndex) throws SQLException {
		if (remoteResultSet != null) {
			try {
				return remoteResultSet.getInt(columnIndex);
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		try {
			currentValue = currentRow[columnIndex - 1];
			if (currentValue == null) {
				return 0;
			}
			if (currentValue instanceof Number) {
				// intValue truncates toward zero and, for a Long, keeps only the low 32 bits: 2.9
				// gives 2, and a Long of 4294967297 gives 1.
				return ((Number) currentValue).intValue();
			}

			String str;
			if (currentValue instanceof String) {
				str = (String) currentValue;
			} else {
				str = currentValue.toString();
			}

			try {
				// Integer.parseInt rejects decimals and spaces, so text like 2.5 or a padded 7
				// fails even though getDouble would accept it.
				return Integer.parseInt(str);
			} catch (NumberFormatException ex) {
				throw new SQLException(ex.toString(), "Data exception",
						139264);
			}

		} catch (Exception ex) {
			throw new SQLException(ex.toString(), "Data exception",
					139264);
		}
	}
	public int getInt(String columnName) throws SQLException {
		return getInt(findColumn(columnName));// deliver to the getInt(int i)
												// method, and in this method
												// will execute the
												// remoteResultSet, so the
												// method can execute again.
	}
	public long getLong(int columnIndex) throws SQLException {
		if (remoteResultSet != null) {
			try {
				return remoteResultSet.getLong(columnIndex);
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		try {
			currentValue = currentRow[columnIndex - 1];
			if (currentValue == null) {
				return 0;
			} else if (currentValue instanceof Number) {
				return ((Number) currentValue).longValue();
			}

			String str;
			if (currentValue instanceof String) {
				str = (String) currentValue;
			} else {
				str = currentValue.toString();
			}

			try {
				// Long.parseLong has the same strict rules as parseInt, with a 64-bit range.
				return Long.parseLong(str);
			} catch (NumberFormatException ex) {
				throw new SQLException(ex.toString(), "Data exception",
						139264);
			}

		} catch (Exception ex) {
			throw new SQLException(ex.toString(), "Data exception",
					139264);
		}
	}

	public long getLong(String columnName) throws SQLException {
		return getLong(findColumn(columnName));// deliver to the getLong(int i)
												// method, and in this method
												// will execute the
												// remoteResultSet, so the
												// method can execute again.
	}
	public ResultSetMetaData getMetaData() throws SQLException {
		// Built once and cached; the remote descriptor is fetched only on the first call.
		if (metaData == null) {
			if (remoteResultSet != null) {
				try {
					metaData = new HxttResultSetMetaData(remoteResultSet
							.getMetaData());
				} catch (java.rmi.RemoteException e) {
					throw new SQLException(e.toString(), "Remote database access",
							655616);
				}
			} else {
				// Local metadata is derived from the same column descriptors the getters use.
				metaData = new HxttResultSetMetaData(columns);
			}
		}

		return metaData;
	}

	public Object getObject(int columnIndex) throws SQLException {
		if (remoteResultSet != null) {
			try {
				return remoteResultSet.getObject(columnIndex);
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		// The Java type returned follows the SQL type ValueUtils.sqlTypeOf reports for the column
		// descriptor, not the class of the stored cell: an INTEGER column holding the text 42
		// returns Integer 42 through getInt.
		switch (ValueUtils.sqlTypeOf(columns[columnIndex - 1])) {
		case Types.INTEGER:
			// The primitive getters return 0 or false for null, so for these types a null cell
			// comes back as a wrapper of 0 or false, and wasNull is then the only sign of null.
			return new Integer(getInt(columnIndex));
		case Types.SMALLINT:
			return new Short(getShort(columnIndex));
		case Types.TINYINT:
			return new Byte(getByte(columnIndex));
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
			return new Double(getDouble(columnIndex));
		case Types.VARCHAR:
		case Types.CHAR:
		case Types.LONGVARCHAR:
			return getString(columnIndex);
		case Types.DATE:
			return getDate(columnIndex);
		case Types.TIME:
			return getTime(columnIndex);
		case Types.TIMESTAMP:
			return getTimestamp(columnIndex);
		case Types.BIT:
			return new Boolean(getBoolean(columnIndex));
		case Types.BIGINT:
			return new Long(getLong(columnIndex));
		case Types.DECIMAL:
		case Types.NUMERIC:
			return getBigDecimal(columnIndex);
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
			return getBytes(columnIndex);
		case Types.JAVA_OBJECT:
		case Types.BLOB:
			// JAVA_OBJECT and BLOB cells held as bytes are tried as Java serialized objects; if
			// reading fails for any reason the raw byte array is returned instead.
			currentValue = currentRow[columnIndex - 1];
			// Try to deserialize.
			if (currentValue instanceof byte[]) {
				try {
					ByteArrayInputStream bais = new ByteArrayInputStream(
							(byte[]) currentValue);
					ObjectInputStream ois = new ObjectInputStream(bais);
					return ois.readObject();
				} catch (Exception ex) {
				}
			}

			return currentValue;
		// Any other SQL type returns the stored cell unchanged.
		default:
			currentValue = currentRow[columnIndex - 1];
			return currentValue;
		}
	}

	public Object getObject(int columnIndex, Map map) throws SQLException {
		if (remoteResultSet != null) {
			try {
				return remoteResultSet.getObject(columnIndex, map);
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		// The map is only checked for the column's class name; the mapped class itself is not used
		// and the value comes from getObject(int).
		String lo = ValueUtils.columnClassName(columns[columnIndex - 1]);
		if (lo == null) {
			throw new SQLException(
					"Code Eror: getClassName can't return a null value.",
					"Data exception", 139264);
		}

		// A name missing from the map fails, so an empty map always fails here.
		if (map.containsKey(lo)) {
			return getObject(columnIndex);
		} else {
			throw new SQLException("No type mapping defined for" + lo
					+ " data type.", "Data exception",
					139264);
		}
	}

	public Object getObject(String columnName) throws SQLException {
		return getObject(findColumn(columnName));// deliver to the
													// getObject(int
													// columnIndex)
													// method, and in this
													// method will execute
													// the remoteResultSet,
													// so the method can
													// execute again.
	}

	public java.lang.Object getObject(String columnName, java.util.Map m)
			throws SQLException {
		return getObject(findColumn(columnName), m);
	}

	public java.sql.Ref getRef(int i) throws SQLException {
		if (remoteResultSet != null) {
			try {
				return remoteResultSet.getRef(i);
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		try {
			currentValue = currentRow[i - 1];
			if (currentValue == null) {
				return null;
			} else {
				return (java.sql.Ref) currentValue;
			}
		} catch (Exception ex) {
			throw new SQLException(ex.toString(), "Data exception",
					139264);
		}
	}

	/**
	 * Like the other name-based variants, an unknown name throws from findColumn before any cell
	 * is read.
	 */
	public java.sql.Ref getRef(String colName) throws SQLException {
		return getRef(findColumn(colName));
	}

	public int getRow() throws SQLException {
		if (remoteResultSet != null) {
			try {
				return remoteResultSet.getRow();
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		// Position within the cache, 1-based: 0 before the first row, size+1 after the last, and a
		// large negative number on the insert row. In attached mode it counts within the current
		// block, not the table.
		return rowIndex + 1;
	}
	public short getShort(int columnIndex) throws SQLException {
		if (remoteResultSet != null) {
			try {
				return remoteResultSet.getShort(columnIndex);
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		try {
			currentValue = currentRow[columnIndex - 1];
			if (currentValue == null) {
				return 0;
			} else if (currentValue instanceof Number) {
				// shortValue keeps the low 16 bits, so an Integer of 70000 comes back as 4464.
				return ((Number) currentValue).shortValue();
			}

			String str;
			if (currentValue instanceof String) {
				str = (String) currentValue;
			} else {
				str = currentValue.toString();
			}

			try {
				return Short.parseShort(str);
			} catch (NumberFormatException ex) {
				throw new SQLException(ex.toString(), "Data exception",
						139264);
			}

		} catch (Exception ex) {
			throw new SQLException(ex.toString(), "Data exception",
					139264);
		}
	}

	public short getShort(String columnName) throws SQLException {
		return getShort(findColumn(columnName));// deliver to the getShort(int
												// i) method, and in this method
												// will execute the
												// remoteResultSet, so the
												// method can execute again.
	}
	public Statement getStatement() throws SQLException {
		// Null for a remote-backed result set and for one built without a statement.
		return statement;
	}

	public String getString(int columnIndex) throws SQLException {
		if (remoteResultSet != null) {
			try {
				return remoteResultSet.getString(columnIndex);
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		try {
			currentValue = currentRow[columnIndex - 1];
			if (currentValue == null) {
				return null;
			}

			if (currentValue instanceof String) {
				return (String) currentValue;
			} else if (currentValue instanceof byte[]) {
				// Byte cells are decoded with the column's own charset when it has ColumnMetaData,
				// otherwise with the result set's charset.
				if (columns[columnIndex - 1] instanceof ColumnMetaData) {
					return CharsetCodec.decode((byte[]) currentValue,
							((ColumnMetaData) columns[columnIndex - 1])
									.getCharSet());
				} else {
					return CharsetCodec.decode((byte[]) currentValue, encoding);
				}
			} else {
				// Numbers, dates and any other values use their toString form.
				return currentValue.toString();
			}
		} catch (Exception ex) {
			throw new SQLException(ex.toString(), "Data exception",
					139264);
		}
	}
	public String getString(String columnName) throws SQLException {
		return getString(findColumn(columnName));
	}
	private Table getTable() throws SQLException {
		try {
			// A null tableInfo, as after close, shows up as a NullPointerException here and
			// becomes a SQLException.
			return tableInfo.table;
		} catch (NullPointerException ex) {
			throw new SQLException(
					"This current ResultSet is also closed when its refered Statement is closed.",
					"System errors", 393216);
		}
	}
	public Time getTime(int columnIndex) throws SQLException {
		if (remoteResultSet != null) {
			try {
				return remoteResultSet.getTime(columnIndex);
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		try {
			currentValue = currentRow[columnIndex - 1];
			if (currentValue == null) {
				return null;
			} else if (currentValue instanceof Time) {
				return (Time) currentValue;
			} else if (currentValue instanceof java.util.Date) {
				// The full millisecond value is kept, so the date part stays inside the Time.
				return new Time(DateUtil
						.getMillis((java.util.Date) currentValue));
			} else if (currentValue instanceof Number) {
				return new Time(((Number) currentValue).longValue());
			} else {
				// Text must be in the hh:mm:ss form that Time.valueOf accepts.
				return Time.valueOf(currentValue.toString());
			}
		} catch (Exception ex) {
			throw new SQLException(ex.toString(), "Data exception",
					139264);
		}

	}
	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		if (remoteResultSet != null) {
			try {
				// As with getDate, the calendar is not sent to the remote side.
				return remoteResultSet.getTime(columnIndex);
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		try {
			currentValue = currentRow[columnIndex - 1];
			if (currentValue == null) {
				return null;
			} else if (currentValue instanceof Time) {
				return new Time(((Time) currentValue).getTime());
			} else if (currentValue instanceof java.util.Date) {
				return new Time(((java.util.Date) currentValue).getTime());
			} else if (currentValue instanceof Number) {
				return new Time(((Number) currentValue).longValue());
			} else {
				// Text is parsed as HH:mm:ss in the calendar's zone; with no date in the pattern,
				// the result falls on the epoch day of that zone.
				final DateFormat fmt = new SimpleDateFormat("HH:mm:ss",
						Locale.US);
				fmt.setCalendar(cal);
				return new Time(fmt.parse(currentValue.toString()).getTime());
			}
		} catch (Exception ex) {
			throw new SQLException(ex.toString(), "Data exception",
					139264);
		}
	}
	public Time getTime(String columnName) throws SQLException {
		return getTime(findColumn(columnName));// deliver to the
												// getTime(int i) method,
												// and in this method will
												// execute the
												// remoteResultSet, so the
												// method can execute
												// again.
	}

	public java.sql.Time getTime(String columnName, Calendar cal)
			throws SQLException {
		return getTime(findColumn(columnName), cal);
	}

	public java.sql.Timestamp getTimestamp(int columnIndex) throws SQLException {
		if (remoteResultSet != null) {
			try {
				return remoteResultSet.getTimestamp(columnIndex);
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		try {
			currentValue = currentRow[columnIndex - 1];
			if (currentValue == null) {
				return null;
			} else if (currentValue instanceof Timestamp) {
				// The cached Timestamp object itself is returned, not a copy.
				return (Timestamp) currentValue;
			} else if (currentValue instanceof java.util.Date) {
				return new Timestamp(DateUtil
						.getMillis((java.util.Date) currentValue));
			} else if (currentValue instanceof Number) {
				return new Timestamp(((Number) currentValue).longValue());
			} else {
				// Text must be in the full date-and-time form Timestamp.valueOf requires, with
				// optional fractional seconds; date-only text fails.
				return Timestamp.valueOf(currentValue.toString());
			}
		} catch (Exception ex) {
			throw new SQLException(ex.toString(), "Data exception",
					139264);
		}
	}

	public java.sql.Timestamp getTimestamp(int columnIndex, Calendar cal)
			throws SQLException {
		if (remoteResultSet != null) {
			try {
				return remoteResultSet.getTimestamp(columnIndex);
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		try {
			currentValue = currentRow[columnIndex - 1];
			if (currentValue == null) {
				return null;
			} else if (currentValue instanceof Timestamp) {
				return new Timestamp(((Timestamp) currentValue).getTime());
			} else if (currentValue instanceof java.util.Date) {
				return new Timestamp(((java.util.Date) currentValue).getTime());
			} else if (currentValue instanceof Number) {
				return new Timestamp(((Number) currentValue).longValue());
			} else {
				// Text is read in the calendar's zone; characters after the seconds, such as a
				// fraction, are ignored because DateFormat.parse stops at the end of the pattern.
				final DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
						Locale.US);
				fmt.setCalendar(cal);
				return new Timestamp(fmt.parse(currentValue.toString()).getTime());
			}
		} catch (Exception ex) {
			throw new SQLException(ex.toString(), "Data exception",
					139264);
		}
	}

	public java.sql.Timestamp getTimestamp(String columnName)
			throws SQLException {
		return getTimestamp(findColumn(columnName));// deliver to the
													// getTimestamp(int i)
													// method, and in this
													// method will execute the
													// remoteResultSet, so
													// the method can execute
													// again.
	}

	public java.sql.Timestamp getTimestamp(String columnName, Calendar cal)
			throws SQLException {
		return getTimestamp(findColumn(columnName), cal);
	}

	public int getType() throws SQLException {
		if (remoteResultSet != null) {
			try {
				return remoteResultSet.getType();
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		return resultSetType;
	}

	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		// Same bytes as getAsciiStream: the raw stored bytes or the text encoded in the result
		// set's charset.
		return getAsciiStream(columnIndex);
	}
	public InputStream getUnicodeStream(String columnName) throws SQLException {
		return getUnicodeStream(findColumn(columnName));// deliver to the
														// getUnicodeStream(int
														// i) method, and in
														// this method will
														// execute the
														// remoteResultSet, so
														// the method can
														// execute again.
	}

	public SQLWarning getWarnings() throws SQLException {
		if (remoteResultSet != null) {
			try {
				return remoteResultSet.getWarnings();
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		return warnings;
	}

	private synchronized boolean seekAbsolute(final int row)
			throws SQLException {
		// Attached mode positions the table itself and reads just one row, replacing the cache
		// with a list holding only that row.
		if (open) {

			int newRow;
			if (row < 0) {
				// Negative rows count back from the table's record count: with 10 records, -1
				// becomes 10 and -3 becomes 8.
				newRow = (int) getTable().getRecordCount() + 1 + row;
			} else if (row == 0) {
				throw new SQLException(
						"Row is 0 in ResultSet.absolute(int row).",
						"Data exception", 139264);
			} else {
				newRow = row;
			}

			// When the table cannot go to the record the move fails with rowIndex and currentRow
			// left unchanged.
			if (getTable().go(newRow)) {
				rows = new ArrayList(1);
				TableInfo[] infos = new TableInfo[1];
				infos[0] = tableInfo;
				// Scans in the current fetch direction, passing offset 0 and a count of 1, into
				// the new single-row list.
				HxttSQL.scanRows(sourceRows1, sourceRows2, infos, 0,
						sourceValues3, sourceIndexes1, sourceValues4,
						sourceIndexes2, sourceValues5, sourceIndexes3, rows,
						columns, aggregateColumns, sourceRows3, sourceValues1,
						sourceRows4, sourceValues2, getFetchDirection(), 0, 1,
						false, holdability, getEncoding());
				// If scanRows adds no row the cache is left empty and the move fails.
				if (rows.size() < 1) {
					return false;
				}

				// The deleted flag and record number are read from the table after the scan;
				// recordNumber is where the next relative move resumes.
				rowDeleted = getTable().deleted();
				recordNumber = getTable().RECNO();

				// The fetched row sits at index 0, so getRow reports 1 whatever table record was
				// reached.
				rowIndex = 0;
				currentRow = (Object[]) rows.get(rowIndex);
				return true;
			} else {
				return false;
			}
		} else {
			// In-memory mode: row 3 becomes index 2; -1 with five rows becomes index 4.
			if (row > 0) {
				rowIndex = row - 1;
			} else if (row < 0) {
				rowIndex = rows.size() + row;
			} else {
				throw new SQLException(
						"Row is 0 in ResultSet.absolute(int row).",
						"Data exception", 139264);
			}

			// out of range positions are clamped to -1 or rows.size()
			if (rowIndex < 0) {
				// absolute(-8) with five rows gives -3, clamped to the before-first position.
				rowIndex = -1;
				return false;
			} else if (rowIndex >= rows.size()) {
				// absolute(7) with five rows sets rowIndex 5, the after-last position, and returns
				// false.
				rowIndex = rows.size();
				return false;
			} else {
				currentRow = (Object[]) rows.get(rowIndex);
				return true;
			}
		}
	}
	/**
	 * Switches to attached mode: stores the sources for later scans, records the table's current
	 * record number as the resume point, and sets open. Table info must be present, or getTable
	 * throws.
	 */
	protected void attachSources(ArrayList sourceRows1, ArrayList sourceRows2,
			ArrayList sourceRows3, Object[] sourceValues1,
			ArrayList sourceRows4,
			Object[] sourceValues2, AggregateColumnInfo[] aggregateColumns,
			Object[] sourceValues3, int[][] sourceIndexes1,
			Object[] sourceValues4, int[][] sourceIndexes2,
			Object[] sourceValues5, int[][] sourceIndexes3)
			throws SQLException {

		this.sourceRows1 = sourceRows1;
		this.sourceRows2 = sourceRows2;
		this.sourceRows3 = sourceRows3;
		this.sourceValues1 = sourceValues1;
		this.sourceRows4 = sourceRows4;
		this.sourceValues2 = sourceValues2;

		this.aggregateColumns = aggregateColumns;

		this.sourceValues3 = sourceValues3;
		this.sourceIndexes1 = sourceIndexes1;

		this.sourceValues4 = sourceValues4;
		this.sourceIndexes2 = sourceIndexes2;

		this.sourceValues5 = sourceValues5;
		this.sourceIndexes3 = sourceIndexes3;

		// Read before open is set, so a failure here leaves the result set in in-memory mode.
		recordNumber = getTable().RECNO();
		open = true;
	}

	public void insertRow() throws SQLException {
		if (remoteResultSet != null) {
			try {
				remoteResultSet.insertRow();
				return;
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		if (getConcurrency() != ResultSet.CONCUR_UPDATABLE) {
			throw new SQLException(
					"Can't call ResultSet.insertRow() because it is not updatable.",
					"Data exception", 139264);
		}

		// Only legal on the insert row, where currentRow is the insert buffer filled by the update
		// calls.
		if (rowIndex != Integer.MIN_VALUE) {
			throw new SQLException(
					"ResultSet.insertRow() called when not on the insert row.",
					"Data exception", 139264);
		}

		if (tableInfo == null) {
			throw new SQLException(
					"ResultSet.insertRow() called but can't find table message.",
					"Data exception", 139264);
		}

		// The Table writes the buffer and answers with the new record's number, which is then used
		// to read the stored row back.
		long recNO = getTable().insertRow(columns, currentRow);

		// The re-read row is appended to the cache; the position stays on the insert row and the
		// buffer keeps its values for another insert.
		rows.add(getTable().getRow(true, columns, recNO, holdability,
				getEncoding())); // add into the row cache
	}

	public boolean isAfterLast() throws SQLException {
		if (remoteResultSet != null) {
			try {
				return remoteResultSet.isAfterLast();
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		// Compares against the cache size: with five cached rows, rowIndex 5 gives getRow 6 and
		// true. An empty cache at -1 gives getRow 0 and so false.
		return getRow() > rows.size();// number of row
	}

	public boolean isBeforeFirst() throws SQLException {
		if (remoteResultSet != null) {
			try {
				return remoteResultSet.isBeforeFirst();
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		// True before the first row, and also on the insert row because its marker makes getRow
		// negative.
		return getRow() < 1;// number of row
	}

	public boolean isFirst() throws SQLException {
		if (remoteResultSet != null) {
			try {
				return remoteResultSet.isFirst();
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		return getRow() == 1;// number of rows
	}

	public boolean isLast() throws SQLException {
		if (remoteResultSet != null) {
			try {
				return remoteResultSet.isLast();
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		// With an empty cache before any move, getRow 0 equals size 0, so isLast reports true.
		return getRow() == rows.size();// number of row
	}
	public boolean last() throws SQLException {
		if (remoteResultSet != null) {
			try {
				return remoteResultSet.last();
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
			throw new SQLException(
					"Called ResultSet.last(), but this resultset is TYPE_FORWARD_ONLY.",
					"Data exception", 139264);
		}

		// absolute(-1): the last cached row, or in attached mode the table's last record by record
		// count.
		return absolute(-1);
	}
	public void moveToCurrentRow() throws SQLException {
		if (remoteResultSet != null) {
			try {
				remoteResultSet.moveToCurrentRow();
				return;
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		if (getConcurrency() != ResultSet.CONCUR_UPDATABLE) {
			throw new SQLException(
					"Can't use ResultSet.moveToCurrentRow() when it is not updatable.",
					"Data exception", 139264);
		}

		// Does nothing unless on the insert row.
		if (rowIndex == Integer.MIN_VALUE) {
			// reset rowIndex for savedRowIndex
			rowIndex = savedRowIndex;
			// The saved position is clamped into the cache: a before-first -1 becomes 0 and an
			// after-last position becomes the last row, so the cursor lands on a real row. With an
			// empty cache rows.get throws IndexOutOfBoundsException.
			if (rowIndex < 0) {
				rowIndex = 0;
			} else if (rowIndex >= rows.size()) {
				rowIndex = rows.size() - 1;
			}

			currentRow = (Object[]) rows.get(rowIndex);
			// Drops any pre-edit copy taken while on the insert row, so it can never be restored
			// into a real row.
			updatedRow = null;
		}
	}

	public void moveToInsertRow() throws SQLException {
		if (remoteResultSet != null) {
			try {
				remoteResultSet.moveToInsertRow();
				return;
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		if (getConcurrency() != ResultSet.CONCUR_UPDATABLE) {
			throw new SQLException(
					"Can't use ResultSet.moveToInsertRow() when it is not updatable.",
					"Data exception", 139264);
		}

		// currently not on the insert row
		if (rowIndex != Integer.MIN_VALUE) {
			// Unsaved edits to the current row are undone before leaving it.
			clearWarnings();
			cancelRowUpdates();

			savedRowIndex = rowIndex;

			// One buffer is reused across visits, one slot wider than the column list, so values
			// set for an earlier insert stay until overwritten.
			if (insertRowBuffer == null) {
				insertRowBuffer = new Object[columns.length + 1];
			}

			// Integer.MIN_VALUE is the insert-row marker the other methods test for.
			rowIndex = Integer.MIN_VALUE;
			currentRow = insertRowBuffer;
		}
	}

	public synchronized boolean next() throws SQLException {
		if (remoteResultSet != null) {
			try {
				return remoteResultSet.next();
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		clearWarnings();
		cancelRowUpdates();

		// next is allowed on forward-only result sets; it passes the resume record number in case
		// the move leaves the cache.
		return seekRelative(1, recordNumber);
	}
	public boolean previous() throws SQLException {
		if (remoteResultSet != null) {
			try {
				return remoteResultSet.previous();
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) { // TYPE_FORWARD_ONLY
			throw new SQLException(
					"Called ResultSet.previous(), but this resultset is TYPE_FORWARD_ONLY.",
					"Data exception", 139264);
		}

		clearWarnings();
		cancelRowUpdates();

		// In attached mode, stepping before the start of the cache refetches backwards from the
		// resume record; see seekRelative.
		return seekRelative(-1, recordNumber);
	}
	/**
	 * Reads exactly what saveState writes, in the same order: type, encoding, column and row
	 * counts, the columns, then each row's cells row by row.
	 */
	private void restoreState(ObjectInputStream input) throws IOException,
			ClassNotFoundException {
		// The type read here is overwritten below, so a restored result set is always
		// scroll-insensitive.
		resultSetType = input.readInt();
		encoding = (String) input.readObject();

		int colCount = input.readInt();
		int rowCount = input.readInt();

		columns = new Object[colCount];
		for (int i = 0; i < colCount; i++) {
			columns[i] = input.readObject();
		}

		rows = new ArrayList(rowCount);
		for (int i = 0; i < rowCount; i++) {
			// Rows are rebuilt with exactly colCount cells, so a trailing slot a live row had is
			// not present after restoring.
			Object[] row = new Object[colCount];
			for (int j = 0; j < colCount; j++) {
				row[j] = input.readObject();
			}

			rows.add(row);
		}

		// Fields this method does not set keep Java defaults because readObject never calls
		// defaultReadObject: statement, tableInfo and remoteResultSet are null, open and closed
		// are false, and holdability is 0.
		rowIndex = -1;
		savedRowIndex = -1;

		// TYPE_SCROLL_INSENSITIVE & CONCUR_READ_ONLY.

		concurrency = ResultSet.CONCUR_READ_ONLY;
		fetchDirection = ResultSet.FETCH_FORWARD;
		fetchSize = 100;
		resultSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;

	}
	/**
	 * Called by Java serialization in place of default field reading.
	 */
	private void readObject(ObjectInputStream input) throws IOException,
			ClassNotFoundException {
		restoreState(input);
	}
	/**
	 * Called by Java serialization; only what saveState writes goes into the stream.
	 */
	private void writeObject(ObjectOutputStream output) throws IOException {
		saveState(output);
	}
	public void refreshRow() throws SQLException {
		if (remoteResultSet != null) {
			try {
				remoteResultSet.refreshRow();
				return;
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		if (rowIndex == Integer.MIN_VALUE) {
			throw new SQLException(
					"ResultSet.refreshRow() called when on the insert row.",
					"Data exception", 139264);
		}

		if (tableInfo == null) {
			throw new SQLException(
					"ResultSet.refreshRow() called but can't find table message.",
					"Data exception", 139264);
		}

		if (currentRow == null) {
			throw new SQLException(
					"ResultSet has not any row so that you can not call refreshRow operation.",
					"Data exception", 139264);
		}

		// Record number from the row's last slot, as in deleteRow.
		long recNO = ((Number) currentRow[currentRow.length - 1])
				.longValue();

		// Re-reading replaces both the current row and its cache entry, so pending updateObject
		// edits are dropped and cancelRowUpdates has nothing left to restore.
		currentRow = getTable().getRow(true, columns, recNO, holdability, getEncoding());
		
		rows.set(rowIndex, currentRow);
		updatedRow = null;
	}

	public boolean relative(int rows) throws SQLException {
		if (remoteResultSet != null) {
			try {
				return remoteResultSet.relative(rows);
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		if (resultSetType == ResultSet.TYPE_FORWARD_ONLY) {
			throw new SQLException(
					"Called ResultSet.relative(int row), but this resultset is TYPE_FORWARD_ONLY.",
					"Data exception", 139264);
		}

		clearWarnings();
		cancelRowUpdates();

		// relative(0) stays put: inside the cache seekRelative finds the same index, and outside
		// it only clamps, because a zero offset never refetches.
		return seekRelative(rows, recordNumber);
	}

	public boolean rowDeleted() throws SQLException {
		if (remoteResultSet != null) {
			try {
				return remoteResultSet.rowDeleted();
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		// Only attached mode reports deletion: seekAbsolute reads the flag from the table, and
		// seekRelative clears it when it refetches; in-memory rows report false.
		if (open) {
			return rowDeleted;
		} else {
			return false;
		}
	}

	public boolean rowInserted() throws SQLException {
		if (remoteResultSet != null) {
			try {
				return remoteResultSet.rowInserted();
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		// Inserted rows are not flagged; insertRow appends them to the cache like any other row.
		return false;
	}

	public boolean rowUpdated() throws SQLException {
		if (remoteResultSet != null) {
			try {
				return remoteResultSet.rowUpdated();
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		return false;
	}
	public void setFetchDirection(int direction) throws SQLException {
		if (remoteResultSet != null) {
			try {
				remoteResultSet.setFetchDirection(direction);
				return;
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		if (resultSetType == TYPE_FORWARD_ONLY
				&& direction != FETCH_FORWARD) {
			throw new SQLException(
					"the result set type is TYPE_FORWARD_ONLY but the fetch direction is not FETCH_FORWARD.",
					"Data exception", 139264);
		}

		// FETCH_UNKNOWN is stored as given; for backward moves seekRelative turns both
		// FETCH_FORWARD and FETCH_UNKNOWN into FETCH_REVERSE.
		switch (direction) {
		case FETCH_FORWARD:
		case FETCH_REVERSE:
		case FETCH_UNKNOWN:
			this.fetchDirection = direction;
			break;
		default:
			throw new SQLException(
					"ResultSet.setFetchDirection(int direction) only accept ResultSet.FETCH_FORWARD,"
							+ " ResultSet.FETCH_REVERSE or ResultSet.FETCH_UNKNOWN",
					"Invalid parameter value", 139299);
		}
	}
	public void setFetchSize(int rows) throws SQLException {
		if (remoteResultSet != null) {
			try {
				remoteResultSet.setFetchSize(rows);
				return;
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		if (rows < 0) {
			throw new SQLException("Error: rows>=0 in "
					+ "ResultSet.setFetchSize(int rows), but you have used "
					+ rows + ".", "Invalid parameter value", 139299);
		} else if (rows == 0 && tableInfo != null) {
			this.fetchSize = 1000;
		} else {
			this.fetchSize = rows;
		}
	}
	private synchronized boolean seekRelative(final int offset,
			final long recno) throws SQLException {
		// The index moves first; the result then decides between a cache hit, a refetch and a
		// clamp.
		rowIndex = rowIndex + offset;

		if (rowIndex >= 0 && rowIndex < rows.size()) { // as the rowIndex in
														// the range
			currentRow = (Object[]) rows.get(rowIndex);
			return true;
		} else { // out if range
			// fetch data from the table if the result set is open and
			// offset!=0
			if (offset != 0 && open) {
				// The deleted flag is not read from the table on this path, so rowDeleted reports
				// false after any refetch.
				rowDeleted = false;
				int tempDirection = getFetchDirection();
				int newOffset;
				// The scan skips |offset|-1 records beyond the resume point: next() gives 0,
				// relative(3) gives 2, and previous() gives 0 in the reversed direction.
				if (offset > 0) {
					newOffset = offset - 1;
				} else {
					newOffset = -offset - 1;
					// Backward moves scan the other way: FETCH_FORWARD and FETCH_UNKNOWN become
					// FETCH_REVERSE, and FETCH_REVERSE becomes FETCH_FORWARD.
					switch (tempDirection) {
					case ResultSet.FETCH_FORWARD:
					case ResultSet.FETCH_UNKNOWN:
						tempDirection = ResultSet.FETCH_REVERSE;
						break;
					case ResultSet.FETCH_REVERSE:
						tempDirection = ResultSet.FETCH_FORWARD;
						break;
					}
				}

				// use old record number
				getTable().go(recno);
				// The old block is discarded; the new list is sized for one fetch.
				rows = new ArrayList(getFetchSize());
				TableInfo[] infos = new TableInfo[1];
				infos[0] = tableInfo;
				HxttSQL.scanRows(sourceRows1, sourceRows2, infos, 0,
						sourceValues3, sourceIndexes1, sourceValues4,
						sourceIndexes2, sourceValues5, sourceIndexes3, rows,
						columns, aggregateColumns, sourceRows3, sourceValues1,
						sourceRows4, sourceValues2, tempDirection, newOffset,
						getFetchSize(), false, holdability, getEncoding());

				// Saved as the resume point for the next refill.
				recordNumber = getTable().RECNO();
				// After a reverse fetch the cursor takes the last row of the new block, after a
				// forward fetch the first.
				if (tempDirection == ResultSet.FETCH_REVERSE) {
					rowIndex = rows.size() - 1;
				} else {
					rowIndex = 0;
				}

				// An empty fetch fails the move, leaving rowIndex at 0 or -1 and currentRow
				// unchanged.
				if (rows.size() == 0) {
					return false;
				}

				currentRow = (Object[]) rows.get(rowIndex);
				return true;
			} else {
				// Without a refetch, positions past either end clamp to one step outside: rowIndex
				// 9 with five rows becomes 5, and -4 becomes -1.
				if (rowIndex > rows.size())
					rowIndex = rows.size();
				else if (rowIndex < -1)
					rowIndex = -1;
				currentRow = null;
				return false;
			}
		}
	}

	public void updateAsciiStream(int columnIndex, InputStream x, int length)
			throws SQLException {
		if (remoteResultSet != null) {
			// The remote path reads the stream the same way as the local path below before sending
			// the bytes.
			byte[] buffer = new byte[length];
			try {
				int off = 0;
				for (int n; off < length && (n = x.read(buffer, off, length - off)) > 0;) off += n;
			} catch (IOException e) {
				throw new SQLException(e.toString(), "Data exception",
						139264);
			}

			try {
				remoteResultSet.updateAsciiStream(columnIndex, buffer);
				return;
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		// The buffer has exactly length bytes and the loop stops when read returns 0 or -1, so a
		// short stream leaves zeros at the end: length 10 with 4 bytes available stores 4 data
		// bytes and 6 zeros.
		byte[] buffer = new byte[length];
		try {
			int off = 0;
			for (int n; off < length && (n = x.read(buffer, off, length - off)) > 0;) off += n;
		} catch (IOException e) {
			throw new SQLException(e.toString(), "Data exception",
					139264);
		}

		// Stored as a byte array, so getString later decodes it with the column's or the result
		// set's charset.
		updateObject(columnIndex, buffer);
	}
	public void updateAsciiStream(String columnName, InputStream x, int length)
			throws SQLException {
		updateAsciiStream(findColumn(columnName), x, length);// deliver to the
																// updateAsciiStream
																// (int i)
																// method,
																// and in
																// this
																// method
																// will
																// execute
																// the
																// remoteResultSet,
																// so the
																// method
																// can
																// execute
																// again.
	}

	public void updateBigDecimal(int columnIndex, BigDecimal x)
			throws SQLException {
		if (remoteResultSet != null) {
			try {
				remoteResultSet.updateBigDecimal(columnIndex, x);
				return;
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		updateObject(columnIndex, x);
	}

	public void updateBigDecimal(String columnName, BigDecimal x)
			throws SQLException {
		updateBigDecimal(findColumn(columnName), x);// deliver to the
													// updateBigDecimal(int i)
													// method, and in this
													// method will execute
													// the remoteResultSet,
													// so the method can
													// execute again.
	}

	public void updateBinaryStream(int columnIndex, InputStream x, int length)
			throws SQLException {
		// Reading happens before the remote check, so both paths send the same length-sized
		// buffer, zero-padded if the stream ends early.
		byte[] buffer = new byte[length];
		try {
			int n = 0;
			while (n < length) {
				int r = x.read(buffer, n, length - n);
				if (r < 0) {
					break;
				}
				n += r;
			}
		} catch (IOException e) {
			throw new SQLException(e.toString(), "Data exception",
					139264);
		}

		if (remoteResultSet != null) {
			try {
				remoteResultSet.updateBinaryStream(columnIndex, buffer);
				return;
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}

		}

		updateObject(columnIndex, buffer);
	}
	public void updateBinaryStream(String columnName, InputStream x, int length)
			throws SQLException {
		updateBinaryStream(findColumn(columnName), x, length);// deliver to
																// the
																// updateBinaryStream(int
																// i) method,
																// and in this
																// method will
																// execute the
																// remoteResultSet,
																// so the
																// method can
																// execute
																// again.
	}

	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		if (remoteResultSet != null) {
			try {
				remoteResultSet.updateBoolean(columnIndex, x);
				return;
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		updateObject(columnIndex, new Boolean(x));
	}
	public void updateBoolean(String columnName, boolean x) throws SQLException {
		updateBoolean(findColumn(columnName), x);// deliver to the
													// updateBoolean(int i)
													// method, and in this
													// method will execute
													// the remoteResultSet,
													// so the method can
													// execute again.
	}
	public void updateByte(int columnIndex, byte x) throws SQLException {
		if (remoteResultSet != null) {
			try {
				remoteResultSet.updateByte(columnIndex, x);
				return;
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		updateObject(columnIndex, new Byte(x));
	}
	public void updateByte(String columnName, byte x) throws SQLException {
		updateByte(findColumn(columnName), x);// deliver to the updateByte(int
												// i) method, and in this
												// method will execute the
												// remoteResultSet, so the
												// method can execute again.
	}
	public void updateBytes(int columnIndex, byte x[]) throws SQLException {
		if (remoteResultSet != null) {
			try {
				remoteResultSet.updateBytes(columnIndex, x);
				return;
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		updateObject(columnIndex, x);
	}
	public void updateBytes(String columnName, byte[] x) throws SQLException {
		updateBytes(findColumn(columnName), x); // deliver to the
												// updateBytes(int i) method,
												// and in this method will
												// execute the remoteResultSet,
												// so the method can execute
												// again.
	}
	public void updateCharacterStream(int columnIndex, Reader x, int length)
			throws SQLException {
		if (remoteResultSet != null) {
			try {
				// Same reading rule as updateAsciiStream, counted in chars.
				char[] c = new char[length];
				try {
					int off = 0;
					for (int n; off < length && (n = x.read(c, off, length - off)) > 0;) off += n;
				} catch (IOException e) {
					throw new SQLException(e.toString(),
							"Data exception", 139264);
				}

				remoteResultSet.updateCharacterStream(columnIndex, c);
				return;
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		char[] c = new char[length];
		try {
			int off = 0;
			for (int n; off < length && (n = x.read(c, off, length - off)) > 0;) off += n;
		} catch (IOException e) {
			throw new SQLException(e.toString(), "Data exception",
					139264);
		}

		// Stored as char[]; getCharacterStream reads such cells back directly.
		updateObject(columnIndex, c);
	}

	public void updateCharacterStream(String columnName, Reader reader,
			int length) throws SQLException {
		updateCharacterStream(findColumn(columnName), reader, length);// deliver
																		// to
																		// the
																		// updateCharacterStream(int
																		// i)
																		// method,
																		// and
																		// in
																		// this
																		// method
																		// will
																		// execute
																		// the
																		// remoteResultSet,
																		// so
																		// the
																		// method
																		// can
																		// execute
																		// again.
	}

	public void updateDate(int columnIndex, Date x) throws SQLException {
		if (remoteResultSet != null) {
			try {
				remoteResultSet.updateDate(columnIndex, x);
				return;
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		updateObject(columnIndex, x);
	}

	public void updateDate(String columnName, Date x) throws SQLException {
		updateDate(findColumn(columnName), x);// deliver to the updateDate(int
												// i) method, and in this method
												// will execute the
												// remoteResultSet, so the
												// method can execute again.
	}

	public void updateDouble(int columnIndex, double x) throws SQLException {
		// Reaches a remote delegate through updateObject, which checks for it first.
		updateObject(columnIndex, new Double(x));
	}

	public void updateDouble(String columnName, double x) throws SQLException {
		updateDouble(findColumn(columnName), x);// deliver to the
												// updateDouble(int i) method,
												// and in this method will
												// execute the
												// remoteResultSet, so the
												// method can execute again.
	}
	public void updateFloat(int columnIndex, float x) throws SQLException {
		if (remoteResultSet != null) {
			try {
				remoteResultSet.updateFloat(columnIndex, x);
				return;
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		updateObject(columnIndex, new Float(x));
	}

	public void updateFloat(String columnName, float x) throws SQLException {
		updateFloat(findColumn(columnName), x);// deliver to the updateFloat(int
												// i) method, and in this method
												// will execute the
												// remoteResultSet, so the
												// method can execute again.

	}
	public void updateInt(int columnIndex, int x) throws SQLException {
		if (remoteResultSet != null) {
			try {
				remoteResultSet.updateInt(columnIndex, x);
				return;
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		updateObject(columnIndex, new Integer(x));
	}
	public void updateInt(String columnName, int x) throws SQLException {
		updateInt(findColumn(columnName), x);// deliver to the updateInt(int i)
												// method, and in this method
												// will execute the
												// remoteResultSet, so the
												// method can execute again.
	}

	public void updateLong(int columnIndex, long x) throws SQLException {
		if (remoteResultSet != null) {
			try {
				remoteResultSet.updateLong(columnIndex, x);
				return;
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		updateObject(columnIndex, new Long(x));
	}
	public void updateLong(String columnName, long x) throws SQLException {
		updateLong(findColumn(columnName), x);// deliver to the updateLong(int
												// i) method, and in this method
												// will execute the
												// remoteResultSet, so the
												// method can execute again.
	}

	public void updateNull(int columnIndex) throws SQLException {
		if (remoteResultSet != null) {
			try {
				remoteResultSet.updateNull(columnIndex);
				return;
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		updateObject(columnIndex, null);
	}
	public void updateNull(String columnName) throws SQLException {
		updateNull(findColumn(columnName));// deliver to the updateNull(int i)
											// method, and in this method will
											// execute the remoteResultSet, so
											// the method can execute again.
	}

	public void updateObject(int columnIndex, Object x) throws SQLException {
		if (remoteResultSet != null) {
			try {
				remoteResultSet.updateObject(columnIndex, x);
				return;
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(),
						"Remote database access", 655616);
			}
		}

		if (getConcurrency() != ResultSet.CONCUR_UPDATABLE) {
			throw new SQLException("ResultSet is not updatable.",
					"Data exception", 139264);
		}

		// On the insert row currentRow is the insert buffer, so this check passes there;
		// positioned off the rows it fails.
		if (currentRow == null) {
			throw new SQLException(
					"ResultSet has not any row so that you can not"
							+ " call updateObject operation.",
					"Data exception", 139264);
		}

		// Only the first edit takes a copy, so cancelRowUpdates restores the row as it was before
		// the first of several edits; without it nothing could be restored, since the edit below
		// changes the cached array itself.
		if (updatedRow == null) {
			updatedRow = currentRow.clone();// use the new array!

		}

		// Passes for any index when table info exists; without it, only indexes below the row
		// length pass.
		if (columnIndex < currentRow.length || tableInfo != null) {
			// updatable
		} else {
			throw new SQLException("ResultSet is not updatable.",
					"Data exception", 139264);
		}

		// currentRow is the same array the cache holds, so the edit is visible at once to later
		// reads of this row, before updateRow.
		currentRow[columnIndex - 1] = x;
	}

	public void updateObject(int columnIndex, Object x, int scale)
			throws SQLException {
		if (remoteResultSet != null) {
			try {
				remoteResultSet.updateObject(columnIndex, x, scale);
				return;
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		// The scale is not applied; the value is stored as given.
		updateObject(columnIndex, x);
	}

	public void updateObject(String columnName, Object x) throws SQLException {
		updateObject(findColumn(columnName), x); // deliver to the
												// updateObject(int i, ...)
												// method, and in this method
												// will execute the
												// remoteResultSet, so the
												// method can execute again.
	}

	public void updateObject(String columnName, Object x, int scale)
			throws SQLException {
		updateObject(findColumn(columnName), x, scale);
	}

	public void updateRow() throws SQLException {
		if (remoteResultSet != null) {
			try {
				remoteResultSet.updateRow();
				return;
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		if (getConcurrency() != ResultSet.CONCUR_UPDATABLE) {
			throw new SQLException(
					"Can't call ResultSet.updateRow() because it is not updatable.",
					"Data exception", 139264);
		}

		if (currentRow == null) {
			throw new SQLException(
					"ResultSet has not any row so that you can not call updateRow operation.",
					"Data exception", 139264);
		}

		if (rowIndex == Integer.MIN_VALUE) {
			throw new SQLException(
					"ResultSet.updateRow() cannot be called when on the insert row.",
					"Data exception", 139264);
		}

		long recNO = ((Number) currentRow[currentRow.length - 1])
				.longValue();

		// use the recNO
		getTable().updateRow(columns, currentRow, recNO, holdability);

		// then refresh the currentRow and updatedRow
		currentRow = getTable().getRow(true, columns, recNO, holdability, getEncoding());
		// The re-read row replaces the cache entry and the pending copy is dropped, so a later
		// cancelRowUpdates keeps the saved values.
		rows.set(rowIndex, currentRow);
		updatedRow = null;
	}

	public void updateShort(int columnIndex, short x) throws SQLException {
		if (remoteResultSet != null) {
			try {
				remoteResultSet.updateShort(columnIndex, x);
				return;
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		updateObject(columnIndex, new Short(x));
	}
	public void updateShort(String columnName, short x) throws SQLException {
		updateShort(findColumn(columnName), x);// deliver to the updateShort(int
												// i) method, and in this method
												// will execute the
												// remoteResultSet, so the
												// method can execute again.
	}

	public void updateString(int columnIndex, String x) throws SQLException {
		if (remoteResultSet != null) {
			try {
				remoteResultSet.updateString(columnIndex, x);
				return;
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		updateObject(columnIndex, x);
	}

	public void updateString(String columnName, String x) throws SQLException {
		updateString(findColumn(columnName), x); // deliver to the
												// updateString(int i) method,
												// and in this method will
												// execute the
												// remoteResultSet, so the
												// method can execute again.
	}

	public void updateTime(int columnIndex, Time x) throws SQLException {
		if (remoteResultSet != null) {
			try {
				remoteResultSet.updateTime(columnIndex, x);
				return;
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		updateObject(columnIndex, x);
	}
	public void updateTime(String columnName, Time x) throws SQLException {
		updateTime(findColumn(columnName), x);// deliver to the updateTime(int
												// i) method, and in this method
												// will execute the
												// remoteResultSet, so the
												// method can execute again.
	}

	public void updateTimestamp(int columnIndex, Timestamp x)
			throws SQLException {
		if (remoteResultSet != null) {
			try {
				remoteResultSet.updateTimestamp(columnIndex, x);
				return;
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		updateObject(columnIndex, x);
	}
	public void updateTimestamp(String columnName, Timestamp x)
			throws SQLException {
		updateTimestamp(findColumn(columnName), x);// deliver to the
													// updateTimestamp(int i)
													// method, and in this
													// method will execute the
													// remoteResultSet, so
													// the method can execute
													// again.
	}
	public boolean wasNull() throws SQLException {
		if (remoteResultSet != null) {
			try {
				return remoteResultSet.wasNull();
			} catch (java.rmi.RemoteException e) {
				throw new SQLException(e.toString(), "Remote database access",
						655616);
			}
		}

		// Reflects the raw cell the last local getter read, before conversion: a null cell read by
		// getInt returns 0, and wasNull then answers true.
		return currentValue == null;
	}

	private void saveState(ObjectOutputStream output) throws IOException {
		int newSetType;
		// A scroll-sensitive type is written as scroll-insensitive, since the copy is a fixed
		// snapshot of the cached rows.
		switch (resultSetType) {
		case ResultSet.TYPE_SCROLL_SENSITIVE:
			newSetType = ResultSet.TYPE_SCROLL_INSENSITIVE;
			break;
		default:
			newSetType = resultSetType;
			break;
		}
		output.writeInt(newSetType);
		output.writeObject(encoding);

		// Columns and cells go through writeObject, so each descriptor and each cell value must be
		// serializable or writing fails with NotSerializableException.
		int colCount = columns.length;
		int rowCount = rows.size();

		output.writeInt(colCount);
		output.writeInt(rowCount);

		// write columns meta data
		for (int i = 0; i < colCount; i++) {
			output.writeObject(columns[i]);
		}

		// write rows
		for (int row = 0; row < rowCount; row++) {
			Object[] rowData = (Object[]) rows.get(row);
			// Only the first colCount cells of each row are written, matching restoreState, which
			// builds rows of that width.
			for (int col = 0; col < colCount; col++) {
				output.writeObject(rowData[col]);
			}
		}
	}

	public boolean isClosed() throws SQLException {
		return closed;
	}

	/**
	 * Commit does nothing to the tables, so the result set stays open across it.
	 */
	public int getHoldability() throws SQLException {
		return ResultSet.HOLD_CURSORS_OVER_COMMIT;
	}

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

	/**
	 * The column's text read as a URL.
	 */
	public java.net.URL getURL(int columnIndex) throws SQLException {
		String s = getString(columnIndex);
		try {
			// Null text gives null; text java.net.URL cannot parse, such as one with no protocol,
			// becomes a SQLException.
			return s == null ? null : new java.net.URL(s);
		} catch (java.net.MalformedURLException e) {
			throw new SQLException(e.toString(), "Data exception", 139264);
		}
	}

	public java.net.URL getURL(String columnLabel) throws SQLException {
		return getURL(findColumn(columnLabel));
	}

	/**
	 * The value converted to type: a String, a number, a Boolean, a date or time, a BigDecimal or
	 * the bytes, as the matching getter gives it; otherwise the value itself when it is one.
	 */
	public Object getObject(int columnIndex, Class type) throws SQLException {
		Object value;
		if (type == String.class) {
			value = getString(columnIndex);
		} else if (type == Integer.class) {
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
			// Other classes take the value from getObject(int) and accept it only if it is already
			// an instance of type; null passes.
			value = getObject(columnIndex);
			if (value != null && !type.isInstance(value)) {
				throw new SQLException("Can't convert " + value.getClass().getName() + " to " + type.getName(),
						"Data exception", 139264);
			}
		}
		// wasNull sees the cell read by the getter above, so a null cell asked for as
		// Integer.class gives null rather than Integer 0.
		return wasNull() ? null : value;
	}

	public Object getObject(String columnLabel, Class type) throws SQLException {
		return getObject(findColumn(columnLabel), type);
	}

	public java.sql.RowId getRowId(int columnIndex) throws SQLException {
		// RowId, NClob and SQLXML reads and RowId, SQLXML, Ref and Array updates all throw
		// SQLFeatureNotSupportedException.
		throw new java.sql.SQLFeatureNotSupportedException("DBF rows have no RowId");
	}

	public java.sql.RowId getRowId(String columnLabel) throws SQLException {
		// The name is resolved first, so an unknown name fails with the invalid-column error
		// rather than the not-supported one.
		return getRowId(findColumn(columnLabel));
	}

	public void updateRowId(int columnIndex, java.sql.RowId x) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("DBF rows have no RowId");
	}

	public void updateRowId(String columnLabel, java.sql.RowId x) throws SQLException {
		updateRowId(findColumn(columnLabel), x);
	}

	public java.sql.NClob getNClob(int columnIndex) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("The driver has no NClob values");
	}

	public java.sql.NClob getNClob(String columnLabel) throws SQLException {
		return getNClob(findColumn(columnLabel));
	}

	public java.sql.SQLXML getSQLXML(int columnIndex) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("DBF fields hold no XML");
	}

	public java.sql.SQLXML getSQLXML(String columnLabel) throws SQLException {
		return getSQLXML(findColumn(columnLabel));
	}

	public void updateSQLXML(int columnIndex, java.sql.SQLXML xmlObject) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("DBF fields hold no XML");
	}

	public void updateSQLXML(String columnLabel, java.sql.SQLXML xmlObject) throws SQLException {
		updateSQLXML(findColumn(columnLabel), xmlObject);
	}

	public void updateRef(int columnIndex, java.sql.Ref x) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("DBF fields hold no references");
	}

	public void updateRef(String columnLabel, java.sql.Ref x) throws SQLException {
		updateRef(findColumn(columnLabel), x);
	}

	public void updateArray(int columnIndex, java.sql.Array x) throws SQLException {
		throw new java.sql.SQLFeatureNotSupportedException("DBF fields hold no arrays");
	}

	public void updateArray(String columnLabel, java.sql.Array x) throws SQLException {
		updateArray(findColumn(columnLabel), x);
	}

	public void updateNString(int columnIndex, String nString) throws SQLException {
		updateString(columnIndex, nString);
	}

	public void updateNString(String columnLabel, String nString) throws SQLException {
		updateString(columnLabel, nString);
	}

	/**
	 * The bytes of the Blob.
	 */
	public void updateBlob(int columnIndex, java.sql.Blob x) throws SQLException {
		// Reads the whole Blob from position 1 through Blob.getBytes, with its length cast to int;
		// a null Blob stores null.
		updateBytes(columnIndex, x == null ? null : x.getBytes(1, (int) x.length()));
	}

	public void updateBlob(String columnLabel, java.sql.Blob x) throws SQLException {
		updateBlob(findColumn(columnLabel), x);
	}

	public void updateBlob(int columnIndex, InputStream inputStream, long length) throws SQLException {
		// Goes through the long-length overload, which narrows the length to int.
		updateBinaryStream(columnIndex, inputStream, length);
	}

	public void updateBlob(String columnLabel, InputStream inputStream, long length) throws SQLException {
		updateBinaryStream(columnLabel, inputStream, length);
	}

	public void updateBlob(int columnIndex, InputStream inputStream) throws SQLException {
		updateBinaryStream(columnIndex, inputStream);
	}

	public void updateBlob(String columnLabel, InputStream inputStream) throws SQLException {
		updateBinaryStream(columnLabel, inputStream);
	}

	/**
	 * The text of the Clob.
	 */
	public void updateClob(int columnIndex, java.sql.Clob x) throws SQLException {
		// Reads the whole Clob text from position 1; a null Clob stores null.
		updateString(columnIndex, x == null ? null : x.getSubString(1, (int) x.length()));
	}

	public void updateClob(String columnLabel, java.sql.Clob x) throws SQLException {
		updateClob(findColumn(columnLabel), x);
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

	public void updateNClob(int columnIndex, java.sql.NClob nClob) throws SQLException {
		// An NClob is a Clob, so it takes the same whole-text read.
		updateClob(columnIndex, nClob);
	}

	public void updateNClob(String columnLabel, java.sql.NClob nClob) throws SQLException {
		updateClob(columnLabel, nClob);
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

	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		updateCharacterStream(columnIndex, x, length);
	}

	public void updateNCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
		updateCharacterStream(columnLabel, reader, length);
	}

	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
		updateCharacterStream(columnIndex, x);
	}

	public void updateNCharacterStream(String columnLabel, Reader reader) throws SQLException {
		updateCharacterStream(columnLabel, reader);
	}

	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
		// The long length is narrowed with a plain cast: 2^31 becomes -2147483648, and the int
		// overload's new byte[length] then throws NegativeArraySizeException.
		updateAsciiStream(columnIndex, x, (int) length);
	}

	public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
		updateAsciiStream(columnLabel, x, (int) length);
	}

	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
		updateBinaryStream(columnIndex, x, (int) length);
	}

	public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
		updateBinaryStream(columnLabel, x, (int) length);
	}

	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		updateCharacterStream(columnIndex, x, (int) length);
	}

	public void updateCharacterStream(String columnLabel, Reader reader, long length) throws SQLException {
		updateCharacterStream(columnLabel, reader, (int) length);
	}

	/**
	 * The whole stream, as ASCII text.
	 */
	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
		// Without a length the whole stream is read and stored as a String, each byte taken as one
		// ISO-8859-1 character, unlike the length-taking overload, which stores raw bytes.
		updateString(columnIndex, x == null ? null : new String(readAll(x), java.nio.charset.StandardCharsets.ISO_8859_1));
	}

	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
		updateAsciiStream(findColumn(columnLabel), x);
	}

	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
		// The whole stream is stored as a byte array; a null stream stores null.
		updateBytes(columnIndex, x == null ? null : readAll(x));
	}

	public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
		updateBinaryStream(findColumn(columnLabel), x);
	}

	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
		if (x == null) {
			updateString(columnIndex, null);
			return;
		}
		try {
			StringBuffer text = new StringBuffer();
			char[] buffer = new char[4096];
			// Reads 4096 chars at a time until read returns -1 or 0; the text is stored as a
			// String, unlike the length-taking overload, which stores a char array.
			for (int n; (n = x.read(buffer)) > 0;) {
				text.append(buffer, 0, n);
			}
			updateString(columnIndex, text.toString());
		} catch (IOException e) {
			throw new SQLException(e.toString(), "Data exception", 139264);
		}
	}

	public void updateCharacterStream(String columnLabel, Reader reader) throws SQLException {
		updateCharacterStream(findColumn(columnLabel), reader);
	}

	private static byte[] readAll(InputStream in) throws SQLException {
		try {
			// InputStream.readAllBytes reads to the end of the stream; an IOException becomes a
			// SQLException.
			return in.readAllBytes();
		} catch (IOException e) {
			throw new SQLException(e.toString(), "Data exception", 139264);
		}
	}

	public boolean isWrapperFor(Class iface) throws SQLException {
		// Only interfaces this object implements count; the remote delegate is not exposed through
		// unwrap.
		return iface.isInstance(this);
	}

	public Object unwrap(Class iface) throws SQLException {
		if (iface.isInstance(this)) {
			return this;
		}
		throw new SQLException("Not a wrapper for " + iface.getName(), "Data exception", 139264);
	}
}
