/*
 * AbstractTable adds record locking, record-number queries and buffer pooling on top of BaseTable,
 * and leaves fetching, decoding, encoding and writing of blocks to subclasses. Locks live in
 * recordCache, keyed by record offset, and offset 0 stands for the table header lock. The lock
 * methods count a lock as the caller's own when its owner is the caller, or is a SubTransaction
 * whose parent is the caller. selectRows turns a column condition into a SequenceBase and caches
 * it. It works on plain record numbers when no index applies, and otherwise goes through
 * encodeValues and executeSelection. Record buffers are pooled by shape: createRecordBuffer hands
 * them out and recycleBuffer takes them back.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.HashEntry;
import com.valsalia.concurrent.LockContext;
import com.valsalia.concurrent.LockSource;
import com.valsalia.expression.Evaluator;
import com.valsalia.expression.Expression;
import com.valsalia.global.ByteArrays;
import com.valsalia.global.ByteCodec;
import com.valsalia.global.IntList;
import com.valsalia.global.IntHashtable;
import com.valsalia.global.KeyedPool;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.range.RangeSet;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.sql.common.DataSetResult;
import com.valsalia.sql.common.TypeInfo;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

public abstract class AbstractTable extends com.valsalia.sql.BaseTable {
	protected LockSource lockSource = null;
	
	@Override
	public LockSource getLockSource() {
		return lockSource;
	}

	public static final int LOCK_NONE = 0;
	public static final int LOCK_SHARED = 1;
	public static final int LOCK_EXCLUSIVE = 2;

    /**
     * Fills position from recordNumber through fetchRecords, then records where the buffer sits.
     * An OffsetCursor stores only the start number. Any other buffer is cast to RecordNumberBuffer
     * and gets one number per fetched record, so recordNumber 7 with 3 records fetched gives 7, 8,
     * 9. When nothing is fetched, the position becomes the record count plus one, which marks end
     * of file. The result says whether any record was fetched.
     */
    protected boolean positionCursor(TransactionContext sa, int recordNumber, RecordBuffer position, int option, int timeout)
		 throws SQLException {
		try {
			// The counters are reset before prepare, so a fetch that returns nothing leaves an
			// empty buffer.
			position.current = 0;
			position.count = 0;
			position.prepare(0, option);

			position.count = fetchRecords(sa, recordNumber, option, position, timeout);
			if (position.count > 0) {
				if (position instanceof OffsetCursor) {
					((OffsetCursor)position).offset = recordNumber;
				} else {
					for (int i = 0; i < position.count; i++) {
						((RecordNumberBuffer)position).recordNumbers[i] = recordNumber + i;
					}
				}
			} else {
				if (position instanceof OffsetCursor) {
					((OffsetCursor)position).offset = getRecordCount(false, timeout) + 1; // eof
				} else {
					((RecordNumberBuffer)position).recordNumbers[0] = getRecordCount(false, timeout) + 1; // eof
				}
			}			
			return position.count > 0;
		} catch (NullPointerException nullEx) {
			throw SQLState.SQLException("Maybe you are trying to access a closed table " + getTableName(), 393216);
		}
	}

	/**
	 * The block size of every record, if a table has 100 blocks and block size is 64
	 * all of its records takes 6400 bytes(exclude other data such as memo data).
	 */
	protected abstract int getBlockSize();

	protected abstract Object decodeValue(byte[] data, int offset, int currentOffset, ColumnInfo columnInfo, int keyType, String charset)
		 throws SQLException;

	protected abstract int fetchRecords(TransactionContext sa, int recordNumber, int position, RecordBuffer buffer, int timeout)
		 throws SQLException;

	protected abstract boolean applyUpdate(ScrollableResult result, int recordNumber, RecordBuffer position,
								 int[] targetTypes, Object[] updates, Object[] values, int[] statuses, boolean batch, LockContext timeout
								 , String charset)
		 throws SQLException;

	protected abstract boolean applyDelete(ScrollableResult result, int recordNumber, boolean batch, LockContext timeout
			, String charset)
		 throws SQLException;

	protected abstract boolean isRecordSkipped(RecordBuffer position, int currentOffset) throws SQLException;

	protected abstract boolean writeBlock(byte[] data, int option, int charset)
		 throws SQLException;

	public LockSource getLockManager() {
		return lockSource;
	}

	/**
	 * The database comes from lockSource, so lockSource must not be null; the five ints go
	 * unchanged to BaseTable.
	 */
	protected AbstractTable(String tableName, LockSource lockSource, int i1, int i2, int i3, int i4, int i5) throws SQLException {
		super(tableName, lockSource.getDatabase(), i1, i2, i3, i4, i5);
		this.lockSource = lockSource;
	}

	protected abstract com.valsalia.concurrent.HashEntry lockRecord(Object el, int offset, boolean i2, int timeoutCache)
		 throws SQLException; 

	/**
	 * Returns null when the caller already holds the record lock, or holds the header lock while
	 * the record has none, so a null result means there is nothing new to release. With no record
	 * lock, it polls the header lock every 5 ms and gives up once retries pass timeoutCache; a
	 * timeoutCache of 20 fails after about five waits. Any SQLException, including one from
	 * lockRecord, is rethrown as a "locked by another process" error naming the header or the
	 * record offset.
	 */
	protected com.valsalia.concurrent.HashEntry acquireRecordLock(Object el, int offset, boolean i2, int timeoutCache)
		 throws SQLException {
		com.valsalia.concurrent.HashEntry r = null;

		try {
			r = (com.valsalia.concurrent.HashEntry)recordCache.get(offset);
			if (r == null) {
				// check table header locking first
				int retries = 0;
				HashEntry tl;
				while ((tl = (HashEntry)recordCache.get(0)) != null) {
					if (tl.getOwner() == el ||
							(tl.getOwner() instanceof SubTransaction && ((SubTransaction)tl.getOwner()).parent == el)) {
						return null;
					}
					
					if (retries > timeoutCache) {
						throw SQLState.SQLException("Table " + getTableName() + 
							" has been locked by another process", 721152);
					}
					
					// retries counts the milliseconds slept, to match sleep(5).
					retries += 5;
					try {
						Thread.sleep(5);
					} catch (InterruptedException ex) {
					}
					
				}
			} else if (r.getOwner() == el || (
					r.getOwner() instanceof SubTransaction && ((SubTransaction)r.getOwner()).parent == el)) {
				return null;
			}
			// This line is also reached when another owner holds the record lock; lockRecord then
			// decides whether to wait or fail.
			r = lockRecord(el, offset, i2, timeoutCache);
			recordCache.put(offset, r);
			return r;
		} catch (SQLException aE) {
			throw SQLState.SQLException((offset == 0 ? "Table header " : "Record of " + offset) + new StringBuilder().append(" in ").append(getTableName()).append(" has been locked by another process").toString(), 721152);
		}
	}

	/**
	 * A null lock, which acquireRecordLock returns for a lock already held, is ignored, so the
	 * owner's existing entry stays in place.
	 */
	protected void releaseRecordLock(int offset, com.valsalia.concurrent.HashEntry r) throws SQLException {
		if (r != null) {
			recordCache.remove(offset);
			HashEntry.release(r);
		}
	}

	/**
	 * Maps a record offset to its HashEntry lock; the entry at offset 0 is the header lock, which
	 * blocks every record.
	 */
	private IntHashtable recordCache = new IntHashtable(100); // record offset to lock

	/**
	 * True when anyone locks the record or the whole table, whoever the owner is.
	 */
	protected boolean isRecordCached(int offset) throws SQLException {
		return recordCache.get(offset) != null || recordCache.get(0) != null;
	}

	/**
	 * Returns false at once when the caller owns the record lock, or owns the header lock while
	 * the record has none. Otherwise it polls every 5 ms and takes 5 off timeoutCache each time.
	 * It returns true if locks remain when the budget reaches zero, and false once they clear, so
	 * true means the wait timed out.
	 */
	protected boolean waitForLock(TransactionContext sa, int offset, int timeoutCache) throws SQLException
	{
		HashEntry recLock = (HashEntry)recordCache.get(offset);
		if (recLock != null) {
			if (recLock.getOwner() == sa || (recLock.getOwner() instanceof SubTransaction &&	((SubTransaction)recLock.getOwner()).parent == sa)) {
				return false;
			}
		} else {
			HashEntry tableLock = (HashEntry)recordCache.get(0);
			if (tableLock != null && (tableLock.getOwner() == sa ||
									 (tableLock.getOwner() instanceof SubTransaction && ((SubTransaction)tableLock.getOwner()).parent == sa))) {
				return false;
			}
		}

		while (isRecordCached(offset)) {
			if (timeoutCache <= 0) {
				return true;
			}

			timeoutCache -= 5;
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
			}
		}
		return false;
	}

	/**
	 * The key bytes are decoded as an int record offset, and that record is unlocked only if el
	 * owns it.
	 */
	@Override
	protected boolean setKeyValue(Object el, byte[] pk) {
		return unlockIfOwned(el, ByteCodec.toInt(pk));
	}

	/**
	 * The remove and the put-back of a lock with another owner both happen under the recordCache
	 * monitor, so other threads never see that entry missing. The release itself runs outside the
	 * monitor. Returns false only when the release throws; an absent or foreign lock still gives
	 * true.
	 */
	protected boolean unlockIfOwned(Object el, int offset) {
		HashEntry r = null;
		synchronized (recordCache) {
			r = (HashEntry)recordCache.remove(offset);
			if (r != null && r.getOwner() != el && (
					!(r.getOwner() instanceof SubTransaction) || ((SubTransaction)r.getOwner()).parent != el)) {
				recordCache.put(offset, r); // put back
				r = null; // not your lock, don't unlock it
			}
		}
		if (r != null) {
			try {
				HashEntry.release(r);
			} catch (SQLException ignoreEx) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Frees every lock held by the handle's context, and for a TableCursor also stops its change
	 * notices.
	 */
	@Override
	protected void onHandleClosed(com.valsalia.sql.ConnectionHandle cn) {
		releaseOwnedRows(cn.context);
		if (cn instanceof TableCursor) {
			removeRowListener((TableCursor)cn);
		}
	}

	@Override
	protected void releaseOwnedRows(Object tx) {
		if (recordCache.size() > 0) {
			int[] keys = recordCache.keys();
			for (int i = 0; i < keys.length; i++) {
				HashEntry r = (HashEntry)recordCache.get(keys[i]);
				if (r != null && r.getOwner() == tx) {
					try {
						releaseRecordLock(keys[i], r);
					} catch (SQLException ignoreEx) {
					}
				}
			}
		}
	}

	@Override
	public boolean isIdle() {
		// A table counts as idle only while no record lock is outstanding.
		return super.isIdle() && recordCache.size() == 0;
	}

	@Override
	public void closeResources() throws SQLException {
		super.closeResources();
		
		if (recordCache.size() > 0) {
			Object[] values;
			// Values are copied and the map is cleared under the lock; each lock is then released
			// outside it, and failures are ignored.
			synchronized (recordCache) {
				values = recordCache.values();
				recordCache.clear();
			}
			for (int i = 0; i < values.length; i++) {
				try {
					HashEntry.release((HashEntry)values[i]);
				} catch (SQLException ignoreEx) {
				}
			}
		}
		
		rowListeners.clear();
		cursorList.clear();
	}

	/**
	 * Adds one RecordRow per held lock, pairing each offset with its owner. Keys and values are
	 * read together under the lock so their positions line up.
	 */
	@Override
	public void fillRows(Vector table) throws SQLException {
		if (!isClosed() && recordCache.size() > 0) {
			int[] keys;
			Object[] values;
			synchronized (recordCache) {
				keys = recordCache.keys();
				values = recordCache.values();
			}
			for (int i = 0; i < keys.length; i++) {
				table.addElement(new RecordRow(((HashEntry)values[i]).getOwner(), this,
											   ByteCodec.toBytes(keys[i]), keys[i], getLockStatus()));
			}
		}
	}

	/**
	 * Builds a lock listing with these columns: record number, every table column, STATUS, and
	 * LOCK. LOCK holds the RecordRow itself so a caller can release it. Each record is fetched
	 * into a one-block OffsetCursor with no transaction context. If the fetch returns nothing,
	 * that row's column values stay null.
	 */
	@Override
	protected ResultSet buildResultSet(Vector table, String charset) throws SQLException {
		com.valsalia.sql.common.ColumnDescriptor[] columns = new com.valsalia.sql.common.ColumnDescriptor[getColumnCount() + 3];
		columns[0] = new com.valsalia.sql.common.ColumnDescriptor(null, 0, "RECORD NUMBER",
										  Types.INTEGER, ResultSetMetaData.columnNullable, 8, 0, 0, charset);
		for (int i = 0; i < getColumnCount(); i++) {
			columns[i + 1] = ColumnValue.toDescriptor(getColumn(i), charset);
		}

		columns[getColumnCount() + 1] = new com.valsalia.sql.common.ColumnDescriptor(null, 0, "STATUS",
												 Types.VARCHAR, ResultSetMetaData.columnNullable, 40, 0, 0, charset);
		columns[getColumnCount() + 2] = new com.valsalia.sql.common.ColumnDescriptor(null, 0, "LOCK",
												 Types.JAVA_OBJECT, ResultSetMetaData.columnNullable, 40, 0, 0, charset);

		ObjectList rows = new ObjectList(table.size());
		if (table.size() > 0) {
			OffsetCursor buffer = new OffsetCursor(1, getColumnCount(), getBlockSize());
			for (int i = 0; i < table.size(); i++) {
				RecordRow rl = (RecordRow)table.elementAt(i);
				Object[] row = new Object[columns.length];
				row[0] = com.valsalia.global.IntegerCache.valueOf(rl.recordNumber);

				// Data is decoded at the current block index times the block size inside the
				// buffer.
				if (fetchRecords(null, rl.recordNumber, 1, buffer, 0) > 0) {
					for (int j = 0; j < getColumnCount(); j++) {
						// it's ok to decode value without an transaction context,
						// because we only need to get original values, who cares of
						// the changes made by others?
						row[1 + j] = decodeValue(buffer.data, buffer.current * buffer.blockSize,
												 buffer.positions[buffer.current], columns[1 + j], 32, charset);

					}
				}
				row[getColumnCount() + 1] = rl.getStatus();
				row[getColumnCount() + 2] = rl;

				rows.add((Object)row);
			}
		}

		return new DataSetResult(columns, rows, charset);
	}

	/**
	 * Resolves the condition's value, builds a cache key from the column and the value, and
	 * returns a cached sequence unless noCache is set. The finally block sets fullScan and caches
	 * the result on every return path, including the early ones.
	 */
	@Override
	protected SequenceBase selectRows(Locker buffer, ColumnRef column, int option, LockContext context
			, String charset, boolean byFilter) throws SQLException {
		checkOpen();
		Object value = ColumnRef.resolveValue(column, Expression.evaluate(column.operator, column.operand, 32, charset), 32, charset);
		String key = ColumnRef.describe(column, value).toString();
		SequenceBase result = null;
		if (!column.noCache) {
			result = getCachedSequence(key, column.noCache);
			if (result != null) {
				return result;
			}
		}
		boolean fullScan = false;
		try {
			int index = IndexLookup.find(column.indexExpression);
			// When IndexLookup returns -1 or -2, the condition is applied to record numbers from 1
			// to the record count.
			if (index == -2 || index == -1) {
				// no usable index, work on record numbers
				fullScan = true;
				// Under operator 37, a single number selects that one record if it is in range,
				// and gives an empty sequence otherwise; value 5 on a 3-record table gives an
				// empty result.
				if (column.operator == 37 && value instanceof Number) {
					int recordNumber = ((Number)value).intValue();
					if (recordNumber >= 1 && recordNumber <= getRecordCount(false, context.timeout)) {
						IntList numbers = new IntList(1);
						numbers.add(recordNumber);
						result = new IntListSequence(key, numbers, column.sequenceType);
					} else {
						result = IntListSequence.empty(key);
					}
					return result;
				}
				RangeSet range = null;
				if (value instanceof Number) {
					range = RangeSequences.createRange(1, getRecordCount(false, context.timeout), column.operator, ((Number)value).intValue());
				} else if (value instanceof Object[]) {
					// Non-numbers in a list are dropped. Under operator 40, numbers outside 1 to
					// the record count are dropped as well.
					Object[] values = (Object[])value;
					IntList numbers = new IntList(values.length);
					for (int i = 0; i < values.length; i++) {
						if (values[i] instanceof Number) {
							int recordNumber = ((Number)values[i]).intValue();
							if (column.operator == 40) {
								if (recordNumber > 0 && recordNumber <= getRecordCount(false, context.timeout)) {
									numbers.add(recordNumber);
								}
							} else {
								numbers.add(recordNumber);
							}
						}
					}
					// Operator 40 needs at least one number left, and operator 41 needs exactly
					// two numbers in ascending order. Otherwise range stays null and the result is
					// empty.
					if (column.operator == 40 && numbers.size() > 0
							|| column.operator == 41 && numbers.size() == 2 && numbers.get(0) <= numbers.get(1)) {
						if (column.operator == 40) {
							range = RangeSequences.createRange(1, getRecordCount(false, context.timeout), column.operator, numbers.toArray());
						} else {
							range = RangeSequences.createRange(1, getRecordCount(false, context.timeout), column.operator, numbers.get(0), numbers.get(1));
						}
					}
				} else if (column.operator == 99 || column.operator == 96) {
					// Operators 99 and 96 select every record from 1 to the record count.
					range = new RangeSet(5);
					range.addRange(1, getRecordCount(false, context.timeout));
				}
				if (range == null) {
					result = IntListSequence.empty(key);
				} else {
					result = RangeSequences.create(key, range);
				}
				return result;
			}
			// After -1 and -2 are handled, any other negative index is an internal error.
			if (index < 0) {
				throw SQLState.SQLException("Inner error on query with index expression", 393216);
			}
			byte[][] keys;
			if (column.operator != 41 && column.operator != 40) {
				// Under operator 38 the value is a byte prefix, and both encoded bounds are cut to
				// its length to form a prefix range. A prefix longer than the encoded key gives an
				// empty result.
				if (column.operator == 38) {
					byte[] prefix = (byte[])value;
					keys = encodeValues(index, prefix, charset);
					if (keys[0] instanceof byte[] && prefix.length != keys[0].length) {
						if (prefix.length >= keys[0].length) {
							result = IntListSequence.empty(key);
							return result;
						}
						keys[0] = ByteArrays.subarray(keys[0], 0, prefix.length);
						keys[1] = ByteArrays.subarray(keys[1], 0, prefix.length);
					}
				} else if (column.operator != 99 && column.operator != 96) {
					keys = encodeValues(index, value, charset);
				} else {
					// Operators 99 and 96 pass two null bounds.
					keys = new byte[2][];
				}
			} else {
				Object[] values = (Object[])value;
				if (column.operator == 41) {
					// The two bounds are compared with code 35; unless that gives Boolean true,
					// the result is empty.
					Object inRange = Evaluator.compare(35, values[0], values[1], option, charset);
					if (!(inRange instanceof Boolean) || !(Boolean)inRange) {
						result = IntListSequence.empty(key);
						return result;
					}
				} else if (values.length == 0) {
					result = IntListSequence.empty(key);
					return result;
				}
				// Each value adds a lower key at 2i and an upper key at 2i+1.
				keys = new byte[values.length * 2][];
				for (int i = 0; i < values.length; i++) {
					byte[][] pair = encodeValues(index, values[i], charset);
					keys[i * 2 + 0] = pair[0];
					keys[i * 2 + 1] = pair[1];
				}
				// The pairs are split apart, sorted by upper key with each lower key moved
				// alongside, and then interleaved again. executeSelection therefore receives the
				// list in key order.
				if (column.operator == 40 && values.length > 1) {
					// sort the key pairs
					byte[][] upper = new byte[values.length][];
					byte[][] lower = new byte[values.length][];
					for (int i = 0; i < values.length; i++) {
						upper[i] = keys[i * 2 + 1];
						lower[i] = keys[i * 2 + 0];
					}
					ByteArrays.sort(upper, lower, 0, values.length, charset);
					keys = new byte[values.length * 2][];
					for (int i = 0; i < values.length; i++) {
						keys[i * 2 + 0] = lower[i];
						keys[i * 2 + 1] = upper[i];
					}
				}
			}
			// Filtering stays on only for the listed operators, and only when the table has at
			// most 2,000,000 records. For operator 30, special value types turn it off.
			if (byFilter) {
				switch (column.operator) {
					case 30:
						if (Evaluator.isSpecialType(TypeInfo.of(column.valueType))) {
							byFilter = false;
							break;
						}
						byFilter = getRecordCount(false, context.timeout) <= 2000000;
						break;
					case 32:
					case 33:
					case 34:
					case 35:
					case 37:
					case 38:
					case 40:
					case 41:
						byFilter = getRecordCount(false, context.timeout) <= 2000000;
						break;
					default:
						byFilter = false;
						break;
				}
			}
			result = executeSelection(index, column, keys, key, context, charset, byFilter);
			// Each candidate is loaded into the caller's buffer, which must be a RecordBuffer. It
			// is kept only if the record is not skipped and the full condition matches.
			if (column.postFilter) {
				IntList matches = new IntList(1000);
				RecordBuffer position = (RecordBuffer)buffer;
				result.reset();
				while (result.hasNext()) {
					if (positionCursor(null, result.currentIntValue(), position, 1, context.timeout)
							&& !isRecordSkipped(position, 0) && Evaluator.matches(column, option, charset)) {
						matches.add(result.currentIntValue());
					}
				}
				result = new IntListSequence(key, matches, result.type);
			}
			return result;
		} finally {
			if (result != null) {
				result.fullScan = fullScan;
			}
			if (!column.noCache) {
				cacheSequence(key, result);
			}
		}
	}

	@Override
	protected Object filterMatches(Locker ed, SequenceBase seq, Expression compiled, int option, LockContext timeout, String charset)
		 throws SQLException {
		RecordBuffer position = (RecordBuffer)ed;
		IntList result = new IntList(seq.size());
		seq.reset();
		while (seq.hasNext()) {
			if ((positionCursor(null, seq.currentIntValue(), position, 1, timeout.timeout) &&
				 !isRecordSkipped(position, 0))
				&&
				Evaluator.matches(compiled, option, charset)) {
				result.add(seq.currentIntValue());
			}
		}
		return result;
	}

	protected abstract byte[][] encodeValues(int keyType, Object value, String charset)
		 throws SQLException;

	protected abstract SequenceBase executeSelection(int keyType, ColumnRef column, Object[] arg, String charset,
										   LockContext timeout, String charset2, boolean allowUnsorted)
		 throws SQLException;

	/**
	 * header must be at least as long as headerBuffer, and headerBuffer must already be set.
	 */
	protected void copyHeaderTo(byte[] header) {
		System.arraycopy(headerBuffer, 0, header, 0, headerBuffer.length);
	}

	protected abstract int insertRecords(ScrollableResult result, int[] columns, Object[] values
			, Object[] row, LockContext timeout, String charset)
		 throws SQLException;

	public abstract boolean checkTransaction(ResultRow row) throws SQLException;

	public abstract void processTransaction(ResultRow row) throws SQLException;

	public abstract void applyTransaction(ResultRow row, boolean vote) throws SQLException;

	protected byte[] headerBuffer = null;

	// notify the non-initiator
	@Override
	protected void releaseConnection(ConnectionHandle cn) throws SQLException {
		// After the base release, if any cursor other than cn is listening, a new ChangeNotifier
		// is registered. Every listener except cn is then moved from rowListeners onto it, and
		// only cn stays listening. The loop walks backwards so that removing by index skips no
		// entries.
		super.releaseConnection(cn);

		// notify cursors in other transaction to refresh
		if (rowListeners.size() != 0 &&
				(rowListeners.size() > 1 || (
				rowListeners.size() == 1 && rowListeners.get(0) != cn))) {
			ChangeNotifier notifier = new ChangeNotifier(this);

			if (rowListeners.size() > 0) {
				addCursor(notifier);
				synchronized (rowListeners) {
					for (int i = rowListeners.size() - 1; i >= 0; i--) {
						TableCursor row = (TableCursor)rowListeners.remove(i);
						if (row == cn) {
							rowListeners.add(row);
						} else {
							row.setNotifier(notifier);
							notifier.addCursor(row);
						}
					}
				}
			}
		}
	}

	/**
	 * Cursors waiting for the next change notice; a release by another connection moves them onto
	 * a ChangeNotifier.
	 */
	private ObjectList rowListeners = new ObjectList();

	protected void addRowListener(TableCursor cursor) {
		synchronized (rowListeners) {
			rowListeners.add(cursor);
		}
	}

	protected void removeRowListener(TableCursor cursor) {
		synchronized (rowListeners) {
			rowListeners.remove(cursor);
		}
	}

	private ObjectList cursorList = new ObjectList(); // for cursor position tracking
	private void addCursor(ChangeNotifier cursorBuffer) {
		synchronized (cursorList) {
			cursorList.add(cursorBuffer);
		}
	}

	protected void removeCursor(ChangeNotifier cursorBuffer) {
		synchronized (cursorList) {
			cursorList.remove(cursorBuffer);
		}
	}

	/**
	 * Builds one entry from the offset and a copy taken from pk, and passes it to every registered
	 * notifier while holding the cursorList lock.
	 */
	protected void notifyCursors(int offset, byte[] pk, int timeout) {
		if (cursorList.size() > 0) {
			IntArrays
					entry = new IntArrays(offset,
								 ByteArrays.copyRange(pk, 0, timeout, timeout),
								 null);
			synchronized (cursorList) {
				for (int i = 0; i < cursorList.size(); i++) {
					((ChangeNotifier)cursorList.get(i)).notifyChange(entry);
				}
			}
		}
	}

	/**
	 * Computed lazily; 0 means the value has not been computed yet.
	 */
	int recordsPerBlock = 0; // how many blocks to store for a record buffer
	/**
	 * Double-checked under the headerBufferPool monitor. The count starts at 8 and grows until one
	 * more block would reach 512 bytes. Then, if the block size is not within 8 bytes above a
	 * multiple of 512, it keeps growing, up to 50, while the total size past a 512 boundary is
	 * under 384. With block size 100: 9×100 is already past 512, so it stays 8; 800 % 512 = 288,
	 * so it goes to 9; 900 % 512 = 388, so it stops at 9.
	 */
	private int computeRecordsPerBlock() {
		if (recordsPerBlock == 0) {
			synchronized (headerBufferPool) {
				if (recordsPerBlock == 0) {
					int perBlock = 8;
					// when read/write happens, try to buffers size > 512
					while ((perBlock + 1) * getBlockSize() < 512) {
						perBlock++;
					}
					// When read/write happens, try to lower rate out of block boundari
					while (getBlockSize() % 512 > 8 &&
						   perBlock * getBlockSize() % 512 < 384 &&
						   perBlock < 50) {
						perBlock++;
					}
					// set once, so a reader outside the lock never sees a partial value
					recordsPerBlock = perBlock;
				}
			}
		}
		return recordsPerBlock;
	}

	/**
	 *
	 * @param tx ConnectionHandle
	 * @param blocks int blocks count in buffer
	 * @return RecordBuffer
	 */
	public RecordBuffer createRecordBuffer(ConnectionHandle tx, int blocks) {
		// A non-positive blocks value means the computed default is used.
		if (blocks <= 0) {
			blocks = computeRecordsPerBlock();
		}

		// The pool key packs block count, column count and block size into three chars, so a
		// buffer is reused only for the same shape.
		StringBuffer key = new StringBuffer(3);
		key.append((char)blocks);
		key.append((char)getColumnCount());
		key.append((char)getBlockSize());
		RecordBuffer buffer;

		// BufferedTable handles get RecordNumberBuffers from headerBufferPool, and other handles
		// get OffsetCursors from rowBufferPool. A pooled buffer has count and dirty reset.
		if (tx instanceof BufferedTable) {
			synchronized (headerBufferPool) {
				buffer = (RecordBuffer)headerBufferPool.get(key.
											   toString());
				if (buffer == null) {
					buffer = new RecordNumberBuffer(blocks, getColumnCount(), getBlockSize());
				} else {
					buffer.count = 0;
					buffer.dirty = false;
				}
			}
		} else {
			synchronized (rowBufferPool) {
				buffer = (RecordBuffer)rowBufferPool.get(key.
											 toString());
				if (buffer == null) {
					buffer = new OffsetCursor(blocks, getColumnCount(), getBlockSize());
				} else {
					buffer.count = 0;
					buffer.dirty = false;
				}
			}
		}
		return buffer;
	}

	/**
	 *
	 * @param position Locker
	 */
	protected void recycleBuffer(Locker position) {
		// Clears the buffer and files it under the same three-char key that createRecordBuffer
		// uses, picking the pool by the buffer's class. A pool holding more than 50 entries drops
		// its oldest before the put.
		if (position != null) {
			position.clear();
			StringBuffer key = new StringBuffer(3);
			key.append((char)position.blockCount);
			key.append((char)position.columnCount);
			key.append((char)((RecordBuffer)position).blockSize);

			if (position instanceof RecordNumberBuffer) {
				synchronized (headerBufferPool) {
					if (headerBufferPool.size() > 50) {
						headerBufferPool.evictOldest();
					}
					headerBufferPool.put(key.toString(), position);
				}
			} else {
				synchronized (rowBufferPool) {
					if (rowBufferPool.size() > 50) {
						rowBufferPool.evictOldest();
					}
					rowBufferPool.put(key.toString(), position);
				}
			}
		}
	}

	private KeyedPool rowBufferPool = new KeyedPool();
	/**
	 * Also serves as the monitor for computeRecordsPerBlock.
	 */
	private KeyedPool headerBufferPool = new KeyedPool();
}
