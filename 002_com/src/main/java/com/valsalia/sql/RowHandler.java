/*
 * Abstract table layer that keeps row locks and a whole-table lock in a RowCache, tracks open
 * cursors and change listeners, pools cursor states, and turns index or row-number conditions into
 * cached row sets. acquireLock takes locks, waiting in 5 ms steps while another owner holds
 * Constants.TABLE_KEY. hasLock and waitForLock check them, and releaseLock, matchesBytes,
 * releaseValue and releaseCache drop them. resolveExpression reuses a cached entry by its
 * serialized name; otherwise it builds one from literal row numbers, a result-set index or a key
 * index, and it filters inverted conditions row by row. Subclasses supply record storage, keys and
 * row changes.
 */
package com.valsalia.sql;

import com.valsalia.data.GrowableBuffer;
import com.valsalia.data.RangeList;
import com.valsalia.aggregate.BinaryValue;
import com.valsalia.aggregate.ExprUtil;
import com.valsalia.sql.common.CachedResultSet;
import com.valsalia.sql.common.ColumnBase;
import com.valsalia.sql.common.ColumnInfo;
import com.valsalia.collect.ArrayObjectList;
import com.valsalia.collect.ArrayOps;
import com.valsalia.collect.ByteCodec;
import com.valsalia.collect.Constants;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.IntList;
import com.valsalia.collect.ObjectList;
import com.valsalia.collect.RowCache;
import com.valsalia.collect.TypeConverter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

public abstract class RowHandler extends AbstractTable {

	// lock handles keyed by row key
	private RowCache locks = new RowCache(100);
	/**
	 * Open cursor statements; flushCache moves every one except the flushing statement onto a
	 * shared ResourceCache.
	 */
	private ArrayObjectList cursors = new ArrayObjectList(); /* <CursorStatement> */

	/**
	 * Caches that fireRecordChanged and fireRecordEvent notify; flushCache registers them.
	 */
	private ObjectList listeners = new ObjectList(); /* <ResourceCache> */

	// reusable cursor states keyed by context id, column count and reserved size
	private RowCache contexts = new RowCache();

	protected abstract byte[] formatRecord(byte[] record, int rid) throws SQLException;

	protected boolean fetchRecord(ConnectionHandle uc, byte[] key, CursorState bstm, int index, int flags) throws SQLException { 
		try { 
			// Clears the state's position, count and rows before readBlock refills values2; the
			// method returns true when at least one row came back.
			bstm.currentRow = 0;
			bstm.rowCount = 0;
			bstm.clearRows(0, index);
			bstm.rowCount = readBlock(uc, key, index, bstm.values2, bstm, flags);
			return bstm.rowCount > 0; 
		} catch (NullPointerException ex) {
			// A NullPointerException during the read is reported as a possibly closed table.
			throw ErrorFactory.createException("Maybe you are trying to access a closed table " + getDatabaseName(), 0x60000);
		}
	}

	protected int getReserved() {
		return 0;
	}

	protected abstract int readBlock(ConnectionHandle uc, byte[] offsets, int requestedRecordCount, byte[][] newBlock, CursorState bstm, int flags) throws SQLException;

	protected abstract byte[] assembleRecord(com.valsalia.sql.CachedResultSet crs, byte[] ncol, CursorState bstm, Object where_, Object[] update, Object[] insert, int[] Cp, boolean inserting,
			com.valsalia.concurrent.OpenOptions rqeov, String locale) throws SQLException;

	protected abstract boolean updateRecord(com.valsalia.sql.CachedResultSet crs, byte[] ncol, boolean inserting, com.valsalia.concurrent.OpenOptions rqeov, String locale) throws SQLException;

	protected static boolean isNull(Object value) {
		return value == null;
	}

	protected RowHandler(String db, String name, int modType, int handleID, int accessType, int transType, int modifier) throws SQLException {
		super(db, name, modType, handleID, accessType, transType, modifier);
	}

	protected abstract com.valsalia.concurrent.ResourceHandle createLock(Object where_, byte[] ncol, boolean writeLock, int millis) throws SQLException;

	protected boolean hasLock(byte[] ncol) throws SQLException {
		// A row counts as locked when it has its own entry or the table key has one, whoever owns
		// either.
		return locks.get(ncol) != null || locks.get(Constants.TABLE_KEY) != null;
	}

	/**
	 * 
	 * @param where_ owner of the lock
	 * @param ncol value pointer
	 * @param writeLock false means read
	 * @return null if the owner already holds the lock, else the new lock
	 * @throws SQLException
	 */
	protected com.valsalia.concurrent.ResourceHandle acquireLock(Object where_, byte[] ncol, boolean writeLock, int millis) throws SQLException {
		try {
			// An existing row lock owned by where_ gives null. A row lock held by someone else
			// does not stop the method; it goes on to createLock, which may throw.
			com.valsalia.concurrent.ResourceHandle rh = (com.valsalia.concurrent.ResourceHandle) locks.get(ncol);
			if (rh == null) {
				int timeout = 0;
				// While a table lock exists, returns null if where_ owns it; otherwise it sleeps 5
				// ms and adds 5 to timeout. It fails once timeout exceeds millis, so millis 20
				// allows five sleeps (at 0, 5, 10, 15 and 20). Interrupts are swallowed and the
				// wait goes on.
				while ((rh = (com.valsalia.concurrent.ResourceHandle)
						locks.get(Constants.TABLE_KEY)) != null) { // wait while the whole table is locked
					if (rh.getResource() == where_) return null;

					if (timeout > millis) {
						throw ErrorFactory.createException("Table " + getDatabaseName() + " has been locked by another process", 721152);
					}
					timeout += 5;
					try {
						Thread.sleep(5);
					} catch (InterruptedException ignore) {
					}
				}
			} else if (rh.getResource() == where_) return null;
			rh = createLock(where_, ncol, writeLock, millis);
			locks.put(ArrayOps.copy(ncol), rh);
			return rh;
		} catch (SQLException ex) {
			// Any SQLException from the table wait or from createLock is replaced by one message
			// that names either the table header or the rowid.
			throw ErrorFactory.createException((ncol == Constants.TABLE_KEY ? "Table header " : "Rowid " + TypeConverter.toStringValue(ncol, null)) + " in "
					+ getDatabaseName() + " has been locked by another process", 721152);
		}
	}
	/**
	 * 
	 * @param uc statement currently owning lock if any
	 * @param ncol value pointer
	 * @param millis <=0 means no waiting
	 * @return true if operation has timed out
	 */
	protected boolean waitForLock(ConnectionHandle uc, byte[] ncol, int millis) throws SQLException {
		// Returns false at once when uc owns the row lock, or owns the table lock while no row
		// lock exists. Otherwise it polls hasLock every 5 ms, subtracting 5 from millis. With
		// millis 12 it checks at 12, 7, 2 and -3, and then reports true if the lock is still
		// there.
		com.valsalia.concurrent.ResourceHandle rh2 = (com.valsalia.concurrent.ResourceHandle) locks.get(ncol);
		if (rh2 != null) {
			if (rh2.getResource() == uc) return false; // exact lock
		} else {
			rh2 = (com.valsalia.concurrent.ResourceHandle) locks.get(Constants.TABLE_KEY); // full table lock
			if (rh2 != null && rh2.getResource() == uc) return false;
		}

		while (hasLock(ncol)) {
			if (millis <= 0) {
				return true;
			}
			millis -= 5;
			try {
				Thread.sleep(5);
			} catch (InterruptedException ignore) {
			}
		}

		return false;
	}

	protected void releaseLock(byte[] ncol, com.valsalia.concurrent.ResourceHandle value) throws SQLException {
		// A null handle means nothing was acquired, as when acquireLock found the owner already
		// holding the lock.
		if (value == null) return;
		synchronized (locks) {
			// Removes the key's entry under the locks monitor; a different handle found there is
			// put back, so only value's own entry is dropped. value is still released either way.
			Object rh2 = locks.remove(ncol);
			if (rh2 != value && rh2 != null) // do not remove next layer
				locks.put(ArrayOps.copy(ncol), rh2);
		}
		com.valsalia.concurrent.ResourceHandle.release(value);
	}

	protected boolean matchesBytes(Object owner, byte[] ncol) {
		com.valsalia.concurrent.ResourceHandle rh = null;
		// Removes and releases the key's lock only when owner holds it; another owner's entry is
		// put back. The method returns false only when that release throws.
		synchronized (locks) {
			if ((rh = (com.valsalia.concurrent.ResourceHandle) locks.remove(ncol)) != null 
					&& rh.getResource() != owner) {
				locks.put(ArrayOps.copy(ncol), rh);
				rh = null;
			}
		}

		if (rh != null)
			try {
				com.valsalia.concurrent.ResourceHandle.release(rh);
			} catch (SQLException ex) {
				return false;
			}
		return true;
	}

	protected void onEvent(StatementBase obj) {
		// A finished statement frees every lock held by its owner and, if it is a cursor, leaves
		// the cursor list.
		releaseValue(obj.owner);

		if (obj instanceof CursorStatement) {
			removeCursor((CursorStatement) obj);
		}
	}

	protected void releaseValue(Object obj) {
		Object[] ks;
		com.valsalia.concurrent.ResourceHandle rh;

		if (locks.size() > 0) {
			// Works on a snapshot of the keys and ignores release errors, so the remaining locks
			// of obj are still freed.
			ks = locks.keys();
			for (int i = 0; i < ks.length; ++i) {
				if ((rh = (com.valsalia.concurrent.ResourceHandle) locks.get(ks[i])) != null && rh.getResource() == obj) {
					try {
						releaseLock((byte[]) ks[i], rh);
					} catch (SQLException ex) {
					}
				}
			}
		}
	}

	public boolean canClose() {
		// A table with any lock still held cannot close.
		return super.canClose() && locks.size() == 0;
	}

	public void releaseCache() throws SQLException {
		super.releaseCache();

		if (locks.size() > 0) {
			Object[] os;
			// Empties the map under its monitor first, then releases each handle outside it and
			// ignores failures.
			synchronized (locks) {
				os = locks.values();
				locks.clear();
			}
			for (int i = 0; i < os.length; ++i) {
				try {
					com.valsalia.concurrent.ResourceHandle.release((com.valsalia.concurrent.ResourceHandle) os[i]);
				} catch (SQLException ex) {
				}
			}
		}
	}

	protected int decodeInt(byte[] ncol) {
		return ByteCodec.toInt(ncol);
	}

	protected byte[] encodeInt(int rid) {
		return ByteCodec.toBytes(rid);
	}

	protected abstract boolean isRecordDeleted(byte[] value);

	/** The value of column in the cursor state's current row (a lock row's columns, a cached row's). */
	protected abstract Object fetchValue(CursorState state, ColumnInfo column, int action, String encoding) throws SQLException;

	protected abstract boolean isRecordEmpty(byte[] value);

	protected abstract byte[] getHeaderBytes();

	protected abstract byte[] getDefaultRecord();

	protected abstract int getRecordOffset(byte[] ncol) throws SQLException;

	public void fillRows(Vector dest) throws SQLException {
		if (!isClosed() && locks.size() > 0) {
			int i;
			Object[] ks, os;
			synchronized (locks) {
				// Keys and values are read together under the monitor, so index i pairs each key
				// with its own handle.
				ks = locks.keys();
				os = locks.values();
			}

			for (i = 0; i < ks.length; ++i) {
				byte[] ncol = (byte[]) ks[i];
				dest.addElement(new LockInfo(((com.valsalia.concurrent.ResourceHandle) os[i]).getResource(), this, ncol, getRecordOffset(ncol), getLockState()));
			}
		}
	}

	// one row per lock: record number, column values, status text and the lock entry itself
	protected ResultSet buildResultSet(Vector map, String locale) throws SQLException {
		// Column layout: slot 0 holds the record number, slots 1 to getRecordCount() the table
		// columns, then a VARCHAR status and the LockInfo object. With 3 table columns that makes
		// 6 slots, with the statuses at 4 and 5.
		int shallow = 1, defer = getRecordCount() + 1;
		ColumnInfo[] columns = new ColumnInfo[defer + 2];

		columns[0] = new ColumnInfo(null, 0, "RECORD NUMBER", Types.INTEGER, 1, 8, 0, 0, locale);
		for (int i = 0; i < getRecordCount(); ++i) {
			columns[shallow + i] = ResultValue.toColumn(getColumnInfo(i), locale);
		}

		columns[defer]   = new ColumnInfo(null, 0, "STATUS", Types.VARCHAR, 1, 40, 0, 0, locale);
		columns[defer + 1] = new ColumnInfo(null, 0, "STATUS", Types.JAVA_OBJECT, 1, 40, 0, 0, locale);

		ObjectList oll = new ObjectList(map.size());
		if (map.size() > 0) {
			CursorState bs = getContext(1);
			for (int i = 0; i < map.size(); ++i) {
				LockInfo nh = (LockInfo) map.elementAt(i);

				Object[] row = new Object[columns.length];
				row[0] = TypeConverter.integerObjectOf(nh.recordNumber);
				// Each lock's row is read into one reused cursor state; when the read returns no
				// row, the column slots stay null.
				if (readBlock(null, nh.rowKey, 1, (byte[][]) null, bs, 0) > 0) {
					for (int j = 0; j < getRecordCount(); ++j) {
						row[j + shallow] = fetchValue(bs, columns[j + shallow], 0x20, locale);
					}
				}
				row[defer] = nh.getStatus();
				row[defer + 1] = nh;

				oll.add(row);
			}
		}
		return new CachedResultSet(columns, oll, locale);
	}

	protected abstract IndexedValueList evaluateCondition(int index, ColumnDef expr, int deleted, String locale) throws SQLException;

	protected abstract boolean checkIndexEntry(int index, IndexedValueList v,  int deleted, String locale) throws SQLException;

	protected abstract CacheEntry buildIndexResult(int index, ColumnDef expr, IndexedValueList v, String name, int deleted, String locale) throws SQLException;

	protected CacheEntry resolveExpression(Handle bstm, ColumnDef n, int deleted, com.valsalia.concurrent.OpenOptions rqeov, String locale) throws SQLException {
		Object value = null;
		String name = null;
		int keyID = -1;
		CacheEntry page = null;

		ensureOpen();

		keyID = handleTable.indexOf(n.key);
		// Kinds 1 and 2 take a ready IndexedValueList from the right operand, or else evaluate the
		// condition. Other kinds evaluate through a key index when keyID is non-negative and not a
		// result-set index. Otherwise the operand is converted for the operator and adjusted for
		// decimals.
		switch (n.kind) {
		case 1:
		case 2:
			if (n.right instanceof IndexedValueList) {
				value = (IndexedValueList) n.right;
				break;
			}
			value = evaluateCondition(keyID, n, rqeov.contextId, locale);
			break;
		default:
			if (keyID >= 0 && !(handleTable.get(keyID) instanceof ResultSetBase)) {
				value = evaluateCondition(keyID, n, rqeov.contextId, locale);
				break;
			}
			value = ColumnDef.adjustDecimalOperand(n, BinaryValue.convert(n.operator, n.right, rqeov.contextId, locale), rqeov.contextId, locale);
			break;
		}

		// The serialized condition and value name the entry, so an identical condition reuses an
		// earlier result unless skipCache is set.
		name = ColumnDef.serialize(n, value);
		if (!n.skipCache) {
			page = lookupEntry(name, n.skipCache);
			if (page != null) {
				return page;
			}
		}

		boolean nullable = false;
		boolean filtering = false;
		try {
		// Row-number conditions go to buildLiteral and are flagged through marked in the finally
		// block.
		if (keyID == -2 || keyID == -1) { // literal row numbers
			nullable = true;
			page = buildLiteral(keyID, n, value, name, rqeov);
			return page;
		}
		if (keyID < 0) {
			throw ErrorFactory.createException("Inner error on query with index expression", 0x60000);
		}

		Object over2 = handleTable.get(keyID);
		if (over2 instanceof ResultSetBase) {
			// For a result-set index the value is encoded per operator; a null encoding means no
			// row can match, and otherwise dataFile finds the rows.
			byte[][] values = encodeValues(keyID, 0, n.operator, value, deleted, locale);
			if (values == null) {
				page = RowIndexSet.empty(name);
				return page;
			}
			page = new RowIndexSet(name, dataFile.findRows((ResultSetBase) over2, n, values, rqeov, locale), 94);
		} else {
			IndexedValueList v = (IndexedValueList) value;

			// For a key index the entry is built only when checkIndexEntry finds the key;
			// otherwise the result is empty.
			if (checkIndexEntry(keyID, v, deleted, locale)) {

				page = buildIndexResult(keyID, n, v, name, deleted, locale);

			} else { // no such key
				page = RowIndexSet.empty(name);
			}
		}

		// Inverted conditions re-read each candidate row and keep those whose first value is not
		// null and for which the condition holds. filtering is true only during this loop, so an
		// exception here keeps the partial result out of the cache.
		if (n.inverted && page.getLength() > 0) {  // has negative part
			filtering = true;
			GrowableBuffer heap = new GrowableBuffer(200);
			CursorState cursor = (CursorState) bstm;
			page.reset();
			while (page.hasNext()) {
				if (fetchRecord(null, page.toBytes(), cursor, 1, rqeov.timeout) && !isNull(cursor.values[0])
						&& ExprUtil.isTrue(n, deleted, locale)) {
					heap.add(page.toBytes());
				}
			}
			page = new BytesField(name, heap, page.length);
			filtering = false;
		}
		return page;

		} finally {
		// Runs after every return in the try, including the literal, empty and cache-hit ones,
		// setting marked and caching under name.
		if (page != null) {
			page.marked = nullable;
		}

		if (! n.skipCache && !filtering)
			cacheEntry(name, page);
		}
	}

	protected abstract Object computeValue(Object array, ColumnBase expr, int deleted, String locale) throws SQLException;

	public Object evaluateValue(Handle uc, CacheEntry recordset, BinaryValue bn, int state, com.valsalia.concurrent.OpenOptions rqeov, String locale) throws SQLException {
		// Reads each row of recordset into uc's cursor state and keeps the keys for which bn is
		// true; uc's current values therefore change row by row.
		GrowableBuffer heap = new GrowableBuffer(200);
		recordset.reset();
		CursorState bs = (CursorState) uc;
		while (recordset.hasNext()) {
			if (fetchRecord(null, recordset.toBytes(), bs, 1, rqeov.timeout) && ExprUtil.isTrue(bn, state, locale)) {
				heap.add(recordset.toBytes());
			}
		}
		return heap;
	}

	protected abstract byte[] buildKey(com.valsalia.sql.CachedResultSet crs, int[] Cp, Object[] row, Object[] delta, com.valsalia.concurrent.OpenOptions rqeov, String locale) throws SQLException;

	public abstract void writeRecord(BinaryLob bs) throws SQLException;

	public abstract void setRecordState(BinaryLob bs, boolean isEmpty) throws SQLException;

	protected void flushCache(StatementBase obj) throws SQLException {
		super.flushCache(obj);

		if (cursors.size() == 0)
			return;
		// Acts only when some cursor other than obj is open.
		if (cursors.size() > 1 || (cursors.size() == 1 && cursors.get(0) != obj)) { // more than just me
			// move every other open cursor onto a shared cache
			ResourceCache dcache = new ResourceCache(this);
			if (cursors.size() > 0) {
				addListener(dcache);
				synchronized (cursors) {
					// Walks backwards, removing each cursor: obj is put back, and every other
					// cursor is pointed at one new ResourceCache. That cache is registered as a
					// listener first, so later record events reach it.
					for (int i = cursors.size() - 1; i >= 0; --i) {
						CursorStatement st = (CursorStatement) cursors.remove(i);
						if (st == obj) {
							cursors.add(st);
						} else {
							st.setCache(dcache);
							dcache.addWaiter(st);
						}
					}
				}
			}
		}
	}

	protected void addCursor(CursorStatement st) {
		synchronized (cursors) {
			cursors.add(st);
		}
	}

	protected void removeCursor(CursorStatement st) {
		synchronized (cursors) {
			cursors.remove(st);
		}
	}

	private void addListener(ResourceCache listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	protected void removeListener(ResourceCache listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	protected void fireRecordChanged(byte[] ov, byte[] nv) {
		if (listeners.size() > 0) {
			// One CacheKey holding the old and new key bytes is built and handed to every
			// listener.
			CacheKey ne = new CacheKey(ov, nv, null);
			synchronized (listeners) {
				for (int i = 0; i < listeners.size(); i++)
					((ResourceCache) listeners.get(i)).enqueue(ne);
			}
		}
	}

	protected void fireRecordEvent(byte[] ncol) {
		if (listeners.size() > 0) {
			synchronized (listeners) {
				for (int i = 0; i < listeners.size(); i++)
					((ResourceCache) listeners.get(i)).addKey(ncol);
			}
		}
	}

	/** Moves the table's read position to the record of key; whether it is there. */
	protected abstract boolean seek(byte[] key) throws SQLException;

	/** Readies the table for a run of changes from a result set (its rows inserted, updated, deleted). */
	protected abstract void beginUpdate() throws SQLException;

	/** Adds a record of the result set's values; its key. */
	protected abstract byte[] insertRow(com.valsalia.sql.CachedResultSet owner, int[] columns, Object[] values, Object[] row,
			com.valsalia.concurrent.OpenOptions options, String encoding) throws SQLException;

	/** Changes the record of key; its key after the change. */
	protected abstract byte[] updateRow(com.valsalia.sql.CachedResultSet owner, byte[] key, CursorState state, Object table,
			Object[] values, Object[] row, int[] columns, boolean notFirst, com.valsalia.concurrent.OpenOptions options,
			String encoding) throws SQLException;

	/** Deletes the record of key. */
	protected abstract boolean deleteRow(com.valsalia.sql.CachedResultSet owner, byte[] key, boolean invalid,
			com.valsalia.concurrent.OpenOptions options, String encoding) throws SQLException;

	/** The key of the first record, and of the last. */
	protected abstract byte[] firstKey() throws SQLException;

	protected abstract byte[] lastKey() throws SQLException;

	/** The key of the record at a position, and of the record of a row number. */
	protected abstract byte[] fetchAt(int index) throws SQLException;

	protected abstract byte[] rowIdAt(int rowNum) throws SQLException;

	/** The value of a column of the record of key. */
	protected abstract Object getValue(Object key, ResultValue column, int columnId, String columnName) throws SQLException;

	protected abstract int allocateId() throws SQLException;

	public CursorState getContext(int fUc) throws SQLException {
		// Ids of zero or less get a fresh one from allocateId.
		if (fUc <= 0) {
			fUc = allocateId();
		}

		StringBuffer sb = new StringBuffer(3);
		// The pool key packs the id, the column count and the reserved size as one char each, so
		// each value must fit in a char. A pooled state under that key is taken out and reused;
		// otherwise a new one is built.
		sb.append((char) fUc).append((char) getRecordCount()).append((char) getReserved());

		String key = sb.toString();
		CursorState bstm;

		synchronized (contexts) {
			bstm = (CursorState) contexts.remove(key);
			if (bstm == null) {
				bstm = new CursorState(fUc, getRecordCount(), getReserved());
			}
		}

		return bstm;
	}

	protected void returnContext(Handle qc) {
		if (qc != null) {
			// Resets the state and pools it under values.length, columnCount and valueSize.
			// getContext finds it again only when these equal the id, column count and reserved
			// size it uses.
			qc.reset();

			StringBuffer sb = new StringBuffer(3);
			sb.append((char) qc.values.length).append((char) qc.columnCount).append((char) ((CursorState) qc).valueSize);

			String key = sb.toString();
			synchronized (contexts) {
				// More than 50 pooled states clears the whole pool before the new one is added.
				if (contexts.size() > 50) { // clear cache periodically
					contexts.clear();
				}
				contexts.put(key, qc);
			}
		}
	}

	protected CacheEntry buildLiteral(int index, ColumnDef n, Object value, String name, com.valsalia.concurrent.OpenOptions rqeov) throws SQLException {
		// Operator 37 with a number gives one record formatted for that row id, or an empty set
		// when the id is below 1 or fails fitsLength.
		if (n.operator == 37) {
			if (value instanceof Number) {
				int rid = ((Number) value).intValue();
				if (rid < 1 || !fitsLength(rid, rqeov)) {
					return RowIndexSet.empty(name);
				} else {
					GrowableBuffer heap = new GrowableBuffer(1);
					heap.add(formatRecord(getHeaderBytes(), ((Number) value).intValue()));
					return new BytesField(name, heap, n.escapeChar);
				}
			}
		}

		RangeList range = null;
		if (value instanceof Number) {
			// A single number builds a range from 1 to getMaxLength through QueryPlanner,
			// according to the operator.
			range = QueryPlanner.buildRowSet(0x1, getMaxLength(false, rqeov.timeout), n.operator, ((Number) value).intValue());
		} else if (value instanceof Object[]) { // BETWEEN or IN
			Object[] os = (Object[]) value;
			IntList positions = new IntList(os.length);
			for (int j = 0; j < os.length; ++j) {
				if (os[j] instanceof Number) {
					int rid = ((Number) os[j]).intValue();
					// For operator 40 only ids of 1 or more that pass fitsLength are kept; other
					// operators keep every number.
					if (n.operator == 40) {
						if (rid > 0 && fitsLength(rid, rqeov)) {
							positions.add(rid);
						}
					} else {
						positions.add(rid);
					}
				}
			}
			// Operator 40 needs at least one kept id, and operator 41 needs exactly two numbers in
			// ascending order; any other list leaves range null.
			if ((n.operator == 40 && positions.getSize() > 0)
					|| (n.operator == 41 && positions.getSize() == 2 && positions.get(0) <= positions.get(1))) {
				if (n.operator == 40) {
					range = QueryPlanner.buildRowListSet(0x1, getMaxLength(false, rqeov.timeout), n.operator, positions.toArray());
				} else {
					range = QueryPlanner.buildRangeSet(0x1, getMaxLength(false, rqeov.timeout), n.operator, positions.get(0), positions.get(1));
				}
			}

		} else if (n.operator == 99 || n.operator == 96) {
			// Operators 99 and 96 cover every row from 1 to getMaxLength.
			range = new RangeList(5);
			range.addRange(0x1, getMaxLength(false, rqeov.timeout));
		}

		// Any value not handled above leaves range null and yields an empty set.
		if (range == null) return RowIndexSet.empty(name);

		CacheEntry page = QueryPlanner.cursorFor(name, range);

		GrowableBuffer heap = new GrowableBuffer(1);
		page.reset();
		while (page.hasNext()) {
			// Each row number in the range is formatted against the header bytes and added to the
			// buffer, in cursor order.
			heap.add(formatRecord(getHeaderBytes(), page.toInt()));
		}

		return new BytesField(name, heap, n.escapeChar);
	}

}
