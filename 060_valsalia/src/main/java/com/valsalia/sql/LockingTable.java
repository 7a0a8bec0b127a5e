package com.valsalia.sql;

import com.valsalia.collection.KeySet;
import com.valsalia.concurrent.FileConfig;
import com.valsalia.concurrent.LockHandle;
import com.valsalia.encoder.BinaryOperation;
import com.valsalia.encoder.ExpressionOperators;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.Constants;
import com.valsalia.global.ObjectList;
import com.valsalia.global.RecordList;
import com.valsalia.global.SQLState;
import com.valsalia.global.TableCache;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.common.ArrayResultSet;
import com.valsalia.sql.common.FieldDescriptor;
import com.valsalia.sql.common.ResultColumn;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

/**
 * Tracks row locks in lockMap by key bytes, with TABLE_HEADER_KEY standing for a lock on the whole
 * table, and pools record buffers by their dimensions.
 */
public abstract class LockingTable extends AbstractTable {

	/**
	 * The keys of all locked objects and their lock handlers;
	 */
	private TableCache lockMap = new TableCache(100);

	/**
	 * Listeners that are informed by flushCache.
	 */
	private ObjectList listeners = new ObjectList();

	/**
	 * Row notifiers that receive row updates and changes.
	 */
	private RecordList notifiers = new RecordList();

	/**
	 * Reusable record buffers keyed by their dimensions.
	 */
	private TableCache bufferPool = new TableCache();

	protected abstract byte[] transformRow(byte[] bytes, int length) throws SQLException;

	/**
	 * Reads the row of the key into the buffer.
	 * 
	 * @return True if a row was read.
	 */
	protected boolean fetchRow(ConnectionState c, byte[] key, RecordBuffer rb, int callerId, int index)
			throws SQLException {
		try {
			// The buffer is reset before reading so an empty read reports zero results, not the
			// previous row.
			rb.position = 0;
			rb.resultCount = 0;
			rb.setStatus(0, callerId);
			rb.resultCount = readRow(c, key, callerId, rb.keys, rb, index);

			return rb.resultCount > 0;
		} catch (NullPointerException e) {
			throw SQLState.SQLException("Maybe you are trying to access a closed table.", 393216);
		}
	}

	protected int getExtraSize() {
		return 0;
	}

	protected abstract int readRow(ConnectionState state, byte[] key, int index, byte[][] keys, RecordBuffer rb, int options)
			throws SQLException;

	protected abstract byte[] updateRow(ConnHolder c, byte[] idxBytes, RecordBuffer rb, int[] recno, Object[] value,
			Object[] track, int[] flag, boolean locked, FileConfig config, String encoding) throws SQLException;

	protected abstract boolean deleteRow(ConnHolder c, byte[] idxBytes, boolean locked, FileConfig config, String encoding)
			throws SQLException;

	protected static boolean isNullKey(byte[] k) {
		return (k == null);
	}

	protected LockingTable(String dirPath, String tableName, int connectMode, int formObread, int columnType,
			int pek, int needCode) throws SQLException {
		super(dirPath, tableName, connectMode, formObread, columnType, pek, needCode);
	}

	protected abstract LockHandle lockRow(Object hold, byte[] key, boolean ts, int cp) throws SQLException;

	/**
	 * <p>
	 * Check whether a row is locked, checking the lock status of both the
	 * table header and the row itself.
	 * </p>
	 * 
	 * @param key
	 *            The row key to check.
	 * @return True if the row is locked or the table is locked.
	 */
	protected boolean isRowLocked(byte[] key) throws SQLException {
		// A lock on TABLE_HEADER_KEY counts as a lock on every row.
		return lockMap.get(key) != null || lockMap.get(Constants.TABLE_HEADER_KEY) != null;
	}

	/**
	 * Acquire the lock of a row.
	 * 
	 * @param lockContext
	 *            Locking context object.
	 * @param key
	 *            Key bytes of locking row.
	 * @param ts
	 *            Passed on to lockRow.
	 * @param waitTime
	 *            Time span to wait for the table lock.
	 * @return The new lock handle, or null if the context already holds the
	 *         row or table lock.
	 */
	protected LockHandle acquireLock(Object lockContext, byte[] key, boolean ts, int waitTime) throws SQLException {
		try {
			LockHandle lock = (LockHandle) lockMap.get(key);
			/*
			 * Nothing to do if the context already holds the key lock or the
			 * table lock. Otherwise wait for the table lock to go away until
			 * time is up.
			 */
			if (lock == null) {
				// totalWaited counts 5 ms sleeps and the test is strictly greater; e.g. waitTime
				// 20 sleeps five times, about 25 ms, before failing.
				int totalWaited = 0;
				while ((lock = (LockHandle) lockMap.get(Constants.TABLE_HEADER_KEY)) != null) {
					// The context owns a lock directly or through a BaseConnection whose
					// connectionState is the context.
					if (lock.getOwner() == lockContext || lock.getOwner() instanceof BaseConnection
							&& ((BaseConnection) lock.getOwner()).connectionState == lockContext) {
						return null;
					}
					if (totalWaited > waitTime) {
						throw SQLState.SQLException("Table " + getTableName() + " has been locked by another process",
								721152);
					}
					totalWaited += 5;
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						throw SQLState.SQLException("Table " + getTableName() + " has been locked by another process",
								721152);
					}
				}
			} else if (lock.getOwner() == lockContext || lock.getOwner() instanceof BaseConnection
					&& ((BaseConnection) lock.getOwner()).connectionState == lockContext) {
				return null;
			}
			// Reached when the row is free and no table lock remains, and also when another
			// context holds the row lock; lockRow gets the same waitTime.
			LockHandle newLock = lockRow(lockContext, key, ts, waitTime);
			lockMap.put(ArrayUtil.copyOf(key), newLock);
			return newLock;
		} catch (SQLException sqlex) {
			// The ternary covers only the prefix; " in " and the table name follow in both cases.
			String m = (key == Constants.TABLE_HEADER_KEY ? "Table header " : "Rowid "
					+ ValueConverter.toDisplayString(key, null)) + " in " + getTableName() + " has been locked by another process";
			throw SQLState.SQLException(m, 721152);
		}
	}

	/**
	 * <p>
	 * Block and wait while the row or the table is locked by another context.
	 * </p>
	 * 
	 * @return True if the lock is still held when the time is up.
	 */
	protected boolean waitForLock(ConnectionState state, byte[] key, int timeoutMillis) throws SQLException {
		// If the context holds the row lock, or, with no row lock, the table lock, it never waits.
		LockHandle lock = (LockHandle) lockMap.get(key);
		if (lock != null) {
			if (lock.getOwner() == state || lock.getOwner() instanceof BaseConnection
					&& ((BaseConnection) lock.getOwner()).connectionState == state) {
				return false;
			}
		} else {
			lock = (LockHandle) lockMap.get(Constants.TABLE_HEADER_KEY);
			if (lock != null && (lock.getOwner() == state || lock.getOwner() instanceof BaseConnection
					&& ((BaseConnection) lock.getOwner()).connectionState == state)) {
				return false;
			}
		}
		// timeoutMillis drops by 5 per sleep; e.g. 12 sleeps at 12, 7 and 2, then returns true at
		// -3 if still locked. A zero or negative timeout checks once.
		while (isRowLocked(key)) {
			if (timeoutMillis <= 0) {
				return true;
			} else {
				timeoutMillis -= 5;
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Release lock on one row.
	 * 
	 * @param key
	 *            Row key of locked row.
	 * @param handle
	 *            The lock handle to release.
	 */
	protected void releaseLock(byte[] key, LockHandle handle) throws SQLException {
		// A null handle, as acquireLock returns when the context already held the lock, releases
		// nothing.
		if (handle != null) {
			// The entry is removed before unlocking, so it is gone even if unlock throws.
			lockMap.remove(key);
			LockHandle.unlock(handle);
		}
	}

	/**
	 * Releases the lock of a key if it is held by the given context.
	 * 
	 * @param key
	 *            Key of the locked row.
	 * @return False if unlocking failed.
	 */
	protected boolean matchesBytes(Object lockContext, byte[] key) {
		LockHandle lock;
		// Reading and removing run under the lockMap monitor, so no other block synchronized
		// on lockMap runs between them.
		synchronized (lockMap) {
			// a lock held by another context is left in place
			lock = (LockHandle) lockMap.get(key);
			if (lock != null && lock.getOwner() != lockContext
					&& !(lock.getOwner() instanceof BaseConnection && ((BaseConnection) lock.getOwner()).connectionState == lockContext)) {
				lock = null;
			} else if (lock != null) {
				lockMap.remove(key);
			}
		}
		// Unlocking runs outside the monitor; only an unlock failure returns false, and an absent
		// or foreign lock gives true.
		if (lock != null) {
			try {
				LockHandle.unlock(lock);
			} catch (SQLException se) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Releases the locks of the object's owner and removes it from the
	 * listeners when it is one.
	 */
	protected void notifyTransaction(ClosableObject cg) {
		release(cg.owner);
		if (cg instanceof TableListener) {
			removeListener((TableListener) cg);
		}
	}

	/**
	 * Release lock(s) held by the specified context.
	 * 
	 * @param context
	 *            Context of the connection to release.
	 */
	protected void release(Object context) {
		if (lockMap.size() > 0) {
			// Works on a snapshot of the keys; only handles owned by the context itself are
			// released, not those owned through a BaseConnection.
			Object[] keys = lockMap.keys();
			for (int i = 0; i < keys.length; i++) {
				LockHandle handle = (LockHandle) lockMap.get(keys[i]);
				if (handle != null && handle.getOwner() == context) {
					try {
						// A failure on one lock is ignored so the remaining locks are still
						// released.
						releaseLock((byte[]) keys[i], handle);
					} catch (SQLException se) {
					}
				}
			}
		}
	}

	public boolean isIdle() {
		// Any held lock keeps the table from being idle.
		return super.isIdle() && lockMap.size() == 0;
	}

	public void closeCache() throws SQLException {
		super.closeCache();
		if (lockMap.size() > 0) {
			Object[] locks = null;
			// The map is emptied under its monitor, then handles are unlocked outside it; each
			// failure is skipped so every handle is tried.
			synchronized (lockMap) {
				locks = lockMap.values();
				lockMap.clear();
			}
			for (int i = 0; i < locks.length; i++) {
				try {
					LockHandle.unlock((LockHandle) locks[i]);
				} catch (SQLException se) {
				}
			}
		}
	}

	protected abstract boolean containsKey(byte[] key);

	protected abstract boolean isMarkedDeleted(byte[] key);

	protected abstract byte[] firstKey();

	protected abstract byte[] lastKey();

	protected abstract int getRecordNumber(byte[] key) throws SQLException;

	protected abstract int getRowStatus(byte[] key);

	protected abstract byte[] getKeyAt(int recno);

	public void fillRows(Vector rowRef) throws SQLException {
		if (!isClosed() && lockMap.size() > 0) {
			Object[] locks = null;
			Object[] keys = null;
			// Keys and values are read in one synchronized block, and the loop pairs keys[i] with
			// locks[i].
			synchronized (lockMap) {
				keys = lockMap.keys();
				locks = lockMap.values();
			}
			for (int i = 0; i < keys.length; i++) {
				byte[] k = (byte[]) keys[i];
				rowRef.addElement(new RowRef(((LockHandle) locks[i]).getOwner(), this, k, getRecordNumber(k),
						getLockDescription()));
			}
		}
	}

	protected ResultSet buildResultSet(Vector rowRef, String encoding) throws SQLException {
		// Layout for n = getRecordCount(): 0 record number, 1..n table columns, n+1 status text,
		// n+2 the RowRef; e.g. 5 columns give 8.
		ResultColumn[] columns = new ResultColumn[getRecordCount() + 3];
		columns[0] = new ResultColumn(null, 0, "RECORD NUMBER", Types.INTEGER, 1, 8, 0, 0, encoding);
		for (int i = 0; i < getRecordCount(); i++) {
			columns[1 + i] = Column.toResultColumn(getColumn(i), encoding);
		}
		columns[getRecordCount() + 1] = new ResultColumn(null, 0, "STATUS", Types.VARCHAR, 1, 40, 0, 0, encoding);
		columns[getRecordCount() + 2] = new ResultColumn(null, 0, "STATUS", Types.JAVA_OBJECT, 1, 40, 0, 0, encoding);
		Object[] vals = null;
		RecordList result = new RecordList(rowRef.size());
		if (rowRef.size() > 0) {
			// One buffer of capacity 1 is reused for every row.
			RecordBuffer rowBuffer = acquireBuffer(1);
			for (int i = 0; i < rowRef.size(); i++) {
				RowRef r = (RowRef) rowRef.elementAt(i);
				vals = new Object[columns.length];
				vals[0] = ValueConverter.valueOf(r.recordNumber);
				// If the row cannot be read its column values stay null, but number and status are
				// still filled.
				if (readRow(null, r.key, 1, null, rowBuffer, 0) > 0) {
					for (int j = 0; j < getRecordCount(); j++) {
						vals[1 + j] = readColumn(rowBuffer, columns[1 + j], 0, encoding);
					}
				}
				vals[getRecordCount() + 1] = r.getStatus();
				vals[getRecordCount() + 2] = r;
				result.add(vals);
			}
		}
		return new ArrayResultSet(columns, result, encoding);
	}

	/* query methods */

	protected abstract IndexHandle prepareQuery(int connmode, ColumnRef expr, String encoding) throws SQLException;

	protected abstract boolean runQuery(int connmode, IndexHandle hd, String encoding) throws SQLException;

	protected abstract CacheEntry openCursor(int connmode, ColumnRef expr, IndexHandle hd, String key, int connectMode,
			String encoding) throws SQLException;

	/**
	 * Returns the cached or a newly opened entry for the index expression.
	 * When rows are filtered, only keys of rows matching the expression are
	 * kept.
	 */
	protected CacheEntry openRecord(RowKeyInfo rb, ColumnRef r, int connmode, int options, String encoding, boolean c)
			throws SQLException {

		checkOpen();

		// The expression must be on an index of the data file; a negative position is an internal
		// error.
		int idx = dataFile.indexOf(r.indexKey);
		if (idx < 0) {
			throw SQLState.SQLException("Inner error on query with index expression", 393216);
		}

		IndexHandle hd = null;
		// A handle already prepared on the reference is used instead of calling prepareQuery.
		if (r.handle instanceof IndexHandle) {
			hd = (IndexHandle) r.handle;
		} else {
			hd = prepareQuery(idx, r, encoding);
		}

		String key = ColumnRef.cacheKey(r, hd).toString();
		CacheEntry entry = null;
		// With skipCache set the cache is neither read here nor written in the finally block.
		if (r.skipCache == false) {
			entry = getCache(key, r.skipCache);
			if (entry != null) {
				return entry;
			}
		}

		boolean completed = false;
		try {
			if (runQuery(idx, hd, encoding)) {
				entry = openCursor(idx, r, hd, key, connmode, encoding);
				// rb must be a RecordBuffer here. Each candidate row is reread; rows that cannot
				// be read or have a null first value are dropped before the expression is tested.
				if (r.filterRows) {
					KeySet rset = new KeySet(200);
					RecordBuffer buf = (RecordBuffer) rb;
					entry.reset();
					while (entry.next()) {
						if (!fetchRow(null, entry.current(), buf, 1, options) || isNullKey(buf.values[0])) {
							continue;
						}
						if (ExpressionOperators.toBooleanValue(r, connmode, encoding)) {
							rset.add(entry.current());
						}
					}
					// The filtered keys replace the entry, keeping its source.
					entry = new RowCache(key, rset, entry.source);
				}
			} else {
				// the miss is cached under the key as well
				entry = ExpressionIndex.empty(key);
			}
			completed = true;
			return entry;
		} finally {
			// The entry is cached when the block completes, including an empty result. A failed
			// query puts null, which only clears the PENDING reservation.
			if (r.skipCache == false) {
				putCache(key, completed ? entry : null);
			}
		}
	}

	protected abstract Object readColumn(Object buf, FieldDescriptor field, int connmode, String encoding)
			throws SQLException;

	/**
	 * rb must be a RecordBuffer. Unlike openRecord, rows with a null first value are still tested;
	 * unreadable rows are skipped.
	 */
	public Object readValue(RowKeyInfo rb, CacheEntry entry, BinaryOperation r, int connmode, int options, String encoding)
			throws SQLException {
		KeySet rset = new KeySet(200);
		entry.reset();
		RecordBuffer buf = (RecordBuffer) rb;
		while (entry.next()) {
			if (!fetchRow(null, entry.current(), buf, 1, options)) {
				continue;
			}
			if (ExpressionOperators.toBooleanValue(r, connmode, encoding)) {
				rset.add(entry.current());
			}
		}
		return rset;
	}

	protected abstract byte[] serializeRow(ConnHolder c, int[] recno, Object[] keys, Object[] oldKeys, FileConfig config,
			String encoding) throws SQLException;

	/* modifying methods */

	public abstract boolean insert(IndexKeyRef r) throws SQLException;

	public abstract void update(IndexKeyRef r) throws SQLException;

	public abstract void applyChange(IndexKeyRef r, boolean ts) throws SQLException;

	protected void flushCache(ClosableObject target) throws SQLException {
		super.flushCache(target);
		// Notification is built only when a listener other than target is registered.
		if (listeners.size() != 0 && (listeners.size() > 1 || (listeners.size() == 1 && listeners.get(0) != target))) {
			ChangeNotifier inform = new ChangeNotifier(this);
			if (listeners.size() > 0) {
				addNotifier(inform);
				synchronized (listeners) {
					// every listener but the target is taken out and attached to the notifier
					for (int i = listeners.size() - 1; i >= 0; i--) {
						TableListener l = (TableListener) listeners.removeAt(i);
						if (l == target) {
							listeners.add(l);
						} else {
							l.attach(inform);
							inform.register(l);
						}
					}
				}
			}
		}
	}

	protected void addListener(TableListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	protected void removeListener(TableListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	private void addNotifier(ChangeNotifier notifier) {
		synchronized (notifiers) {
			notifiers.add(notifier);
		}
	}

	protected void removeNotifier(ChangeNotifier notifier) {
		synchronized (notifiers) {
			notifiers.remove(notifier);
		}
	}

	protected void notifyRowUpdate(byte[] o, byte[] n) {
		// The unsynchronized size check skips locking when there are no notifiers; the list itself
		// is walked under its monitor.
		if (notifiers.size() > 0) {
			// One RowChange is shared by all notifiers.
			RowChange inform = new RowChange(o, n, null);
			synchronized (notifiers) {
				for (int i = 0; i < notifiers.size(); i++) {
					ChangeNotifier notifier = (ChangeNotifier) notifiers.get(i);
					notifier.rowUpdated(inform);
				}
			}
		}
	}

	protected void notifyRowChange(byte[] h) {
		if (notifiers.size() > 0) {
			synchronized (notifiers) {
				for (int i = 0; i < notifiers.size(); i++) {
					ChangeNotifier notifier = (ChangeNotifier) notifiers.get(i);
					notifier.rowChanged(h);
				}
			}
		}
	}

	protected abstract int getDefaultRowSize();

	public RecordBuffer acquireBuffer(int capacity) {
		// A zero or negative capacity falls back to getDefaultRowSize().
		if (capacity <= 0) {
			capacity = getDefaultRowSize();
		}
		// The pool key packs capacity, column count and extra size as one char each, keeping the
		// low 16 bits; e.g. 1, 5, 0 gives a 3-char key.
		StringBuffer buffer = new StringBuffer(3);
		buffer.append((char) capacity);
		buffer.append((char) getRecordCount());
		buffer.append((char) getExtraSize());
		String k = buffer.toString();

		RecordBuffer r = null;
		synchronized (bufferPool) {
			// remove hands a pooled buffer to one caller only; a reused buffer is reset to no
			// results and not in use.
			r = (RecordBuffer) bufferPool.remove(k);
			if (r == null) {
				r = new RecordBuffer(capacity, getRecordCount(), getExtraSize());
			} else {
				r.resultCount = 0;
				r.inUse = false;
			}
		}
		return r;
	}

	protected void releaseBuffer(RowKeyInfo buffer) {
		if (buffer != null) {
			buffer.reset();
			StringBuffer b = new StringBuffer(3);
			// The key is built as in acquireBuffer, so a returned buffer is found again for the
			// same dimensions.
			b.append((char) buffer.capacity);
			b.append((char) buffer.columns);
			b.append((char) buffer.valueSize);
			String k = b.toString();
			synchronized (bufferPool) {
				// Past 50 entries the whole pool is dropped before this buffer is added.
				if (bufferPool.size() > 50) {
					bufferPool.clear();
				}
				bufferPool.put(k, buffer);
			}
		}
	}
}
