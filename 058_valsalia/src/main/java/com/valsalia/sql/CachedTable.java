package com.valsalia.sql;

import com.valsalia.aggregate.BinaryExpression;
import com.valsalia.concurrent.LockRegion;
import com.valsalia.util.IntHashMap;
import com.valsalia.util.IntObjectMap;
import com.valsalia.util.IntSequence;

import java.sql.SQLException;

/**
 * The abstract class is to integrate the common cached data methods
 * instead of declaring them as protected methods in Table.
 *
 * @see com.valsalia.sql.Table
 */
public abstract class CachedTable extends Table {

	protected int lockMode;

	protected transient ColumnMetaData[] columns = null;

	protected IntHashMap columnIndexMap = null;

	protected transient byte[] recordBuffer = null;

	protected transient Object[][] valueCache = null;

	protected transient boolean[][] changedFlags = null;

	protected String filterExpression = null;

	protected int workAreaId;

	protected ShareTable shareTable;
	
	private boolean opened = true;
	
	private boolean valid = true;

	/**
	 * One-based number of the current record; 0 stands before the first record and size() + 1 past
	 * the last.
	 */
	private int recordNumber = 0;

	/**
	 * Slot of the current record inside recordBuffer, so recordNumber - bufferOffset is the record
	 * held in slot 0.
	 */
	protected int bufferOffset = 0;
	
	/**
	 * Count of consecutive records held in recordBuffer from slot 0; 0 means nothing is buffered.
	 */
	private int bufferCount = 0;

	/**
	 * Returns whether the cursor stands before the first record.
	 */
	protected boolean isOpen() {
		return opened;
	}

	/**
	 * Returns whether the cursor stands past the last record.
	 */
	protected boolean isValid() {
		return valid;
	}

	/**
	 * Gets the field count of the table.
	 */
	protected int getFieldCount() {
		return shareTable.FCOUNT();
	}
	
	/**
	 * Gets the record number of current record.
	 */
	public int RECNO() {
		return recordNumber;
	}

	/**
	 * Inserts a record into the specified table.
	 * 
	 * @param values
	 *            value map to create the record.
	 * @exception SQLException
	 *                a SQL exception.
	 */
	protected int insertRecord(IntObjectMap values) throws SQLException {
		// switch the range of the shared table away from this work area.
		shareTable.updateRange(workAreaId, 0);

		try {
			// save the physical record to the database file.
			return shareTable.writeRecord(getName(), values, recordBuffer,
					position, lockMode, filterExpression);
		} finally {
			// restore the range association with this work area.
			shareTable.updateRange(0, workAreaId);
		}
	}

	/**
	 * Releases the shared table and drops the cached buffers.
	 * 
	 * @param number
	 *            the value passed to the release of the shared table.
	 * @exception SQLException
	 *                a SQL exception.
	 */
	protected void deleteRecord(int number) throws SQLException {
		// A second call finds shareTable null and does nothing, so this is safe to reach again
		// from finalize.
		if (shareTable != null) {
			synchronized (shareTable) {
				try {
					shareTable.release(workAreaId, number);
				} finally {
					// Cleared in finally so a failing release still detaches this table; the
					// buffers below are dropped only when release returns normally.
					shareTable = null;
				}
			}
			recordBuffer = null;
			columns = null;
			changedFlags = null;
			valueCache = null;
		}
	}

	/**
	 * Refreshes the data buffer in memory.
	 * 
	 * @exception SQLException
	 *                a SQL exception.
	 */
	private void refreshRecord(int recno) throws SQLException {
		// Maps recno to its buffer slot. For example, recordNumber 13 with bufferOffset 3 puts
		// record 10 in slot 0, so record 11 is slot 1.
		int recordOffset = recno - (recordNumber - bufferOffset);
		// A record that is not buffered has no stale copy to refresh.
		if (recordOffset < 0 || recordOffset >= bufferCount)
			return;

		// read the record again if it is held in the buffer.
		shareTable.go(recno, recordBuffer,
				recordOffset * shareTable.RECSIZE(), shareTable.RECSIZE(),
				lockMode);

		// clear the change flags of the refreshed record.
		for (int j = 0; j < columns.length; j++)
			changedFlags[j][recordOffset] = false;

	}

	/**
	 * Returns if both are the same table.
	 * 
	 * @param target
	 *            a target object.
	 * @return true/false
	 */
	public boolean equals(Object target) {
		// Tables are equal when they share the same ShareTable, so two tables whose shareTable is
		// null also compare equal.
		return target instanceof CachedTable && shareTable == ((CachedTable) target).shareTable;
	}

	/**
	 * Releases the shared table when the object is garbage collected.
	 */
	protected void finalize() throws SQLException {
		deleteRecord(0);
	}

	/**
	 * Gets the meta data for the specified column.
	 * 
	 * @param column
	 *            the column position index.
	 **/
	protected ColumnMetaData getColumnMeta(int column) {
		// Any out-of-range index, negative included, yields null instead of throwing.
		try {
			return columns[column];
		} catch (ArrayIndexOutOfBoundsException exception) {
			return null;
		}
	}

	/**
	 * Gets the meta data for the specified column.
	 * 
	 * @param columnName
	 *            the column name.
	 **/
	protected ColumnMetaData getColumnMetaByName(String columnName) throws SQLException {
		return getColumnMeta(columnIndexMap.get(columnName));
	}

	/**
	 * Gets the byte array describing the meta information.
	 **/
	protected byte[] getRecordBytes() {
		return shareTable.getHeader();
	}

	/**
	 * Gets the total count of the byte array describing the meta information.
	 **/
	protected int getRecordTotal() {
		return shareTable.getHeaderLength();
	}

	/**
	 * Gets the ShareTable object tied to current table.
	 */
	protected ShareTable getOpenShareTable() throws SQLException {
		if (shareTable != null && !shareTable.isWritable())
			return shareTable;
		throw new SQLException("Failed to access table "
				+ (shareTable != null ? shareTable.getTableName() : getName()) + " for it has been closed.",
				"System errors", 393216);

	}

	protected int getColumnCount() {
		return shareTable.getDataOffset();
	}

	protected int getBufferByteOffset() {
		// Byte position of the current record in recordBuffer. For example, RECSIZE 100 and
		// bufferOffset 3 give 300.
		return bufferOffset * shareTable.RECSIZE();
	}

	/**
	 * Positions to the specific record.
	 * 
	 * @param recno
	 *            the record number to be positioned to.
	 * @exception SQLException
	 *                a SQL exception.
	 */
	public boolean go(int recno) throws SQLException {
		// to handle the natural seek.
		if (recno < 1) {
			// Numbers below 1 leave the cursor before the first record and report no record.
			goTop();
			return false;
		} else if (shareTable == null) {
			throw new SQLException("Maybe you are trying to access a closed table."
				, "System errors", 393216);
		} else if (recno > this.size()) {
			goBottom();
			return false;
		}
		
		// Turns recordNumber into the number held in slot 0, so the hit test below compares
		// against the whole buffered range.
		recordNumber -= bufferOffset; 
		
		// if the record has been read in buffer, just return true directly.
		if (recno < recordNumber + bufferCount && recordNumber <= recno
				&& !shareTable.isLocked(recno, -1)) {
			// adjust the buffer reader pointer by right.
			bufferOffset = recno - recordNumber;
			recordNumber = recno;
			return true;
		}
		
		// After deleteRecord the buffers and shareTable are null; the resulting
		// NullPointerException is reported as a closed table.
		try{
		// initialize the change sign for its changed flags.
		for (int i = 0; i < columns.length; i++)
			for (int j = 0; j < position; j++)
				changedFlags[i][j] = false;

		// read the record data into the data buffer.
		bufferOffset = 0;
		recordNumber = recno;
		// Reset before the read so a failing read leaves no slot counted as valid.
		bufferCount = 0;
		bufferCount = shareTable.go(recno, recordBuffer, 0,
				recordBuffer.length, lockMode);

		// False when the read returned no records.
		return bufferCount > 0;
		} catch(NullPointerException exception) {
			throw new SQLException("Maybe you are trying to access a closed table."
				, "System errors", 393216);
		}
	}

	/**
	 * To go to the last record in the specified table.
	 */
	public void goBottom() {
		// One past the last record; on an empty table the cursor is also before the first, so both
		// flags are true.
		recordNumber = this.size() + 1;
		bufferOffset = 0;
		bufferCount = 0;
		valid = true;

		opened = this.size() == 0;
	}

	/**
	 * To go to the first record in the specified table.
	 */
	public void goTop() {
		// On an empty table the cursor is also past the last record, so valid is true only then.
		recordNumber = 0;
		bufferOffset = 0;
		bufferCount = 0;
		opened = true;

		valid = this.size() == 0;
	}

	/**
	 * Fetches rows of the specified columns into a result set.
	 */
	protected int fetchIntoResultSet(int[] columns, HxttResultSet lhs,
			String sql) throws SQLException {
		return shareTable.fetchRows(columns, lhs, sql);
	}

	/**
	 * Fetches rows of the specified columns into a value array.
	 */
	protected int fetchIntoValues(int[] columns, Object[] _lhs,
			String sql) throws SQLException {
		return shareTable.storeRows(columns, _lhs, sql);
	}

	/**
	 * To judge whether the specified expression is listable.
	 * 
	 * @param condition
	 *            the expression to check.
	 * @exception SQLException
	 *                the SQL Exception thrown when executing the statement.
	 * @return true/false.
	 */
	protected boolean hasColumn(String condition) throws SQLException {
		return shareTable.isListableExpression(condition);
	}

	/**
	 * Attempt to lock the record specified by the recno parameter and returns
	 * an object representing the lock. If the record can not be locked, this
	 * method throws an SQLException.
	 * 
	 * @param recno
	 *            the index of the record for which a lock is requested.
	 * @return a LockRegion object managing the lock on the requested record.
	 * @exception SQLException
	 *                the SQL Exception thrown when executing the statement.
	 */
	protected LockRegion lockRecord(int recno) throws SQLException {
		try {
			return shareTable.getRecordLock(recno, lockMode);
		} catch (SQLException exception) {
			// Every failure to get the lock is reported as a lock held by another process; the
			// original exception is not chained.
			throw new SQLException("Record of " + recno + " in " + this.getName()
					+ " has been locked by another process", "Access violation",
					270338);
		}
	}

	/**
	 * Judges if the current record is locked.
	 * 
	 * @exception SQLException
	 *                a SQL exception.
	 */
	public boolean locked() throws SQLException {
		return getOpenShareTable().isLocked(this.RECNO(), -1);
	}

	/**
	 * Append a new record to a database table from the record buffer.
	 * 
	 * @exception SQLException
	 *                a SQL exception.
	 */
	protected int getLockStatus() throws SQLException {
		// switch the range of the shared table away from this work area.
		shareTable.updateRange(workAreaId, 0);

		try {
			// save the physical record to the database file.
			return shareTable.insertRecord(getName(), recordBuffer,
					position, lockMode, filterExpression);
		} finally {
			// restore the range association with this work area.
			shareTable.updateRange(0, workAreaId);
		}
	}

	/**
	 * Decodes values from a record buffer.
	 * 
	 * @param recordBuffer
	 *            the data buffer of the record.
	 * @param columns
	 *            the column indexes.
	 * @param lhs
	 *            the value array stored in this record.
	 * @param recno
	 *            the record number.
	 * @param filterExpression
	 *            the filter expression.
	 * @exception SQLException
	 *                a SQL exception.
	 **/
	protected void updateRowValues(byte[] recordBuffer, int[] columns, Object[] lhs,
			int recno, String filterExpression) throws SQLException {
		shareTable.decodeRecord(recordBuffer, columns, lhs, recno,
				filterExpression);
	}

	/**
	 * Gets all the record IDs to be listed in the table.
	 * 
	 * @param rhs
	 *            an expression object.
	 * @return record IDs.
	 */
	protected IntSequence createCursor(BinaryExpression rhs)
			throws SQLException {
		return shareTable.retrieveListableRows(rhs, filterExpression);
	}

	/**
	 * Marks a record in the table as deleted, or recalls it.
	 * 
	 * @param recno
	 *            the record index to delete.
	 * @param deleteFlag
	 *            true to delete, false to recall.
	 * @return the execution result.
	 * @exception SQLException
	 *                a SQL exception.
	 */
	protected boolean markDeleted(int recno, boolean deleteFlag)
			throws SQLException {
		// Valid record numbers run from 1 to size().
		if (recno < 1 || recno > this.size())
			throw new SQLException("Failed to "
					+ (deleteFlag ? "delete" : "recall")
					+ " because of an invalid record number: " + recno + "!",
					"System errors", 393216);

		// The record stays locked while the shared table changes it.
		LockRegion lock = lockRecord(recno);
		boolean result = false;
		try {
			result = shareTable.tryLock(recno, deleteFlag, this.filterExpression);
		} finally {
			// Runs whether or not the change succeeded; the buffered copy is refreshed afterwards
			// so it matches the stored record.
			lock.release();
			refreshRecord(recno);
		}
		return result;
	}

	/**
	 * Gets how many records contains this table.
	 */
	public int size() {
		return shareTable.getRECCOUNT();
	}

	/**
	 * Gets how many records currently contains in this table.
	 * 
	 * @param eliminateDeleted
	 *            flag to decide if fetch deleted ones.
	 */
	public int size(boolean eliminateDeleted) throws SQLException {
		return shareTable.getRECCOUNT(eliminateDeleted);
	}

	/**
	 * Update the fields for the records with a value array.
	 * 
	 * @param IDS
	 *            the column indexes.
	 * @param values
	 *            data value table.
	 * @param fROMwHERE
	 *            flag passed to the shared table.
	 * @param from
	 *            the record number for update.
	 * @param to
	 *            the end value passed to the shared table.
	 * @exception SQLException
	 *                a SQL exception.
	 **/
	protected boolean updateRows(int[] IDS, Object[] values,
			boolean fROMwHERE, int from, int to) throws SQLException {
		// Only from is range-checked; to is passed through unchecked.
		if (from < 1 || from > this.size())
			throw new SQLException("Failed to update data because of an invalid record number: "
					+ from + "!", "System errors", 393216);

		// Only the record at from is locked here and refreshed in the finally block.
		LockRegion lock = lockRecord(from);
		boolean result = false;
		try {
			result = shareTable.updateRows(IDS, values, fROMwHERE,
					from, to, filterExpression);

		} finally {
			lock.release();
			refreshRecord(from);
		}
		return result;
	}

	/**
	 * Closes the shared table.
	 * 
	 * @exception SQLException
	 *                a SQL exception.
	 */
	protected void flushRecord() throws SQLException {
		shareTable.closeTable();
	}


	/**
	 * Upgrades the access mode and asks the shared table for a count.
	 * 
	 * @exception SQLException
	 *                a SQL exception.
	 */
	protected int getModCount() throws SQLException {
		// Same pattern as an insert: the range is detached from this work area during the call and
		// restored afterwards.
		shareTable.updateRange(workAreaId, 0);
		try {
			shareTable.upgradeAccessMode(0);

			return shareTable.findColumnIndex(this.getName(),
					this.filterExpression);
		} finally {
			shareTable.updateRange(0, workAreaId);
		}
	}

}
