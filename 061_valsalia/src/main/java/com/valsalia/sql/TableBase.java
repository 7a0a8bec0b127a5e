/*
 * Adds row locking, scan-buffer pooling, predicate-to-cursor lookup and change notification to
 * AbstractTable, and leaves record I/O, index probing and cursor building to subclasses. Locks sit
 * in lockCache, keyed by record number, with key 0 standing for the table header; acquireLock,
 * waitForLock, unlockRow, evict and resetCache read or drain it. openRowCache turns a column
 * predicate into an IndexCursor, built from record numbers when no index applies and from index
 * ranges otherwise, and can recheck each row through loadRows and checkRow. getBuffer and
 * releaseBuffer pool buffers by a three-character key, and flushIfDirty moves other open cursors
 * onto a CursorListener.
 */
package com.valsalia.sql;

import com.valsalia.expr.ParamUtil;
import com.valsalia.expr.Predicate;
import com.valsalia.global.AbstractHashTable;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.BitmapSource;
import com.valsalia.global.IntList;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.KeyedCache;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectArrayUtil;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.CachedRows;
import com.valsalia.sql.common.ColumnDescriptor;
import com.valsalia.sql.common.RowFormat;
import com.valsalia.sql.common.TypeUtil;
import com.valsalia.storage.DatabaseConfig;
import com.valsalia.storage.FileEntry;
import com.valsalia.storage.FileLock;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public abstract class TableBase extends AbstractTable {
	protected FileEntry table = null;
	/**
	 * Maps a record number to the FileLock held on it; entry 0 is the table header lock, which
	 * blocks every record in isLocked and acquireLock.
	 */
	private AbstractHashTable lockCache = new AbstractHashTable(100);
	public static final int MODE_SHARED = 2;
	public static final int MODE_DEFAULT = 0;
	public static final int MODE_EXCLUSIVE = 1;

	/**
	 * Returns the same FileEntry that getTableRef returns.
	 */
	public FileEntry getColumnInfo() {
		return table;
	}

	/**
	 * Fills buffer with up to count records starting at recordNo and reports whether any were
	 * read. A Buffer keeps only the first record number, while a CacheCursor stores one number per
	 * row. After an empty read, both point one past the last record, so a table of 10 records
	 * gives 11. A NullPointerException raised during the read is reported as a closed-table
	 * SQLException.
	 */
	protected boolean loadRows(ConnectionHandle state, int recordNo, ByteBuffer buffer,
			int count, int cacheSize) throws SQLException {
		try {
			// The window is reset before reading, so a read that throws leaves count at zero.
			buffer.start = 0;
			buffer.count = 0;
			buffer.setRowState(0, count);
			buffer.count = this.readRecords(state, recordNo, count, buffer, cacheSize);
			if (buffer.count > 0) {
				if (buffer instanceof Buffer) {
					((Buffer) buffer).recordIndex = recordNo;
				} else {
					for (int i = 0; i < buffer.count; ++i) {
						((CacheCursor) buffer).positions[i] = recordNo + i;
					}
				}
			} else if (buffer instanceof Buffer) {
				((Buffer) buffer).recordIndex = this.countRecords(false, cacheSize) + 1;
			} else {
				((CacheCursor) buffer).positions[0] = this.countRecords(false,
						cacheSize) + 1;
			}

			return buffer.count > 0;
		} catch (NullPointerException e) {
			throw SQLState
					.SQLException(
							"Maybe you are trying to access a closed table.",
							393216);
		}
	}

	/**
	 * Bytes per record. It sizes blocks and pooled buffers, and buffer.start * rowSize gives a
	 * row's offset in fetchResultSet.
	 */
	protected abstract int getRecordSize();

	protected abstract Object readValue(byte[] data, int offset, RowFormat format,
			int flags, String encoding) throws SQLException;

	/**
	 * Must return how many records were read; loadRows treats zero or less as the end of data.
	 */
	protected abstract int readRecords(ConnectionHandle state, int recordNo, int count,
			ByteBuffer buffer, int cacheSize) throws SQLException;

	protected abstract boolean scanRows(CursorResultSet resultSet, int recordNo,
			ByteBuffer buffer, int[] columns, Object[] values, Object[] oldValues,
			int[] types, boolean flag, DatabaseConfig config, String encoding)
			throws SQLException;

	protected abstract boolean prepareScan(CursorResultSet resultSet, int recordNo,
			boolean flag, DatabaseConfig config, String encoding) throws SQLException;

	/**
	 * openRowCache and fetchValue drop the buffered row at index when this returns true.
	 */
	protected abstract boolean checkRow(ByteBuffer buffer, int index)
			throws SQLException;

	protected abstract boolean appendRecord(byte[] data, int offset)
			throws SQLException;

	public FileEntry getTableRef() {
		return table;
	}

	/**
	 * table must be non-null, because its path is read before the field is assigned.
	 */
	protected TableBase(String name, FileEntry table, int type, int flags,
			int openMode, int lockMode, int options) throws SQLException {
		super(name, table.getPath(), type, flags, openMode, lockMode, options);
		this.table = table;
	}

	/**
	 * Takes the actual lock for acquireLock, which rewraps any SQLException from it as a
	 * lock-conflict message.
	 */
	protected abstract FileLock lockRecord(Object owner, int recordNo, boolean exclusive,
			int timeout) throws SQLException;

	/**
	 * Returns a new lock for recordNo, or null when the caller already holds it, either directly
	 * or through an AbstractConnection whose state is owner. If the record has no cached lock, it
	 * first polls the header lock every 5 ms. With a timeout of 12, wait runs 0, 5, 10, 15, and
	 * the call throws once wait reaches 15. Every SQLException is rethrown with a header or record
	 * message, and the new lock replaces any cache entry for recordNo.
	 */
	protected FileLock acquireLock(Object owner, int recordNo, boolean exclusive,
			int timeout) throws SQLException {
		try {
			FileLock entry = (FileLock) lockCache.get(recordNo);
			if (entry == null) {
				int wait = 0;
				FileLock headerLock;
				// Wait while the table header is locked by someone else
				while ((headerLock = (FileLock) lockCache.get(0)) != null) {
					// Holding the header lock covers every record, so no separate record lock is
					// taken.
					if (headerLock.getOwner() == owner
							|| headerLock.getOwner() instanceof AbstractConnection
							&& ((AbstractConnection) headerLock.getOwner()).state == owner) {
						return null;
					}

					if (wait > timeout) {
						throw SQLState
								.SQLException(
										"Table "
												+ this.getDisplayName()
												+ " has been locked by another process",
										721152);
					}

					wait += 5;
					try {
						Thread.sleep(5L);
					} catch (InterruptedException e) {
						// An interruption is ignored and the polling continues.
						;
					}
				}
			} else if (entry.getOwner() == owner || entry.getOwner() instanceof AbstractConnection
						&& ((AbstractConnection) entry.getOwner()).state == owner) {
				return null;
			}

			FileLock lock = this.lockRecord(owner, recordNo, exclusive, timeout);
			lockCache.put(recordNo, lock);
			return lock;
		} catch (SQLException e) {
			throw SQLState
					.SQLException(
							(recordNo == 0 ? "Table header " : "Record of " + recordNo)
									+ " in " + this.getDisplayName()
									+ " has been locked by another process",
							721152);
		}
	}

	/**
	 * Removes the cache entry before releasing the file lock. A null entry is ignored, so
	 * acquireLock's null result can be passed straight in.
	 */
	protected void releaseLock(int recordNo, FileLock entry) throws SQLException {
		if (entry != null) {
			lockCache.remove(recordNo);
			FileLock.release(entry);
		}

	}

	/**
	 * True if recordNo or the table header has a cached lock, whoever owns it.
	 */
	protected boolean isLocked(int recordNo) throws SQLException {
		return lockCache.get(recordNo) != null || lockCache.get(0) != null;
	}

	/**
	 * Returns false at once when the caller owns the record lock or, if there is no record lock,
	 * the header lock. Otherwise it polls isLocked every 5 ms, subtracting 5 from timeout each
	 * time. It returns true only if a lock is still present once the budget is spent, so a timeout
	 * of 0 facing a foreign lock returns true immediately.
	 */
	protected boolean waitForLock(ConnectionHandle state, int recordNo, int timeout)
			throws SQLException {
		FileLock entry;
		if ((entry = (FileLock) lockCache.get(recordNo)) != null) {
			if (entry.getOwner() == state || entry.getOwner() instanceof AbstractConnection
							&& ((AbstractConnection) entry.getOwner()).state == state) {
				return false;
			}
		}else{
			entry = (FileLock) lockCache.get(0);
			if (entry != null && (entry.getOwner() == state
					|| entry.getOwner() instanceof AbstractConnection
					&& ((AbstractConnection) entry.getOwner()).state == state) 
					) {
				return false;
			}
		}

		while (this.isLocked(recordNo)) {
			if (timeout <= 0) {
				return true;
			}

			timeout -= 5;

			try {
				Thread.sleep(5L);
			} catch (InterruptedException e) {
				;
			}
		}

		return false;
	}

	/**
	 * Delegates to unlockRow with the int that ByteUtil.readInt takes from key, and returns
	 * unlockRow's result.
	 */
	protected boolean matchesKey(Object owner, byte[] key) {
		// A row id holds its record number, the slot of its lock in lockCache.
		return unlockRow(owner,ByteUtil.readInt(key));
	}

	/**
	 * Removes and releases the lock on recordNo if owner holds it. The remove, the owner check and
	 * the put-back all happen together under the lockCache monitor. Returns false only when
	 * releasing fails; a missing or foreign lock still gives true.
	 */
	protected boolean unlockRow(Object owner, int recordNo) {
		FileLock entry;
		synchronized (lockCache) {
			entry = (FileLock) lockCache.remove(recordNo);
			// A lock held by another owner is put back untouched
			if (entry != null && entry.getOwner() != owner
					&& (!(entry.getOwner() instanceof AbstractConnection) || ((AbstractConnection) entry
							.getOwner()).state != owner)) {
				lockCache.put(recordNo, entry);
				entry = null;
			}
		}
		if (entry != null) {
			try {
				FileLock.release(entry);
			} catch (SQLException e) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Releases every lock held by the handle's owner and, for a ForwardCursorAlt, stops tracking
	 * the cursor for flushIfDirty.
	 */
	protected void onUpdate(AbstractTableHandle handle) {
		this.evict(handle.owner);
		if (handle instanceof ForwardCursorAlt) {
			this.unregisterCursor((ForwardCursorAlt) handle);
		}
	}

	/**
	 * Releases only locks whose owner matches exactly; the AbstractConnection state match used
	 * elsewhere is not applied here. Release errors are ignored so the remaining locks are still
	 * processed.
	 */
	protected void evict(Object owner) {
		if (lockCache.size() > 0) {
			// Iterates a snapshot of the keys, because releaseLock removes entries during the
			// loop.
			int[] keys = lockCache.keys();

			for (int i = 0; i < keys.length; ++i) {
				FileLock entry = (FileLock) lockCache.get(keys[i]);
				if (entry != null && entry.getOwner() == owner) {
					try {
						this.releaseLock(keys[i],entry);
					} catch (SQLException e) {
						;
					}
				}
			}
		}
	}

	/**
	 * Also requires that no record or header lock is cached.
	 */
	public boolean isIdle() {
		return super.isIdle() && lockCache.size() == 0;
	}

	/**
	 * Copies the values and clears lockCache under its monitor, then releases each lock outside
	 * the monitor, ignoring failures. Cursor and listener registrations are dropped as well.
	 */
	public void resetCache() throws SQLException {
		super.resetCache();
		if (lockCache.size() > 0) {
			Object[] values;
			synchronized (lockCache) {
				values = lockCache.values();
				lockCache.clear();
			}

			for (int i = 0; i < values.length; ++i) {
				try {
					FileLock.release((FileLock) values[i]);
				} catch (SQLException e) {
					;
				}
			}
		}
		cursors.clear();
		listeners.clear();
	}

	/**
	 * Appends one RowEntry per cached lock, giving its owner, the record number and this table's
	 * lock state; nothing is added once the table is closed.
	 */
	public void fillRows(Vector rowEntries) throws SQLException {
		if (!isClosed() && lockCache.size() > 0) {
			int[] keys;
			Object[] entries;
			// Both arrays are read in one synchronized block, and the loop pairs them by index.
			synchronized (lockCache) {
				keys = lockCache.keys();
				entries = lockCache.values();
			}

			for (int i = 0; i < keys.length; ++i) {
				rowEntries.addElement(new RowEntry(
						((FileLock) entries[i]).getOwner(), this,
						ObjectArrayUtil.box(keys[i]), keys[i], getLockState()));
			}
		}
	}

	/**
	 * Builds a lock report with a RECORD NUMBER column, one column per openIndexAt entry, then
	 * STATUS and LOCK, so getRowCount() of 3 gives 6 columns. Each row rereads its record into a
	 * one-row Buffer. If that read finds nothing, the data columns stay null, but the number,
	 * status and RowEntry are still filled in.
	 */
	protected ResultSet fetchResultSet(Vector rowEntries, String encoding)
			throws SQLException {
		ColumnDescriptor[] columns = new ColumnDescriptor[this.getRowCount() + 3];
		columns[0] = new ColumnDescriptor((String) null, 0, "RECORD NUMBER", 4, 1,
				8, 0, 0, encoding);

		for (int i = 0; i < this.getRowCount(); ++i) {
			columns[1 + i] = ColumnDef.create(this.openIndexAt(i), encoding);
		}

		columns[this.getRowCount() + 1] = new ColumnDescriptor((String) null, 0,
				"STATUS", 12, 1, 40, 0, 0, encoding);
		columns[this.getRowCount() + 2] = new ColumnDescriptor((String) null, 0,
				"LOCK", 2000, 1, 40, 0, 0, encoding);
		ObjectArrayList rows = new ObjectArrayList(rowEntries.size());
		if (rowEntries.size() > 0) {
			Buffer buffer = new Buffer(1, this.getRowCount(), this.getRecordSize());

			for (int i = 0; i < rowEntries.size(); ++i) {
				RowEntry entry = (RowEntry) rowEntries.elementAt(i);
				Object[] row = new Object[columns.length];
				row[0] = ObjectArrayUtil.wrap(entry.key);
				if (this.readRecords((ConnectionHandle) null, entry.key, 1, buffer, 0) > 0) {
					for (int j = 0; j < this.getRowCount(); ++j) {
						// The row begins at buffer.start * rowSize in the shared data array.
						row[1 + j] = this.readValue(buffer.data, buffer.start
								* buffer.rowSize, columns[1 + j], 0, encoding);
					}
				}

				row[this.getRowCount() + 1] = entry.status();
				row[this.getRowCount() + 2] = entry;
				rows.add(row);
			}
		}

		return new CachedRows(columns, rows, encoding);
	}

	/**
	 * Evaluates the column predicate, uses its string form as the cache key, and returns a cached
	 * cursor unless skipCache is set. If the index lookup gives -1 or -2, the cursor is built from
	 * record numbers alone; otherwise bounds come from fetchRows and go to buildCursor. The
	 * finally block sets usesIndex, which is true only on the record-number path, and caches the
	 * result, including early returns.
	 */
	protected IndexCursor openRowCache(BaseRowStore context, ColumnRef column,
			int paramIndex, DatabaseConfig config, String encoding, boolean cacheable)
			throws SQLException {
		this.ensureOpen();
		Predicate predicate = Predicate.build(column.kind, column.argument, 0, encoding);
		Object value = ColumnRef.eval(column, predicate, 0, encoding);
		String key = ColumnRef.stringOf(column, value).toString();
		IndexCursor cursor = null;

		if (!column.skipCache) {
			cursor = this.getCachedRow(key, column.skipCache);
			if (cursor != null) {
				return cursor;
			}
		}
		boolean usesIndex = false;
		try {
			int indexNo;
			byte[] bytes;
			Object[] values;
			if ((indexNo = statement.get(column.indexId)) == -2
					|| indexNo == -1) {
				// No usable index: answer from record numbers directly
				usesIndex = true;
				BitmapSource bitmap;
				int number;
				// Kind 26 with a number selects one record: 5 in a 10-record table gives a cursor
				// of [5], while 0 or 11 gives an empty cursor.
				if (column.kind == 26 && value instanceof Number) {
					number = ((Number) value).intValue();
					if (number >= 1
							&& number <= this.countRecords(false, config.cacheSize)) {
						IntList single = new IntList(1);
						single.add(number);
						cursor = new CursorResult(key, single, column.ordered);
					} else {
						cursor = CursorResult.empty(key);
					}

					return cursor;
				}

				bitmap = null;
				IntList numbers;
				if (value instanceof Number) {
					bitmap = BitmapUtil.create(1, this.countRecords(false,
							config.cacheSize), column.kind, ((Number) value).intValue());
				} else if (value instanceof Object[]) {
					Object[] items = (Object[]) value;
					numbers = new IntList(items.length);

					for (int j = 0; j < items.length; ++j) {
						if (items[j] instanceof Number) {
							number = ((Number) items[j]).intValue();
							// For kind 36, numbers outside 1 to the record count are dropped;
							// other kinds keep every number.
							if (column.kind == 36) {
								if (number > 0
										&& number <= this.countRecords(false,
												config.cacheSize)) {
									numbers.add(number);
								}
							} else {
								numbers.add(number);
							}
						}
					}

					// Kind 36 needs at least one surviving number, and kind 37 needs exactly two
					// in order. For kind 37, [3, 7] gives a range bitmap, while [7, 3] leaves
					// bitmap null and the cursor empty.
					if (column.kind == 36 && numbers.size() > 0
							|| column.kind == 37 && numbers.size() == 2
							&& numbers.get(0) <= numbers.get(1)) {
						if (column.kind == 36) {
							bitmap = BitmapUtil.createForList(1, this.countRecords(false,
									config.cacheSize), column.kind, numbers.toArray());
						} else {
							bitmap = BitmapUtil.createForRange(1, this.countRecords(false,
									config.cacheSize), column.kind, numbers.get(0),
									numbers.get(1));
						}
					}
				} else if (column.kind == 84 || column.kind == 92) {
					bitmap = new BitmapSource(5);
					bitmap.set(1, this.countRecords(false, config.cacheSize));
				}

				if (bitmap == null) {
					cursor = CursorResult.empty(key);
				} else {
					cursor = BitmapUtil.toCursor(key, bitmap);
				}

				return cursor;
			}
			// Any other negative index number is treated as an internal error.
			if (indexNo < 0) {
				throw SQLState.SQLException(
						"Inner error on query with index expression", 393216);
			}

			Object[] ranges;
			if (column.kind != 37 && column.kind != 36) {
				// For kind 34 the value's length governs. Longer bounds are cut to it, so a 3-byte
				// value trims 8-byte bounds to 3 bytes, while bounds no longer than the value give
				// an empty cursor.
				if (column.kind == 34) {
					bytes = (byte[]) value;
					ranges = this.fetchRows(indexNo, bytes, encoding);
					if (ranges[0] instanceof byte[]
							&& bytes.length != ((byte[]) ranges[0]).length) {
						if (bytes.length >= ((byte[]) ranges[0]).length) {
							cursor = CursorResult.empty(key);
							return cursor;
						}

						ranges[0] = ArrayUtil.copyRange((byte[]) ranges[0], 0,
								bytes.length);
						ranges[1] = ArrayUtil.copyRange((byte[]) ranges[1], 0,
								bytes.length);
					}
				} else if (column.kind != 84 && column.kind != 92) {
					ranges = this.fetchRows(indexNo, value, encoding);
				} else {
					// Kinds 84 and 92 pass two null bounds to buildCursor.
					ranges = new byte[2][];
				}
			} else {
				values = (Object[]) value;
				int j;
				// Kind 37 tests the two bounds with compareValues and returns an empty cursor
				// unless the result is Boolean true.
				if (column.kind == 37) {
					Object result = ParamUtil.compareValues(31, TypeUtil.lengthOf(values[0]), values[0],
							TypeUtil.lengthOf(values[1]), values[1], paramIndex, encoding);
					if (!(result instanceof Boolean) || !(Boolean) result) {
						cursor = CursorResult.empty(key);
						return cursor;
					}
				} else if (values.length == 0) {
					cursor = CursorResult.empty(key);
					return cursor;
				}
				// Each value puts its lower and upper bounds in adjacent slots, so values a and b
				// give [a.lo, a.hi, b.lo, b.hi].
				ranges = new Object[values.length * 2];
				for (j = 0; j < values.length; ++j) {
					Object[] range = this.fetchRows(indexNo, values[j], encoding);
					ranges[j * 2 + 0] = range[0];
					ranges[j * 2 + 1] = range[1];
				}
				// With several kind 36 values, the pairs are sorted together by upper bound and
				// rebuilt as byte arrays, with each lower bound kept beside its upper.
				if (column.kind == 36 && values.length > 1) {
					Object[] upper = new Object[values.length];
					Object[] lower = new Object[values.length];
					for (j = 0; j < values.length; ++j) {
						upper[j] = ranges[j * 2 + 1];
						lower[j] = ranges[j * 2 + 0];
					}
					ArrayUtil.sortTogether(upper, lower, 0, values.length,
							encoding);
					ranges = new byte[values.length * 2][];
					for (j = 0; j < values.length; ++j) {
						ranges[j * 2 + 0] = (byte[]) lower[j];
						ranges[j * 2 + 1] = (byte[]) upper[j];
					}
				}
			}
			// Caching is kept only for the listed kinds, on tables of at most 2,000,000 records;
			// kind 26 on a fixed-width type is never cached.
			if (cacheable) {
				switch (column.kind) {
				case 26:
					if (ParamUtil
							.isFixedWidth(TypeUtil.sqlTypeOf(column.argument))) {
						cacheable = false;
					} else {
						cacheable = this.countRecords(false, config.cacheSize) <= 2000000;
					}
					break;
				case 28:
				case 29:
				case 30:
				case 31:
				case 33:
				case 34:
				case 36:
				case 37:
					cacheable = this.countRecords(false, config.cacheSize) <= 2000000;
					break;
				default:
					cacheable = false;
				}
			}
			cursor = this.buildCursor(indexNo, column, ranges, key, config,
					encoding, cacheable);
			// Rereads each candidate through the caller's buffer and keeps rows that checkRow does
			// not reject and matchesColumn accepts; the old cursor's limit carries over.
			if (column.needsFilter) {
				IntList matched = new IntList(1000);
				ByteBuffer buffer = (ByteBuffer) context;
				cursor.reset();

				while (cursor.advance()) {
					if (this.loadRows((ConnectionHandle) null, cursor
							.getIndex(), buffer, 1, config.cacheSize)
							&& !this.checkRow(buffer, 0)
							&& ParamUtil.matchesColumn(column, paramIndex, encoding)) {
						matched.add(cursor.getIndex());
					}
				}
				cursor = new CursorResult(key, matched, cursor.limit);
			}

			return cursor;
		} finally {
			if (cursor != null) {
				cursor.usesIndex = usesIndex;
			}
			if (!column.skipCache) {
				this.putInCache(key, cursor);
			}
		}
	}

	/**
	 * Applies the same row recheck as openRowCache's needsFilter step but returns the surviving
	 * record numbers as an IntList; context must be a ByteBuffer.
	 */
	protected Object fetchValue(BaseRowStore context, IndexCursor cursor,
			ColumnRef predicate, int paramIndex, DatabaseConfig config, String encoding)
			throws SQLException {
		ByteBuffer buffer = (ByteBuffer) context;
		IntList matched = new IntList(cursor.getCount());
		cursor.reset();

		while (cursor.advance()) {
			if (this.loadRows((ConnectionHandle) null, cursor.getIndex(), buffer, 1,
					config.cacheSize) && !this.checkRow(buffer, 0)
					&& ParamUtil.matchesColumn(predicate, paramIndex, encoding)) {
				matched.add(cursor.getIndex());
			}
		}

		return matched;
	}

	/**
	 * openRowCache reads element 0 as the lower bound and element 1 as the upper bound for value.
	 */
	protected abstract Object[] fetchRows(int indexNo, Object value, String encoding)
			throws SQLException;

	protected abstract IndexCursor buildCursor(int indexNo, ColumnRef column,
			Object[] ranges, String key, DatabaseConfig config, String encoding,
			boolean cacheable) throws SQLException;

	/**
	 * target must be at least as long as recordBuffer, which the subclass must have set.
	 */
	protected void copyBuffer(byte[] target) {
		System.arraycopy(recordBuffer, 0, target, 0, recordBuffer.length);
	}

	protected abstract int updateRows(CursorResultSet resultSet, int[] columns,
			Object[] values, Object[] oldValues, DatabaseConfig config, String encoding)
			throws SQLException;

	public abstract boolean applyUpdate(RowUpdate update) throws SQLException;

	public abstract void removeRow(RowUpdate update) throws SQLException;

	public abstract void refresh(RowUpdate update, boolean flag)
			throws SQLException;

	protected byte[] recordBuffer = null;
	/**
	 * ForwardCursorAlt handles watched for writes by other handles; each access synchronizes on
	 * the list itself.
	 */
	private ObjectArrayList cursors = new ObjectArrayList();
	private ObjectArrayList listeners = new ObjectArrayList();

	/**
	 * When cursors other than handle are registered, every one of them is moved onto a new
	 * CursorListener, which is added to listeners so notifyListeners reaches it. handle is put
	 * back on the list. If handle is the only registered cursor, nothing changes.
	 */
	protected void flushIfDirty(AbstractTableHandle handle) throws SQLException {
		super.flushIfDirty(handle);
		if (cursors.size() != 0) {
			if (cursors.size() > 1 || cursors.size() == 1
					&& cursors.get(0) != handle) {
				CursorListener listener = new CursorListener(this);
				if (cursors.size() > 0) {
					this.addListener(listener);
					synchronized (cursors) {
						// Walking backwards keeps removeAt from shifting entries not yet visited.
						// Re-adding handle at the end is harmless because that slot has already
						// been passed.
						for (int i = cursors.size() - 1; i >= 0; --i) {
							ForwardCursorAlt cursor = (ForwardCursorAlt) cursors
									.removeAt(i);
							if (cursor == handle) {
								cursors.add(cursor);
							} else {
								cursor.detachListener(listener);
								listener.addCursor(cursor);
							}
						}

					}
				}
			}
		}
	}

	protected void registerCursor(ForwardCursorAlt cursor) {
		synchronized (cursors) {
			cursors.add(cursor);
		}
	}

	protected void unregisterCursor(ForwardCursorAlt cursor) {
		synchronized (cursors) {
			cursors.remove(cursor);
		}
	}

	private void addListener(CursorListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	protected void removeListener(CursorListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Every listener receives the same CachedRow for recordNo; no row is built when no listener is
	 * registered.
	 */
	protected void notifyListeners(int recordNo, byte[] data) {
		if (listeners.size() > 0) {
			CachedRow record = new CachedRow(recordNo, ArrayUtil.copyOf(data), null);
			synchronized (listeners) {
				for (int i = 0; i < listeners.size(); ++i) {
					CursorListener listener = (CursorListener) listeners
							.get(i);
					listener.onRecord(record);
				}

			}
		}
	}

	/**
	 * Records per pooled block; stays 0 until computeBlockSize first runs.
	 */
	int blockSize = 0;
	/**
	 * Pools of released buffers: pagePool holds CacheCursor instances and recordPool holds Buffer
	 * instances, and releaseBuffer caps each near 50.
	 */
	private KeyedCache recordPool = new KeyedCache();
	private KeyedCache pagePool = new KeyedCache();

	// Number of records read per block, sized around 512-byte pages
	private int computeBlockSize() {
		// Double-checked so the size is computed once; pagePool also serves as the lock.
		if (blockSize == 0) {
			synchronized (pagePool) {
				if (blockSize == 0) {
					// Starts at 8 and grows while one more record still fits under 512 bytes, so a
					// 40-byte record gives 12, since 13 * 40 = 520. After that, when the record
					// size mod 512 exceeds 8, it keeps growing, up to 50, until blockSize * size
					// mod 512 reaches 384.
					blockSize = 8;

					while ((blockSize + 1) * getRecordSize() < 512) {
						++blockSize;
					}

					while (getRecordSize() % 512 > 8
							&& blockSize * getRecordSize() % 512 < 384
							&& blockSize < 50) {
						++blockSize;
					}
				}
			}
		}

		return blockSize;
	}

	/**
	 * Reuses a pooled buffer matching the block count, column count and record size, or allocates
	 * a new one: CacheCursor for CachedScrollResult handles, Buffer otherwise. blocks of 0 or less
	 * means computeBlockSize is used. Each value becomes one char of the key, taken modulo 65536.
	 */
	public ByteBuffer getBuffer(AbstractTableHandle handle, int blocks) {
		ByteBuffer buffer;
		if (blocks <= 0) {
			blocks = computeBlockSize();
		}

		StringBuffer keyBuilder = new StringBuffer(3);
		keyBuilder.append((char) blocks);
		keyBuilder.append((char) this.getRowCount());
		keyBuilder.append((char) this.getRecordSize());
		String key = keyBuilder.toString();
		if (handle instanceof CachedScrollResult) {
			synchronized (pagePool) {
				buffer = (ByteBuffer) pagePool.get(key);
				if (buffer == null) {
					buffer = new CacheCursor(blocks, this.getRowCount(),
							this.getRecordSize());
				} else {
					// A reused buffer starts empty and not dirty.
					buffer.count = 0;
					buffer.dirty = false;
				}
			}
		} else {
			synchronized (recordPool) {
				buffer = (ByteBuffer) recordPool.get(key);
				if (buffer == null) {
					buffer = new Buffer(blocks, this.getRowCount(),
							this.getRecordSize());
				} else {
					buffer.count = 0;
					buffer.dirty = false;
				}
			}
		}

		return buffer;
	}

	/**
	 * Resets the buffer and returns it to its pool under a key built from capacity, columnCount
	 * and mode. Once a pool holds more than 50 entries, its oldest entry is evicted first. null is
	 * ignored.
	 */
	protected void releaseBuffer(BaseRowStore context) {
		if (context != null) {
			context.reset();
			StringBuffer keyBuilder = new StringBuffer(3);
			keyBuilder.append((char) context.capacity);
			keyBuilder.append((char) context.columnCount);
			keyBuilder.append((char) context.mode);
			String key = keyBuilder.toString();
			if (context instanceof CacheCursor) {
				synchronized (pagePool) {
					if (pagePool.size() > 50) {
						pagePool.evictOldest();
					}

					pagePool.put(key, context);
				}
			} else {
				synchronized (recordPool) {
					if (recordPool.size() > 50) {
						recordPool.evictOldest();
					}

					recordPool.put(key, context);
				}
			}
		}

	}

	/**
	 * Hands the rows to TempIndexManager.buildIndex only when mode is 4096 and maxRows exceeds
	 * 60000.
	 */
	protected void reportResult(ObjectArrayList rows, DatabaseConfig config)
			throws SQLException {
		if (mode == 4096 && config.maxRows > 60000) {
			TempIndexManager.buildIndex(this, rows, config);
		}

	}

	/**
	 * When mode is 4096, a statement with non-null params is passed to
	 * TempIndexManager.addIndexIfNeeded.
	 */
	protected void logStatement(String sql, Object[] params) throws SQLException {
		if (params != null && mode == 4096) {
			TempIndexManager.addIndexIfNeeded(this, sql, params);
		}

	}

	/** Readies the table for rows loaded from another result: it must be open. */
	protected void prepareLoad() throws SQLException {
		this.ensureOpen();
	}
}
