/*
 * Carries out row-level locking, reads and writes for a table whose rows are addressed by byte
 * keys, passing every operation to the table cast to KeyedRowSource. seekRow either moves within
 * the rows already loaded in a ColumnSet or asks for row bytes at an offset from an edge key and
 * loads them through fetchRow. fetchRow consults rowCache first when bit 0x1000 of the page size
 * setting is set. Updates and deletes remove the key from rowCache before writing, so a later
 * fetchRow cannot return the old row. Inserts from a ResultSet convert date and time values with
 * the connection calendar.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.io.CloseableHandle;
import com.dorlafen.io.ConnectionSettings;
import com.dorlafen.sql.Column;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;
import java.util.Date;

/**
 * Table handle that locks, reads, inserts, updates and deletes rows through
 * its {@link KeyedRowSource} delegate, with an optional row cache.
 */
public class TableCursor extends TableHandle {

	/** Rows cached by key, used when the 0x1000 page size flag is set. */
	private ObjectHashMap rowCache = new ObjectHashMap();

	protected TableCursor(LockManager f , String n , QualifiedName mi , int m , ConnectionSettings s) {
		super(f , n , mi , m , s);
	}

	/** Returns the table cast to KeyedRowSource. */
	protected KeyedRowSource getDelegate() throws SQLException {
		return (KeyedRowSource) this.getTable();
	}

	/**
	 * The value is turned into key bytes first. Null is returned both when the delegate reports
	 * the key as unlockable and when acquiring the lock throws, so callers see the same result for
	 * either case. The lock wait is bounded by the lockTimeout setting.
	 */
	@Override
	protected CloseableHandle acquireLock(Object k , Object v) throws SQLException {
		byte[] b = ByteConverter.toBytes(v);
		if (this.getDelegate().isUnlockable(b)) {
			return null;
		}
		try {
			return this.getDelegate().acquireLock(k , b , false , this.getSettings().lockTimeout);
		}
		catch (SQLException e) {
			return null;
		}
	}

	@Override
	public boolean unlock(Object k , Object v) throws SQLException {
		return this.getDelegate().tryReplaceLock(k , ByteConverter.toBytes(v));
	}

	/**
	 * Example: current row 2, offset 5, row count 4 gives a target of 7, which is past the end.
	 * The base key becomes the last row's key at index 3, and the target becomes 7 - 3 = 4, an
	 * offset from that last row. A negative target keeps its value and uses row 0 as the base key.
	 */
	protected boolean seekRow(ColumnSet result , long offset) throws SQLException {
		long target = result.getCurrentRow() + offset;
		if (target < 0 || target >= result.getRowCount()) {
			Object baseKey;
			if (target >= result.getRowCount() && result.getRowCount() > 0) {
				baseKey = result.getValue(result.getRowCount() - 1);
				target -= result.getRowCount() - 1;
			} else {
				baseKey = result.getValue(0);
			}
			return this.fetchRow(this.getRowBytes(baseKey , target) , result , result.getCapacity());
		} else {
			result.setCurrentRow((int) target);
			return true;
		}
	}

	/**
	 * A null key loads the null row and returns false.
	 */
	protected boolean fetchRow(Object key , ColumnSet result , int fieldFlags) throws SQLException {
		if (key == null) {
			this.fillNullRow(result);
			return false;
		}
		ColumnSet cached;
		// Bit 0x1000 of pageSize turns on the row cache. A hit copies the cached row into result
		// and skips the delegate.
		if ((this.getSettings().pageSize & 0x1000) != 0) {
			prepareCache();
			cached = (ColumnSet) this.rowCache.lookup(key);
			if (cached != null) {
				result.copyCurrentFrom(cached);
				return true;
			}
		}
		return this.getDelegate().matchesFilter(this , key , result , fieldFlags , this.getSettings());
	}

	protected byte[] getRowBytes(Object baseKey , long offset) throws SQLException {
		return this.getDelegate().readRowBytes(this , baseKey , offset);
	}

	// Insert

	protected int loadResultSet(Column[] fs , ResultSet rs) throws SQLException {
		KeyedRowSource d = this.getDelegate();
		// checkOpen runs once before the whole insert loop. The same data array is refilled for
		// every row.
		d.checkOpen();
		int count = 0;
		Object[] data = new Object[fs.length];
		// Always false here, and passed unchanged to every date conversion.
		boolean ts_sys = false;
		Calendar cal = this.getSettings().calendar;
		while (rs.next()) {
			for (int k = 0; k < fs.length; k++) {
				Object v = rs.getObject(k + 1);
				// java.sql.Date and Time are tested before the general case because both are
				// subclasses of java.util.Date. No conversion happens when the connection has no
				// calendar.
				if ((v instanceof Date) && (cal != null)) {
					if (v instanceof java.sql.Date) {
						v = com.dorlafen.global.DateTimeUtil.toSqlDate((java.sql.Date) v , cal , ts_sys);
					} else if (v instanceof Time) {
						v = com.dorlafen.global.DateTimeUtil.toSqlTime((Time) v , cal , ts_sys);
					} else {
						v = com.dorlafen.global.DateTimeUtil.toTimestamp((Date) v , cal , ts_sys);
					}
				}
				data[k] = v;
			}
			d.encodeRowArray(this , fs , data , null , this.getSettings() , this.context);
			count++;
		}
		return count;
	}

	protected byte[] serializeRow(Column[] f , Object[] v , ResultHolder o) throws SQLException {
		KeyedRowSource d = this.getDelegate();
		d.checkOpen();
		return d.encodeRowArray(this , f , v , o , this.getSettings() , this.context);
	}

	// Update

	@Override
	protected Object updateRow(Object baseKey , Object offset , Object[] fs , Object[] vs , int[] os , boolean b) throws SQLException {
		// The key is removed from rowCache before the write, so a later fetchRow reads the new
		// data.
		this.cacheRow(baseKey);
		return this.getDelegate().encodeRow(this , ByteConverter.toBytes(baseKey) , offset , fs , vs , os , b , this.getSettings() , this.context);
	}

	// Delete

	@Override
	protected boolean deleteRow(ColumnSet result , boolean b) throws SQLException {
		try {
			return this.deleteRecord(ByteConverter.toBytes(result.getValue(result.getCurrentRow())) , b);
		}
		finally {
			// The finally block sets the row count to 0 even when the delete throws.
			result.setRowCount(0);
		}
	}

	@Override
	protected boolean deleteByKey(Object baseKey , boolean b) throws SQLException {
		return this.deleteRecord(ByteConverter.toBytes(baseKey) , b);
	}

	protected boolean deleteRecord(byte[] baseKey , boolean b) throws SQLException {
		this.cacheRow(baseKey);
		return this.getDelegate().writeRow(this , baseKey , b , this.getSettings() , this.context);
	}

	protected Object readField(ColumnSet result , Column md , int exprType , String encoding) throws SQLException {
		KeyedRowSource d = this.getDelegate();
		if (d.isDeletedKey(result.getValue(result.getCurrentRow()))) {
			return null;
		}
		try {
			// A value is read straight from the record, without storing it in a cell, in two
			// cases. The first is when the column index is beyond the result's column count. The
			// second is when exprType is odd but not 7 and the column size is 12 or 1. In all
			// other cases each cell is read from the record once and then served from the result.
			if (md.getColumnIndex() >= result.getColumnCount() || exprType != 7 && (exprType & 1) != 0 && (md.size() == 12 || md.size() == 1)) {
				return d.readColumnFromRecord(result , md , exprType , encoding);
			}
			if (!result.isCellSet(result.getCurrentRow() , md.getColumnIndex())) {
				result.setCell(result.getCurrentRow() , md.getColumnIndex() , d.readColumnFromRecord(result , md , exprType , encoding));
			}
			return result.getCell(result.getCurrentRow() , md.getColumnIndex());
		}
		catch (java.lang.NullPointerException e) {
			// A NullPointerException during the read is reported as access to a closed table.
			throw SqlErrors.create("You are trying to access a closed table " + this.getTableName() , 393216);
		}
	}

	/**
	 * The null-row bytes go into slot 0, and the row count is set to 0.
	 */
	protected void fillNullRow(ColumnSet result) throws SQLException {
		result.setRawValue(0 , this.getNullBytes());
		result.setCurrentRow(0);
		result.setRowCount(0);
	}

	protected void fillDefaultRow(ColumnSet result) throws SQLException {
		result.setRawValue(0 , this.getEmptyBytes());
		result.setCurrentRow(0);
		result.setRowCount(0);
	}

	protected byte[] getNullBytes() throws SQLException {
		return this.getDelegate().getNullRow();
	}

	protected byte[] getEmptyBytes() throws SQLException {
		return ((KeyedRowSource) this.getTable()).getEmptyRow();
	}

	@Override
	protected void releaseRow(ColumnSet result) {
		try {
			// An SQLException from the delegate is swallowed, so releasing a row never throws.
			this.getDelegate().cacheRecord(result);
		}
		catch (SQLException e) {
		}
	}

	/** Removes the row of the given key from the row cache. */
	protected void cacheRow(Object baseKey) {
		this.rowCache.remove(baseKey);
	}

	@Override
	protected void clearCache() {
		this.rowCache.clear();
	}
}
