/*
 * Supplies shared table logic and leaves storage work (scanning, record building, cursors, lock
 * creation) to abstract methods. Locks live in an in-memory table keyed by row key bytes, where
 * the EMPTY_BYTES key stands for the table header. A lock held by a BaseConnection also counts as
 * held by that connection's txManager. Index queries become pages of row ids, which are cached by
 * query string. Updates and deletes are forwarded to registered FileCheckEvents, and KeyValueIndex
 * read contexts are pooled by their dimensions.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.FileOptions;
import com.valsalia.concurrent.LockHandle;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.BaseValue;
import com.valsalia.sql.common.ColumnDef;
import com.valsalia.sql.common.MemoryResultSet;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public abstract class TableBase extends AbstractTable2 {
	/**
	 * Maps row key bytes to the LockHandle holding that row; the entry under EMPTY_BYTES is the
	 * table-header lock, which isLocked and acquireLock treat as blocking every row.
	 */
	private com.valsalia.global.ObjectHashTable lockCache = new com.valsalia.global.ObjectHashTable(100);

	/**
	 * FilteredResult objects added by addListener; trimCache moves all but the pending one onto a
	 * FileCheckEvent.
	 */
	private com.valsalia.global.ObjectList listeners = new com.valsalia.global.ObjectList();

	private com.valsalia.global.ObjectList rowListeners = new com.valsalia.global.ObjectList();

	/**
	 * Pool of idle KeyValueIndex contexts keyed by a three-char string of their dimensions;
	 * releaseContext fills it and getContext drains it.
	 */
	private com.valsalia.global.ObjectHashTable queryCache = new com.valsalia.global.ObjectHashTable();

	protected abstract byte[] transformBlock(byte data[], int i)
			throws SQLException;

	protected boolean readRecord(RecordList itemsToWrite, byte rowId[], KeyValueIndex context,
			int i, int j) throws SQLException {
		try {
			// Position and count are zeroed before each scan, and the result is true only when
			// scanRecords reports at least one record.
			context.position = 0;
			context.count = 0;
			context.clearRange(0, i);
			context.count = scanRecords(itemsToWrite, rowId, i, context.keys,
					context, j);
			return context.count > 0;
		} catch (NullPointerException e) {
			throw SQLState
					.SQLException(
							"Maybe you are trying to access a closed table.",
							393216);
		}
	}

	protected int getFlagCount() {
		return 0;
	}

	protected abstract int scanRecords(RecordList itemsToWrite, byte rowId[], int i,
			byte keys[][], KeyValueIndex context, int j) throws SQLException;

	protected abstract byte[] readBlock(DataSource2 unitedfile,
			byte rowId[], KeyValueIndex context, int columnIndexes[],
			Object values[], Object oldValues[], int offsets[],
			boolean flag, FileOptions fileoptions, String s)
			throws SQLException;

	protected abstract boolean tryLock(DataSource2 unitedfile,
			byte rowId[], boolean flag, FileOptions fileoptions, String s)
			throws SQLException;

	protected static boolean isNull(byte data[]) {
		return data == null;
	}

	protected TableBase(String s, String s1, int i, int j, int k, int l, int i1)
			throws SQLException {
		super(s, s1, i, j, k, l, i1);
	}

	protected abstract LockHandle createLock(Object owner,
			byte key[], boolean flag, int i) throws SQLException;

	protected boolean isLocked(byte key[])
			throws SQLException {
		// A row counts as locked if it has its own entry, or if anyone holds the table header,
		// whatever the owner.
		return lockCache.get(key) != null
				|| lockCache.get(com.valsalia.global.ProtocolConstants.EMPTY_BYTES) != null;
	}

	protected LockHandle acquireLock(Object owner,
			byte key[], boolean flag, int i) throws SQLException {
		try {
			// A key already held by owner, or by a BaseConnection whose txManager is owner, yields
			// null, meaning no new handle was taken.
			LockHandle filelockhandle = (LockHandle) lockCache
					.get(key);
			if (filelockhandle == null) {
				// With no lock on key, this waits in 5 ms steps while another owner holds the
				// header. j counts the waited ms against the limit i, so i = 20 sleeps five times
				// (about 25 ms) and then throws.
				int j = 0;
				for (; (filelockhandle = (LockHandle) lockCache
						.get(com.valsalia.global.ProtocolConstants.EMPTY_BYTES)) != null;) {
					if (filelockhandle.getOwner() == owner
							|| ((filelockhandle
									.getOwner() instanceof BaseConnection) && ((BaseConnection) filelockhandle
									.getOwner()).txManager == owner)) {
						return null;
					}
					if (j > i) {
						throw SQLState.SQLException(
								(new StringBuffer())
										.append("Table ")
										.append(getTableName())
										.append(
												" has been locked by another process")
										.toString(), 721152);
					}
					j += 5;
					try {
						Thread.sleep(5L);
					} catch (InterruptedException e) {
					}
				}
			} else if (filelockhandle.getOwner() == owner
					|| ((filelockhandle.getOwner() instanceof BaseConnection) && ((BaseConnection) filelockhandle
							.getOwner()).txManager == owner)) {
				return null;
			}
			// A key held by another owner is not checked here and also reaches createLock; the new
			// handle is stored in lockCache so that releaseLock, releaseEntry and matchesRecord
			// can find it.
			filelockhandle = createLock(owner, key, flag, i);
			lockCache.put(
					com.valsalia.global.ArrayUtil.copyOf(key),
					filelockhandle);
			return filelockhandle;
		} catch (SQLException e) {
			// Every SQLException, including the header timeout above, is rethrown as a lock
			// message. key is compared by reference with EMPTY_BYTES, so only that exact array is
			// named the table header; any other key is decoded as a rowid.
			throw SQLState
					.SQLException(
							(new StringBuffer())
									.append(
											key == com.valsalia.global.ProtocolConstants.EMPTY_BYTES ? "Table header "
													: ((new StringBuffer())
															.append(
																	"Rowid ")
															.append(
																	com.valsalia.global.ValueConverter
																			.decodeBytes(
																					key,
																					null))
															.toString()))
									.append(" in ").append(getTableName()).append(
											" has been locked by another process")
									.toString(), 721152);
		}
	}

	// Returns true when the row or table header is still locked by another owner after the wait time.
	protected boolean waitForLock(RecordList itemsToWrite,
			byte key[], int i) throws SQLException {
		// The caller's own row lock returns false without looking at the header; the caller's own
		// header lock counts only when key has no entry of its own.
		LockHandle filelockhandle = (LockHandle) lockCache
				.get(key);
		if (filelockhandle == null) {
			filelockhandle = (LockHandle) lockCache
					.get(com.valsalia.global.ProtocolConstants.EMPTY_BYTES);
			if (filelockhandle != null
					&& (filelockhandle.getOwner() == itemsToWrite || ((filelockhandle
							.getOwner() instanceof BaseConnection) && ((BaseConnection) filelockhandle
							.getOwner()).txManager == itemsToWrite))) {
				return false;
			}
		} else if (filelockhandle.getOwner() == itemsToWrite
				|| ((filelockhandle.getOwner() instanceof BaseConnection) && ((BaseConnection) filelockhandle
						.getOwner()).txManager == itemsToWrite)) {
			return false;
		}
		// Waits in 5 ms steps while isLocked holds, whatever the owner; with i = 10 it sleeps
		// twice and returns true on the third check if the lock is still there.
		while (isLocked(key)) {
			if (i <= 0) {
				return true;
			}
			i -= 5;
			try {
				Thread.sleep(5L);
			} catch (InterruptedException e) {
			}
		}

		return false;
	}

	protected void releaseLock(byte key[],
			LockHandle filelockhandle) throws SQLException {
		if (filelockhandle != null) {
			lockCache.remove(key);
			LockHandle.release(filelockhandle);
		}
	}

	protected boolean matchesRecord(Object owner, byte key[]) {
		LockHandle filelockhandle;
		// The entry is removed and, when it belongs to anyone other than owner or owner's
		// txManager link, put back, so only the caller's own lock gets released.
		synchronized (lockCache) {
			filelockhandle = (LockHandle) lockCache
					.remove(key);
			if (filelockhandle != null
					&& filelockhandle.getOwner() != owner
					&& (!(filelockhandle.getOwner() instanceof BaseConnection) || ((BaseConnection) filelockhandle
							.getOwner()).txManager != owner)) {
				lockCache
						.put(
								com.valsalia.global.ArrayUtil
										.copyOf(key),
								filelockhandle);
				filelockhandle = null;
			}
		}
		// Returns true when no lock existed, when another owner's lock was left in place, or when
		// the release succeeded; it returns false only if the release throws.
		if (filelockhandle != null) {
			try {
				LockHandle.release(filelockhandle);
			} catch (SQLException e) {
				return false;
			}
		}
		return true;
	}

	protected void flushPending(DataSource2 pendingitem) {
		releaseEntry(pendingitem.owner);
		if (pendingitem instanceof FilteredResult) {
			removeListener((FilteredResult) pendingitem);
		}
	}

	protected void releaseEntry(Object owner) {
		if (lockCache.size() > 0) {
			// Works on a snapshot of the keys and matches the owner by identity only, without the
			// txManager link that acquireLock honors. Release failures are ignored, so the
			// remaining locks are still released.
			Object keys[] = lockCache.keys();
			for (int i = 0; i < keys.length; i++) {
				LockHandle filelockhandle = (LockHandle) lockCache
						.get(keys[i]);
				if (filelockhandle != null
						&& filelockhandle.getOwner() == owner) {
					try {
						releaseLock((byte[])keys[i], filelockhandle);
					} catch (SQLException e) {
					}
				}
			}

		}
	}

	public boolean isIdle() {
		return super.isIdle() && lockCache.size() == 0;
	}

	public void releaseCache() throws SQLException {
		super.releaseCache();
		if (lockCache.size() > 0) {
			Object handles[];
			int i;
			// Handles are taken and the map is cleared under the lock, then released outside it; a
			// failed release does not stop the others.
			synchronized (lockCache) {
				handles = lockCache.values();
				lockCache.clear();
				i = 0;
			}
			for (; i < handles.length; i++) {
				try {
					LockHandle.release((LockHandle) handles[i]);
				} catch (SQLException e) {
				}
			}

		}
	}

	protected abstract boolean isDeleted(byte rowId[]);

	protected abstract boolean isPending(byte rowId[]);

	protected abstract byte[] getHeaderKey();

	protected abstract byte[] getRecordKey();

	protected abstract int getRecordSize(byte rowId[])
			throws SQLException;

	protected abstract int indexOfRecord(byte rowId[]);

	protected abstract byte[] getRowBytes(int i);

	public void collectRows(Vector vector) throws SQLException {
		if (!isClosed() && lockCache.size() > 0) {
			Object keys[];
			Object handles[];
			int i;
			synchronized (lockCache) {
				keys = lockCache.keys();
				handles = lockCache.values();
				i = 0;
			}
			// Adds one RecordEntry per held lock, carrying the lock owner, this table, the row
			// key, its record size and the table's lock status.
			for (; i < keys.length; i++) {
				byte rowId[] = (byte[]) keys[i];
				vector.addElement(new RecordEntry(
						((LockHandle) handles[i]).getOwner(), this,
						rowId, getRecordSize(rowId), getLockStatus()));
			}

		}
	}

	protected ResultSet buildResultSet(Vector vector,
			String s) throws SQLException {
		// Columns are a record number (INTEGER, 4), one per record column, then two STATUS columns
		// of JDBC types VARCHAR (12) and JAVA_OBJECT (2000); with 4 record columns the array has 7
		// entries.
		ColumnDef columns[] = new ColumnDef[getRecordCount() + 3];
		columns[0] = new ColumnDef(null, 0, "RECORD NUMBER",
				4, 1, 8, 0, 0, s);
		for (int i = 0; i < getRecordCount(); i++) {
			columns[i + 1] = BaseRecord.toColumnDef(findColumn(i), s);
		}

		columns[getRecordCount() + 1] = new ColumnDef(
				null, 0, "STATUS", 12, 1, 40, 0, 0, s);
		columns[getRecordCount() + 2] = new ColumnDef(
				null, 0, "STATUS", 2000, 1, 40, 0, 0, s);
		com.valsalia.global.ObjectList rows = new com.valsalia.global.ObjectList(vector.size());
		if (vector.size() > 0) {
			KeyValueIndex context = getContext(1);
			for (int j = 0; j < vector.size(); j++) {
				RecordEntry recordentry = (RecordEntry) vector
						.get(j);
				Object values[] = new Object[columns.length];
				values[0] = com.valsalia.global.ValueConverter.box(recordentry.index);
				// If the row's data yields no record, its record column values stay null, while
				// the number, name and entry columns are still filled.
				if (scanRecords(null, recordentry.data, 1, null, context,
						0) > 0) {
					for (int k = 0; k < getRecordCount(); k++) {
						values[k + 1] = readValue(context, columns[k + 1],
								0, s);
					}

				}
				values[getRecordCount() + 1] = recordentry
						.getName();
				values[getRecordCount() + 2] = recordentry;
				rows.add((Object) values);
			}

		}
		return new MemoryResultSet(columns, rows, s);
	}

	protected abstract IndexedValues openCursor(int i, QueryClause query,
			String s) throws SQLException;

	protected abstract boolean closeCursor(int i,
			IndexedValues cursor, String s)
			throws SQLException;

	protected abstract Column createScan(int i, QueryClause query,
			IndexedValues cursor, String s, int j, String s1)
			throws SQLException;

	/**
	 * Results are cached under the query string built from the query and its cursor, unless
	 * its reverse mark is set.
	 */
	protected Column openPage(DataGrid block, QueryClause query,
			int i, FileOptions fileoptions, String s,
			boolean flag) throws SQLException {
		Column column = null;
		checkOpen();
		// The query's name must resolve through scratch to a non-negative index; a negative one is
		// reported as an inner error.
		int j = scratch.get(query.name);
		if (j < 0) {
			throw SQLState.SQLException(
					"Inner error on query with index expression", 393216);
		}
		// A cursor already present as the query's right side is used as is; otherwise one is
		// opened for index j.
		IndexedValues cursor = query.right instanceof IndexedValues ? (IndexedValues) query.right
				: openCursor(j, query, s);
		String s1 = QueryClause.toQueryString(query, cursor).toString();
		if (!query.reverse) {
			column = getCachedPage(s1, query.reverse);
			if (column != null) {
				return column;
			}
		}
		boolean completed = false;
		try {
			// When closeCursor returns false, no scan is built and the page is a BitIndex created
			// from the query string.
			if (closeCursor(j, cursor, s)) {
				column = createScan(j, query, cursor, s1, i, s);
				if (query.resolved) {
					com.valsalia.collection.ByteArrayList rowIds = new com.valsalia.collection.ByteArrayList(200);
					KeyValueIndex context = (KeyValueIndex) block;
					// For a resolved query, each scanned row is read into block and kept only if
					// it is found, its first value is non-null and the query evaluates true. The
					// rows kept replace the scan as a ByteArrayColumn.
					for (column.reset(); column.advance();) {
						if (readRecord(null, column.readBytes(), context,
								1, fileoptions.timeout)
								&& !isNull(context.values3[0])
								&& com.valsalia.expression.Evaluator.toBoolean(query,
										i, s)) {
							rowIds
									.add(column
											.readBytes());
						}
					}

					column = new ByteArrayColumn(s1, rowIds,
							column.sqlType);
				}
			} else {
				column = BitIndex.create(s1);
			}
			completed = true;
		} finally {
			// The page is cached only when the scan and record reads completed without throwing;
			// else null releases the key that getCachedPage reserved.
			if (!query.reverse) {
				cachePage(s1, completed ? column : null);
			}
		}
		return column;
	}

	protected abstract Object readValue(
			Object context, BaseValue basevalue, int i, String s)
			throws SQLException;

	public Object loadPageData(DataGrid block, Column column,
			com.valsalia.expression.Predicate predicate, int i, FileOptions fileoptions,
			String s) throws SQLException {
		com.valsalia.collection.ByteArrayList rowIds = new com.valsalia.collection.ByteArrayList(200);
		// Filters like openPage but against predicate, without the null check on the first value,
		// and returns the raw row-id list; block must be a KeyValueIndex.
		for (column.reset(); column.advance();) {
			if (readRecord(null, column.readBytes(), (KeyValueIndex) block, 1,
					fileoptions.timeout)
					&& com.valsalia.expression.Evaluator.toBoolean(predicate, i, s)) {
				rowIds.add(column.readBytes());
			}
		}

		return rowIds;
	}

	protected abstract byte[] buildRecord(DataSource2 file,
			int columnIndexes[], Object values[], Object oldValues[],
			FileOptions fileoptions, String s)
			throws SQLException;

	public abstract boolean insertRow(KeyedValue keyedvalue)
			throws SQLException;

	public abstract void deleteRow(KeyedValue keyedvalue)
			throws SQLException;

	public abstract void updateRow(KeyedValue keyedvalue,
			boolean flag) throws SQLException;

	// Moves every other registered filtered result onto a new check event.
	protected void trimCache(DataSource2 pendingitem) throws SQLException {
		super.trimCache(pendingitem);
		// Runs only when some listener other than pendingitem is registered; a lone pendingitem is
		// left as it is.
		if (listeners.size() != 0
				&& (listeners.size() > 1 || listeners.size() == 1
						&& listeners.get(0) != pendingitem)) {
			FileCheckEvent filecheckevent = new FileCheckEvent(
					this);
			if (listeners.size() > 0) {
				registerRowListener(filecheckevent);
				synchronized (listeners) {
					// Walking down from the end puts the re-appended pendingitem past the indices
					// still to visit, so it is not seen again. It stays registered, while every
					// other item moves to the event, which was first registered as a row listener.
					for (int i = listeners.size() - 1; i >= 0; i--) {
						FilteredResult transactionitem = (FilteredResult) listeners
								.remove(i);
						if (transactionitem == pendingitem) {
							listeners
									.add(transactionitem);
						} else {
							transactionitem.addCheckEvent(filecheckevent);
							filecheckevent
									.addItem(transactionitem);
						}
					}

				}
			}
		}
	}

	protected void addListener(FilteredResult transactionitem) {
		synchronized (listeners) {
			listeners.add(transactionitem);
		}
	}

	protected void removeListener(FilteredResult transactionitem) {
		synchronized (listeners) {
			listeners.remove(transactionitem);
		}
	}

	private void registerRowListener(FileCheckEvent filecheckevent) {
		synchronized (rowListeners) {
			rowListeners.add(filecheckevent);
		}
	}

	protected void removeRowListener(FileCheckEvent filecheckevent) {
		synchronized (rowListeners) {
			rowListeners.remove(filecheckevent);
		}
	}

	protected void notifyUpdate(byte oldRowId[],
			byte newRowId[]) {
		if (rowListeners.size() > 0) {
			BackupEvent backupevent = new BackupEvent(oldRowId,
					newRowId, null);
			synchronized (rowListeners) {
				for (int i = 0; i < rowListeners.size(); i++) {
					((FileCheckEvent) rowListeners.get(i))
							.rowUpdated(backupevent);
				}

			}
		}
	}

	protected void notifyDelete(byte rowId[]) {
		if (rowListeners.size() > 0) {
			synchronized (rowListeners) {
				for (int i = 0; i < rowListeners.size(); i++) {
					((FileCheckEvent) rowListeners.get(i))
							.rowDeleted(rowId);
				}

			}
		}
	}

	protected abstract int getDefaultFetchSize();

	public KeyValueIndex getContext(int i) {
		if (i <= 0) {
			i = getDefaultFetchSize();
		}
		// The pool key is three chars: fetch size, record count and flag count. A fetch size of 1
		// on a 3-column table with no flags gives the chars 1, 3, 0.
		StringBuffer stringbuffer = new StringBuffer(3);
		stringbuffer.append((char) i);
		stringbuffer.append((char) getRecordCount());
		stringbuffer.append((char) getFlagCount());
		String s = stringbuffer.toString();
		KeyValueIndex context;
		synchronized (queryCache) {
			// Removing rather than reading hands each pooled context to one caller; a reused
			// context has count and modified reset.
			context = (KeyValueIndex) queryCache.remove(s);
			if (context == null) {
				context = new KeyValueIndex(i, getRecordCount(),
						getFlagCount());
			} else {
				context.count = 0;
				context.modified = false;
			}
		}
		return context;
	}

	protected void releaseContext(DataGrid block) {
		if (block != null) {
			block.clearWarnings();
			StringBuffer stringbuffer = new StringBuffer(3);
			stringbuffer.append((char) block.rows);
			stringbuffer.append((char) block.cols);
			stringbuffer.append((char) block.capacity);
			// getContext finds this block again only when its rows, cols and capacity equal the
			// requested fetch size, record count and flag count.
			String s = stringbuffer.toString();
			synchronized (queryCache) {
				// Past 50 pooled contexts the whole pool is dropped before adding; a block with a
				// matching key replaces the one already stored.
				if (queryCache.size() > 50) {
					queryCache.clear();
				}
				queryCache.put(s, block);
			}
		}
	}
}
