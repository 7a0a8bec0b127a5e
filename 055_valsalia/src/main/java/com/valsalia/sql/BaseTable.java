/*
 * Adds record-level locking, pooled record blocks, cursor building from WHERE-style conditions,
 * and index registration on top of AbstractTable, and leaves the physical storage to subclasses.
 * Record locks live in lockCache keyed by record number, with key 0 treated as the whole-table
 * header lock. Lock acquisition first waits for any foreign header lock, then asks lockRecord for
 * the record lock. fetchEntry turns a condition into a cursor in one of two ways: directly as
 * record numbers, or through encodeKey and openIndexScan. Cursors are cached by a text key, and
 * fetchRecord, skipRecord and an expression test can filter them afterwards. Statements registered
 * as listeners receive a RowBuffer2 when another statement flushes, and notifyTriggers feeds that
 * buffer.
 */
package com.valsalia.sql;

import com.valsalia.bytes.IntRowList;
import com.valsalia.cache.AggregateFunction;
import com.valsalia.cache.BinaryExpr;
import com.valsalia.cache.ColumnRef;
import com.valsalia.cache.Expression;
import com.valsalia.cache.ExprOperators;
import com.valsalia.cache.FunctionCall;
import com.valsalia.cache.Table;
import com.valsalia.cache.ParenExpr;
import com.valsalia.cache.UnaryExpr;
import com.valsalia.concurrent.CacheConfig;
import com.valsalia.concurrent.LockHandle;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.BucketTable;
import com.valsalia.global.ByteUtils;
import com.valsalia.global.IntHashMap;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.RecordList;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.common.ColumnBase;
import com.valsalia.sql.common.TableInfo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Subclasses supply reading, decoding, key encoding and index scans. This class coordinates locks,
 * caches and index lists around them.
 */
public abstract class BaseTable extends AbstractTable {
	/**
	 * Its base name becomes the table name passed to the superclass. Both getters return this same
	 * reference.
	 */
	protected VirtualFile lockManager = null;
	/**
	 * Maps a record number to the LockHandle held on it. Key 0 is read as the header lock by
	 * acquireLock, isLocked and waitForLock. Some methods synchronize on this map and others read
	 * it without a lock.
	 */
	private IntHashMap lockCache = new IntHashMap(100);
	public static final int MODE_SHARED = 2;
	public static final int MODE_NONE = 0;
	public static final int MODE_EXCLUSIVE = 1;
	/**
	 * Source array for readBuffer, which copies its full length.
	 */
	protected byte[] buffer = null;
	/**
	 * FilteredSelector statements that flushPending hands a RowBuffer2 to when a different
	 * statement flushes.
	 */
	private RecordList listeners = new RecordList();
	/**
	 * RowBuffer2 instances that notifyTriggers feeds with each row passed to it.
	 */
	private ObjectArrayList triggers = new ObjectArrayList();
	/**
	 * Zero means not yet computed. computeRecordsPerBlock sets it once.
	 */
	int recordsPerBlock = 0;
	/**
	 * Holds TypedValue blocks for non-RowStore statements, keyed by a three-character string made
	 * of block size, column count and record size.
	 */
	private BucketTable rowPool = new BucketTable();
	/**
	 * Holds IntArrayBuffer blocks for RowStore statements. computeRecordsPerBlock also uses it as
	 * its lock.
	 */
	private BucketTable cursorPool = new BucketTable();
	/**
	 * createExpressionIndex replaces this with a new array each time it adds a handle. release
	 * sets it to null.
	 */
	protected transient Object[] indexHandles = null;
	/**
	 * One list per column plus a last slot for entries bound through expressions. It is created on
	 * the first addIndexEntry.
	 */
	protected transient ObjectArrayList[] columnIndexLists = null;
	/**
	 * Its sink is passed to createIndex for temporary indexes. It is null when no temporary index
	 * exists.
	 */
	protected RowEventDispatcher tempIndexSet;

	public VirtualFile getLockManager() {
		return this.lockManager;
	}

	/**
	 * Reads up to size records starting at recordNumber into block and returns whether any were
	 * read. A NullPointerException from anywhere in the read is turned into an SQLException with
	 * code 393216.
	 */
	protected boolean fetchRecord(TransactionContext context, int recordNumber, ByteBlock block, int size, int limit)
			throws SQLException {
		try {
			// Reset first, so a read that returns nothing leaves the block empty rather than
			// holding stale rows.
			block.count = 0;
			block.length = 0;
			block.clearRange(0, size);
			block.length = readRecords(context, recordNumber, size, block, limit);
			if (block.length > 0) {

				// A TypedValue stores only the first record number. An IntArrayBuffer stores one
				// number per row: starting at 10 with 3 rows read gives 10, 11 and 12.
				if (block instanceof TypedValue)
					((TypedValue) block).nullMarker = recordNumber;
				else {
					for (int i = 0; i < block.length; ++i) {
						((IntArrayBuffer) block).keyIndexes[i] = (recordNumber + i);
					}
				}
			} else {

				// On a miss, the marker is one above the value of openStream(false, limit), the
				// same bound fetchEntry uses as the highest record number.
				if (block instanceof TypedValue)
					((TypedValue) block).nullMarker = (openStream(false, limit) + 1);
				else {
					((IntArrayBuffer) block).keyIndexes[0] = (openStream(false, limit) + 1);
				}
			}

			return block.length > 0;
		} catch (NullPointerException e) {
		}

		// Reached only when the try block threw a NullPointerException.
		throw SQLState.SQLException(
				"Maybe you are trying to access a closed table.", 393216);
	}

	protected abstract int getRecordSize();

	protected abstract Object decodeField(byte[] data, int offset,
			ColumnBase column, int flags, String encoding)
			throws SQLException;

	/**
	 * Returns how many records were placed in block. fetchRecord treats zero or less as no record.
	 */
	protected abstract int readRecords(TransactionContext context,
			int recordNumber, int count, ByteBlock block, int limit)
			throws SQLException;

	protected abstract boolean scanRecords(QueryResultSet resultSet, int recordNumber,
			ByteBlock block, int[] columns, Object[] values,
			Object[] bounds, int[] flags,
			boolean forward, int start, int limit, String encoding)
			throws SQLException;

	protected abstract boolean openRecordScan(QueryResultSet resultSet, int recordNumber,
			boolean forward, int limit, String encoding)
			throws SQLException;

	/**
	 * True excludes the row at that position from the results of fetchEntry and filterRecords.
	 */
	protected abstract boolean skipRecord(ByteBlock block, int row)
			throws SQLException;

	protected abstract boolean compareKeyBytes(byte[] key, int recordNumber)
			throws SQLException;

	/**
	 * Returns the same reference as getLockManager.
	 */
	public VirtualFile getLockManagerCopy() {
		return lockManager;
	}

	/**
	 * lockManager must be non-null, because its base name is read before the field is set.
	 */
	protected BaseTable(String path, VirtualFile lockManager, int encoding,
			int path2Table, int dirty, int fileAccess) throws SQLException {
		super(path, lockManager.getBaseName(), encoding, path2Table, dirty,
				fileAccess);
		this.lockManager = lockManager;
	}

	/**
	 * Called by acquireLock only after the cache check and the header wait. acquireLock caches
	 * what this returns under recordNumber.
	 */
	protected abstract LockHandle lockRecord(Object owner, int recordNumber,
			boolean shareLock, int timeout) throws SQLException;

	/**
	 * Returns null when the owner already holds the record lock or the header lock, either
	 * directly or through an AbstractConnection whose session is the owner. releaseLock ignores
	 * null, so the caller has nothing extra to free. A record with no cached lock first waits in 5
	 * ms steps while another owner holds the header. With timeout 12 the loop sleeps at i of 0, 5
	 * and 10, then fails when i reaches 15.
	 */
	protected LockHandle acquireLock(Object owner, int recordNumber,
			boolean shareLock, int timeout) throws SQLException {
		try {
			LockHandle lock = (LockHandle) this.lockCache.get(recordNumber);
			if (lock == null) {
				LockHandle headerLock;
				int i = 0;

				// wait while the table header is locked by someone else
				while ((headerLock = (LockHandle) this.lockCache.get(0)) != null) {
					if ((headerLock.getOwner() == owner)
							|| ((headerLock.getOwner() instanceof AbstractConnection) && (((AbstractConnection) headerLock
									.getOwner()).session == owner))) {
						// The owner holds the whole table, so no record lock is taken.
						return null;
					}
					if (i > timeout) {
						throw SQLState.SQLException("Table " + getName()
								+ " has been locked by another process", 721152);
					}
					i += 5;
					try {
						Thread.sleep(5L);
					} catch (InterruptedException e) {
						// The interrupt flag is restored before the wait is reported as a lock
						// failure.
						Thread.currentThread().interrupt();
						throw SQLState.SQLException("Table " + getName()
								+ " has been locked by another process", 721152);
					}
				}
			} else if ((lock.getOwner() == owner)
					|| ((lock.getOwner() instanceof AbstractConnection) && (((AbstractConnection) lock
							.getOwner()).session == owner))) {
				return null;
			}
			// Reached when no lock is cached, or when a lock is cached for another owner. put
			// replaces whatever entry was cached for this number.
			LockHandle acquired = lockRecord(owner, recordNumber, shareLock, timeout);
			this.lockCache.put(recordNumber, acquired);
			return acquired;
		} catch (SQLException e) {
			// Every SQLException here, including one from lockRecord, is rethrown with code
			// 721152. The message names the table header when the record number is 0.
			throw SQLState.SQLException(
					(recordNumber == 0 ? "Table header "
							: new StringBuffer().append("Record of ")
									.append(recordNumber).toString())
							+ " in " + getName()
							+ " has been locked by another process", 721152);
		}
	}

	/**
	 * A null lock, as acquireLock returns for an owner that already holds the lock, does nothing.
	 */
	protected void releaseLock(int recordNumber, LockHandle lock)
			throws SQLException {
		if (lock != null) {
			this.lockCache.remove(recordNumber);
			LockHandle.release(lock);
		}
	}

	/**
	 * True when either the record or the header has a cached lock, whoever owns it.
	 */
	protected boolean isLocked(int recordNumber) throws SQLException {
		return (this.lockCache.get(recordNumber) != null)
				|| (this.lockCache.get(0) != null);
	}

	/**
	 * Returns true if the record is still locked when the timeout runs out, and false once it is
	 * free. It also returns false when the context owns the record lock, or owns the header lock
	 * while the record has none. With timeout 10 the loop sleeps twice, with timeout at 5 and then
	 * 0, and then returns true.
	 */
	protected boolean waitForLock(TransactionContext context, int recordNumber,
			int timeout) throws SQLException {
		LockHandle lock = (LockHandle) this.lockCache.get(recordNumber);
		if (lock != null) {
			if ((lock.getOwner() == context)
					|| ((lock.getOwner() instanceof AbstractConnection) && (((AbstractConnection) lock
							.getOwner()).session == context))) {
				return false;
			}
		} else {
			LockHandle headerLock = (LockHandle) this.lockCache.get(0);
			if ((headerLock != null)
					&& ((headerLock.getOwner() == context) || ((headerLock.getOwner() instanceof AbstractConnection) && (((AbstractConnection) headerLock
							.getOwner()).session == context)))) {
				return false;
			}
		}
		while (isLocked(recordNumber)) {
			if (timeout <= 0) {
				return true;
			}
			timeout -= 5;
			try {
				// An interrupt ends only the current sleep, and polling goes on.
				Thread.sleep(5L);
			} catch (InterruptedException e) {
			}
		}
		return false;
	}

	/**
	 * keyBytes is decoded with ByteUtils.bytesToInt, the reverse of the ByteUtils.toBytes encoding
	 * that collectEntries puts into each RecordRef.
	 */
	protected boolean validateEntry(Object owner, byte[] keyBytes) {
		return releaseLockIfOwned(owner, ByteUtils.bytesToInt(keyBytes));
	}

	/**
	 * Returns false only when releasing an owned lock throws. A missing lock or a foreign lock
	 * leaves the method returning true.
	 */
	protected boolean releaseLockIfOwned(Object owner, int recordNumber) {
		LockHandle lock;
		synchronized (this.lockCache) {
			// Removing and then putting back inside one synchronized block keeps other
			// synchronized users of lockCache from seeing the gap.
			lock = (LockHandle) this.lockCache.remove(recordNumber);

			// put back a lock that belongs to another owner
			if ((lock != null)
					&& (lock.getOwner() != owner)
					&& (!(lock.getOwner() instanceof AbstractConnection) || (((AbstractConnection) lock
							.getOwner()).session != owner))) {
				this.lockCache.put(recordNumber, lock);
				lock = null;
			}
		}
		if (lock != null) {
			try {
				LockHandle.release(lock);
			} catch (SQLException esql) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Frees locks held by the statement's connection and unregisters the statement if it is a
	 * listener.
	 */
	protected void flushCache(BaseStatement statement) {
		evict(statement.connection);
		if ((statement instanceof FilteredSelector)) {
			removeListener((FilteredSelector) statement);
		}
	}

	/**
	 * Matches owner by identity only, without the session check that acquireLock uses. Release
	 * failures are ignored.
	 */
	protected void evict(Object owner) {
		if (this.lockCache.size() > 0) {
			// A snapshot of the keys, so releaseLock removing entries does not disturb the loop.
			int[] keys = this.lockCache.keys();
			for (int i = 0; i < keys.length; ++i) {
				LockHandle lock = (LockHandle) this.lockCache.get(keys[i]);
				if ((lock == null) || (lock.getOwner() != owner))
					continue;
				try {
					releaseLock(keys[i], lock);
				} catch (SQLException e) {
				}
			}
		}
	}

	/**
	 * A table that still has cached record locks reports itself invalid.
	 */
	public boolean isValid() {
		return (super.isValid()) && (this.lockCache.size() == 0);
	}

	/**
	 * Locks are taken out of the cache under its lock and released afterwards, ignoring failures.
	 * The finally block drops the index arrays even if super.release throws.
	 */
	public void release() throws SQLException {
		try {
			super.release();
			if (this.lockCache.size() > 0) {
				Object[] locks;
				synchronized (this.lockCache) {
					locks = this.lockCache.values();
					this.lockCache.clear();
				}
				for (int i = 0; i < locks.length; ++i)
					try {
						LockHandle.release((LockHandle) locks[i]);
					} catch (SQLException e) {
					}
			}
			this.listeners.clear();
			this.triggers.clear();
		} finally {
			this.indexHandles = null;
			this.columnIndexLists = null;
		}
	}

	/**
	 * Adds one RecordRef per cached lock, unless the whole table is locked.
	 */
	public void collectEntries(Vector vector) throws SQLException {
		if ((!isLocked()) && (this.lockCache.size() > 0)) {
			int[] keys;
			Object[] locks;
			// Keys and values are read in one synchronized block, so both arrays come from the
			// same state of the map.
			synchronized (this.lockCache) {
				keys = this.lockCache.keys();
				locks = this.lockCache.values();
			}
			for (int i = 0; i < keys.length; ++i)
				vector.addElement(new RecordRef(
						((LockHandle) locks[i]).getOwner(), this, ByteUtils
								.toBytes(keys[i]), keys[i], getStatusText()));
		}
	}

	/**
	 * Result columns are the record number, every table column, STATUS and LOCK. A three-column
	 * table gives six, with STATUS at position 4 and LOCK at 5. A record that cannot be read
	 * leaves its column values null.
	 */
	protected ResultSet buildResultSet(Vector vector,
			String encoding) throws SQLException {
		ColumnBase[] columns = new ColumnBase[getColumnCount() + 3];
		columns[0] = new Row(null, 0, "RECORD NUMBER", 4, 1, 8, 0,
				0, encoding);
		for (int i = 0; i < getColumnCount(); ++i) {
			columns[(1 + i)] = getLock(i);
		}
		columns[(getColumnCount() + 1)] = new Row(null, 0,
				"STATUS", 12, 1, 40, 0, 0, encoding);
		columns[(getColumnCount() + 2)] = new Row(null, 0, "LOCK",
				2000, 1, 40, 0, 0, encoding);

		ObjectArrayList rowList = new ObjectArrayList(vector.size());
		if (vector.size() > 0) {
			// One single-record block is reused for every entry.
			TypedValue block = new TypedValue(1, getColumnCount(),
					getRecordSize());
			for (int i = 0; i < vector.size(); ++i) {
				RecordRef record = (RecordRef) vector.elementAt(i);
				Object[] row = new Object[columns.length];
				row[0] = ValueConverter.boxInt(record.index);

				if (readRecords(null, record.index, 1, block, 0) > 0) {
					for (int j = 0; j < getColumnCount(); ++j) {
						row[(1 + j)] = decodeField(block.buffer, block.count
								* block.elemSize, columns[(1 + j)], 0, encoding);
					}
				}
				row[(getColumnCount() + 1)] = record.getPath();
				row[(getColumnCount() + 2)] = record;
				rowList.add((Object) row);
			}
		}
		return new RowReader(columns, rowList, true, 0, encoding);
	}

	/**
	 * Builds the cursor for one indexed or record-number condition. Every return in the try passes
	 * through the finally block, so empty and record-number cursors are cached under cacheKey just
	 * like index cursors. Optional conditions skip both the cache lookup and the cache store.
	 */
	protected ChunkedSource fetchEntry(GridBuffer grid,
			ExpressionNode2 condition, int size, int limit, String encoding,
			boolean ordered) throws SQLException {
		checkOpen();
		Object value = BinaryExpr.evaluate(condition.operator, condition.right, 0,
				encoding);

		// The key combines the condition text with its evaluated value, so the same condition with
		// a different bound value gets its own cache entry.
		String cacheKey = ExpressionNode2.appendTo(condition, value).toString();

		ChunkedSource cursor = null;
		if (!(condition.optional)) {
			cursor = getEntry(cacheKey, condition.optional);
			if (cursor != null) {
				return cursor;
			}
		}
		boolean rowidScan = false;
		try {
			// Negative results other than -1 and -2 are treated as an inner error further down.
			int indexKind = pool.indexOf(condition.label);
			if ((indexKind == -2) || (indexKind == -1)) {
				// the condition works on record numbers directly
				rowidScan = true;
				// For operator 25 with a number, the result is one record if it lies between 1 and
				// the record count, otherwise an empty cursor.
				if ((condition.operator == 25) && ((value instanceof Number))) {
					// With a record count of 5, the value 7 yields an empty cursor and the value 3
					// a one-record cursor.
					int intValue = ((Number) value).intValue();
					if ((intValue < 1)
							|| (intValue > openStream(false, limit))) {
						cursor = RecordNumberCursor.createEmpty(cacheKey);
					} else {
						IntList rows = new IntList(1);
						rows.add(intValue);
						cursor = new RecordNumberCursor(cacheKey, rows,
								condition.priority);
					}
					return cursor;
				}
				IntRowList scope = null;
				// A single number is turned into a scope with 1 and the record count as bounds.
				if ((value instanceof Number)) {
					scope = RowidScope.calculateScope(1,
							openStream(false, limit), condition.operator,
							((Number) value).intValue());
				} else if ((value instanceof Object[])) {
					// The array path keeps the numbers in their given order. Duplicates are not
					// removed.
					Object[] values = (Object[]) value;
					IntList rows = new IntList(values.length);
					// Non-numeric entries are dropped; for operator 35, so are numbers outside 1 to
					// the record count.
					for (int i = 0; i < values.length; ++i) {
						if (!(values[i] instanceof Number))
							continue;
						int intValue = ((Number) values[i]).intValue();
						if (condition.operator == 35) {
							if ((intValue <= 0)
									|| (intValue > openStream(false, limit)))
								continue;
							rows.add(intValue);
						} else {
							rows.add(intValue);
						}
					}

					// operator 36 needs exactly two numbers with the first not above the second.
					// Anything else leaves scope null, which yields an empty cursor.
					if ((condition.operator == 35) && (rows.size() > 0)) {
						// one single-record range per value, as calculateScope gives for one
						scope = new IntRowList(rows.size());
						// The values 4 and 9 become the pairs 4 to 4 and 9 to 9.
						for (int i = 0; i < rows.size(); ++i)
							scope.addPair(rows.get(i), rows.get(i));
					} else if ((condition.operator == 36) && (rows.size() == 2) && (rows
									.get(0) <= rows.get(1))) {
						scope = RowidScope.calculateRange(1,
								openStream(false, limit), condition.operator,
								rows.get(0), rows.get(1));
					}
				}
				// Reached for operator 35 with no numbers kept, for operator 36 with a wrong count
				// or reversed bounds, and for any other operator given an array.
				if (scope == null) {
					cursor = RecordNumberCursor.createEmpty(cacheKey);
					return cursor;
				}
				cursor = RowidScope.createRowidList(cacheKey, scope);
				return cursor;
			}

			// Only non-negative values name an index here.
			if (indexKind < 0) {
				throw SQLState.SQLException(
						"Inner error on query with index expression", 393216);
			}

			byte[][] keys;
			// For these operators value must be an Object[]. Each element becomes a low and high
			// key pair, low at 2i and high at 2i+1.
			if ((condition.operator == 36) || (condition.operator == 35)) {
				Object[] values = (Object[]) value;

				if (condition.operator == 36) {
					// The two bounds must give Boolean true under operator 30, or the cursor is
					// empty.
					Object result = ExprOperators.operate(30, values[0],
							values[1], size, encoding);

					if ((!(result instanceof Boolean))
							|| (!(Boolean) result)) {
						cursor = RecordNumberCursor.createEmpty(cacheKey);
						return cursor;
					}
				} else if (values.length == 0) {
					cursor = RecordNumberCursor.createEmpty(cacheKey);
					return cursor;
				}
				keys = new byte[values.length * 2][];
				for (int i = 0; i < values.length; ++i) {
					byte[][] encoded = encodeKey(indexKind, values[i],
							encoding);
					keys[(i * 2 + 0)] = encoded[0];
					keys[(i * 2 + 1)] = encoded[1];
				}
				// With several values, the pairs are sorted together, with the high keys given to
				// sortParallel first and the lows carried alongside. The pairs are then laid out
				// again in that order.
				if ((condition.operator == 35) && (values.length > 1)) {
					Object[] highs = new Object[values.length];
					Object[] lows = new Object[values.length];
					for (int i = 0; i < values.length; ++i) {
						highs[i] = keys[(i * 2 + 1)];
						lows[i] = keys[(i * 2 + 0)];
					}
					ArrayUtil.sortParallel(highs, lows, 0, values.length,
							encoding);
					keys = new byte[values.length * 2][];
					for (int i = 0; i < values.length; ++i) {
						keys[(i * 2 + 0)] = ((byte[]) lows[i]);
						keys[(i * 2 + 1)] = ((byte[]) highs[i]);
					}
				}
			} else if (condition.operator == 33) {
				// Operator 33 expects a byte array. If the encoded keys are longer than the
				// prefix, both are cut to its length: a 3-byte prefix with 8-byte keys keeps the
				// first 3 bytes of each. Encoded keys shorter than the prefix yield an empty
				// cursor.
				byte[] prefix = (byte[]) value;
				keys = encodeKey(indexKind, prefix, encoding);
				if (prefix.length != keys[0].length) {
					if (prefix.length >= keys[0].length) {
						cursor = RecordNumberCursor.createEmpty(cacheKey);
						return cursor;
					}
					keys[0] = ArrayUtil.copyRange(keys[0], 0, prefix.length);
					keys[1] = ArrayUtil.copyRange(keys[1], 0, prefix.length);
				}
			} else if ((condition.operator == 76) || (condition.operator == 82)) {
				// Both bounds stay null for operators 76 and 82.
				keys = new byte[2][];
			} else {
				// Any other operator encodes the single value into one low and high pair.
				keys = encodeKey(indexKind, value, encoding);
			}
			if (ordered) {
				// Ordered output survives only for operator 25 on a non-character argument, or for
				// operator 32, and only below 1,000,000 records.
				ordered &= (((condition.operator == 25)
						&& (!(ExprOperators
								.isCharacterData(ExprOperators
										.sqlTypeOf(condition.right)))))
						|| (condition.operator == 32))
						&& (openStream(false, limit) < 1000000);
			}
			// keys is passed as built: null bounds for 76 and 82, one pair for a single value,
			// several pairs for arrays.
			cursor = openIndexScan(indexKind, condition, keys, cacheKey, limit,
					ordered);
			// Each candidate record number, taken from chunkLength, is fetched into grid and
			// re-tested. The new cursor keeps the mode of the index cursor.
			if (condition.resolved) {
				// re-check every candidate record against the full condition
				IntList rows = new IntList(1000);
				ByteBlock block = (ByteBlock) grid;
				cursor.rewind();
				while (cursor.next()) {
					if (fetchRecord(null, cursor.chunkLength(), block, 1, limit)) {
						if ((skipRecord(block, 0))
								|| (!(ExprOperators.evaluateBoolean(condition, size,
										encoding)))) {
							continue;
						}
						rows.add(cursor.chunkLength());
					}
				}
				cursor = new RecordNumberCursor(cacheKey, rows, cursor.mode);
			}

			return cursor;
		} catch (SQLException | RuntimeException e) {
			// a cursor left half built by an exception is not cached; putEntry frees the key
			cursor = null;
			throw e;
		} finally {
			if (cursor != null) {
				// Record-number cursors are marked with eof true and index cursors with false.
				cursor.eof = rowidScan;
			}
			if (!(condition.optional))
				putEntry(cacheKey, cursor);
		}
	}

	/**
	 * Returns an IntList of the record numbers from cursor whose record can be fetched, is not
	 * skipped, and makes expr evaluate true. grid must be a ByteBlock.
	 */
	protected Object filterRecords(GridBuffer grid,
			ChunkedSource cursor, BinaryExpr expr, int size, int limit,
			String encoding) throws SQLException {
		ByteBlock block = (ByteBlock) grid;
		IntList rows = new IntList(cursor.size());
		cursor.rewind();
		while (cursor.next()) {
			if (fetchRecord(null, cursor.chunkLength(), block, 1, limit)) {
				if ((skipRecord(block, 0))
						|| (!(ExprOperators.evaluateBoolean(expr, size,
								encoding)))) {
					continue;
				}
				rows.add(cursor.chunkLength());
			}
		}
		return rows;
	}

	/**
	 * fetchEntry reads element 0 as the low key and element 1 as the high key.
	 */
	protected abstract byte[][] encodeKey(int indexKind, Object value,
			String encoding) throws SQLException;

	protected abstract ChunkedSource openIndexScan(int indexKind,
			ExpressionNode2 condition, byte[][] keys, String cacheKey,
			int limit, boolean ordered) throws SQLException;

	/**
	 * bs must be at least as long as buffer, and buffer must be set.
	 */
	protected void readBuffer(byte[] bs) {
		System.arraycopy(this.buffer, 0, bs, 0, this.buffer.length);
	}

	protected abstract int fetchRows(QueryResultSet resultSet,
			int[] columns, Object[] values,
			Object[] bounds, int limit, String encoding)
			throws SQLException;

	public abstract boolean applyChange(RowCursor3 cursor)
			throws SQLException;

	public abstract void writeRow(RowCursor3 cursor)
			throws SQLException;

	public abstract void commitChange(RowCursor3 cursor,
			boolean commit) throws SQLException;

	/**
	 * Does nothing beyond the superclass unless a listener other than this statement is
	 * registered. A single listener that is the statement itself also returns early. Otherwise one
	 * RowBuffer2 is made, registered as a trigger so notifyTriggers feeds it, and set as the
	 * filter of every other listener.
	 */
	protected void flushPending(BaseStatement statement) throws SQLException {
		super.flushPending(statement);
		if ((this.listeners.size() == 0)
				|| !((this.listeners.size() > 1) || ((this.listeners.size() == 1) && (this.listeners
						.get(0) != statement))))
			return;
		RowBuffer2 rowBuffer = new RowBuffer2(this);
		if (this.listeners.size() > 0) {
			addTrigger(rowBuffer);
			synchronized (this.listeners) {
				for (int i = this.listeners.size() - 1; i >= 0; --i) {
					FilteredSelector selector = (FilteredSelector) this.listeners.get(i);

					if (selector != statement) {
						selector.setFilter(rowBuffer);
						rowBuffer.addHandle(selector);
					}
				}
			}
		}
	}

	/**
	 * flushCache removes the statement again.
	 */
	protected void addListener(FilteredSelector selector) {
		synchronized (this.listeners) {
			this.listeners.add(selector);
		}
	}

	protected void removeListener(FilteredSelector selector) {
		synchronized (this.listeners) {
			this.listeners.removeElement(selector);
		}
	}

	/**
	 * Called from flushPending, so each flush with foreign listeners adds one trigger.
	 */
	private void addTrigger(RowBuffer2 rowBuffer) {
		synchronized (this.triggers) {
			this.triggers.add(rowBuffer);
		}
	}

	protected void removeTrigger(RowBuffer2 rowBuffer) {
		synchronized (this.triggers) {
			this.triggers.removeElement(rowBuffer);
		}
	}

	/**
	 * The size check lets calls with no triggers skip building the Row. One Row is built from
	 * rawData and shared by all triggers.
	 */
	protected void notifyTriggers(int recordNumber, byte[] rawData) {
		if (this.triggers.size() > 0) {
			com.valsalia.cache.Row row = new com.valsalia.cache.Row(recordNumber, ArrayUtil.copyOf(rawData),
					null);
			synchronized (this.triggers) {
				for (int i = 0; i < this.triggers.size(); ++i)
					((RowBuffer2) this.triggers.get(i)).insertEntry(row);
			}
		}
	}

	// picks a block size that fills 512-byte pages reasonably well
	private int computeRecordsPerBlock() {
		// Double-checked under cursorPool. For a 100-byte record, the first loop stays at 8
		// because 9 × 100 is not under 512. The second loop moves to 9, since 800 mod 512 is 288,
		// below 384. It stops there, because 900 mod 512 is 388. The second loop never passes 50.
		if (this.recordsPerBlock == 0) {
			synchronized (this.cursorPool) {
				if (this.recordsPerBlock == 0) {
					int perBlock = 8;

					while ((perBlock + 1) * getRecordSize() < 512) {
						++perBlock;
					}
					while ((getRecordSize() % 512 > 8)
							&& (perBlock * getRecordSize() % 512 < 384)
							&& (perBlock < 50)) {
						++perBlock;
					}
					// set once, so a reader outside the lock never sees a partial value
					this.recordsPerBlock = perBlock;
				}
			}
		}
		return this.recordsPerBlock;
	}

	/**
	 * A blockSize of zero or less uses the computed records per block. A pooled block of the same
	 * shape is reused with its length and modified flag reset. Otherwise a new block is built.
	 */
	public ByteBlock newRecord(BaseStatement statement,
			int blockSize) {
		if (blockSize <= 0)
			blockSize = computeRecordsPerBlock();
		// The three values are stored as chars. releaseRecord builds the same key from rows, cols
		// and elemSize.
		StringBuffer keyBuilder = new StringBuffer(3);
		keyBuilder.append((char) blockSize);
		keyBuilder.append((char) getColumnCount());
		keyBuilder.append((char) getRecordSize());
		String key = keyBuilder.toString();
		ByteBlock block;
		// RowStore statements get IntArrayBuffer blocks and others get TypedValue, the two types
		// fetchRecord handles.
		if ((statement instanceof RowStore))
			synchronized (this.cursorPool) {
				block = (ByteBlock) this.cursorPool.get(key);
				if (block == null) {
					block = new IntArrayBuffer(blockSize,
							getColumnCount(), getRecordSize());
				} else {
					block.length = 0;
					block.modified = false;
				}
			}
		else
			synchronized (this.rowPool) {
				block = (ByteBlock) this.rowPool.get(key);
				if (block == null) {
					block = new TypedValue(blockSize, getColumnCount(),
							getRecordSize());
				} else {
					block.length = 0;
					block.modified = false;
				}
			}
		return block;
	}

	/**
	 * The block is filed under a key built from its own dimensions, so newRecord finds it only
	 * when those match the requested block size, column count and record size. A pool with more
	 * than 50 entries is emptied before the put. A null grid is ignored.
	 */
	protected void releaseRecord(GridBuffer grid) {
		if (grid != null) {
			StringBuffer keyBuilder = new StringBuffer(3);
			keyBuilder.append((char) grid.rows);
			keyBuilder.append((char) grid.cols);
			keyBuilder.append((char) grid.elemSize);
			String key = keyBuilder.toString();
			if ((grid instanceof IntArrayBuffer)) {
				synchronized (this.cursorPool) {
					if (this.cursorPool.size() > 50)
						this.cursorPool.clear();
					this.cursorPool.put(key, grid);
				}
			} else {
				synchronized (this.rowPool) {
					if (this.rowPool.size() > 50)
						this.rowPool.clear();
					this.rowPool.put(key, grid);
				}
			}
		}
	}


	/**
	 * Null entries are ignored, and an entry already listed for that slot is not added twice.
	 */
	private void addIndexEntry(int index, Object entry) {
		if (entry != null) {
			if (this.columnIndexLists == null) {
				this.columnIndexLists = new ObjectArrayList[getColumnCount() + 1];
			}

			if (this.columnIndexLists[index] == null) {
				this.columnIndexLists[index] = new ObjectArrayList(8);
			}

			if (!(this.columnIndexLists[index].contains(entry)))
				this.columnIndexLists[index].add(entry);
		}
	}

	// the last slot holds entries bound to expressions rather than single columns
	protected ObjectArrayList collectIndexEntries(int[] indexes,
			boolean isTemporary) {
		// isTemporary picks only temporary (HashedValue) entries, otherwise only the other kinds. Expression
		// entries come first, then those of the given columns in order, each at most once. The
		// list is empty when nothing is registered.
		ObjectArrayList result = new ObjectArrayList();

		if (this.columnIndexLists == null) {
			return result;
		}

		if (this.columnIndexLists[getColumnCount()] != null) {
			for (int i = 0; i < this.columnIndexLists[getColumnCount()].size(); ++i) {
				Object entry = this.columnIndexLists[getColumnCount()].get(i);

				if ((entry instanceof HashedValue)) {
					if (isTemporary)
						result.add(entry);
				} else if (!(isTemporary)) {
					result.add(entry);
				}
			}
		}
		// An entry listed under several requested columns is added at the first column that has
		// it.
		for (int i = 0; i < indexes.length; ++i) {
			int column = indexes[i];
			if (this.columnIndexLists[column] != null) {
				for (int k = 0; k < this.columnIndexLists[column].size(); ++k) {
					Object entry = this.columnIndexLists[column].get(k);
					if (!(result.contains(entry))) {
						if ((entry instanceof HashedValue)) {
							if (isTemporary)
								result.add(entry);
						} else if (!(isTemporary)) {
							result.add(entry);
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Registers index under every column the expression and forExpression reference. It also
	 * registers index in the expression slot when either walk binds an applicable function. An
	 * unknown column throws code 213249 from bindExpression.
	 */
	public void createIndex(TableRowAccessor accessor, String path,
			Object index, Object expression, Object forExpression) throws SQLException {
		checkOpen();
		TableInfo info = new TableInfo(getName());
		boolean bound = bindExpression(expression, accessor, this, info, path,
				index, expression, forExpression);

		// |= makes the forExpression walk run even when the first walk already returned true.
		if (forExpression != null)
			bound |= bindExpression(forExpression, accessor, this, info, path, index,
					expression, forExpression);
		if (bound)
			addIndexEntry(getColumnCount(), index);
	}

	/**
	 * Only operators 66 and 74 bind argument 1 to the reader. Other applicable functions are left
	 * unchanged.
	 */
	private static void applyExpression(FunctionCall function,
			ValueReader reader) throws SQLException {
		switch (function.getOperator()) {
		case 66:
		case 74:
			function.bind(1, reader);
		}
	}

	/**
	 * Walks the node tree recursively. Column references register index under their column, and
	 * arrays are walked element by element. Returns true when some applicable FunctionCall in the
	 * subtree was bound. Node kinds not listed return false.
	 */
	private static boolean bindExpression(Object node,
			TableRowAccessor accessor, BaseTable table, TableInfo info,
			String path, Object index, Object expression, Object forExpression)
			throws SQLException {
		boolean bound = false;
		if ((node instanceof Expression)) {
			if ((node instanceof ColumnRef)) {
				ColumnRef columnRef = (ColumnRef) node;
				int column = resolveColumn(columnRef, accessor, table, info);
				if (column < 0) {
					throw SQLState.SQLException("Index "
							+ path
							+ " should have an invalid index expression "
							+ expression
							+ (forExpression == null ? ""
									: new StringBuffer().append(" for ")
											.append(forExpression).toString())
							+ ", since failed to find column "
							+ columnRef.getName() + " !", 213249);
				}

				table.addIndexEntry(column, index);
			} else if ((node instanceof FunctionCall)) {
				FunctionCall function = (FunctionCall) node;
				if (FunctionCall.isApplicable(function)) {
					applyExpression(function, accessor);
					bound = true;
				} else {
					bound |= bindExpression(function.getArgs(), accessor, table, info,
							path, index, expression, forExpression);
				}
			} else if ((node instanceof AggregateFunction)) {
				bound = bindExpression(((AggregateFunction) node).getArgument(),
						accessor, table, info, path, index, expression, forExpression);
			} else if ((node instanceof BinaryExpr)) {
				BinaryExpr binary = (BinaryExpr) node;
				// Both operands are always visited.
				bound = (bindExpression(binary.left, accessor, table, info, path, index, expression, forExpression))
						| (bindExpression(binary.right, accessor, table, info, path, index, expression,
								forExpression));
			} else if ((node instanceof UnaryExpr)) {
				bound = bindExpression(((UnaryExpr) node).operand, accessor, table, info,
						path, index, expression, forExpression);
			} else if ((node instanceof ParenExpr)) {
				bound = bindExpression(((ParenExpr) node).operands, accessor, table, info,
						path, index, expression, forExpression);
			} else if ((node instanceof Table)) {
				bound = bindExpression(((Table) node).getValues(), accessor, table, info,
						path, index, expression, forExpression);
			}
		} else if ((node instanceof Object[])) {
			Object[] nodes = (Object[]) node;
			for (int i = 0; i < nodes.length; ++i)
				bound |= bindExpression(nodes[i], accessor, table, info, path, index, expression,
						forExpression);
		}
		return bound;
	}

	/**
	 * Returns the column position, or -1 when no match is found. On success the reference receives
	 * a created column as its value. With table ORDERS, a name of "orders.ID" that finds no column
	 * is renamed to "ID" and looked up again. The qualifier check ignores case and needs at least
	 * one character after the dot.
	 */
	private static int resolveColumn(ColumnRef columnRef,
			TableRowAccessor accessor, BaseTable table, TableInfo info)
			throws SQLException {
		String s = columnRef.getName();
		String tableName = table.getName();
		int index = table.findColumn(s);
		// strip a leading "table." qualifier and retry
		if ((index < 0) && (s.length() > tableName.length() + 1)
				&& (s.charAt(tableName.length()) == '.')
				&& (tableName.equalsIgnoreCase(s.substring(0, tableName.length())))) {
			columnRef.setName(s.substring(tableName.length() + 1));
			index = table.findColumn(columnRef.getName());
		}
		if (index < 0)
			return -1;
		columnRef.setValue(table.createColumn(accessor, -1, info, index,
				table.tableName));
		return index;
	}

	protected abstract int findColumn(String name);

	protected abstract Row createColumn(ValueReader reader,
			int position, TableInfo info, int column,
			String path2Table) throws SQLException;

	/**
	 * Walks the tree the same way as bindExpression, but registers nothing. It throws code 213249
	 * for any column reference that cannot be resolved, and binds applicable functions along the
	 * way.
	 */
	protected static void validateDefault(Object node,
			TableRowAccessor accessor, BaseTable table, TableInfo info)
			throws SQLException {
		int index = 0;
		if ((node instanceof Expression)) {
			if ((node instanceof ColumnRef)) {
				ColumnRef columnRef = (ColumnRef) node;
				if (resolveColumn(columnRef, accessor, table, info) < 0) {
					throw SQLState.SQLException("Default "
							+ node
							+ " is an invalid expression since failed to parse "
							+ columnRef.getName() + " !", 213249);
				}
			} else if ((node instanceof FunctionCall)) {
				if (FunctionCall.isApplicable((FunctionCall) node)) {
					applyExpression((FunctionCall) node, accessor);
					index = 1;
				} else {
					validateDefault(((FunctionCall) node).getArgs(), accessor, table,
							info);
				}
			} else if ((node instanceof AggregateFunction)) {
				validateDefault(((AggregateFunction) node).getArgument(), accessor, table,
						info);
			} else if ((node instanceof BinaryExpr)) {
				BinaryExpr binary = (BinaryExpr) node;
				validateDefault(binary.left, accessor, table, info);
				validateDefault(binary.right, accessor, table, info);
			} else if ((node instanceof UnaryExpr)) {
				validateDefault(((UnaryExpr) node).operand, accessor, table, info);
			} else if ((node instanceof ParenExpr)) {
				validateDefault(((ParenExpr) node).operands, accessor, table, info);
			} else if ((node instanceof Table)) {
				validateDefault(((Table) node).getValues(), accessor, table, info);
			}
		} else if ((node instanceof Object[])) {
			Object[] nodes = (Object[]) node;
			for (int i = 0; i < nodes.length; ++i)
				validateDefault(nodes[i], accessor, table, info);
		}
	}

	/**
	 * Runs only when maxEntries is 4096 and delayedCloseMillis exceeds 60000. Candidates are the
	 * listed type codes with a display size under 64, or type -1 with a size from 5 to 31. Each
	 * candidate becomes a row of display size and column position.
	 */
	protected void createTempIndexes(ObjectArrayList handles,
			CacheConfig config) throws SQLException {
		if ((this.maxEntries != 4096) || (config.delayedCloseMillis <= 60000))
			return;
		IntRowList scope = new IntRowList(getColumnCount());
		for (int i = 0; i < getColumnCount(); ++i) {
			ColumnBase column = getLock(i);
			boolean f = false;
			switch (column.getType()) {
			case -7:
			case -6:
			case -5:
			case -3:
			case -2:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 12:
			case 16:
			case 91:
			case 92:
			case 93:
			case 1112:
			case 1116:
				if (column.getDefaultDisplaySize() < 64)
					f = true;
				break;
			case -1:
				if ((column.getDefaultDisplaySize() <= 4)
						|| (column.getDefaultDisplaySize() >= 32))
					break;
				f = true;
			}

			if (!(f))
				continue;
			scope.addRow(new int[] { column.getDefaultDisplaySize(), i });
		}
		if (scope.getPosition() <= 0)
			return;

		scope.filterRows(new int[] { 0, 1 }, new boolean[] { false, false });
		int n = 0;
		int totalSize = 0;
		int maxSize = config.maxCacheSize;
		// A limit of 0 becomes 100000, and values under 100000 are doubled, so 30000 becomes
		// 60000. Each size is display size times limit. With a limit of 60000, sizes 10 and 20 add
		// up to 1,800,000. The loop stops once the total passes maxCacheSize or a product
		// overflows negative.
		int limit = openStream(false, config.maxCacheSize);
		if (limit == 0)
			limit = 100000;
		else if (limit < 100000)
			limit <<= 1;
		this.tempIndexSet = new RowEventDispatcher(this);
		for (int i = 0; i < scope.getPosition(); ++i) {
			int[] entry = scope.getRow(i);

			// The column position is appended as a char, so column 2 adds the character with code
			// 2, not the digit.
			String path = new StringBuffer().append(getName().toUpperCase())
					.append(".").append((char) entry[1]).toString();

			if (pool.indexOf(path) < 0) {
				int size = entry[0] * limit;
				if (size < 0)
					break;

				totalSize += size;
				if (totalSize > maxSize)
					break;

				ColumnRef columnRef = new ColumnRef(
						getLock(entry[1]).getTypeName());
				HashedValue handle = new KeyRangeFilter(this, columnRef);
				createIndex(this.tempIndexSet.sink, "temporary index", handle,
						handle.computeKey(), null);
				this.tempIndexSet.listeners.add(handle);
				// pool maps the path to the handle's position in handles.
				pool.put(path, handles.size());
				handles.add(handle);
			}
		}
		// The dispatcher is dropped when no temporary index was added.
		if (this.tempIndexSet.listeners.size() == 0) {
			this.tempIndexSet = null;
		}
	}

	/**
	 * os holds the node at 0 and a CacheConfig at 1. Column references use the same type and size
	 * filter as createTempIndexes. Functions qualify when byteLength(1) is under 64 and does not
	 * throw. Work is done under the table's monitor, and an existing path returns early.
	 */
	protected void createExpressionIndex(String path, Object[] os)
			throws SQLException {
		if ((os == null) || (this.maxEntries != 4096)) {
			return;
		}
		Object node = os[0];
		CacheConfig config = (CacheConfig) os[1];
		if (((node instanceof ColumnRef))
				&& ((((ColumnRef) node).getValue() instanceof TypedColumn))) {
			TypedColumn column = (TypedColumn) ((ColumnRef) node).getValue();
			boolean f = false;
			switch (column.getType()) {
			case -7:
			case -6:
			case -5:
			case -3:
			case -2:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 12:
			case 16:
			case 91:
			case 92:
			case 93:
			case 1112:
			case 1116:
				if (column.getDefaultDisplaySize() < 64)
					f = true;
				break;
			case -1:
				if ((column.getDefaultDisplaySize() <= 4)
						|| (column.getDefaultDisplaySize() >= 32))
					break;
				f = true;
			}

			if (f) {
				synchronized (this) {
					// The dispatcher is created before the path check, so it can exist without any
					// handle being added.
					if (this.tempIndexSet == null)
						this.tempIndexSet = new RowEventDispatcher(this);
					if (pool.indexOf(path) >= 0)
						return;
					String typeName = column.getTypeName();
					ColumnRef columnRef = new ColumnRef(typeName);
					HashedValue handle;
					// Large tables get a TempIndexLoader and others a KeyRangeFilter. For example,
					// 10000 rows × size 30 = 300000, which is above 262144 and so gives a loader.
					if (openStream(true, config.maxCacheSize)
							* column.getDefaultDisplaySize() > 262144)
						handle = new TempIndexLoader(this, typeName, columnRef,
								ExprOperators.valueSize(node, 1), config);
					else {
						handle = new KeyRangeFilter(this, columnRef);
					}
					createIndex(this.tempIndexSet.sink, "temporary index", handle,
							handle.computeKey(), null);
					this.tempIndexSet.listeners.add(handle);
					// indexHandles is rebuilt as a new array with the new handle last. pool stores
					// the new handle's position, which equals the old array length.
					ObjectArrayList handles = new ObjectArrayList(5);
					if (this.indexHandles != null)
						handles.addArray(this.indexHandles, 0);
					pool.put(path, handles.size());
					handles.add(handle);
					this.indexHandles = handles.toArray();
				}
			}

		} else if ((node instanceof FunctionCall)) {
			FunctionCall function = (FunctionCall) node;
			int estimate;
			try {
				estimate = function.byteLength(1);
				if (estimate >= 64) {
					return;
				}

			} catch (SQLException e2) {
				return;
			}

			synchronized (this) {
				if (this.tempIndexSet == null)
					this.tempIndexSet = new RowEventDispatcher(this);
				if (pool.indexOf(path) >= 0)
					return;
				String text = function.toString();
				Object parsed = QueryExecutor.queryValue(0, text,
						this.tableName);
				HashedValue handle;
				// For functions the threshold is 524288 bytes of estimated rows times byteLength.
				if (openStream(true, config.maxCacheSize) * estimate > 524288)
					handle = new TempIndexLoader(this, text, parsed,
							ExprOperators.valueSize(node, 1), config);
				else {
					handle = new KeyRangeFilter(this, parsed);
				}
				try {
					createIndex(this.tempIndexSet.sink, "temporary index", handle,
							handle.computeKey(), null);
				} catch (SQLException e2) {
					// If creation fails, the handle's state is cleared and neither pool nor
					// indexHandles changes.
					handle.clearState();
					return;
				}
				this.tempIndexSet.listeners.add(handle);
				ObjectArrayList handles = new ObjectArrayList(5);
				if (this.indexHandles != null)
					handles.addArray(this.indexHandles, 0);
				pool.put(path, handles.size());
				handles.add(handle);
				this.indexHandles = handles.toArray();
			}
		}
	}
}
