package com.valsalia.sql;

import com.valsalia.concurrent.CacheConfig;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.TableInfo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

public class QueryResultSet extends BaseStatement
{
	protected QueryResultSet(TransactionContext _connection, String sql, TableInfo tableInfo, int tableId,  CacheConfig config)
	{
		super(_connection, sql, tableInfo, tableId, config);
	}

	//////////////////////////////////////////////////////////////////////////
	protected BaseTable getQueryHandle() throws SQLException
	{
		return (BaseTable)getTableHandle();
	}

	/**
	 * Move cursor to line rowIndex
	 */
	protected boolean seekRow(int rowIndex) throws SQLException
	{
		// Negative rows fail without consulting the handle.
		if(rowIndex<0)return false;
		return getQueryHandle().isLocked(rowIndex);
	}

	/**
	 * Tries to lock the row; returns false if that fails.
	 */
	protected boolean tryUpdateValue(Object key, int index) throws SQLException
	{
		// Accepts indexes 0 through the cached row count, inclusive. Any SQLException from the
		// lock attempt becomes false.
		if (index >= 0 && index <= countRows(false))
		{
			try
			{
				 getQueryHandle().acquireLock(key, index, false, scrollType);
				return true;
			}
			catch (SQLException ex)
			{
				return false;
			}
		}
		return false;
	}

	protected boolean setRowValue(Object key, int index) throws SQLException
	{
		return getQueryHandle().releaseLockIfOwned(key, index);
	}

	/**
	 * Forward read, load all the remaining rows into reserved.
	 * @throws SQLException
	 */
	public void setBatch(Vector reserved) throws SQLException
	{
		// Nothing is loaded while isOpen is true, which includes the case of no handle.
		if (isOpen())return;
		getQueryHandle().collectEntries( reserved);
	}

	/**
	 * Get a new ResultSet for current SQL select command
	 */
	public ResultSet getResultSet() throws java.sql.SQLException
	{
		Vector buf = new Vector();
		setBatch(buf);
		return getQueryHandle().buildResultSet(buf, cursorName);
	}

	/**
	 * Get the fetched row number
	 * @return int
	 */
	protected int getStoredRowCount(ByteBlock block) throws SQLException
	{
		// nullMarker holds the current absolute row: 0 before first, row count + 1 after last.
		return ((TypedValue)block).nullMarker;
	}

	/**
	 * Set buffer pointer as before first element.
	 */
	protected void resetRowBuffer(ByteBlock block)
	{
		((TypedValue)block).nullMarker = 0;
		block.count = 0;
		block.length = 0;
	}

	/**
	 * Set buffer pointer after last element.
	 */
	protected void setRowBufferEnd(ByteBlock block) throws SQLException
	{
		((TypedValue)block).nullMarker = countRows(false) + 1;
		block.count = 0;
		block.length = 0;
	}

	/**
	 * If a row exists in row buffer , then move the row.
	 */
	protected boolean advanceRow(ByteBlock block,int count) throws SQLException
	{
		// When stepping forward by one onto the last known row, the count is refreshed first.
		// Error 721152 from that refresh is ignored; any other error is rethrown.
		if (count == 1 && getStoredRowCount(block) + 1 == countRows(false))
		{ // try to count rows now.
			try
			{
				countRows(true);
			}
			catch (SQLException ex)
			{
				if (ex.getErrorCode() != 721152)
				{
					throw ex;
				}
			}
		}
		// The buffer covers rows base..base+span-1, where base = nullMarker - index. Example: row
		// 12 at index 2 with span 5 gives base 10; count 1 targets row 13, which is inside, so
		// index becomes 3. A target outside the buffer is fetched through moveToRow.
		int absRowIndex = ((TypedValue)block).nullMarker + count; //  expected row
		((TypedValue)block).nullMarker = ((TypedValue)block).nullMarker - block.count;
		if (absRowIndex < ((TypedValue)block).nullMarker + block.length && ((TypedValue)block).nullMarker <= absRowIndex)
		{ // olditem.
			block.count = absRowIndex - ((TypedValue)block).nullMarker;
			((TypedValue)block).nullMarker = absRowIndex;
			return true;
		}
		return moveToRow(absRowIndex, block, block.rows);
	}



	/**
	 * Get one row, return index.
	 * @param index the dest rowIndex to move
	 */
	protected boolean moveToRow(int index, ByteBlock block, int refreshType) throws SQLException
	{
		// Row indexes are 1-based, and anything below 1 leaves the buffer before first. The
		// refreshed count is fetched only when the index is past the cached count.
		if (index < 1)
		{
			resetRowBuffer(block);
			return false;
		}

		// after last only if beyond both the known and the refreshed row count
		if (index > countRows(false) && index > countRows(true))
		{
			setRowBufferEnd(block);
			return false;
		}
		return getQueryHandle().fetchRecord(this.connection,index, block, refreshType, scrollType);
	}

	/**
	 * Adds every row of the given result set into the table.
	 */
	protected int loadFromResultSet(final int[] types, final ResultSet svkedRS) throws SQLException
	{
		BaseTable table = getQueryHandle();
		table.checkOpen();

		int quantity = 0;
		// One values array is reused for every row. Columns are read by position 1..types.length,
		// and the result is the number of rows read.
		Object[] values = new Object[types.length];
		while (svkedRS.next())
		{
			for (int k = 0; k < types.length; k++)
			{
				values[k] = svkedRS.getObject(k + 1);
			}
			table.fetchRows(this, types, values, null, scrollType, cursorName);
			++quantity;
		}
		return quantity;
	}

	/**
	 * Load a record into the table.
	 */
	protected int insertRowWithValues(int[] types, Object[] values,Object[] keys) throws java.sql.SQLException
	{
		return getQueryHandle().fetchRows(this, types, values,keys, scrollType, cursorName);
	}

	/**
	 * Update values into the row buffer and flush to table.
	 */
	protected boolean updateRowData(ByteBlock block, int index, int[] indexs,Object[] values,Object[] keys,
												   int[] keyIndexs, boolean isDelete, int actionType) throws SQLException {
		return getQueryHandle().scanRecords(this,index, block, indexs,values,keys, keyIndexs, isDelete, actionType, scrollType, cursorName);
	}

  protected boolean setRowFlag(int index, boolean isInt) throws SQLException
  {
  	return getQueryHandle().openRecordScan(this,index, isInt, scrollType, cursorName);
  }

	/**
	 * ResultSetImpl implementation .
	 */
	protected Object getCellValue(ByteBlock block,TypedColumn column, int rowIndex, String dateFormat) throws SQLException {
		int rc = getStoredRowCount(block);
		// A stored row of 0 means before first, so there is no value.
		if (rc == 0)
		{
			return null;
		}
		try {
			// character columns are decoded afresh, without caching, when bit 1 is set
			if ((rowIndex & 1) != 0 && (column.getType() == Types.VARCHAR || column.getType() == Types.CHAR)) {
				return getQueryHandle().decodeField(block.buffer,
					block.count * block.elemSize,
					column, rowIndex, dateFormat);
			}

			// Other columns are decoded once per buffer row and column, then served from
			// block.values while the flag stays set.
			if (!block.flags[block.count][column.columnIndex]) {
				block.values[block.count][column.columnIndex] = getQueryHandle().
					decodeField(block.buffer,
											block.count * block.elemSize,
											column, rowIndex, dateFormat);
				block.flags[block.count][column.columnIndex] = true;
			}

			return block.values[block.count][column.columnIndex];
		}
		catch(NullPointerException e){
			// A NullPointerException during decoding is reported as a closed table.
			throw SQLState.SQLException(
					"Maybe you are trying to access a closed table.",
					393216);
		}
	}

	protected void processEvent(GridBuffer gridBuffer) {
    try {
      // Errors from releasing the record are ignored.
      getQueryHandle().releaseRecord( gridBuffer);
    }
    catch (SQLException ex) {
    }
  }
}
