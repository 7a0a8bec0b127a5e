/*
 * Adds record locking, query evaluation by index or by record number, change notification and
 * buffer pooling to a table whose storage format is left to abstract methods. Locks live in one
 * map keyed by record number, with key 0 standing for the whole table: acquireLock fills it,
 * releaseLock, unlockRecord, unlockOwner and closeResource empty it, and waitForLock and isLocked
 * poll it. openQuery turns a condition into a ColumnVector of row numbers and caches it by a key
 * built from the condition. collectRows and the negated path of openQuery re-read rows through
 * readRows and filter them. Buffers are reused through two pools keyed by row count, column count
 * and record length.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.concurrent.Lockable;
import com.valsalia.concurrent.Session;
import com.valsalia.expr.Expression;
import com.valsalia.expr.ExpressionUtil;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.BinarySearch;
import com.valsalia.global.IndexResolver;
import com.valsalia.global.IntHashMap;
import com.valsalia.global.IntList;
import com.valsalia.global.IntegerCache;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ResultQueueImpl;
import com.valsalia.global.SQLState;
import com.valsalia.collection.RangeList;
import com.valsalia.sql.common.ColumnDescriptor;
import com.valsalia.sql.common.ColumnMetadata;
import com.valsalia.sql.common.TypeUtil;
import com.valsalia.sql.common.VirtualResultSet;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

/**
* Table which supports concurrent access
*/
public abstract class LockingTable extends BaseTable {
	/**
	 * Session given to the constructor; getSession and getOwner both return it.
	 */
	protected Session session = null;

	/**
	 * Locks currently held, keyed by record number; key 0 is the table-wide lock that record
	 * lookups also check.
	 */
	private IntHashMap lockedRecords = new IntHashMap(100);

	@Override
	public Session getSession() {
		return session;
	}

	/**
	 * Loads rows starting at record number head into buf and records where they came from; returns
	 * true when at least one row was read. pageStart is handed to initRows and to scanRows as its
	 * page size, so callers here pass 1 to read one row.
	 */
	protected boolean readRows(ConnectionBase session, int head, BufferBase buf,
			int pageStart, int timeout) throws SQLException {
		try {
			// The buffer is emptied first so a scan that finds nothing leaves no rows from an
			// earlier read.
			buf.firstRow = 0;
			buf.rowCount = 0;
			buf.initRows(0, pageStart);

			buf.rowCount = scanRows(session, head, pageStart, buf, timeout);
			if (buf.rowCount > 0) {
				// An OffsetCounter keeps one start offset, while an IntArrayBuffer stores the
				// record number of each row, so three rows read from head 7 get 7, 8 and 9.
				if (buf instanceof OffsetCounter) {
					((OffsetCounter) buf).offset = head;

				}
				else {
					for (int i = 0; i < buf.rowCount; i++) {
						((IntArrayBuffer) buf).rowStarts[i] = head + i;
					}
				}
			}
			else {
				// Nothing was read, so the position is set one past the last row: a 10-row table
				// points at 11.
				if (buf instanceof OffsetCounter) {
					((OffsetCounter) buf).offset = getRowCount(false, timeout) + 1;
				}
				else {
					((IntArrayBuffer) buf).rowStarts[0] = getRowCount(false, timeout) + 1;
				}
			}
			return buf.rowCount > 0;
		}
		catch (NullPointerException ne) {
			// A null pointer during the read is reported as an SQLException with code 393216
			// naming the table.
			throw SQLState.SQLException("Maybe you are trying to access a closed table "
									  + getTableName(),
									  393216);
		}
	}

	/**
	 * Size in bytes of one stored record; every buffer allocated here and the default buffer row
	 * count depend on it.
	 */
	protected abstract int getRecordLength();

	/**
	 * Turns one stored record into the value of one column; buildLockTable calls it with the
	 * record's offset and length in the buffer data.
	 */
	protected abstract Object decodeValue(byte[] dataRecord, int loc, int length, ColumnMetadata type,
									   int unboundVarLength, String charset) throws SQLException;

	/**
	 * Reads records starting at rowNo into buf and returns how many were read; readRows stores
	 * that count as the buffer's row count.
	 */
	protected abstract int scanRows(ConnectionBase connection, int rowNo, int pageSize,
									BufferBase buf, int timeout) throws SQLException;

	protected abstract boolean fetchBlock(BlobWrapper blob, int blockHeader,
									   BufferBase buf, int[] offsets,
									   Object[] skip, Object[] flagEnd, int[] bounds,
									   boolean flag, ExecutionContext timeout,
									   String charset) throws SQLException;

	protected abstract boolean openCursor(BlobWrapper type, int maxLen, boolean bare,
									   ExecutionContext start, String column) throws
			SQLException;

	/**
	 * Tells whether the row at position in the buffer is one that reads pass over; collectRows,
	 * the negated query path and isDeleted use it to drop such rows.
	 */
	protected abstract boolean skipRow(BufferBase result, int position) throws
			SQLException;

	/** Whether the record bytes hold a row that a read skips (a deleted one). */
	protected boolean isDeleted(byte[] bytes, int offset, int length) throws SQLException {
		// The raw bytes are copied into a fresh one-row buffer so skipRow can judge bytes that did
		// not come from a scan.
		OffsetCounter buf = new OffsetCounter(1, getColumnCount(), getRecordLength());
		System.arraycopy(bytes, offset, buf.data, 0, length);
		buf.rowCount = 1;
		buf.lengths[0] = length;
		return skipRow(buf, 0);
	}

	protected abstract boolean writeBytes(byte[] data1, int position,
									   int length) throws SQLException;

	public Session getOwner() {
		return session;
	}

	/**
	 * Passes the session's resource to the base table and keeps the session itself for getSession
	 * and getOwner.
	 */
	protected LockingTable(String name, Session session, int columnCount,
						   int height, int reputation,
						   int level, int writerId) throws SQLException {
		super(name, session.getResource(),
				columnCount, height, reputation, level, writerId);
		this.session = session;
	}

	/**
	 * Makes the Lockable for one record number, 0 for the table; acquireLock stores what it
	 * returns.
	 */
	protected abstract Lockable createRecord(Object session, int handle,
				boolean exclusive, int timeout) throws SQLException;

	/**
	 * Locks record number session for owner, waiting in 5 ms steps while another holder has the
	 * table-wide lock. Returns null when owner, or a DatabaseConnection whose connState is owner,
	 * already holds the record or table lock. releaseLock treats null as nothing to release, so
	 * callers can pass the result back unchanged.
	 */
	protected Lockable acquireLock(Object owner, int session, boolean exclusive,
			int timeout) throws SQLException {
		int wait = 0;

		try {
			Lockable lock = (Lockable) lockedRecords.get(session);
			if (lock == null) {

				// Only the table-wide entry at key 0 blocks here. With timeout 12 the loop sleeps
				// three times and throws once wait reaches 15.
				while ( (lock = (Lockable) lockedRecords.get(0)) != null) {
					if (lock.getOwner() == owner ||
							lock.getOwner()instanceof DatabaseConnection &&
							((DatabaseConnection) lock.getOwner()).connState ==
							owner) {
								return null;
					}
					if (wait > timeout) {
						throw SQLState.SQLException("Table " +
								getTableName() +
								" has been locked by another process",
								721152);
					}
					wait += 5;
					try {
						Thread.sleep(5);
					}
					catch (InterruptedException ex) {
						Thread.currentThread().interrupt();
						throw SQLState.SQLException("Table " +
								getTableName() +
								" has been locked by another process",
								721152);
					}
				}
			}
			else if (lock.getOwner() == owner ||
					 lock.getOwner()instanceof DatabaseConnection &&
					 ((DatabaseConnection) lock.getOwner()).connState == owner) {
						return null;
			}

			lock = createRecord(owner, session, exclusive, timeout);
			// The lock is stored only after createRecord succeeds, so a failed create leaves the
			// map unchanged.
			lockedRecords.put(session, lock);
			return lock;

		}
		catch (SQLException ex) {
			// Any failure, including the timeout above and errors from createRecord, is rethrown
			// with code 721152 and a message naming the table header for key 0 or the record
			// otherwise.
			throw SQLState.SQLException( (session == 0 ? "Table header " :
					"Record of " + session) + " in " + getTableName() +
					" has been locked by another process",
					721152);
		}
	}

	/**
	 * Removes and releases the lock for record number session; a null lock changes nothing.
	 */
	protected void releaseLock(int session, Lockable readLoc) throws
			SQLException {
		if (readLoc != null) {
			lockedRecords.remove(session);
			Lockable.release(readLoc);
		}
	}

	/**
	 * True while the record or the table-wide entry is locked, whoever owns it.
	 */
	protected boolean isLocked(int session) throws SQLException {
		return lockedRecords.get(session) != null ||
			   lockedRecords.get(0) != null;
	}

	/**
	 * Returns false at once when connection already owns the record lock or, lacking one, the
	 * table lock. Otherwise it polls isLocked every 5 ms and returns false once the lock is free,
	 * or true when timeout is used up or the thread is interrupted.
	 */
	protected boolean waitForLock(ConnectionBase connection, int session,
								  int timeout) throws
			SQLException {
		Lockable lock = (Lockable) lockedRecords.get(session);
		if (lock != null) {

			if (lock.getOwner() == connection ||
				lock.getOwner()instanceof DatabaseConnection &&
				((DatabaseConnection) lock.getOwner()).connState == connection) {
				return false;
			}
		}
		else {
			lock = (Lockable) lockedRecords.get(0);
			if (lock != null &&
				(lock.getOwner() == connection ||
				 lock.getOwner()instanceof DatabaseConnection &&
				 ((DatabaseConnection) lock.getOwner()).connState == connection)) {
				return false;
			}
		}

		// With timeout 10 and the lock never freed, the loop sleeps twice, bringing timeout to 0,
		// and then returns true.
		do {
			if (!isLocked(session)) {
				break;
			}
			if (timeout <= 0) {

				return true;
			}
			timeout -= 5;

			try {
				Thread.sleep(5);
			}
			catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
				return true;
			}

		}
		while (true);
		return false;
	}

	@Override
	protected boolean unlockByKey(Object holder, byte[] bytes) {
		// The key bytes are turned into the record number used as the map key.
		return unlockRecord(holder, ArrayUtil.toInt(bytes));
	}

	/**
	 * Returns true when the lock is released, absent or held by someone else; returns false only
	 * when releasing a lock owned by holder fails.
	 */
	protected boolean unlockRecord(Object holder, int rowIndex) {
		Lockable lock;
		synchronized (lockedRecords) {
			lock = (Lockable) lockedRecords.remove(rowIndex);
			if (lock != null) {
				if (lock.getOwner() != holder &&
					 ( ! (lock.getOwner()instanceof DatabaseConnection) ||
					  ( (DatabaseConnection) lock.getOwner()).
					  connState != holder)) {
					// held by someone else: put it back
					lockedRecords.put(rowIndex, lock);
					lock = null;
				}
			}
		}
		// The release happens after the monitor is left, so a slow release does not hold the lock
		// map.
		if (lock != null) {
			try {
				Lockable.release(lock);
			}
			catch (SQLException ex2) {
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onEvent(BaseTable2 holder) {
		// Releases the locks held by the holder's tableRef, then stops notifying the holder if it
		// is an overlay result set.
		unlockOwner(holder.tableRef);
		if (holder instanceof OverlayResultSet) {
			removeListener( (OverlayResultSet) holder);
		}
	}

	@Override
	protected void unlockOwner(Object holder) {
		if (lockedRecords.size() > 0) {
			// Keys are copied first because releaseLock removes entries while the loop runs.
			int[] keys = lockedRecords.keys();
			for (int i = 0; i < keys.length; i++) {
				Lockable lock = (Lockable) lockedRecords.get(keys[i]);
				if (lock != null && lock.getOwner() == holder) {
					try {
						releaseLock(keys[i], lock);
					}
					catch (SQLException ex) {
					}
				}
			}
		}
	}

	@Override
	public boolean isIdle() {
		// A table with any lock still held is not idle.
		return super.isIdle() && lockedRecords.size() == 0;
	}

	@Override
	public void closeResource() throws SQLException {
		super.closeResource();
		if (lockedRecords.size() > 0) {
			Object[] locks;
			// The locks are taken and the map is cleared under its monitor, then released outside
			// it; a failed release is ignored so the rest still run.
			synchronized (lockedRecords) {
				locks = lockedRecords.values();
				lockedRecords.clear();
			}
			for (int i = 0; i < locks.length; i++) {
				try {
					Lockable.release( (Lockable) locks[i]);
				}
				catch (SQLException ex) {
				}
			}
		}
		// Listeners and watchers are dropped so no overlay is told of changes after close.
		statementListeners.clear();
		watchers.clear();
	}

	@Override
	public void collectLocks(Vector v) throws SQLException {
		if (!isClosed()) {
			if (lockedRecords.size() > 0) {
				int[] keys;
				Object[] values;
				synchronized (lockedRecords) {
					keys = lockedRecords.keys();
					values = lockedRecords.values();
				}

				for (int i = 0; i < keys.length; i++) {
					Lockable lock = (Lockable) values[i];
					v.addElement(new RecordEntry(lock.getOwner(), this,
												 ArrayUtil.toBytes(keys[i]),
												 keys[i], getTableName()));
				}
			}
		}
	}

	/**
	 * build Resultset which can be described
	 *
	 * @param resultList Vector
	 * @param dbmsMode String
	 * @return ResultSet
	 * @throws SQLException
	 */
	@Override
	protected ResultSet buildLockTable(Vector resultList, String dbmsMode) throws
			SQLException {
		// Three extra columns are added: record number first, then the table's columns, then
		// STATUS and LOCK. With 4 table columns that gives 7, with STATUS at 5 and LOCK at 6.
		ColumnDescriptor[] types = new ColumnDescriptor[getColumnCount() + 3];

		types[0] = new ColumnDescriptor(null, 0, "RECORD NUMBER",
									 Types.INTEGER, 1, 8, 0, 0,
									 dbmsMode);
		for (int i = 0; i < getColumnCount(); i++) {
			types[1 + i] = ColumnDescriptor.of(getColumnMeta(i), dbmsMode);
		}
		types[getColumnCount() + 1] = new ColumnDescriptor(null,
				0, "STATUS", Types.VARCHAR,
				1, 40,
				0, 0, dbmsMode);

		types[getColumnCount() + 2] = new ColumnDescriptor(null,
				0, "LOCK", Types.JAVA_OBJECT,
				1, 40,
				0, 0, dbmsMode);

		ObjectList dataList = new ObjectList(resultList.size());
		if (resultList.size() > 0) {
			// One single-row buffer is reused for every entry, each scan overwriting the previous
			// row.
			OffsetCounter buf = new OffsetCounter(1, getColumnCount(),
												  getRecordLength());
													  for (int i = 0; i <
											   resultList.size(); i++) {
				RecordEntry entry = (RecordEntry) resultList.elementAt(i);
				Object[] rowValues = new Object[types.length];
				rowValues[0] = IntegerCache.valueOf(entry.recordId);
				// When the record cannot be read, its column values stay null and only number,
				// status and entry are filled.
				if (scanRows(null, entry.recordId, 1, buf, 0) > 0) {
					for (int k = 0; k < getColumnCount(); k++) {
						rowValues[1 + k] = decodeValue(buf.data,
								buf.firstRow * buf.rowSize,
								buf.lengths[buf.firstRow], types[1 + k], 32,
								dbmsMode);
					}
				}
				rowValues[getColumnCount() + 1] = entry.getDescription();
				// The RecordEntry itself fills the LOCK column, typed JAVA_OBJECT.
				rowValues[getColumnCount() + 2] = entry;

				dataList.add(rowValues);
			}
		}
		return new VirtualResultSet(types, dataList, dbmsMode);

	}

	/**
	 * Turns a single condition into matching row numbers. Columns unknown to fieldSlots are
	 * answered from the record number alone; indexed columns go through indexKeys and selectRows,
	 * and negated conditions are re-checked row by row.
	 */
	@Override
	protected ColumnVector openQuery(
			BufferKey buf, Condition cond, int limit,ExecutionContext context,
			String resolver,boolean cacheResults) throws SQLException {

		checkOpen();

		// The right side is evaluated and passed through Condition.optimizeDecimal; the cache key
		// and every branch below use this value.
		Object rh = Condition.optimizeDecimal(cond,
				Expression.evaluateOp(cond.operator, cond.right,
									   32, resolver), 32, resolver);

		String cacheKey = Condition.appendTo(cond, rh).toString();
		ColumnVector result = null;

		// A cached vector is looked up, and later stored, only when cond.flag is false.
		if (!cond.flag) {
			result = getCachedVector(cacheKey, cond.flag);
			if (result != null) {
				return result;
			}
		}
		boolean sqlAlias = false;
		try {
			int idx = fieldSlots.indexOf(cond.columnName);
			// A column unknown to fieldSlots (-1 or -2) is matched against the record number
			// itself, and the result is marked sorted in the finally block.
			if (idx == -2 || idx == -1) {
				sqlAlias = true;

				// Operator 35 with a number selects at most one row: 5 in a 10-row table yields
				// row 5, while 0 or 11 yields an empty vector.
				if (cond.operator == 35 && (rh instanceof Number)) {

					int index = ( (Number) rh).intValue();

					if (index >= 1 && index <= getRowCount(false, context.timeout)) {
						IntList dataList = new IntList(1);

						dataList.add(index);
						result = new DerivedColumnVector(cacheKey, dataList, cond.priority);

					}
					else {
						result = DerivedColumnVector.empty(cacheKey);
					}
					return result;
				}

				RangeList rangeList = null;
				// A single number becomes a range of record numbers computed by RowIdScope over 1
				// to the row count.
				if (rh instanceof Number) {
					rangeList = RowIdScope.calcScope(1,
							getRowCount(false, context.timeout),
							cond.operator,
							( (Number) rh).intValue());
				}
				else if (rh instanceof Object[]) {
					Object[] rhList = (Object[]) rh;
					IntList dataList = new IntList(rhList.length);

					for (int i = 0; i < rhList.length; i++) {
						if (rhList[i] instanceof Number) {
							int index = ( (Number) rhList[i]).intValue();

							// For operator 38, numbers outside 1 to the row count are dropped;
							// other operators keep every number.
							if (cond.operator == 38) {
								if (index > 0 &&
									index <= getRowCount(false, context.timeout)) {
									dataList.add(index);
								}
							}
							else {
								dataList.add(index);

							}
						}
					}
					// Operator 38 needs at least one kept number, and operator 39 needs exactly
					// two with the first not above the second. So 3 and 8 pass, but 8 and 3 leave
					// rangeList null and the result empty.
					if ( (cond.operator == 38 &&
						  dataList.size() > 0) ||
						( (cond.operator == 39) && dataList.size() == 2 &&
						 dataList.get(0) <= dataList.get(1))) {

						if (cond.operator == 38) {
							rangeList = RowIdScope.calcScopeArray(1,
									getRowCount(false, context.timeout),
									cond.operator,
									dataList.toArray());
						}
						else {
							rangeList = RowIdScope.calcPairScope(1,
									getRowCount(false, context.timeout),
									cond.operator, dataList.get(0),
									dataList.get(1));
						}

					}
				}
				else if (cond.operator == 96 ||
						 cond.operator == 93) {
					rangeList = new RangeList(5);
					// Operators 96 and 93 cover every row from 1 to the row count.
					rangeList.addRange(1, getRowCount(false, context.timeout));
				}
				if (rangeList == null) {
					result = DerivedColumnVector.empty(cacheKey);
				}
				else {
					result = RowIdScope.fromRanges(cacheKey, rangeList);
				}
				return result;
			}
			else if (idx < 0) {
				// Any other negative index from fieldSlots is reported as an internal error.
				throw SQLState.SQLException(
						"Inner error on query with index expression",
						393216);
			}
			byte[][] valueList;

			if (cond.operator == 38 ||
				cond.operator == 39) {

				// For operators 38 and 39 the evaluated right side must be an array of values.
				Object[] lh = (Object[]) rh;
				if (cond.operator == 39) {
					// Operator 39 yields an empty result unless binary operator 33 applied to its
					// two bounds gives Boolean true.
					Object result2 = ExpressionUtil.binaryOp(
							33, lh[0], lh[1],
							limit, resolver);
					if (! (result2 instanceof Boolean) ||
						! ( (Boolean) result2).booleanValue()) {
						result = DerivedColumnVector.empty(cacheKey);
						return result;
					}
				}
				else if (lh.length == 0) {
					result = DerivedColumnVector.empty(cacheKey);
					return result;
				}

				// Each value takes two slots, holding its two keys from indexKeys at 2i and 2i+1.
				valueList = new byte[ (lh.length) * 2][];
				for (int i = 0; i < lh.length; i++) {
					byte[][] keyList = indexKeys(idx,
						lh[i], resolver);
					valueList[2 * i + 0] = keyList[0];
				valueList[2 * i + 1] = keyList[1];
			}

			// With several values the pairs are reordered: the second keys go to BinarySearch.sort
			// with the first keys alongside, then both are written back interleaved in the new
			// order.
			if (cond.operator == 38 && lh.length > 1) {
				byte[][] lks = new byte[lh.length][];
				byte[][] rks = new byte[lh.length][];

				for (int i = 0; i < lh.length; i++) {
					lks[i] = valueList[2 * i + 1];
					rks[i] = valueList[2 * i + 0];
				}
				BinarySearch.sort(lks, rks, 0, lh.length,
												   resolver);

				valueList = new byte[ (lh.length) * 2][];
				for (int i = 0; i < lh.length; i++) {
					valueList[2 * i + 0] = rks[i];
					valueList[2 * i + 1] = lks[i];
				}
			}
		}
		else if (cond.operator == 96 || cond.operator == 93) {
			// Operators 96 and 93 pass two null keys to selectRows.
			valueList = new byte[2][];
		}
		else if (cond.operator == 36) {
			// Operator 36 takes a byte-array prefix. When its length differs from the index key,
			// both keys are cut to the prefix, so a 3-byte prefix against 8-byte keys searches on
			// their first 3 bytes.
			byte[] lk = (byte[]) rh;
			valueList = indexKeys(idx,
				lk, resolver);
				if (valueList[0] instanceof byte[] && lk.length != valueList[0].length) {
					// a prefix at least as long as the index key cannot match
					if (lk.length >= valueList[0].length) {
						result = DerivedColumnVector.empty(cacheKey);
						return result;
					}
					valueList[0] = BinarySearch.subArray(valueList[0],
							0, lk.length);
					valueList[1] = BinarySearch.subArray(valueList[1],
							0, lk.length);
				}
			}
			else {
				valueList = indexKeys(idx, rh, resolver);
			}

			// Caching stays on only for the listed operators on tables of at most 2,000,000 rows,
			// and never for operator 28 when its left side is a string or binary type.
			if (cacheResults) {
				switch (cond.operator) {
				case 28:
					if (ExpressionUtil.isStringOrBinaryType(TypeUtil.typeOf(cond.left))) {
						cacheResults = false;
						break;
					}
					cacheResults = getRowCount(false, context.timeout) <= 2000000;
					break;
				case 30:
				case 31:
				case 32:
				case 33:
				case 35:
				case 36:
				case 38:
				case 39:
					cacheResults = getRowCount(false, context.timeout) <=
								2000000;
					break;
				default:
					cacheResults = false;
						break;
				}
			}

			result = selectRows(idx, cond, valueList,
							cacheKey,
							context, resolver,
							cacheResults);

			// A negated condition re-reads each candidate row, passes over rows skipRow rejects,
			// and keeps the rows for which the condition evaluates true.
			if (cond.negated) {
				IntList matchList = new IntList(1000);
				// The caller's buffer key must be a BufferBase, since readRows fills it.
				BufferBase buf2 = (BufferBase) buf;
				result.reset();

				while (result.hasNext()) {
					if (readRows(null, result.getCurrentLength(),
							buf2, 1, context.timeout) &&
						!skipRow(buf2, 0)) {
						if (ExpressionUtil.evaluateBoolean(cond, limit,
								resolver)) {
							matchList.add(result.getCurrentLength());
						}
					}
				}
				result = new DerivedColumnVector(cacheKey, matchList,
												 result.kind);
			}
		}
		catch (SQLException ex) {
			// A failed scan or recheck is not cached: a null entry only clears the key.
			result = null;
			throw ex;
		}
		finally {
			// The early returns above also pass through here, so record-number results are marked
			// sorted and cached too; indexed results are marked unsorted.
			if (result != null) {
				result.sorted = sqlAlias;
			}
			if ( ! cond.flag) {
				cacheVector(cacheKey, result);
			}

		}

		return result;

	}

	/**
	 * Filters the rows of cursor by expr without an index: each row is read into the buffer, rows
	 * skipRow rejects are passed over, and the numbers of matching rows are returned as an
	 * IntList.
	 */
	@Override
	public Object collectRows(
			BufferKey bufferKey, ColumnVector cursor,
			Expression expr, int limit,ExecutionContext context,
			String resolver) throws SQLException {
		BufferBase buf = (BufferBase) bufferKey;
		IntList matchList = new IntList(cursor.getSize());

		// The cursor is rewound first, so it is scanned from the start wherever it was left.
		cursor.reset();
		while (cursor.hasNext()) {
			if (readRows(null, cursor.getCurrentLength(), buf, 1, context.timeout) &&
				!skipRow(buf, 0)) {
				if (ExpressionUtil.evaluateBoolean(expr, limit,
												   resolver)) {
					matchList.add(cursor.getCurrentLength());
				}
			}
		}

		return matchList;
	}

	/**
	 * Returns the search keys for value rh on index idx; openQuery uses entries 0 and 1.
	 */
	protected abstract byte[][] indexKeys(int idx, Object rh,
			String resolver) throws SQLException;

	/**
	 * Looks up rows on index idx from the key pairs in rightValues; openQuery passes its cache key
	 * as search and its caching decision as flag.
	 */
	protected abstract ColumnVector selectRows(int idx,
			Condition condition,
			Object[] rightValues,
			String search,
			ExecutionContext context,
			String resolver, boolean flag) throws
			SQLException;

	/**
	 * Copies the stored header into the start of bytes, which must hold at least
	 * headerBytes.length bytes.
	 */
	protected void copyHeader(byte[] bytes) {
		System.arraycopy(headerBytes, 0, bytes, 0, headerBytes.length);
	}

	protected abstract int insertRows(BlobWrapper cursor,
									 int[] table,
									 Object[] rows,
									 Object[] marks,
									  ExecutionContext param,
									 String resolver) throws SQLException;

	public abstract boolean tryLock(LockRequest table) throws
			SQLException;

	public abstract void unlock(LockRequest table) throws SQLException;

	public abstract void setLocked(LockRequest table, boolean weak) throws
			SQLException;

	@Override
	protected void notifyListeners(BaseTable2 holder) throws SQLException {
		// After the base notification, every listener other than holder is moved onto a new
		// RowOverlay. That overlay is registered as a watcher and so receives later fireEvent
		// calls, and holder stays the only direct listener.
		super.notifyListeners(holder);
		if (statementListeners.size() == 0 ||
			statementListeners.size() == 1 &&
			statementListeners.get(0) == holder) {
			// no other listeners
		}
		else {
			RowOverlay overlay = new RowOverlay(this);
			if (statementListeners.size() > 0) {
				registerWatcher(overlay);
				synchronized (statementListeners) {
					// move every other listener onto the overlay, keep the holder
					for (int i = statementListeners.size() - 1; i >= 0; i--) {
						// Walking from the end means removeAt shifts nothing still to be visited,
						// and holder, re-added at the end, is not seen again.
						OverlayResultSet result = (OverlayResultSet)
								statementListeners.removeAt(i);
						if (result == holder) {
							statementListeners.add(result);
						}
						else {
							result.setOverlay(overlay);
							overlay.register(result);
						}
					}
				}
			}
		}
	}

	protected void addListener(OverlayResultSet holder) {
		synchronized (statementListeners) {
			statementListeners.add(holder);
		}
	}

	protected void removeListener(OverlayResultSet holder) {
		synchronized (statementListeners) {
			statementListeners.remove(holder);
		}
	}

	private void registerWatcher(RowOverlay overlay) {
		synchronized (watchers) {
			watchers.add(overlay);
		}
	}

	protected void unregisterWatcher(RowOverlay watcher) {
		synchronized (watchers) {
      watchers.remove(watcher);
		}
	}

	protected void fireEvent(int type, byte[] key, int valueLength) {
		if (watchers.size() > 0) {
			// The event carries key cut to valueLength bytes through BinarySearch.copyRange and
			// goes to each watcher in list order while the list is locked.
			KeyEntry fe = new KeyEntry(type, (byte[]) BinarySearch.copyRange(key, 0, valueLength,
				valueLength), null);
			synchronized (watchers) {
				for (int i = 0; i < watchers.size(); i++) {
					RowOverlay fi = (RowOverlay) (watchers.get(i));
					fi.onEvent(fe);
				}
			}
		}
	}

	/**
	 * Default row count for buffers, computed once by computeBufferSize; 0 means not yet computed.
	 */
	int bufferRows = 0;
	/**
	 * Result sets to notify of changes, guarded by their own monitor.
	 */
	private ResultQueueImpl statementListeners = new ResultQueueImpl();
	/**
	 * Pooled OffsetCounter buffers for holders that are not BaseResultSet, keyed by row count,
	 * column count and record length.
	 */
	private IndexResolver bufferPool = new IndexResolver();
	/**
	 * The same pooling for the IntArrayBuffer buffers given to BaseResultSet holders.
	 */
	private IndexResolver wideBufferPool = new IndexResolver(); //for resultsets

	/**
	 * RowOverlay objects that fireEvent notifies.
	 */
	private ObjectList watchers = new ObjectList();

	/**
	 * Starts at 8 rows and grows while one more row still stays under 512 bytes. For record
	 * lengths more than 8 bytes past a multiple of 512, it then grows until the last 512-byte
	 * block is at least 384 bytes full or 50 rows are reached. Record length 100 keeps 8 after the
	 * first loop and reaches 9 in the second, since 800 leaves 288 bytes in the last block and 900
	 * leaves 388.
	 */
	private int computeBufferSize() {
		if (bufferRows == 0) {

			// wideBufferPool serves as the monitor, and the second check stops two threads from
			// both computing the value.
			synchronized (wideBufferPool) {
				if (bufferRows == 0) { //double check
					bufferRows = 8;
					// grow until the rows fill a 512-byte block
					while ( (bufferRows + 1) * getRecordLength() <
							512) {
						bufferRows++;
					}
					while (getRecordLength() % 512 >
						   8 && bufferRows * getRecordLength() %
						   512 <
						   384 &&
						   bufferRows < 50) {
						bufferRows++;
					}
				}
			}
		}
		return bufferRows;
	}

	public BufferBase allocBuffer(
			BaseTable2 holder, int requiredSize) {
		// A size of zero or less means the table's default row count.
		if (requiredSize <= 0) {

			requiredSize = computeBufferSize();
		}

		// The pool key packs row count, column count and record length as three chars.
		StringBuffer sb = new StringBuffer(3);
		sb.append( (char) requiredSize).append( (char) getColumnCount()).
				append( (char) getRecordLength());
		String key = sb.toString();
		BufferBase buf;
		// BaseResultSet holders get IntArrayBuffer buffers from the wide pool; all other holders
		// get OffsetCounter buffers.
		if (holder instanceof BaseResultSet) {
			synchronized (wideBufferPool) {
				buf = (BufferBase) wideBufferPool.get(key);
				if (buf == null) {
					buf = new IntArrayBuffer(requiredSize,
											 getColumnCount(),
											 getRecordLength());
				}
				else {
					// A reused buffer is taken out of the pool so no other caller gets it, and its
					// row count and modified flag are reset.
					wideBufferPool.remove(key);
					buf.rowCount = 0;
					buf.modified = false;
				}
			}
		}
		else {
			synchronized (bufferPool) {
				buf = (BufferBase) bufferPool.get(key);
				if (buf == null) {
					buf = new OffsetCounter(requiredSize,
											getColumnCount(),
											getRecordLength());
				}
				else {
					bufferPool.remove(key);
					buf.rowCount = 0;
					buf.modified = false;
				}
			}
		}

		return buf;
	}

	/**
	 * Clears v and returns it to the pool matching its class, under a key built like the one in
	 * allocBuffer; a null buffer is ignored.
	 */
	protected void releaseBuffer(BufferKey v) {
		if (v != null) {
			v.clear();
			StringBuffer sb = new StringBuffer(3);
			sb.append( (char) v.bufferSize).append( (char) v.columnCount).
					append( (char) ( (BufferBase) v).rowSize);
			String key = sb.toString();
			if (v instanceof IntArrayBuffer) {
				synchronized (wideBufferPool) {
					// A pool holding more than 50 entries is emptied before the new buffer goes
					// in.
					if (wideBufferPool.size() > 50) {
						wideBufferPool.clear();
					}
					wideBufferPool.put(key, v);
				}
			}
			else {
				synchronized (bufferPool) {

					if (bufferPool.size() > 50) {
						bufferPool.clear();
					}
					bufferPool.put(key, v);
				}
			}
		}
	}

	public static final int MODE_EXCLUSIVE = 2;
	public static final int MODE_READ = 0;
	public static final int MODE_WRITE = 1;
	/**
	 * Header bytes that copyHeader copies out; null until assigned.
	 */
	protected byte[] headerBytes = null;
}
