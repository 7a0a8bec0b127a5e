/*
 * A statement over one table that gets all of its row work from getBackend, which casts the table
 * handle to AbstractTable3. Navigation uses a BinaryRowBuffer2: backupValues holds the row keys,
 * count is the current slot, and values and flags cache field values per row and column. seekKey
 * shifts the current key through the backend, then reuses a buffered slot before reading from the
 * table. Lock, insert and update requests pass the statement, scrollType and cursorName to the
 * backend so it can tie records to this cursor.
 */
package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.SQLState;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Statement over a single table that delegates row access to the table's backend.
 */
public class TableCursor extends BaseStatement {

	protected TableCursor(TransactionContext parent, String name, com.valsalia.sql.common.TableInfo ds, int scrollType, com.valsalia.concurrent.CacheConfig cacheConfiguration) {
		super(parent, name, ds, scrollType, cacheConfiguration);
	}

	protected AbstractTable3 getBackend() throws SQLException {
		return (AbstractTable3) this.getTableHandle();
	}

	/**
	 * Returns the backend's lock state for the key.
	 */
	protected boolean removeKey(byte[] currentkey) throws SQLException {
		return this.getBackend().isLocked(currentkey);
	}

	protected boolean insertKey(java.lang.Object ctx, byte[] key) throws SQLException {
		// A key that is already a valid record is refused without locking, and a failed lock is
		// reported as false instead of thrown.
		if (this.getBackend().isValidRecord(key))
			return false;
		try {
			this.getBackend().lockRecord(ctx, key, false, this.scrollType);
			return true;
		} catch (SQLException e) {
			return false;
		}
	}

	protected boolean replaceKey(java.lang.Object ctx, byte[] key) throws SQLException {
		return this.getBackend().validateEntry(ctx, key);
	}

	public void setBatch(Vector svalues) throws SQLException {
		// Does nothing while the statement is open, so the vector is filled with locked records
		// only when it is not.
		if (this.isOpen())
			return;
		this.getBackend().listLockedRecords(svalues);
	}

	public ResultSet getResultSet() throws SQLException {
		// Collects the locked record keys and lets the backend wrap them. While the statement is
		// open the keys vector stays empty.
		Vector keys = new Vector();
		this.setBatch(keys);
		return this.getBackend().toResultSet(keys, this.cursorName);
	}
	protected boolean seekKey(BinaryRowBuffer2 result, int shift) throws SQLException {
		byte[] currentkey = this.fetchBytes(result.backupValues[result.count], shift);
		int pcurrent = result.count + shift;
		// Tries the expected slot first: with count 3 and shift 1, slot 4 is checked before the
		// whole buffer is scanned.
		if (pcurrent < result.length && pcurrent >= 0 && ArrayUtil.compareBytes(result.backupValues[pcurrent], currentkey) == 0) {
			result.count = pcurrent;
			return true;
		}

		for (int i = 0; i < result.length; i++)
			if (ArrayUtil.compareBytes(result.backupValues[i], currentkey) == 0) {
				result.count = i;
				return true;
			}
		// not in the buffer, read from the table
		return this.seekKeyIn(currentkey, result, result.rows);
	}

	protected boolean seekKeyIn(byte[] key, BinaryRowBuffer2 result, int slot) throws SQLException {
		return this.getBackend().readRecord(this.connection, key, result, slot, this.scrollType);
	}

	public byte[] fetchBytes(byte[] key, int shift) throws SQLException {
		return this.getBackend().convertKey(key, shift);
	}

	protected int loadFromResultSet(int[] support, ResultSet columns) throws SQLException {
		AbstractTable3 store = this.getBackend();
		store.checkOpen();
		int counter = 0;
		Object[] values = new Object[support.length];
		while (columns.next()) {
			// The counter moves inside the call because ResultSet columns start at 1, so values[0]
			// receives column 1.
			for (int i = 0; i < support.length;) {
				values[i] = columns.getObject(++i);
			}
			// Each row is built with a null mutable array, and the returned count is the number of
			// rows read.
			store.buildKey(this, support, values, this.scrollType, this.cursorName, null);
			counter++;
		}
		return counter;
	}


	protected byte[] buildRecord(int[] support, Object[] values, Object[] mutable) throws SQLException {
		AbstractTable3 store = this.getBackend();
		store.checkOpen();
		return store.buildKey(this, support, values, this.scrollType, this.cursorName, mutable);
	}

	protected byte[] updateRecord(BinaryRowBuffer2 result, byte[] key, int[] support, Object[] values, Object[] mutable, int[] dirtycolumns, boolean doSet, int sharingType) throws SQLException {
		return this.getBackend().encodeRecord(this, key, result, support, values, mutable, dirtycolumns, doSet, sharingType, this.scrollType, this.cursorName);
	}

	protected boolean checkRecord(byte[] key, boolean catalog) throws SQLException {
		return this.getBackend().acquireRowLock(this, key, catalog, this.scrollType, this.cursorName);

	}

	protected Object getFieldValue(BinaryRowBuffer2 result, TypedColumn support, int readmode, String readmark) throws SQLException {
		// A deleted record yields null for every column.
		if (this.getBackend().isDeletedRecord(result.backupValues[result.count]))
			return null;// Deleted record

		try {
			// character columns read in this mode are not cached
			if (readmode != 7 && (readmode & 1) != 0 && (support.getType() == java.sql.Types.VARCHAR || support.getType() == java.sql.Types.CHAR)) return this.getBackend().readField(result.values2[result.count],support,readmode,readmark);
			// Other values are read once per row and column, then served from values.
			if (!result.flags[result.count][support.columnIndex]) {
				result.values[result.count][support.columnIndex] = this.getBackend().readField(result.values2[result.count], support, readmode, readmark);
				result.flags[result.count][support.columnIndex] = true;
			}
			return result.values[result.count][support.columnIndex];
		} catch (NullPointerException npe) {
			throw SQLState.SQLException("Maybe you are trying to access a closed table.", 393216);
		}

	}

	protected void resetToFirstKey(BinaryRowBuffer2 result) throws SQLException {
		// Slot 0 gets the backend's row header as its key and count returns to 0, so the next seek
		// starts from that key.
		result.backupValues[0] = this.getFirstKey();
		result.count = 0;
		result.count = 0;
	}

	protected void resetToLastKey(BinaryRowBuffer2 result) throws SQLException {
		// Same as resetToFirstKey, but slot 0 gets the table header.
		result.backupValues[0] = this.getLastKey();
		result.count = 0;
		result.count = 0;
	}

	protected byte[] getFirstKey() throws SQLException {
		return this.getBackend().getRowHeader();
	}

	protected byte[] getLastKey() throws SQLException {
		return this.getBackend().getTableHeader();
	}

	protected int findKeyPosition(byte[] key) throws SQLException {
		return this.getBackend().getRecordLength(key);
	}

	protected int indexOfKey(byte[] key) {
		// On SQLException the result is 0.
		try {
			return this.getBackend().getRecordOffset(key);
		} catch (SQLException e) {
		}
		return 0;
	}

	protected byte[] getKeyAt(int positioncode) {
		// On SQLException the result is null.
		try {
			return this.getBackend().newRecordBuffer(positioncode);
		} catch (SQLException e) {

		}
		return null;
	}

	protected void processEvent(GridBuffer cbuf) {
		try {
			this.getBackend().cacheContext(cbuf);
		} catch (SQLException e) {
		}
	}

}
