package com.valsalia.sql;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.FileLock;
import com.valsalia.concurrent.StorageFile;
import com.valsalia.concurrent.TableCache;
import com.valsalia.global.LruCache;
import com.valsalia.global.NameIndexMap;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ColumnContext;
import com.valsalia.sql.common.ColumnMeta;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * The shared state of a table file: its records, indexes and locks. One instance per file serves
 * every connection through the table cache; each user releases it when done and the last one
 * closes it.
 */
public abstract class AbstractTable implements AutoCloseable {
	/** Whether the table is still open. */
	public static final class Lifecycle {
		private volatile boolean closed;

		public boolean isClosed() {
			return closed;
		}

		void close() {
			closed = true;
		}
	}

	/** The folder a table lies in. */
	public static final class Database {
		/** Tables look for index files beside them. */
		public boolean hasIndexes() {
			return true;
		}
	}

	/** A scan of the records, batchSize at a time, from record 1 on. */
	public static final class RowCursor {
		public int rowMode;
		public int recordNo;
		public final int batchSize;

		RowCursor(int batchSize) {
			this.batchSize = batchSize;
		}
	}

	protected final String cacheKey;
	protected StorageFile tableFile;
	protected String charsetName;
	protected final int cursorMode;
	protected int accessMode;
	protected int lockType;
	protected final int cacheSetting;
	protected byte[] emptyRecord;
	protected NameIndexMap indexNames;
	protected LruCache indexKeyCache;
	/** The indexes by their number in indexNames: IndexKeys of index files and MemoryIndexes. */
	protected Object[] indexes;
	protected AbstractIndexTable indexTable;
	protected MemoryIndexes memoryIndexes;
	protected final Lifecycle lifecycle = new Lifecycle();
	private int accessLevel;
	private final Map<Integer, FileLock> heldLocks = new HashMap<Integer, FileLock>();

	/**
	 * @param cacheKey the table's key in the cache
	 * @param charset the open type the cache keeps it for
	 */
	protected AbstractTable(String cacheKey, StorageFile file, int charset, int cursorMode, int accessMode,
			int lockType, int cacheSetting) {
		this.cacheKey = cacheKey;
		this.tableFile = file;
		this.cursorMode = cursorMode;
		this.accessMode = accessMode;
		this.lockType = lockType;
		this.cacheSetting = cacheSetting;
	}

	protected abstract TableCache getTableCache();

	public String getTableName() {
		return tableFile == null ? cacheKey : tableFile.getName();
	}

	/** The table's file, beside which its index and meta files lie. */
	public StorageFile getDirectory() {
		return tableFile;
	}

	public Database getDatabase() {
		return new Database();
	}

	protected void checkOpen() throws SQLException {
		if (lifecycle.isClosed())
			throw SQLState.SQLException("Table " + getTableName() + " has been closed.", 393216);
	}

	public void close() throws SQLException {
		lifecycle.close();
		releaseIndexes();
	}

	/** Gives back one use of the table; the last user's release closes it. */
	public void release(int type, int mode) throws SQLException {
		getTableCache().release(cacheKey);
	}

	protected synchronized void releaseIndexes() throws SQLException {
		AbstractIndexTable open = indexTable;
		indexTable = null;
		indexes = null;
		memoryIndexes = null;
		if (open != null)
			open.close();
	}

	/** Readies the table for the open type: bit 1 asks for writing. */
	public void prepareAccess(int type) throws SQLException {
		if ((type & 1) != 0 && accessMode != 1)
			upgradeMode(1);
	}

	/** Changes the access mode from one to another. */
	public void switchMode(int from, int to) throws SQLException {
		if (from != to && !upgradeMode(to))
			throw SQLState.SQLException("Failed to change the access mode of " + getTableName(), 393216);
	}

	/** Sets the level of access that the table's users have: 1 for one user alone. */
	public void setAccessLevel(int level) {
		accessLevel = level;
	}

	/** The descriptor a table handle starts with; tables of this release describe their rows by their fields only. */
	public Object getDefaultDescriptor() {
		return null;
	}

	public RowCursor openCursor(FileTable.StateHolder holder, int batchSize) {
		return new RowCursor(batchSize);
	}

	public boolean hasNextRow(RowCursor cursor, int rowMode) throws SQLException {
		return cursor.recordNo < getRecordCount(false, 0);
	}

	/** The size of a record in a record buffer. */
	public int getRowFormat() {
		return getRecordLength();
	}

	/** Fills a new record with the empty record. */
	protected void initRecord(byte[] record) {
		System.arraycopy(emptyRecord, 0, record, 0, Math.min(record.length, emptyRecord.length));
	}

	/** Takes in records other processes appended since the cursor last read. */
	protected void refreshCursor(Cursor cursor) throws SQLException {
		getRecordCount(true, 0);
	}

	/** Called after a record was read straight from the file. */
	protected void afterRecordRead(int recordNo, byte[] record, int length) {
	}

	/** Locks a record for a transaction; fails when it stays locked past the timeout. */
	protected FileLock lockRecord(Transaction transaction, int recordNo, boolean shared, int timeout)
			throws SQLException {
		FileLock lock = lockRange(transaction, recordNo, shared, timeout);
		if (lock == null)
			throw SQLState.SQLException("Record " + recordNo + " of " + getTableName()
					+ " is locked by another process", 721152);
		synchronized (heldLocks) {
			heldLocks.put(Integer.valueOf(recordNo), lock);
		}
		return lock;
	}

	protected void unlockRecord(int recordNo, FileLock lock) {
		synchronized (heldLocks) {
			heldLocks.remove(Integer.valueOf(recordNo));
		}
		FileLock.release(lock);
	}

	/** Whether another process holds the record's lock. */
	protected boolean isRecordLocked(Transaction transaction, int recordNo, int lockMode) throws SQLException {
		synchronized (heldLocks) {
			if (heldLocks.containsKey(Integer.valueOf(recordNo)))
				return false;
		}
		FileLock lock = lockRange(transaction, recordNo, true, 0);
		if (lock == null)
			return true;
		FileLock.release(lock);
		return false;
	}

	/** Whether this process holds the lock of a level (0: the table, n: record n). */
	protected boolean isLocked(int lockLevel) throws SQLException {
		synchronized (heldLocks) {
			return heldLocks.containsKey(Integer.valueOf(lockLevel));
		}
	}

	/** Builds an in-memory index on the column of that name, over the given records, and names it. */
	protected synchronized void loadIndex(String name, Object[] records) throws SQLException {
		int field = findFieldIndex(name);
		if (field < 0 || indexNames == null)
			return;
		MemoryIndex index = new MemoryIndex(name, field, getColumnMeta(field));
		if (memoryIndexes == null)
			memoryIndexes = new MemoryIndexes(this);
		memoryIndexes.add(index);
		Object[] grown = new Object[indexes == null ? 1 : indexes.length + 1];
		if (indexes != null)
			System.arraycopy(indexes, 0, grown, 0, indexes.length);
		grown[grown.length - 1] = index;
		indexes = grown;
		indexNames.put(name, grown.length - 1);
		for (int i = 0; i < records.length; i++) {
			if (records[i] instanceof RecordImage) {
				RecordImage r = (RecordImage) records[i];
				memoryIndexes.addRecord(r.recordNo, r.newData, 0, r.newData.length, 0, charsetName);
			}
		}
	}

	// ---- what each kind of table file does its own way ----

	protected abstract int findColumnOrdinal(SelectContext context, String name) throws SQLException;

	protected abstract ColumnReader getColumnReader(SelectContext context, int column, String charset)
			throws SQLException;

	protected abstract int findFieldIndex(String name);

	protected abstract Object readColumnValue(byte[] buf, int offset, int length, ColumnMeta column, int depth,
			String charset) throws SQLException;

	public abstract boolean upgradeMode(int mode) throws SQLException;

	protected abstract int getRecordLength();

	public abstract int getColumnCount();

	protected abstract int insertRecord(Cursor cursor, int[] columns, Object[] values, Object[] rawValues,
			ConnectionInfo options, String charset) throws SQLException;

	protected abstract int readRecords(Transaction transaction, int recordNo, int count, RecordBuffer records,
			int lockMode) throws SQLException;

	public abstract boolean prepareCommit(RowChange change) throws SQLException;

	public abstract void commit(RowChange change) throws SQLException;

	public abstract void rollback(RowChange change, boolean bookmark) throws SQLException;

	protected abstract boolean updateRecord(Cursor cursor, int recordNo, RecordBuffer records, int[] columns,
			Object[] values, Object[] rawValues, int[] evaluated, boolean recall, ConnectionInfo options,
			String charset) throws SQLException;

	protected abstract boolean deleteRecord(Cursor cursor, int recordNo, boolean delete, ConnectionInfo options,
			String charset) throws SQLException;

	public abstract int getRecordCount(boolean reload, int retryMax) throws SQLException;

	protected abstract boolean isDeletedAt(RecordBuffer records, int recordNumber) throws SQLException;

	protected abstract boolean isDeleted(byte[] buf, int offset, int length) throws SQLException;

	protected abstract ColumnMeta getColumnMeta(int columnIndex);

	protected abstract ColumnReader createColumnReader(CursorOwner owner, int column, ColumnContext context,
			int fieldIndex, String charset) throws SQLException;

	protected abstract FileLock lockRange(Object identity, int lockLevel, boolean shared, int retryMax)
			throws SQLException;

	protected abstract byte[][] encodeIndexKey(int indexId, Object key, String charset) throws SQLException;

	protected abstract RowIdSet searchIndex(int relationIndex, KeyCondition referenced, Object[] rowId, String name,
			ConnectionInfo options, String charset, boolean forUpdate) throws SQLException;

	protected abstract int getIndexType(int identity, String indexName, Object[] records) throws SQLException;
}
