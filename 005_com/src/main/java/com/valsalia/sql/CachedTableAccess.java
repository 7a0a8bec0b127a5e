/*
 * Table access over a BaseTable handle that keeps ResultCursor entries in a per-instance cache
 * keyed by row reference. A cursor move first tries to stay inside the rows already buffered in
 * the cursor, and otherwise reads a block from the table and seeks to it. Seeks consult rowCache
 * only when the pageSize option has bit 0x1000 set. Writes and lookups evict the affected key from
 * rowCache before delegating to the table, and doClose empties it.
 */
package com.valsalia.sql;

import com.dorlafen.global.ByteCodec;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.util.Calendar;
import java.util.Date;

import com.dorlafen.global.DateUtils;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.sql.DbValue;
import com.valsalia.concurrent.LockHandle;
import com.valsalia.concurrent.StorageConfig;

public class CachedTableAccess extends AbstractTableQuery {

	/**
	 * Maps row references to ResultCursor values that seekRow copies from; entries are dropped by
	 * evictRow and all cleared in doClose.
	 */
	private ObjectHashMap rowCache = new ObjectHashMap();

	protected CachedTableAccess(AbstractTransactionalConnection connection, String tableName, QualifiedName qualifiedName, 
			int accessMode, StorageConfig config) {
		super(connection, tableName, qualifiedName, accessMode, config);
	}

	protected BaseTable getBaseTable() throws SQLException {
		return (BaseTable) getHandle();
	}

	@Override
	protected LockHandle createRowSource(Object rowRef, Object firstColumn)
			throws SQLException {
		// The first column, encoded to bytes, is the key. A lock is sought only when isValid
		// rejects that key, and a failed acquire yields null rather than an exception.
		byte[] b = NumericBytes.objectToBytes(firstColumn);
		if (!getBaseTable().isValid(b)) {
			try {
				return getBaseTable().acquireLockOn(rowRef, b, false, getOptions().lockTimeout);
			} catch (SQLException e) {
				return null;
			}
		}
		return null;
	}

	@Override
	protected boolean isSame(Object rowRef, Object firstColumn)
			throws SQLException {
		return getBaseTable().tryReleaseLock(rowRef, NumericBytes.objectToBytes(firstColumn));
	}

	protected boolean moveCursor(ResultCursor cursor, long rows)
			throws SQLException {
		long destRow = cursor.getRowCount() + rows; // destination row
		// getRowCount serves as the cursor's index and getFlags as the number of buffered rows.
		// For example, with 10 buffered rows at index 3, a move of +4 reaches 7, so only the index
		// changes.
		if (destRow >= 0 && destRow < cursor.getFlags()) {
			cursor.setRowCount((int) destRow);
			return true;
		}
		Object rowRef; // row ref of row to scan from
		// Past the buffer, scanning restarts from the last buffered row with the distance reduced
		// to match. At index 3 with 10 buffered rows, +9 gives 12, read from row 9 with distance
		// 3. Negative targets, or an empty buffer, scan from row 0 with the distance unchanged.
		if (destRow >= cursor.getFlags() && cursor.getFlags() > 0) {
			rowRef = cursor.getCachedObject(cursor.getFlags() - 1);
			destRow -= cursor.getFlags() - 1L;
		} else {
			rowRef = cursor.getCachedObject(0);
		}
		return seekRow(encodeRowAt(rowRef, destRow), cursor, cursor.getPosition());
	}

	protected boolean seekRow(Object entry, ResultCursor sets,
			int statement) throws SQLException {
		// A null entry, such as a failed readBlock result passed from moveCursor, resets the
		// cursor to the head key and reports no row.
		if (entry == null) {
			positionAtStart(sets);
			return false;
		}
		// Bit 0x1000 of pageSize enables the cache. refreshIfChanged runs first, then a cursor
		// cached for this entry is copied into sets without asking the table.
		if ((getOptions().pageSize & 0x1000) != 0) {
			refreshIfChanged();
			ResultCursor cached = (ResultCursor) rowCache.get(entry);
			if (cached != null) {
				sets.copyFrom(cached);
				return true;
			}
		}
		return getBaseTable().matchRecord(this, entry, sets, statement, getOptions());
	}

	protected byte[] encodeRowAt(Object rowRef, long rows)
			throws SQLException {
		return getBaseTable().readBlock(this, rowRef, rows);
	}

	protected int loadRows(DbValue[] columnTypes, ResultSet sets)
			throws SQLException {
		BaseTable table = getBaseTable();
		// beginLoad is called once before the record loop, as encodeRow also does before
		// readRecords.
		table.beginLoad();
		int localRows = 0;

		// copy source columns to destination
		Object[] values = new Object[columnTypes.length]; // column values
		boolean convertLocal = false;
		Calendar tz = getOptions().timeZone;
		// Each source row is read by 1-based column index into the reused values array and handed
		// to readRecords. The returned count is the number of rows read, and columnTypes.length
		// decides how many columns are read.
		for (; sets.next(); localRows++) {
			for (int i = 0; i < columnTypes.length; i++) {
				Object value = sets.getObject(1 + i);
				// Date values are converted with the configured timeZone Calendar, and
				// convertLocal stays false. java.sql.Date and Time are tested before the generic
				// branch, which therefore handles Timestamp and plain Date. Without a timeZone,
				// values pass unchanged.
				if (value instanceof Date && tz != null) {
					if (value instanceof java.sql.Date) {
						value = DateUtils.toSqlDate((java.sql.Date) value, tz,
								convertLocal);
					} else if (value instanceof Time) {
						value = DateUtils.toSqlTime((Time) value, tz,
								convertLocal);
					} else {
						value = DateUtils.toSqlTimestamp((Date) value, tz,
								convertLocal);
					}
				}
				values[i] = value;
			}
			table.readRecords(this, columnTypes, values, null, getOptions(), tableName);
		}
		return localRows;
	}

	protected byte[] encodeRow(DbValue[] columnTypes, Object[] values,
			ResultHolder types) throws SQLException {
		BaseTable table = getBaseTable();
		table.beginLoad();
		return table.readRecords(this, columnTypes, values, types, getOptions(), tableName);
	}

	protected Object lookup(Object rowRef, Object field1,
			Object[] values, Object[] oldValues, int[] types, boolean tolerant)
			throws SQLException {
		evictRow(rowRef);
		return getBaseTable().readRowsFast(this, NumericBytes.objectToBytes(rowRef), field1, values,
				oldValues, types, tolerant, getOptions(), tableName);
	}

	protected boolean positionCursor(ResultCursor cursor, boolean tolerant)
			throws SQLException {
		try {
			// The cursor's flags are zeroed in finally, so its buffered row count is reset even
			// when deleteEncoded throws.
			return deleteEncoded(cursor.getBytes(), tolerant);
		} finally {
			cursor.setFlags(0);
		}
	}

	protected boolean locate(Object rowRef, boolean tolerant)
			throws SQLException {
		return deleteEncoded(NumericBytes.objectToBytes(rowRef), tolerant);
	}

	/**
	 * Both positionCursor and locate end here; the key is evicted from rowCache before writeRow
	 * runs.
	 */
	protected boolean deleteEncoded(byte[] entry, boolean tolerant)
			throws SQLException {
		evictRow(entry);
		return getBaseTable().writeRow(this, entry, tolerant, getOptions(), tableName);
	}

	protected Object fetchValue(ResultCursor cursor, ColumnWrapper column,
			int mode, String forceSingle) throws SQLException {

		// deleted row?
		BaseTable table = getBaseTable();
		// A row the table marks as deleted yields null for every column without any read.
		if (table.isDeleted(cursor.getCachedObject(cursor.getRowCount()))) {
			return null;
		}

		// Columns at or beyond the cursor's fetch size are read straight from the table on each
		// call. So are CHAR/VARCHAR columns when mode has bit 0 set and is not 7; mode 3 reads
		// directly, mode 7 does not. Other columns are read once per row and column, stored in the
		// cursor and then served from it. A NullPointerException here becomes a closed-table
		// SQLException with code 393216.
		try {

			// read directly, bypassing the row buffer?
			if (column.getColumnIndex() >= cursor.getFetchSize()
					|| (mode != 7
							&& (mode & 1) != 0 && (column.count() == Types.VARCHAR
							|| column.count() == Types.CHAR))) {
				return table.readFieldFrom(cursor, column, mode, forceSingle);
			}

			// need to refresh buffers?
			if (!cursor.hasRange(cursor.getRowCount(), column.getColumnIndex())) {

				// read the column value and cache it
				cursor.setObjectAt(cursor.getRowCount(), column.getColumnIndex(),
						table.readFieldFrom(cursor, column, mode, forceSingle));
			}

			// return the requested column value
			return cursor.getObjectAt(cursor.getRowCount(), column.getColumnIndex());
		}

		catch (NullPointerException e) {
			throw SqlErrors.createSqlException("You are trying to access a closed table "
					+ getLabel(), 393216);
		}
	}

	protected void positionAtStart(ResultCursor sets)
			throws SQLException {
		// Both boundary positions put a key in slot 0 and reset index and buffered count to 0. The
		// head key comes from buildIndexKey and the tail key from buildKey.
		sets.setObject(0, getHeadKey());
		sets.setRowCount(0);
		sets.setFlags(0);
	}

	protected void positionAtEnd(ResultCursor sets) throws SQLException {
		sets.setObject(0, getTailKey());
		sets.setRowCount(0);
		sets.setFlags(0);
	}

	protected byte[] getHeadKey() throws SQLException {
		return getBaseTable().buildIndexKey();
	}

	protected byte[] getTailKey() throws SQLException {
		return getBaseTable().buildKey();
	}

	/**
	 * An SQLException from recycleRecordBuffer is swallowed, so binding never throws.
	 */
	protected void bindStatement(ResultCursor stat) {
		try {
			getBaseTable().recycleRecordBuffer(stat);
		} catch (SQLException e) {
			// ignore
		}
	}

	protected void evictRow(Object rowRef) {
		rowCache.remove(rowRef);
	}

	@Override
	protected void doClose() {
		rowCache.clear();
	}

}
