/*
 * Lays pending inserts and updates over the rows of CachedResultSet without writing them to the
 * base data. Each record is filed by its offset from getHandler().getRecordOffset: negative
 * offsets go to inserts and the rest to updates. Fetches, cursor moves and index lookups check
 * these lists first and fall back to the base class. Pending insert rows are treated as coming
 * after all base rows. tempIndexes, when present, mirrors each change so index searches see it. In
 * cacheMode 1, keyMap maps a removed insert's key to its replacement, and lookups follow that
 * mapping.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.BinaryValue;
import com.valsalia.aggregate.ExprUtil;
import com.valsalia.collect.ArrayOps;
import com.valsalia.collect.ColumnIndex;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.IntList;
import com.valsalia.collect.RowCache;
import com.valsalia.collect.TypeConverter;
import com.valsalia.concurrent.OpenOptions;
import com.valsalia.data.GrowableBuffer;
import com.valsalia.sql.common.ColumnDef;

import java.sql.SQLException;

public class RecordCache extends CachedResultSet {

	private RecordList inserts = new RecordList();
	private RecordList updates = new RecordList();
	private RowCache keyMap = new RowCache();
	private int lastIndex = -1;

	RecordCache(ConnectionHandle connInfo, String tableName2, ColumnDef tableInfo, int changeCount,
			OpenOptions options) {
		super(connInfo, tableName2, tableInfo, changeCount, options);
	}

	/**
	 * Stores the row in inserts or updates by its key index, then mirrors the change into
	 * tempIndexes. The update branch swaps the key built from extraValues for the one built
	 * from values; the remove branch drops the extraValues key.
	 */
	public void applyRecordChange(int rowType, CachedRecord row) throws SQLException {
		int index = indexOfKey(row.key);
		row.index = index;
		// negative indexes belong to newly inserted rows
		if (index < 0) {
			this.inserts.insert(row, index);
		} else {
			this.updates.insert(row, index);
		}
		if (tempIndexes != null) {
			switch (rowType) {
			case -77:
			case 73:
				tempIndexes.insertKey(index, row.values, 0, row.values.length, config.contextId, config.encoding);
				break;
			case 76: {
				tempIndexes.updateKey(index, row.extraValues, 0, row.extraValues.length, row.values, 0,
						row.values.length, config.contextId, config.encoding);
				break;
			}
			case 77: {
				tempIndexes.removeKey(index, row.extraValues, 0, row.extraValues.length, config.contextId,
						config.encoding);
				break;
			}
			}
		}
	}

	/**
	 * Undoes in tempIndexes what applyRecordChange did for the same type: insert types remove
	 * the key, the update swaps back, and the remove re-inserts the old key. Nothing happens when
	 * the key has no cached record.
	 */
	public void fireRowEvent(BinaryLob task) throws SQLException {
		int index = indexOfKey(task.data);
		CachedRecord cache;
		if (index < 0) {
			cache = (CachedRecord) this.inserts.getByKey(index);
		} else {
			cache = (CachedRecord) this.updates.getByKey(index);
		}
		if (cache != null && tempIndexes != null) {
			switch (task.opType) {
			case -77:
			case 73:
				tempIndexes.removeKey(index, cache.values, 0, cache.values.length, config.contextId,
						config.encoding);
				break;
			case 76: {
				tempIndexes.updateKey(index, cache.values, 0, cache.values.length, cache.extraValues, 0,
						cache.extraValues.length, config.contextId, config.encoding);
				break;
			}
			case 77: {
				tempIndexes.insertKey(index, cache.extraValues, 0, cache.extraValues.length, config.contextId,
						config.encoding);
				break;
			}
			}
		}
	}

	/**
	 * The sign of the offset picks the list to search. An update-range key with no pending record
	 * returns rowData unchanged. An insert-range key with no record follows keyMap in cacheMode 1
	 * and otherwise throws.
	 */
	public byte[] fetchCachedRecord(byte[] key, byte[] rowData) throws SQLException {
		int index = indexOfKey(key);
		CachedRecord cache = (CachedRecord) (index < 0 ? this.inserts : this.updates).getByKey(index);
		if (cache == null) {
			if (index >= 0)
				return rowData;
			if (config.cacheMode == 1) {
				byte[] key2 = (byte[]) this.keyMap.get(key);
				if (key2 != null) {
					return fetchCachedRecord(key2, rowData);
				}
			}
			if (cache == null)
				throw ErrorFactory.create("Failed to go Record " + TypeConverter.toStringValue(key, null)
						+ " of table " + getTableName(), 393216);
		}
		return ArrayOps.copy(cache.values);
	}

	/**
	 * Pending inserts count after the base rows, so a base size of 10 with 3 inserts gives 13.
	 */
	public int getBlockSize(boolean move) throws SQLException {
		return rowPosition(move) + this.inserts.size();
	}

	/**
	 * Acts only on pending inserts. In cacheMode 1 it records task.data as the replacement for key,
	 * which fetchCachedRecord, moveCursor and moveToKey follow.
	 */
	protected void removeRecord(byte[] key, BinaryLob task) throws SQLException {
		int index = indexOfKey(key);
		CachedRecord cache = (CachedRecord) this.inserts.getByKey(index);
		if (cache != null) {
			if (tempIndexes != null) {
				tempIndexes.removeKey(index, cache.values, 0, cache.values.length, config.contextId,
						config.encoding);
			}
			if (config.cacheMode == 1) {
				this.keyMap.put(key, task.data);
			}
		}
	}

	/**
	 * Drops all pending changes after the base release. destroy does exactly the same.
	 */
	public void release() {
		super.release();
		clearBuffers();
	}

	public void destroy() {
		super.release();
		clearBuffers();
	}

	/**
	 * Passes each pending key to cacheRow before the lists are emptied, then empties tempIndexes
	 * so it no longer reflects the discarded changes.
	 */
	private void clearBuffers() {
		for (int i = 0; i < this.inserts.size(); i++) {
			cacheRow(((CachedRecord) this.inserts.peek(i)).key);
		}
		this.inserts.clear();
		for (int i = 0; i < this.updates.size(); i++) {
			cacheRow(((CachedRecord) this.updates.peek(i)).key);
		}
		this.updates.clear();
		if (this.tempIndexes != null)
			this.tempIndexes.clear();
	}

	/**
	 * tempIndexes must be non-null here. Deleted rows are neither indexed nor written to res.
	 */
	protected void syncRecords(ResultSetBase res) throws SQLException {
		for (int i = 0; i < this.inserts.size(); i++) {
			CachedRecord cache = (CachedRecord) this.inserts.peek(i);
			if (!getHandler().isRecordDeleted(cache.values)) {
				this.tempIndexes.indexKey(indexOfKey(cache.key), cache.values, 0, cache.values.length);
				// The offset of each kept record is indexed, and res stores its re-evaluated value
				// under that same offset.
				res.setValue(ExprUtil.evaluate(res.getValue(), config.contextId, config.encoding), indexOfKey(cache.key), config.contextId, config.encoding);
			}

		}
		for (int i = 0; i < this.updates.size(); i++) {
			CachedRecord cache = (CachedRecord) this.updates.peek(i);
			if (getHandler().isRecordDeleted(cache.values))
				continue;
			this.tempIndexes.indexKey(indexOfKey(cache.key), cache.values, 0, cache.values.length);
			res.setValue(ExprUtil.evaluate(res.getValue(), config.contextId, config.encoding), indexOfKey(cache.key), config.contextId, config.encoding);
		}
	}

	/**
	 * Checks a candidate key against its pending update. The key is discarded if the record is
	 * deleted, if column.defaultValue rejects it, or if the serialized column value differs from
	 * keyHint. A discarded or null key falls back to a search of tempIndexes, where a result of 0
	 * means no match and the method returns null.
	 */
	public byte[] getRecordOrFetch(byte[] key, byte[] keyHint, Object node, RowHandle rh, AbstractIndex column, int viewIndex,
			String viewName) throws SQLException {
		Object value = null;
		if (key != null) {
			int index = indexOfKey(key);
			CachedRecord cache = (CachedRecord) this.updates.getByKey(index);
			if (cache != null) {
				if (getHandler().isRecordDeleted(cache.values)) {
					key = null;
				} else {
					// setRowKey sets the row that defaultValue and expression are evaluated
					// against, so holding the lock on rh keeps the set and both evaluations on the
					// same row.
					synchronized (rh) {
						rh.setRowKey(cache.key, cache.values);
						if (column.defaultValue != null && !ExprUtil.isTrue(column.defaultValue, viewIndex, viewName)) {
							key = null;
						} else {
							value = ExprUtil.evaluate(column.expression, viewIndex, viewName);
						}
					}
					if (key != null) {
						if (!ArrayOps.bytesEqual(column.serialize(value, viewIndex, viewName), keyHint)) {
							key = null;
						}
					}
				}
			}
		}
		if (key == null) {
			ResultSetBase res = getOrCreateIndex(column);
			int index = this.tempIndexes.findKey(res, node, config, config.encoding);
			if (index != 0)
				key = fetchRecordAt(index);
		}
		return key;
	}

	/**
	 * Places the record in slot 0 of the cursor so that expressions evaluated against the cursor
	 * see this record.
	 */
	protected static void loadRecordInto(CursorState req, CachedRecord rec) {
		req.values2[0] = rec.key;
		req.setValue(0, rec.values);
	}

	/**
	 * Calls super.getBlockSize directly, because the overridden getBlockSize calls this method and
	 * adds the insert count.
	 */
	protected int rowPosition(boolean move) throws SQLException {
		return super.getBlockSize(move);
	}

	protected boolean isCacheEmpty() {
		return this.updates.size() == 0 && this.inserts.size() == 0;
	}

	/**
	 * Builds matches from the first listed column, then narrows them by each further column. It
	 * stops early once the set is empty, since further narrowing cannot add keys.
	 */
	protected ResultCursor fetchRows(Handle query, Object[] columnAllIgnored, int[] columnsIgnored, int viewIgnored)
			throws SQLException {
		if (isCacheEmpty())
			return super.fetchRows(query, columnAllIgnored, columnsIgnored, viewIgnored);
		com.valsalia.sql.ColumnDef ci = (com.valsalia.sql.ColumnDef) columnAllIgnored[columnsIgnored[0]];
		CacheEntry index = fetchRow(query, ci, viewIgnored);
		int type = ci.prefix;
		for (int i = 1; i < columnsIgnored.length && index.size() != 0; i++) {
			com.valsalia.sql.ColumnDef cn = (com.valsalia.sql.ColumnDef) columnAllIgnored[columnsIgnored[i]];
			index = combineRows(type, query, index, cn, viewIgnored);
		}
		return index.getItemAt(ci.escapeChar);
	}

	/**
	 * With 8 or fewer keys, each key is checked directly against newCol. With more, newCol's own
	 * matches are fetched and joined with oldIndex. For example, 5 keys go through collectMatches
	 * and 20 keys go through IndexMaintainer.join.
	 */
	private final CacheEntry combineRows(int tableId, Handle query, CacheEntry oldIndex, com.valsalia.sql.ColumnDef newCol,
			int viewIndex) throws SQLException {
		CacheEntry newIndex;
		if (oldIndex.size() <= 8) {
			GrowableBuffer rows = collectMatches((CursorState) query, oldIndex, newCol, viewIndex);
			newIndex = new BytesField(null, rows, oldIndex.length);
		} else {
			CacheEntry subIndex = fetchRow(query, newCol, viewIndex);
			newIndex = IndexMaintainer.join(null, tableId, oldIndex, subIndex);
		}
		return newIndex;
	}

	/**
	 * Positions rs on each key with a single row, then keeps the key if that row is not deleted
	 * and filter evaluates to true on it.
	 */
	private GrowableBuffer collectMatches(CursorState rs, CacheEntry col, BinaryValue filter, int viewIndex)
			throws SQLException {
		GrowableBuffer keyList = new GrowableBuffer(col.size());
		col.reset();
		while (col.hasNext()) {
			byte[] key = col.toBytes();
			if (moveToKey(key, rs, 1)) {
				if (!getHandler().isRecordDeleted(rs.values2[0])
						&& ExprUtil.isTrue(filter, viewIndex, this.currentCatalog)) {
					keyList.add(col.toBytes());
				}
			}
		}
		return keyList;
	}

	protected CacheEntry fetchRow(Handle c, com.valsalia.sql.ColumnDef fe, int maxRows) throws SQLException {
		CacheEntry index = super.fetchRow(c, fe, maxRows);
		return mergeCachedRows(index, (CursorState) c, fe, maxRows, this.currentCatalog);
	}

	/**
	 * Updates can add keys to the index or remove them. Pending inserts that pass ci are appended
	 * at the end. The result is a new BytesField with the original name and length.
	 */
	protected CacheEntry mergeCachedRows(CacheEntry index, CursorState rs, com.valsalia.sql.ColumnDef ci, int maxRows,
			String aliasName) throws SQLException {
		// Nothing can change when there are no inserts and no updates.
		if (this.updates.size() == 0 && this.inserts.size() == 0)
			return index;
		boolean modified = false;
		// Marks slot 0 as the single current row, so that ci is evaluated against whatever
		// loadRecordInto places there.
		rs.currentRow = 0;
		rs.rowCount = 1;
		GrowableBuffer keyList = new GrowableBuffer(16);
		IntList removeList = new IntList();
		GrowableBuffer addList = new GrowableBuffer(16);
		CacheEntry newIndex;
		if (this.updates.size() > 0) {
			ColumnIndex columnIndex;
			if (index instanceof BytesField) {
				columnIndex = ((BytesField) index).getCache();
			} else {
				index.writeToHolder(keyList);
				columnIndex = keyList.buildIndex();
			}
			// An update that now passes ci and is absent from the list is added. An update that
			// fails ci, or is deleted, and is present is queued for removal by its position.
			for (int i = 0; i < this.updates.size(); i++) {
				CachedRecord rec = (CachedRecord) this.updates.peek(i);
				int pos = columnIndex.indexOf(rec.key);
				if (getHandler().isRecordDeleted(rec.values)) {
					if (pos >= 0) {
						modified = true;
						removeList.add(pos);
					}
					continue;
				}
				loadRecordInto(rs, rec);
				if (ExprUtil.isTrue(ci, maxRows, aliasName)) {
					if (pos < 0) {
						addList.add(rec.key);
					}
				} else if (pos >= 0) {
					modified = true;
					removeList.add(pos);
				}
			}
			// Nothing changed and nothing is added, so the original index is returned as is.
			if (!modified && addList.size() == 0 && this.inserts.size() == 0)
				return index;
			// keyList is still empty only if the column index came straight from a BytesField.
			if (keyList.size() == 0)
				index.writeToHolder(keyList);
			if (removeList.getSize() > 0) {
				// Removing from the highest position down keeps the lower positions valid. For
				// example, with positions 2 and 5, removing 5 first leaves 2 pointing at the same
				// key.
				removeList.sort();
				for (int i = removeList.getSize() - 1; i >= 0; i--) {
					keyList.remove(removeList.get(i));
				}
			}
			if (addList.size() > 0)
				keyList.addAll(0, addList);
		} else {
			index.writeToHolder(keyList);
		}
		if (this.inserts.size() > 0) {
			for (int i = 0; i < this.inserts.size(); i++) {
				CachedRecord rec = (CachedRecord) this.inserts.peek(i);
				if (getHandler().isRecordDeleted(rec.values))
					continue;
				loadRecordInto(rs, rec);
				if (ExprUtil.isTrue(ci, maxRows, aliasName))
					keyList.add(rec.key);
			}
		}
		newIndex = new BytesField(index.name, keyList, index.length);
		return newIndex;
	}

	/**
	 * Post-decrement returns the record at lastIndex and then moves one back, so successive calls
	 * walk backward.
	 */
	public byte[] fetchPreviousRecord() throws SQLException {
		return fetchRecordAt(this.lastIndex--);
	}

	private int indexOfKey(byte[] key) throws SQLException {
		return getHandler().getRecordOffset(key);
	}

	private byte[] fetchRecordAt(int index) throws SQLException {
		return getHandler().fetchAt(index);
	}

	/**
	 * slots maps each buffered row of the cursor to a record index.
	 */
	protected int readIndex(RecordCursor rs) throws SQLException {
		RecordCursorState rci = (RecordCursorState) rs;
		return rci.slots[rs.currentRow];
	}

	/**
	 * Leaves the cursor before the first row with an empty buffer. resetToEnd does the same at
	 * lastIndex.
	 */
	protected void rewindToStart(CursorState rci) throws SQLException {
		rci.values2[0] = getFirstKey();
		rci.currentRow = 0;
		rci.rowCount = 0;
	}

	protected void resetToEnd(CursorState rci) throws SQLException {
		rci.values2[0] = fetchRecordAt(this.lastIndex);
		rci.currentRow = 0;
		rci.rowCount = 0;
	}

	/**
	 * tempIndex is the target row relative to the start of the buffer. A target inside the
	 * buffered rows only moves currentRow. Otherwise the method works out the key to move to, and
	 * moveToKey refills fetchSize rows from it.
	 */
	protected boolean moveCursor(CursorState rs, int rows) throws SQLException {
		byte[] nextKey = null;
		int tempIndex = rows + rs.currentRow;
		if (tempIndex >= 0 && tempIndex < rs.rowCount) {
			rs.currentRow = tempIndex;
			byte[] key = rs.values2[rs.currentRow];
			return true;
		}
		if (tempIndex > 0) {
			if (rs.rowCount > 0) {
				// The walk continues from the last buffered key with the steps that remain. For
				// example, currentRow 2, rowCount 5 and rows 4 give tempIndex 6, which leaves 2
				// steps after values2[4].
				tempIndex -= rs.rowCount - 1;
				nextKey = rs.values2[rs.rowCount - 1];
			} else {
				nextKey = rs.values2[0];
			}
			int index = indexOfKey(nextKey);
			if (index == this.lastIndex) {
				resetToEnd(rs);
				return false;
			} else if (index >= 0) {
				for (; tempIndex > 0; tempIndex--) {
					nextKey = readRecord(nextKey, +1);
					if (nextKey == getLastKey())
						break;
				}
				// When the base rows run out, the remaining steps count into inserts. With 2 steps
				// left, the cursor lands on the second insert.
				if (nextKey == getLastKey()) {
					if (tempIndex > this.inserts.size()) {
						resetToEnd(rs);
						return false;
					}
					nextKey = ((CachedRecord) this.inserts.peek(tempIndex - 1)).key;
				}
			} else {
				// For an insert key, the move is made by position within the inserts list. An
				// insert that is no longer listed is resolved through keyMap in cacheMode 1, and
				// otherwise the cursor goes to the end.
				int pos = this.inserts.indexOf(index);
				if (pos >= 0) {
					pos += tempIndex;
					if (pos >= this.inserts.size()) {
						resetToEnd(rs);
						return false;
					}
					nextKey = ((CachedRecord) this.inserts.peek(pos)).key;
				} else {
					boolean flag = true;
					if (config.cacheMode == 1) {
						byte[] key = fetchRecordAt(indexOfKey(nextKey) - tempIndex);
						nextKey = (byte[]) this.keyMap.get(key);
						if (nextKey != null) {
							flag = false;
						}
					}
					if (flag) {
						resetToEnd(rs);
						return false;
					}
				}
			}
		} else {
			nextKey = rs.values2[0];
			int index = indexOfKey(nextKey);
			if (index < 0) {
				int pos = this.inserts.indexOf(index);
				if (pos >= 0) {
					pos += tempIndex;
					if (pos >= 0) {
						nextKey = ((CachedRecord) this.inserts.peek(pos)).key;
					} else {
						// Moving back past the first insert continues from the last base row.
						// tempIndex is incremented because that step uses up one row of the move.
						nextKey = readRecord(getLastKey(), -1);
						if (nextKey == getFirstKey()) {
							rewindToStart(rs);
							return false;
						}
						tempIndex++;
					}
				} else {
					boolean flag = true;
					if (config.cacheMode == 1) {
						byte[] key = fetchRecordAt(indexOfKey(nextKey) + tempIndex);
						nextKey = (byte[]) this.keyMap.get(key);
						if (nextKey != null) {
							flag = false;
						}
					}
					if (flag) {
						nextKey = readRecord(getLastKey(), -1);
					}
					if (nextKey == getFirstKey()) {
						rewindToStart(rs);
						return false;
					}
					tempIndex++;
				}
			}
			// Base rows are stepped backward by the remaining negative count. Reaching the first
			// key means the move went before the start.
			if (indexOfKey(nextKey) > 0) {
				nextKey = readRecord(nextKey, tempIndex);
				if (nextKey == getFirstKey()) {
					rewindToStart(rs);
					return false;
				}
			}

		}
		return moveToKey(nextKey, rs, rs.fetchSize);
	}

	/**
	 * Replaces each buffered row that has a pending update with the updated values.
	 */
	protected void refreshCachedRows(CursorState rs) throws SQLException {
		if (this.updates.size() > 0) {
			for (int i = 0; i < rs.rowCount; i++) {
				CachedRecord rec = (CachedRecord) this.updates.getByKey(indexOfKey(rs.values2[i]));
				if (rec != null)
					rs.setValue(i, rec.values);
			}
		}
	}

	/**
	 * For a base key, rows come from the base class and are overlaid with pending updates. If
	 * fewer than nRows come back, the gap is filled from the start of inserts. For example, nRows
	 * 10 with 7 base rows and 4 inserts adds 3 inserts.
	 */
	protected boolean moveToKey(byte[] key, CursorState rs, int nRows) throws SQLException {
		int pos = indexOfKey(key);
		if (key == getFirstKey()) {
			rewindToStart(rs);
			return false;
		}
		if (pos == this.lastIndex) {
			resetToEnd(rs);
			return false;
		} else if (pos >= 0) {
			super.moveToKey(key, rs, nRows);
			if (rs.rowCount > 0)
				refreshCachedRows(rs);
			if (nRows > rs.rowCount) {
				nRows -= rs.rowCount;
				if (nRows > this.inserts.size())
					nRows = this.inserts.size();
				for (int i = 0; i < nRows; i++) {
					CachedRecord rec = (CachedRecord) this.inserts.peek(i);
					rs.values2[rs.rowCount] = ArrayOps.copy(rec.key);
					rs.setValue(rs.rowCount, rec.values);
					rs.rowCount++;
				}
			}
		} else {
			// For an insert key, rows are filled from that insert onward, capped at the inserts
			// that remain. For example, index 2 of 5 inserts with nRows 10 yields 3 rows.
			int index = this.inserts.indexOf(pos);
			if (index < 0) {
				if (config.cacheMode == 1) {
					key = (byte[]) this.keyMap.get(key);
					if (key != null)
						return moveToKey(key, rs, nRows);
				}
				resetToEnd(rs);
				return false;
			}
			rs.currentRow = 0;
			rs.rowCount = 0;
			rs.clearRows(0, nRows);
			if (nRows > this.inserts.size() - index)
				nRows = this.inserts.size() - index;
			for (int i = 0; i < nRows; i++) {
				CachedRecord rec = (CachedRecord) this.inserts.peek(index + i);
				rs.values2[rs.rowCount] = rec.key;
				rs.setValue(rs.rowCount, rec.values);
				rs.rowCount++;
			}
		}
		return rs.rowCount > 0;
	}

}
