/*
 * Abstract base for tables whose rows are addressed by a long position: object keys become longs
 * through NumericBytes.toLong and go to abstract lookup, lock and write methods that subclasses
 * supply. matchRecord fills a ResultCursor for one key and says whether anything was found;
 * filterRows and fetchChunk loop over an index cursor with it to collect raw positions. One lazily
 * created TableRow, writeThrough, is shared by loadRecords, getSyncLock and loadRecord, so
 * loadRecord needs loadRecords to have run first.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.LongList;
import com.dorlafen.global.LongSink;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.sql.DbValue;
import com.valsalia.concurrent.LockHandle;
import com.valsalia.concurrent.ResourcePath;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.value.ExprNode;

public abstract class TableAccessor extends AbstractTable {
	
	/**
	 * Zero means not yet computed; getRecordLength fills it in once.
	 */
	protected int blockSize = 0;

	
	/**
	 * Null until the first loadRecords call, so getSyncLock returns null before then.
	 */
	private TableRow writeThrough = null;
	
	/**
	 * autoRelease and timeout are forwarded unchanged.
	 */
	protected final LockHandle openLock(Object locker, Object row, boolean autoRelease, int timeout) throws SQLException {
		return lockRowById(locker, NumericBytes.toLong(row), autoRelease, timeout);
	}

	protected abstract LockHandle lockRowById(Object locker, long row, boolean autoRelease, int timeout) throws SQLException;

	protected abstract long seekRow(AbstractTableQuery tx, long oldRow, long nextRow) throws SQLException;

	protected final boolean matchRecord(AbstractTableQuery tx, Object key, ResultCursor vec, int mode, StorageConfig config) throws SQLException {
		try {
			// Clears the count and flags so that only this scan decides whether a record was
			// found.
			vec.setRowCount(0);
			vec.setFlags(0);
			vec.setRange(0, mode);
			long seekPos = NumericBytes.toLong(key);
			scanRange(tx, seekPos, vec, mode, config);
			// No hit: slot 0 gets fetch(false, lockTimeout) + 1 through getNextValue.
			if (vec.getFlags() == 0) {
				vec.setLong(0, getNextValue(config.lockTimeout));
			}
			boolean found = vec.getFlags() > 0;
			return found;
		} catch (NullPointerException ex) {
			// Any NullPointerException in the lookup, not only one from a closed table, becomes
			// this SQLException.
			throw SqlErrors.createSqlException("Maybe you are trying to access a closed table " + getName(), 393216);
		}
	}

	protected void loadRecords(ItemCollector collector, ResourcePath tx, ColumnInfo unsaved, int mode, StorageConfig config) throws SQLException {
		if (writeThrough == null)
			writeThrough = new com.valsalia.sql.TableRow(this);
		CacheUtil.resolveIndexExpr(writeThrough, this, tx.toString(), collector, unsaved, unsaved.getData(), unsaved.getMeta(), config);
	}

	protected abstract void scanRange(AbstractTableQuery tx, long row, ResultCursor vec, int mode, StorageConfig config) throws SQLException;

	protected final void notifyListeners(long row, Object value) {
		if (hasObservers()) {
			fireEvent(new LongKey(row, value, null));
		}
	}

	protected abstract long writeRow(TableCursor cur, long row, Object record, Object[] values, Object[] index, int[] operations, boolean alterMode, StorageConfig config, String cache)
			throws SQLException;

	protected abstract boolean deleteRow(TableCursor cur, long row, boolean alterMode, StorageConfig config, String cache) throws SQLException;

	protected TableAccessor(String ctx, String path, int blockSize, int maxNodes, int keyWidth, int mode2) throws SQLException {
		super(ctx, path, blockSize, maxNodes, keyWidth, mode2);
	}

	protected final long getRecordOffset(Object id) throws SQLException {
		return locateRow(NumericBytes.toLong(id));
	}

	protected abstract long locateRow(long row) throws SQLException;

	protected long getRecordPosition(ResultCursor vec) throws SQLException {
		return locateRow(vec.getOffset());
	}

	protected AbstractCursor filterRows(AbstractCursor index, String table, ResultCursor vec, Condition where, StorageConfig config, String cache)
			throws SQLException {
		// Skips keys with no record, empty records and failed condition checks; each remaining key
		// stores the index's raw value, not the boxed key.
		LongList buf = new LongList(1000);
		index.reset();
		while (index.hasNext()) {
			if (!matchRecord(null, index.nextBoxed(), vec, 1, config)) {
				continue;
			}
			if (isEmptyRecord(vec) || !AbstractTable.isIndexMatch(where, config, cache)) {
				continue;
			}
			buf.add(index.nextRaw());
		}
		return new BitmapResult(table, buf, index.kind);
	}

	public Object fetchChunk(ResultCursor vec, AbstractCursor index, ExprNode where, StorageConfig config, String cache) throws SQLException {
		// Same loop as filterRows but without the empty-record check, and it returns the bare
		// LongList instead of a BitmapResult.
		LongList result = new LongList(200);
		index.reset();
		while (index.hasNext()) {
			if (!matchRecord(null, index.nextBoxed(), vec, 1, config)) {
				continue;
			}
			if (!AbstractTable.isIndexMatch(where, config, cache)) {
				continue;
			}
			result.add(index.nextRaw());
		}
		return result;
	}

	protected abstract long updateRow(TableCursor sql, long row, DbValue[] changes, Object[] objectArray, ResultHolder holder, StorageConfig config, String cache) throws SQLException;

	protected final RowReader getSyncLock() {
		return writeThrough;
	}

	protected long getRowOffset() {
		return 0;
	}

	protected boolean isEmptyRow(long row) {
		return row == 0;
	}
	
	protected final void loadRecord(long rowId, Object row) {
		writeThrough.setRowIdAndValue(rowId, row);
	}
	
	// Chooses how many records are grouped per 512-byte block.
	protected int getRecordLength() throws SQLException {
		// The second check under the monitor keeps two threads from both computing it. A negative
		// key width gives 30; otherwise the count grows from 8 while one more record still fits
		// under 512 bytes, e.g. width 40 stops at 12 because 13*40=520. It then grows further, up
		// to 50, while width % 512 > 8 and the remainder of blockSize*width within 512 stays under
		// 384.
		if (blockSize == 0) {
			synchronized (this) {
				if (blockSize == 0) {
					if (getKeyWidth() < 0) {
						blockSize = 30;
					} else {
						blockSize = 8;
						while ((blockSize + 1) * getKeyWidth() < 512) {
							blockSize++;
						}
						while (getKeyWidth() % 512 > 8 && blockSize * getKeyWidth() % 512 < 384) {
							if (blockSize < 50) {
								blockSize++;
							} else {
								break;
							}
						}
					}
				}
			}
		}
		return blockSize;
	}
	
	protected AbstractCursor buildFilterCursor(AbstractTableQuery tx, Condition where, Object toRow, String sql, StorageConfig config) throws SQLException {
		// Each raw position from the parent cursor is mapped through seekRow from getRowOffset,
		// which is 0 here; an empty parent result is returned as is.
		AbstractCursor result = super.buildFilterCursor(tx, where, toRow, sql, config);
		if (result.size() > 0) {
			LongList buf = new LongList(result.size());
			result.reset();
			while (result.hasNext()) {
				buf.add(seekRow(tx, getRowOffset(), result.nextRaw()));
			}
			result = new BitmapResult(sql, buf, where.quoteChar);
		}
		return result;
	}

	protected long getNextValue(int mode) throws SQLException {
		// One past what fetch(false, mode) returns; matchRecord uses it as the fallback value when
		// no record matches.
		return fetch(false, mode) + 1;
	}

}
