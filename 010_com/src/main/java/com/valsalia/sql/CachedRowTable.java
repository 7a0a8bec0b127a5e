/*
 * Merges pending row changes into query results, row counts and cursor movement over the base
 * table. Writes go through TransactionTable helpers that fill newRows and modRows. openQuery and
 * openQueryWithValues pass base results through mergeChanges, which drops modified rows that stop
 * matching, adds modified and new rows that match, and returns a KeyIndex. advanceBy and loadBlock
 * move a cursor across base blocks and then into newRows, with tempRowId acting as the after-last
 * marker. onChange moves a finished new row out of newRows, and resetCache and refreshCache
 * discard every pending row.
 */
package com.valsalia.sql;

import com.dorlafen.global.IntList;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.EncodingMap;
import com.dorlafen.global.ObjectIntHashMap;
import com.dorlafen.global.ObjectUtil;
import com.valsalia.sql.Column;
import com.valsalia.aggregate.Operators;
import com.valsalia.sql.StatementInfo;
import com.valsalia.storage.StorageConfig;

import java.sql.SQLException;

/**
 * Overlays pending changes on the base table. newRows holds rows keyed by negative temporary ids;
 * modRows holds changed existing rows. In cache mode 1, rowCache maps a finished temporary id to
 * its stored row data.
 */
public class CachedRowTable extends QueryTable implements PendingRowSource {
	/**
	 * Read both by key and by position; cursor movement depends on this positional order to step
	 * through new rows after the last base block.
	 */
	private KeyedEntryPool newRows = new KeyedEntryPool();
	private KeyedEntryPool modRows = new KeyedEntryPool();

	/**
	 * Filled only in onChange, and only when transaction.state is 1.
	 */
	private EncodingMap rowCache = new EncodingMap();

	CachedRowTable(Transaction con, String tn, StatementInfo tce, int displaySize, StorageConfig ic) {
		super(con, tn, tce, displaySize, ic);
	}

	/**
	 * Both write entry points pass both pools, indexHolder and options to TransactionTable, so
	 * either pool can be updated there.
	 */
	public void addRowAt(int seekOffset, BytesValue2 vTable2) throws SQLException {
		TransactionTable.applyRowChange(newRows, modRows, indexHolder, seekOffset, vTable2, options);
	}

	public void addRow(ResultHandle vRowTable) throws SQLException {
		TransactionTable.applyPointerChange(newRows, modRows, indexHolder, vRowTable, options);
	}

	/**
	 * Negative keys are looked up in newRows and others in modRows. A non-negative key with no
	 * pending change returns target untouched, leaving the base row to the caller. A found entry's
	 * value is copied through TransactionTable.assignValue.
	 */
	public Object readRow(byte[] rowNumber, Object target) throws SQLException {
		BytesValue2 result = (BytesValue2) (ValueUtil.isNegativeObject(rowNumber) ? newRows : modRows).get(rowNumber);
		if (result == null) {
			if (ValueUtil.isNegativeObject(rowNumber)) {
				// In cache mode 1, a temporary id that has left newRows is followed to its stored
				// row through rowCache. Otherwise the lookup fails with an SQLException.
				if (transaction.state == 1) {
					byte[] mappedValues = (byte[]) rowCache.get(rowNumber);
					if (mappedValues != null) {
						return readRow(mappedValues, target);
					}
				}
				if (result == null) {
					throw ErrorFactory.create("Failed to go row " + ValueUtil
							.toStringValue(rowNumber) + " of table " + getTableName(), 393216);
				}
			} else {
				return target;
			}
		}
		return TransactionTable.assignValue(target, result.value);
	}

	/**
	 * Adds new rows to the base count; modified rows replace existing ones, so they add nothing.
	 */
	@Override public long computeRowCount(boolean full) throws SQLException {
		long rowCount = countBaseRows(full);
		rowCount += newRows.size();
		return rowCount;
	}

	/**
	 * Removes the finished new row under key and pushes its values into indexHolder. In mode 1 it
	 * maps the old temporary key to the stored row data, so reads and cursor moves through that
	 * key still resolve.
	 */
	@Override public void onChange(Object key, ResultHandle vTable) throws SQLException {
		BytesValue2 u = (BytesValue2) newRows.remove(key);
		if (u != null) {
			if (indexHolder != null) {
				indexHolder.applyUpdate(u.size(), u.value, options.maxPages, options.charset);
			}
			if (transaction.state == 1) {
				rowCache.put(key, vTable.data);
			}
		}
	}

	@Override public void resetCache() {
		super.resetCache();
		clearCachedRows();
	}

	/**
	 * Calls the superclass resetCache, not refreshCache, and then discards pending rows exactly as
	 * resetCache does.
	 */
	@Override public void refreshCache() {
		super.resetCache();
		clearCachedRows();
	}

	/**
	 * Each pending entry's bytes go back through cacheBlock before its pool is cleared, and
	 * indexHolder is deactivated last.
	 */
	private void clearCachedRows() {
		for (int k = 0; k < newRows.size(); ++k) {
			cacheBlock(((BytesValue2) newRows.getAt(k)).bytes);
		}
		newRows.clear();
		for (int l = 0; l < modRows.size(); ++l) {
			cacheBlock(((BytesValue2) modRows.getAt(l)).bytes);
		}
		modRows.clear();
		if (indexHolder != null) {
			indexHolder.deactivate();
		}
	}

	@Override public void onIndexReady(KeyedItem tableScan) throws SQLException {
		TransactionTable.commitRowsTo(getTableHandle(), newRows, modRows, indexHolder, tableScan, options);
	}

	public long updateRow(NodeCache foontable, long row, byte[] rowNumber, Object params, int lockattr,
			String lockid) throws SQLException {
		return TransactionTable.writeRowImpl(this, getTableHandle(), newRows, modRows, indexHolder, foontable, row, rowNumber,
				params, lockattr, lockid);
	}

	protected long countBaseRows(boolean full) throws SQLException {
		return super.computeRowCount(full);
	}

	protected boolean hasNoChanges() {
		return modRows.size() == 0 && newRows.size() == 0;
	}

	/**
	 * With no pending changes the superclass handles the whole query. Otherwise the first
	 * predicate goes through openQuery, which merges changes, and each later predicate narrows the
	 * result in indices order, stopping once it is empty. The item is read with the first
	 * predicate's width.
	 */
	@Override protected ValueCursor openQueryWithValues(ResultTable target, Object[] predicate, int[] indices, int mode) throws SQLException {
		if (hasNoChanges()) {
			return super.openQueryWithValues(target, predicate, indices, mode);
		}
		ComparisonNode f = (ComparisonNode) predicate[indices[0]];
		BaseResult baseResult = openQuery(target, f, mode);
		int ttype = f.prefix;
		for (int i = 1; i < indices.length; i++) {
			if (baseResult.getSize() == 0) {
				break;
			}
			baseResult = filterStep(ttype, (BytesResultTable) target, baseResult,
					(ComparisonNode) predicate[indices[i]], mode);
		}
		return baseResult.getItem(f.width);
	}

	/**
	 * Small results of 8 rows or fewer are checked row by row, so 5 rows means 5 loads. Larger
	 * ones run the second predicate as its own query and merge the two results by filterType.
	 */
	private final BaseResult filterStep(int filterType, BytesResultTable target,
			BaseResult baseResult, ComparisonNode eleNode2, int mode) throws SQLException {
		if (baseResult.getSize() <= 8) {
			ObjectArrayList list = collectMatching(target, baseResult, eleNode2, mode);
			return new KeyIndex(null, list, baseResult.type);
		} else {
			BaseResult baseResult2 = openQuery(target, eleNode2, mode);
			return ConnectionUtil.createMerged(null, filterType, baseResult, baseResult2);
		}
	}

	/**
	 * Loads each row into target and keeps its value only when the row is not a null row and the
	 * predicate matches.
	 */
	private ObjectArrayList collectMatching(BytesResultTable target, BaseResult baseResult,
			ComparisonNode Column, int mode) throws SQLException {
		ObjectArrayList arr = new ObjectArrayList((int) baseResult.getSize());
		baseResult.reset();
		while (baseResult.hasNext()) {
			byte[] rowId = ValueUtil.toBytes(baseResult.currentValue());
			if (loadBlock(rowId, target, 1) && !getTableHandle().isNullRow(target)) {
				if (Operators.matches(Column, mode, tableName)) {
					arr.add(baseResult.currentValue());
				}
			}
		}
		return arr;
	}

	@Override protected BaseResult openQuery(ResultTable target, ComparisonNode f, int mode) throws SQLException {
		BaseResult baseResult = super.openQuery(target, f, mode);
		return mergeChanges(baseResult, (BytesResultTable) target, f, mode, tableName);
	}

	/**
	 * blocks maps a row key to its index in the base list. It comes from the KeyIndex key cache
	 * when there is one, or from filling arr otherwise. A modified row with a null key is removed
	 * from the base. A matching row that is absent is prepended, and a present row that no longer
	 * matches is removed.
	 */
	protected BaseResult mergeChanges(BaseResult baseResult, BytesResultTable target, ComparisonNode f,
			int mode, String tablename) throws SQLException {
		// The base result stays valid when there are no new rows and no modified rows.
		if (modRows.size() == 0
				&& newRows.size() == 0) {
			return baseResult;
		}
		// The cursor is reset before each pending row is placed into it with target.set for
		// matching.
		target.currentRow = 0;
		target.state = 1;
		ObjectArrayList arr = new ObjectArrayList(16);
		IntList sd = new IntList();
		ObjectArrayList nrows = new ObjectArrayList(16);
		if (modRows.size() > 0) {
			ObjectIntHashMap blocks;
			if (baseResult instanceof KeyIndex) {
				blocks = ((KeyIndex) baseResult).getKeyCache();
			} else {
				baseResult.fillRows(arr);
				blocks = arr.asSlice();
			}
			for (int x = 0; x < modRows.size(); ++x) {
				BytesValue2 e = (BytesValue2) modRows.getAt(x);
				int k = blocks.get(e.bytes);
				if (getTableHandle().isNullKey(e.value)) {
					if (k >= 0) {
						sd.add(k);
					}
					continue;
				}
				target.set(e);
				if (Operators.matches(f, mode, tablename)) {
					if (k < 0) {
						nrows.add(e.bytes);
					}
				} else if (k >= 0) {
					sd.add(k);
				}
			}
			// The modifications change nothing and there are no new rows, so the base result is
			// still exact.
			if (sd.size() == 0 && nrows.size() == 0
					&& newRows.size() == 0) {
				return baseResult;
			}
			// arr is still empty when blocks came from a KeyIndex, so the base rows are filled
			// now.
			if (arr.size() == 0) {
				baseResult.fillRows(arr);
			}
			if (sd.size() > 0) {
				// Removal runs from the highest index down so earlier removals do not shift later
				// ones; with indices 2 and 5, index 5 goes first and index 2 stays correct.
				sd.sort();
				for (int x = sd.size() - 1; x >= 0; --x) {
					arr.removeIndex(sd.get(x));
				}
			}
			if (nrows.size() > 0) {
				arr.insertAll(0, nrows);
			}
		} else {
			baseResult.fillRows(arr);
		}
		// Matching new rows are appended after everything else, in newRows order, skipping rows
		// with a null key.
		if (newRows.size() > 0) {
			for (int xx = 0; xx < newRows.size(); ++xx) {
				BytesValue2 e = (BytesValue2) newRows.getAt(xx);
				if (getTableHandle().isNullKey(e.value)) {
					continue;
				}
				target.set(e);
				if (Operators.matches(f, mode, tablename)) {
					arr.add(e.bytes);
				}
			}
		}
		return new KeyIndex(baseResult.name, arr, baseResult.type);
	}

	/**
	 * Starts at -1 and drops by one per nextTempRowId, so ids run -1, -2 and so on. After n ids it
	 * holds -(n+1), one below the latest id, which is why it works as the after-last marker.
	 */
	private long tempRowId = -1;

	public long nextTempRowId() throws SQLException {
		return tempRowId--;
	}

	/**
	 * Marks the after-last position by putting tempRowId into the first slot and emptying the
	 * cursor.
	 */
	@Override protected void resetToLastBlock(BytesResultTable target) throws SQLException {
		target.rowBytes[0] = ValueUtil.toBytes(tempRowId);
		target.currentRow = 0;
		target.state = 0;
	}

	/**
	 * seekTo is the target offset from the start of the buffer. When it falls inside the loaded
	 * rows only currentRow moves; for example currentRow 2, state 5 and rows 1 land on row 3. A
	 * forward move continues from the last loaded row, so currentRow 2, state 5 and rows 4 give
	 * seekTo 6, leaving 2 steps past row 4.
	 */
	@Override protected boolean advanceBy(BytesResultTable target, long rows) throws SQLException {
		byte[] physicalRow;
		long seekTo = rows + target.currentRow;
		if (seekTo >= 0 && seekTo < target.state) {
			target.currentRow = (int) seekTo;
			physicalRow = target.rowBytes[target.currentRow];
			return true;
		}
		if (seekTo > 0) {
			if (target.state > 0) {
				seekTo -= target.state - 1;
				physicalRow = target.rowBytes[target.state - 1];
			} else {
				physicalRow = target.rowBytes[0];
			}
			long ix4 = ValueUtil.toLong(physicalRow);
			// The row already equals the after-last marker, so there is nothing further.
			if (ix4 == tempRowId) {
				resetToLastBlock(target);
				return false;
			}
			// Steps forward block by block until the count runs out or the last base block is
			// reached. Any remaining count then indexes newRows from 1, so 2 remaining steps land
			// on newRows.getAt(1), and more than newRows holds means after-last.
			if (ix4 >= 0) {
				while (seekTo > 0) {
					physicalRow = readBlockAt(physicalRow, 1);
					if (physicalRow == getLastBlock()) {
						break;
					}
					--seekTo;
				}
				if (physicalRow == getLastBlock()) {
					if (seekTo > newRows.size()) {
						resetToLastBlock(target);
						return false;
					}
					BytesValue2 nu = (BytesValue2)
							newRows.getAt(seekTo - 1);
					physicalRow = nu.bytes;
				}
			} else {
				int ix2 = newRows.indexOf(ObjectUtil.toLongObject(ix4));
				if (ix2 >= 0) {
					long next = seekTo + ix2;
					if (next >= newRows.size()) {
						resetToLastBlock(target);
						return false;
					}
					BytesValue2 nu = (BytesValue2) newRows.getAt(next);
					physicalRow = nu.bytes;
				} else {
					if (transaction.state == 1) {
						// An id no longer in newRows is shifted by seekTo along the descending
						// temporary ids and resolved through rowCache, which only works in cache
						// mode 1.
						byte[] v = ValueUtil.toBytes(ValueUtil.toLong(physicalRow) - seekTo);
						physicalRow = (byte[]) rowCache.get(v);
					} else {
						physicalRow = null;
					}
					if (physicalRow == null) {
						resetToLastBlock(target);
						return false;
					}
				}
			}
		} else {
			physicalRow = target.rowBytes[0];
			long ix4 = ValueUtil.toLong(physicalRow);
			if (ix4 < 0) {
				int ix2 = newRows.indexOf(ObjectUtil.toLongObject(ix4));
				if (ix2 >= 0) {
					seekTo += ix2;
					if (seekTo >= 0) {
						BytesValue2 nu = (BytesValue2) newRows.getAt(seekTo);
						physicalRow = nu.bytes;
					} else {
						physicalRow = readBlockAt(
								getLastBlock(), -1);
						if (physicalRow == getFirstBlock()) {
							resetToFirstBlock(target);
							return false;
						}
						++seekTo;
					}
				} else {
					if (transaction.state == 1) {
						byte[] v = ValueUtil.toBytes(ValueUtil.toLong(physicalRow) - seekTo);
						physicalRow = (byte[]) rowCache.get(v);
						if (rowCache.get(physicalRow) == null) {
							physicalRow = null;
						}
					} else {
						physicalRow = null;
					}
					if (physicalRow == null) {
						physicalRow = readBlockAt(
								getLastBlock(), -1);
					}
					if (physicalRow == getFirstBlock()) {
						resetToFirstBlock(target);
						return false;
					}
					++seekTo;
				}
			}
			// A positive base row is walked by the remaining offset, and reaching the first block
			// reports before-first.
			if (ValueUtil.toLong(physicalRow) > 0) {
				physicalRow = readBlockAt(physicalRow, seekTo);
				if (physicalRow == getFirstBlock()) {
					resetToFirstBlock(target);
					return false;
				}
			}
		}
		// Loads from the row that was found, filling up to rowCount rows.
		return loadBlock(physicalRow, target, target.rowCount);
	}

	/**
	 * Hands modRows and the target to TransactionTable.fillPendingRows, so that pending
	 * modifications cover the rows just read.
	 */
	protected void copyNewRows(BytesResultTable target) throws SQLException {
		TransactionTable.fillPendingRows(modRows, target);
	}

	/**
	 * The sentinels are checked first: the first block means before-first, and any id at or below
	 * tempRowId has not been issued yet, so it means after-last.
	 */
	@Override protected boolean loadBlock(byte[] physicalRow, BytesResultTable target, int rtCount) throws SQLException {
		long rowNumber = ValueUtil.toLong(physicalRow);
		if (physicalRow == getFirstBlock()) {
			resetToFirstBlock(target);
			return false;
		}
		if (rowNumber <= tempRowId) {
			resetToLastBlock(target);
			return false;
		}
		// A base row is loaded by the superclass and then covered with pending modifications. A
		// short read is topped up from the start of newRows, capped at its size, so rtCount 10, 7
		// rows read and 2 new rows add 2.
		if (rowNumber >= 0) {
			super.loadBlock(physicalRow, target, rtCount);
			if (target.state > 0) {
				copyNewRows(target);
			}
			// 还没读全需要再把新行找回来
			if (rtCount > target.state) {
				int addCount;
				addCount = rtCount - target.state;
				if (addCount > newRows.size()) {
					addCount = newRows.size();
				}
				for (int i = 0; i < addCount; ++i) {
					BytesValue2 u = (BytesValue2)
							newRows.getAt(i);
					BytesValue2 nu = (BytesValue2) newRows.getAt(i);
					target.setEntry(target.state, nu);
					++target.state;
				}
			}
		} else {
			// Negative ids are temporary and are read from newRows.
			int ix2 = newRows.indexOf(ObjectUtil.toLongObject(rowNumber));
			// A temporary id missing from newRows is followed through rowCache in cache mode 1;
			// otherwise the cursor is after-last.
			if (ix2 < 0) {
				byte[] rr;
				if (transaction.state == 1) {
					rr = (byte[]) rowCache.get(physicalRow);
				} else {
					rr = null;
				}
				if (rr == null) {
					resetToLastBlock(target);
					return false;
				} else {
					return loadBlock(rr, target, rtCount);
				}
			}
			// Copies new rows from ix2 onward, at most rtCount of them; with size 5, ix2 3 and
			// rtCount 10, 2 rows are copied.
			target.currentRow = 0;
			target.state = 0;
			target.clearRange(0, rtCount);
			int copying = rtCount;
			if (copying > newRows.size() - ix2) {
				copying = newRows.size() - ix2;
			}
			for (int i = 0; i < copying; ++i) {
				BytesValue2 nu = (BytesValue2) newRows.getAt(ix2 + i);
				target.setEntry(target.state, nu);
				++target.state;
			}
		}
		return target.state > 0;
	}
}
