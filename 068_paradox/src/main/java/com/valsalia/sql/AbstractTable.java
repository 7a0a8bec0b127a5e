package com.valsalia.sql;

import java.sql.SQLException;
import java.util.HashMap;

import com.valsalia.concurrent.DbFile;
import com.valsalia.concurrent.RegionLock;
import com.valsalia.concurrent.TableCache;
import com.valsalia.concurrent.TableContext;
import com.valsalia.global.NameMap;
import com.valsalia.global.ObjectCache;
import com.valsalia.global.ObjectVector;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ColumnMeta;
import com.valsalia.sql.common.ColumnResolver;

/**
 * A table file as all connections of the process share it, through the table cache of its
 * driver: its columns and rows, its indexes, its row locks, and the changes that transactions log
 * on it. The hooks below are what a driver's table class gives.
 */
public abstract class AbstractTable {
	/** Key of the table in its cache. */
	private final String canonicalName;
	private final String name;
	/** Key slots of the index files by field names (see ParadoxIndex.initKeys). */
	protected NameMap indexKeySlots;
	protected ObjectCache keyCache;
	/** Charset of the table's text. */
	protected String charset;
	/** Access mode the files are open in (6 reads only). */
	protected int fileAccessMode;
	/** Lock scheme of the files (4096: rows are locked counted down from the top of the file). */
	protected int lockScheme;
	protected final int openOptions;
	protected final int settings;
	protected final int propertyFlags;
	protected volatile boolean closed;
	/** Exclusive level of the table (1 while it is rebuilt), as changeAccessState sets it. */
	private int accessState;
	/** Row locks held, by row. */
	private final HashMap<String, RegionLock> rowLocks = new HashMap<String, RegionLock>();

	protected AbstractTable(String canonicalName, String name, int lockScheme, int accessMode, int openOptions, int settings, int propertyFlags) {
		this.canonicalName = canonicalName;
		this.name = name;
		this.lockScheme = lockScheme;
		this.fileAccessMode = accessMode;
		this.openOptions = openOptions;
		this.settings = settings;
		this.propertyFlags = propertyFlags;
	}

	/** The key of a table file in its cache, for the given lock scheme. */
	protected static String cacheKey(DbFile file, int lockScheme) {
		return file.getFile().getAbsolutePath().toLowerCase() + ":" + lockScheme;
	}

	/** The table's name. */
	protected String getTableName() {
		return name;
	}

	protected String getCanonicalName() {
		return canonicalName;
	}

	/** Fails when the table has been closed. */
	protected void checkOpen() throws SQLException {
		if (closed)
			throw SQLState.SQLException("Failed to access table " + name + " for it has been closed.", 393216);
	}

	public String getEncoding() {
		return charset;
	}

	public int getColumnCount() {
		return countColumns();
	}

	/** The columns of the table. */
	public ColumnMeta[] getColumns() {
		ColumnMeta[] columns = new ColumnMeta[countColumns()];
		for (int i = 0; i < columns.length; i++)
			columns[i] = getColumnMeta(i);
		return columns;
	}

	/** A buffer for the rows a cursor fetches. */
	public RowBuffer createRowCursor(int flags) {
		return new RowBuffer(getFetchSize(), getRecordLength());
	}

	/** The number of rows, read anew from the file. */
	public int getRowCount() throws SQLException {
		return rowCount(true, 1000);
	}

	/** A property of the table: "charset" is the charset of its text. */
	public Object getProperty(String token) {
		return "charset".equalsIgnoreCase(token) ? charset : null;
	}

	/** Rows come into a table through INSERT, one by one. */
	public void writeRecords(int mode, ObjectVector rows, ObjectVector columns, int type) throws SQLException {
		throw SQLState.SQLException("Table " + name + " takes its rows through INSERT.", 393216);
	}

	/**
	 * Changes how exclusively the table is held, from level current to wanted: at level 1 this
	 * user alone may change it, which a table with row locks of others can't give.
	 */
	protected synchronized void changeAccessState(int current, int wanted) throws SQLException {
		if (wanted == 1 && current != 1 && !rowLocks.isEmpty())
			throw SQLState.SQLException("Failed to lock table " + name + " because some rows are locked.", 721152);
		accessState = wanted;
	}

	/** users users of the table are done with it; the last one closes it. */
	public void release(int users, int code) throws SQLException {
		for (int i = 0; i < users; i++) {
			if (getTableCache().close(canonicalName, this)) {
				close();
				return;
			}
		}
	}

	/** The table is about to be changed: its files must be writable. */
	protected void checkWritable(DatabaseConnection connection) throws SQLException {
		checkOpen();
		if (fileAccessMode == 6 && !upgradeAccess(1))
			throw SQLState.SQLException("Table " + name + " is read only.", 393216);
	}

	/** Locks a row for a change, waiting up to timeout milliseconds; the log keeps it to the end. */
	protected RegionLock lockRow(TransactionLog log, byte[] rowid, boolean exclusive, int timeout) throws SQLException {
		RegionLock lock = lockRowInFile(log, rowid, exclusive, timeout);
		synchronized (rowLocks) {
			rowLocks.put(key(rowid), lock);
		}
		return lock;
	}

	/** Gives back a row lock, unless a transaction keeps it. */
	protected void releaseRowLock(byte[] rowid, RegionLock lock) {
		if (lock == null)
			return;
		synchronized (rowLocks) {
			rowLocks.remove(key(rowid));
		}
		RegionLock.release(lock);
	}

	/** Waits up to timeout milliseconds for a row that another user has locked. */
	protected void waitForRow(TransactionLog log, byte[] rowid, int timeout) throws SQLException {
		long end = System.currentTimeMillis() + timeout;
		while (isRowLocked(rowid) && !rowLocks.containsKey(key(rowid))) {
			if (System.currentTimeMillis() > end)
				throw SQLState.SQLException("Row " + rowPosition(rowid) + " of table " + name + " is locked.", 721152);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	private static String key(byte[] rowid) {
		return java.util.Arrays.toString(rowid);
	}

	/** Whether this process holds a lock on the row. */
	protected boolean isRowLocked(byte[] rowid) throws SQLException {
		synchronized (rowLocks) {
			return rowLocks.containsKey(key(rowid));
		}
	}

	/** Drops what the table caches about its indexes. */
	protected void clearIndexCache() {
		if (indexKeySlots != null)
			indexKeySlots.clear();
	}

	/** Closes the table: its row locks are given back. */
	public void close() throws SQLException {
		closed = true;
		synchronized (rowLocks) {
			for (RegionLock l : rowLocks.values())
				RegionLock.release(l);
			rowLocks.clear();
		}
	}

	// ------------------------------------------------------------------ hooks of the table class

	/** The table's data file. */
	public abstract DbFile getDataFile();

	/** The cache the table is shared through. */
	protected abstract TableCache getTableCache();

	/** How many rows a cursor fetches at once. */
	protected abstract int getFetchSize();

	/** Upgrades the files to an access mode; false when they can't be. */
	public abstract boolean upgradeAccess(int accessMode) throws SQLException;

	/** Length of a record. */
	protected abstract int getRecordLength();

	/** Number of columns. */
	public abstract int countColumns();

	/** The value of a column in a record. */
	protected abstract Object columnValue(Object data, ColumnMeta column, int dataFormat, String encoding) throws SQLException;

	/** Inserts a row; gives its id. */
	protected abstract byte[] insertRow(DatabaseConnection connection, int[] columnIndex, Object[] values, Object[] outParams, TableContext context, String encoding) throws SQLException;

	/** Prepares, commits and rolls back a logged change. */
	public abstract boolean prepareChange(TransactionRecord record) throws SQLException;

	public abstract void commitChange(TransactionRecord record) throws SQLException;

	public abstract void rollbackChange(TransactionRecord record, boolean isCommitting) throws SQLException;

	/** Updates a row; gives its id, null when it is gone. */
	protected abstract byte[] updateRow(DatabaseConnection connection, byte[] rowid, RowBuffer rows, int[] columnIndex, Object[] values, Object[] oldValues, int[] ikIndexes, boolean needsDelete, TableContext context, String encoding) throws SQLException;

	/** Deletes a row. */
	protected abstract boolean deleteRow(DatabaseConnection connection, byte[] rowid, boolean needsTrace, TableContext context, String encoding) throws SQLException;

	/** How well an index serves a condition on a field: 0 not, 1 some index, 3 the primary one. */
	protected abstract int rateIndex(int operator, String varName, Object[] pvar) throws SQLException;

	/** An index search for a comparison on index blockIndex. */
	protected abstract KeyCondition keyCondition(int blockIndex, Comparator expression, String encoding) throws SQLException;

	protected abstract boolean bindKeyCondition(int blockIndex, KeyCondition condition, String encoding) throws SQLException;

	protected abstract IndexResult indexSearch(int blockIndex, Comparator expression, KeyCondition condition, String encoding, int resultSetType, String sql) throws SQLException;

	/** Number of rows; with doRefresh read anew from the file, waiting up to lockTimeout ms. */
	public abstract int rowCount(boolean doRefresh, int lockTimeout) throws SQLException;

	protected abstract int findColumnIndex(ColumnRef expression, String encoding) throws SQLException;

	protected abstract DataColumn bindColumn(ColumnRef column, int resultSetType, String encoding) throws SQLException;

	/** The descriptor of a column. */
	protected abstract ColumnMeta getColumnMeta(int index);

	/** Position of a column by name, or -1. */
	protected abstract int findColumn(String name);

	/** A column bound to the stream of a statement. */
	protected abstract DataColumn bindColumn(TableStream stream, int operand, ColumnResolver table, int index, String encoding) throws SQLException;

	/** Binds a column compared with another: the left one, bound to the statement. */
	protected DataColumn bindColumn(ColumnRef left, int leftType, ColumnRef right, int rightType, String encoding) throws SQLException {
		int index = findColumn(left.getName());
		if (index < 0)
			throw SQLState.SQLException("Column " + left.getName() + " not found in " + name + ".", 213249);
		return bindColumn((TableStream) left, leftType, right, index, encoding);
	}

	/** Locks a row in the file. */
	protected abstract RegionLock lockRowInFile(Object owner, byte[] rowid, boolean exclusive, int timeout) throws SQLException;

	/** Row number of a row id, and back. */
	protected abstract int toRowNumber(byte[] rowid);

	protected abstract byte[] toRowId(int rowNumber);

	/** Position of a row among all rows. */
	protected abstract int rowPosition(byte[] rowid) throws SQLException;

	/** The row some rows away from rowid. */
	protected abstract byte[] relativeRow(byte[] rowid, int direction) throws SQLException;

	/** Reads rows from rowid on into rows; gives how many. */
	protected abstract int readRows(TransactionLog log, byte[] rowid, int direction, byte[][] rowids, RowBuffer rows, int reqNum) throws SQLException;

	/** Whether rowid stands before the first row, or after the last. */
	protected abstract boolean isBeforeFirst(byte[] rowid);

	protected abstract boolean isAfterLast(byte[] rowid);

	/** The ids that stand before the first row and after the last. */
	protected abstract byte[] beforeFirstId();

	protected abstract byte[] afterLastId();
}
