package com.valsalia.sql;

import com.valsalia.concurrent.LockHandle;
import com.valsalia.concurrent.ResourcePool;
import com.valsalia.concurrent.Session;
import com.valsalia.concurrent.StatementOptions;
import com.valsalia.sql.common.ColumnMeta;
import com.valsalia.util.BoundedCache;
import com.valsalia.util.ByteArrays;
import com.valsalia.util.Markers;
import com.valsalia.util.SqlErrors;

import java.math.BigInteger;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A table open in the driver, shared by the statements (TableReference) that read it: its columns,
 * its indexes, the locks taken on its rows and the results of conditions already answered.
 * Subclasses read the table's files; a table of the pool (getTableCache) is closed when the last
 * statement using it lets it go.
 */
public abstract class BaseTable {
	/** Key of the table in its pool. */
	protected final String key;
	/** Where the table lives: its file name. */
	protected final String location;
	/** Access mode of the table's files: 6 read-only; 0, 1 and 3 read and write. */
	protected int accessMode;
	protected int optionFlags;
	protected int openMode;
	/** How rows are locked; 4096 locks each record on its own. */
	protected int lockType;
	protected int tableSettings;
	/** Charset of the table's text; null for the connection's. */
	protected String tableCharset;
	/** Settings of the connection that opened the table. */
	protected Session session = new Session();
	/** Indexes bound to the table's rows, told of each change; null until one is built. */
	public ResultFetcher fetcher;
	/** Temporary indexes built for conditions, by name. */
	public IndexRegistry tempIndexes;
	/** Finds the records of keys through the table's index files. */
	protected KeySearcher keySearcher = new KeySearcher();
	/** The table's indexes, by position and id. */
	protected IndexRegistry indexManager;
	/** Results of conditions answered since the last change, by condition key. */
	protected BoundedCache keyCache;
	private boolean closed;
	private int version;
	private int maxRows;
	private final HashMap<BigInteger, LockHandle> rowLocks = new HashMap<BigInteger, LockHandle>();
	private final ArrayList<TableReference> statements = new ArrayList<TableReference>();

	protected BaseTable(String key, String location, int accessMode, int optionFlags, int openMode, int lockType,
			int tableSettings) throws SQLException {
		this.key = key;
		this.location = location;
		this.accessMode = accessMode;
		this.optionFlags = optionFlags;
		this.openMode = openMode;
		this.lockType = lockType;
		this.tableSettings = tableSettings;
	}

	public String getKey() {
		return key;
	}

	public String getLocation() {
		return location;
	}

	/** The table's name: its file name without the extension. */
	public String getTableName() {
		int dot = location == null ? -1 : location.lastIndexOf('.');
		return dot > 0 ? location.substring(0, dot) : location;
	}

	public String getDisplayName() {
		return location;
	}

	public String getSourceName() {
		return location;
	}

	public abstract int getColumnCount();

	protected abstract ColumnMeta getColumn(int i);

	/** Slot after the columns, where the table itself is counted among index owners. */
	public int getTableIndex() {
		return getColumnCount();
	}

	public int getRecordCount() {
		return 0;
	}

	/** The pool key of a table file. */
	protected static String cacheKey(com.valsalia.concurrent.VirtualFile file, int mode) {
		return file.getPath();
	}

	/**
	 * Index rows of the table: kind 51 a row for each column of each index (getIndexInfo), kind 52
	 * a row for each primary key column; unique keeps only unique indexes.
	 */
	protected com.valsalia.util.ObjectList scanIndex(int kind, boolean unique, String charset) throws SQLException {
		return new com.valsalia.util.ObjectList(0);
	}

	/** Undoes a change that a statement logged (RedoRecord). */
	public abstract void rollback(RedoRecord record, boolean closing) throws SQLException;

	// ------------------------------------------------------------------ open and close

	public boolean isClosed() {
		return closed;
	}

	public boolean isReleased() {
		return closed;
	}

	public String getStatus() {
		return closed ? "CLOSED" : "OPEN";
	}

	protected void checkOpen() throws SQLException {
		if (closed) {
			throw SqlErrors.create("Failed to access table " + getTableName() + " for it has been closed.", 393216);
		}
	}

	/** The pool the table belongs to, or null for a table of its own. */
	protected ResourcePool getTableCache() {
		return null;
	}

	/** Closes the table's files and lets every lock go. */
	public void close() throws SQLException {
		if (!closed) {
			closed = true;
			try {
				releaseAllLocks();
			} finally {
				releaseIndexes();
				if (fetcher != null) {
					fetcher.close();
					fetcher = null;
				}
			}
		}
	}

	/**
	 * A statement lets the table go: the table closes when it was the last user of the pooled
	 * table (or when the table has no pool).
	 */
	public void close(int openMode, int closeMode) throws SQLException {
		ResourcePool pool = getTableCache();
		if (pool == null || pool.release(key)) {
			close();
		}
	}

	public void closeTable(int openMode, int closeMode) throws SQLException {
		close(openMode, closeMode);
	}

	/** A statement starts using the table. */
	public void attach(TableReference statement) {
		synchronized (statements) {
			if (!statements.contains(statement)) {
				statements.add(statement);
			}
		}
	}

	/** A statement stops using the table. */
	public void detach(TableReference statement) throws SQLException {
		synchronized (statements) {
			statements.remove(statement);
		}
		closeStatement(statement);
	}

	/** Lets go the row locks of the closing statement's connection. */
	protected void closeStatement(TableReference statement) throws SQLException {
		releaseRowLocksOf(statement.getConnection());
	}

	public boolean canClose() {
		synchronized (rowLocks) {
			return rowLocks.isEmpty();
		}
	}

	// ------------------------------------------------------------------ changes and cache

	public int getVersion() {
		return version;
	}

	/** The table changed: cached results are dropped and statements see a new version. */
	public void notifyChange(Object notifier) {
		version++;
		if (keyCache != null) {
			keyCache.clear();
		}
	}

	/** A statement changed the table. */
	protected void markModified(TableReference statement) {
		notifyChange(statement);
		if (statement != null) {
			statement.setVersion(version);
		}
	}

	protected QueryResult getCachedResult(String key, boolean noCache) {
		if (noCache || keyCache == null || key == null) {
			return null;
		}
		return (QueryResult) keyCache.get(key);
	}

	protected void cacheResult(String key, QueryResult result) {
		if (key != null && result != null) {
			if (keyCache == null) {
				keyCache = new BoundedCache(200);
			}
			keyCache.put(key, result);
		}
	}

	protected void putCachedResult(String key, QueryResult result) {
		cacheResult(key, result);
	}

	public void setMaxRows(int maxRows) {
		this.maxRows = maxRows;
	}

	public int getMaxRows() {
		return maxRows;
	}

	// ------------------------------------------------------------------ rows

	/** Rows in the table; a strict count reads the table again first. */
	public int getRowCount(boolean strict, int timeout) throws SQLException {
		return strict ? lockTable(true, timeout) : getRecordCount();
	}

	public int getRecordCount(boolean strict, int timeout) throws SQLException {
		return getRowCount(strict, timeout);
	}

	public int count(boolean strict, int timeout) throws SQLException {
		return getRowCount(strict, timeout);
	}

	public int getRowTotal() throws SQLException {
		return getRowCount(false, 0);
	}

	/** Reads the table's state again and returns its row count. */
	public int lockTable(boolean read, int timeout) throws SQLException {
		return getRecordCount();
	}

	/** Whether rowNumber names a row of the table. */
	public boolean isSupported(int rowNumber, StatementOptions options) throws SQLException {
		return rowNumber >= 1 && rowNumber <= getRowCount(false, options == null ? 0 : options.lockTimeout);
	}

	/**
	 * The rows listed by indices among rows that are still in the table: rows[indices[i]] for i
	 * below length.
	 */
	public BatchResult batch(Callback buffer, Object[] rows, int[] indices, int length, StatementOptions options,
			String description) throws SQLException {
		checkOpen();
		BatchResult result = new BatchResult(length);
		for (int i = 0; i < length; i++) {
			Object row = rows[indices[i]];
			if (row instanceof byte[] ? isRecordValid((byte[]) row)
					: row instanceof Number && isSupported(((Number) row).intValue(), options)) {
				result.add(row);
			}
		}
		return result;
	}

	/** Whether a row key names a row of the table. */
	protected boolean isRecordValid(byte[] rowKey) {
		return rowKey != null && rowKey.length > 0;
	}

	/** Runs an SQL statement on the table; that takes the SQL parser. */
	public int executeUpdate(int options, String sql, Object[] parameters) throws SQLException {
		checkOpen();
		SqlUtil.parse(1, sql, options, getTableName());
		return 0;
	}

	// ------------------------------------------------------------------ indexes

	protected void loadIndexes(boolean useIndexes, Session settings) throws SQLException {
	}

	protected void releaseIndexes() {
		if (indexManager != null) {
			indexManager.clear();
		}
		if (keyCache != null) {
			keyCache.clear();
		}
	}

	protected int getIndexCount() throws SQLException {
		return indexManager == null ? 0 : indexManager.size();
	}

	/** Position of the index whose id is the condition's text without its values, or -1. */
	protected int findIndexPattern(String sql) {
		return indexManager == null ? -1 : indexManager.indexOf(sql);
	}

	/** How values alone could find rows of the condition: 0, the table has no such index. */
	protected int checkValueIndex(int operation, String sql, Object[] values) throws SQLException {
		return 0;
	}

	/** The index's key condition for the query. */
	protected ScanCondition openIndexCursor(int index, QueryParams query, int mode, String charset)
			throws SQLException {
		throw SqlErrors.create("Table " + getTableName() + " has no index " + index, 393216);
	}

	protected boolean matchIndex(int index, ScanCondition condition, int mode, String charset) throws SQLException {
		return false;
	}

	protected QueryResult createIndexRange(int index, QueryParams query, ScanCondition condition, String key,
			int mode, String charset) throws SQLException {
		return EmptyRows.create(key);
	}

	/**
	 * The rows that meet the condition through the index it names, or null when it names no index
	 * of the table (every row must then be read).
	 */
	protected QueryResult query(Callback buffer, QueryParams query, int mode, StatementOptions options,
			String description) throws SQLException {
		checkOpen();
		int index = indexManager == null ? -1 : indexManager.indexOf(query.indexName);
		if (index < 0) {
			return null;
		}
		QueryResult result = getCachedResult(query.indexName, query.noCache);
		if (result != null) {
			return result;
		}
		ScanCondition condition = openIndexCursor(index, query, mode, description);
		result = matchIndex(index, condition, mode, description)
				? createIndexRange(index, query, condition, query.indexName, mode, description)
				: EmptyRows.create(query.indexName);
		if (!query.noCache) {
			cacheResult(query.indexName, result);
		}
		return result;
	}

	/**
	 * The keys an index looks up for a condition's value: the value's bytes, or each value's bytes
	 * for a list; null when no row can match (a null value).
	 */
	protected byte[][] buildKeys(int index, int start, Object expression, Object value, int mode, String charset)
			throws SQLException {
		if (value == null) {
			return null;
		}
		Object[] values = value instanceof Object[] ? (Object[]) value : new Object[] { value };
		byte[][] keys = new byte[values.length][];
		for (int i = 0; i < values.length; i++) {
			if (values[i] == null) {
				return null;
			}
			keys[i] = com.valsalia.util.Convert.toBytes(values[i], charset);
		}
		return keys;
	}

	/**
	 * The rows whose value of the condition's index expression is value, through a temporary
	 * index built on the table for it (kept under key).
	 */
	protected QueryResult queryAutoIndex(int index, QueryParams query, Object value, String key,
			StatementOptions options) throws SQLException {
		ResultFetcher.prepareSource(this, index == -2 ? 43 : 0, key, new Object[] { query.indexExpression, options },
				0);
		int i = tempIndexes == null ? -1 : tempIndexes.indexOf(key);
		if (i < 0 || fetcher == null) {
			return EmptyRows.create(key);
		}
		Object[] values = value instanceof Object[] ? (Object[]) value : new Object[] { value };
		return fetcher.getOrCreateResult((Index) tempIndexes.get(i), new com.valsalia.util.IntList(), values, options,
				key);
	}

	/** Column of the table that a key of the statement names. */
	public int getKeyIndex(TableReference statement, String name) throws SQLException {
		return findColumnIndex(statement, name);
	}

	protected int findColumnIndex(TableReference statement, String name) throws SQLException {
		for (int i = 0; i < getColumnCount(); i++) {
			if (getColumn(i).getName().equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	/** The result column for the statement's key column. */
	public ColumnInfo getKeyRange(TableReference statement, int column, String description) throws SQLException {
		return createKeyCursor(statement, column, description);
	}

	protected ColumnInfo createKeyCursor(TableReference statement, int column, String description) throws SQLException {
		throw SqlErrors.create("Table " + getTableName() + " gives no column " + column, 393216);
	}

	// ------------------------------------------------------------------ row locks

	private static BigInteger lockKey(byte[] rowKey) {
		return new BigInteger(1, ByteArrays.slice(rowKey, 0, rowKey.length)).shiftLeft(8).or(BigInteger.valueOf(rowKey.length));
	}

	/** Locks a row for owner; held only in this table when the subclass keeps no file locks. */
	protected LockHandle lockRecord(Object owner, byte[] rowKey, boolean force, int timeout) throws SQLException {
		return new LockHandle(owner);
	}

	/**
	 * Locks a row (or the whole table, Markers.TABLE_KEY) for owner; null when owner holds it
	 * already. Waits up to timeout while another owner holds the row or the table.
	 */
	public LockHandle acquireRowLock(Object owner, byte[] rowKey, boolean force, int timeout) throws SQLException {
		BigInteger k = lockKey(rowKey);
		BigInteger table = lockKey(Markers.TABLE_KEY);
		long end = System.currentTimeMillis() + Math.max(timeout, 0);
		while (true) {
			synchronized (rowLocks) {
				LockHandle held = rowLocks.get(k);
				LockHandle tableLock = rowLocks.get(table);
				if (held != null && held.getOwner() == owner) {
					return null;
				}
				if (held == null && (tableLock == null || tableLock.getOwner() == owner || k.equals(table))) {
					LockHandle lock = lockRecord(owner, rowKey, force, timeout);
					rowLocks.put(k, lock);
					return lock;
				}
			}
			if (System.currentTimeMillis() >= end) {
				throw SqlErrors.create("Row of " + getTableName() + " has been locked by another process", 721152);
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw SqlErrors.create("Interrupted while locking a row of " + getTableName(), 721152);
			}
		}
	}

	public void releaseRowLock(byte[] rowKey, LockHandle lock) throws SQLException {
		if (lock != null) {
			synchronized (rowLocks) {
				BigInteger k = lockKey(rowKey);
				if (rowLocks.get(k) == lock) {
					rowLocks.remove(k);
				}
			}
			LockHandle.release(lock);
		}
	}

	/** Whether this table holds a lock on the row. */
	protected boolean tryLockRecord(byte[] rowKey) throws SQLException {
		synchronized (rowLocks) {
			return rowLocks.containsKey(lockKey(rowKey));
		}
	}

	/** Locks a row for a connection that reads under an isolation level, until it lets go. */
	public void registerRowLock(Object connection, byte[] rowKey, int timeout) throws SQLException {
		acquireRowLock(connection, rowKey, false, timeout);
	}

	/** Lets go every row lock that owner holds. */
	public void releaseRowLocksOf(Object owner) {
		ArrayList<LockHandle> mine = new ArrayList<LockHandle>();
		synchronized (rowLocks) {
			for (Iterator<LockHandle> i = rowLocks.values().iterator(); i.hasNext();) {
				LockHandle h = i.next();
				if (h.getOwner() == owner) {
					mine.add(h);
					i.remove();
				}
			}
		}
		for (int i = 0; i < mine.size(); i++) {
			try {
				LockHandle.release(mine.get(i));
			} catch (SQLException e) {
			}
		}
	}

	/** Lets go the lock owner holds on a row; false when letting it go failed. */
	public boolean unlockRow(Object owner, byte[] rowKey) {
		LockHandle lock;
		synchronized (rowLocks) {
			BigInteger k = lockKey(rowKey);
			lock = rowLocks.get(k);
			if (lock == null || lock.getOwner() != owner) {
				return true;
			}
			rowLocks.remove(k);
		}
		try {
			LockHandle.release(lock);
			return true;
		} catch (SQLException e) {
			return false;
		}
	}

	public void releaseAllLocks() throws SQLException {
		ArrayList<LockHandle> all;
		synchronized (rowLocks) {
			all = new ArrayList<LockHandle>(rowLocks.values());
			rowLocks.clear();
		}
		for (int i = 0; i < all.size(); i++) {
			try {
				LockHandle.release(all.get(i));
			} catch (SQLException e) {
			}
		}
	}

	/** A statement is about to write: the table's files are opened for writing. */
	protected void lockTableForWrite(TableReference statement) throws SQLException {
		checkOpen();
		if (!setAccessMode(3)) {
			throw SqlErrors.create("Table " + getTableName() + " is read-only.", 0x25006);
		}
	}

	protected boolean setAccessMode(int mode) throws SQLException {
		accessMode = mode;
		return true;
	}

	/**
	 * Moves between the table's lock modes; mode 1 holds the whole table for this table object
	 * alone, as while it rebuilds its indexes.
	 */
	protected void switchLockMode(int from, int to) throws SQLException {
		if (from == to) {
			return;
		}
		if (to == 1) {
			acquireRowLock(this, Markers.TABLE_KEY, true, session.timeout);
		} else if (from == 1) {
			synchronized (rowLocks) {
				LockHandle h = rowLocks.remove(lockKey(Markers.TABLE_KEY));
				if (h != null) {
					LockHandle.release(h);
				}
			}
		}
	}
}
