package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Update record for one row of a CursorResultSet. Refresh, removal, validity check and row locking
 * are forwarded to the cursor's TableBase, passing the record itself or its rowIndex.
 */
public class RowUpdate extends RowBase implements RowUpdatable {
	public CursorResultSet cursor;
	public int rowIndex;
	public RowUpdate(CursorResultSet rs, int type, int rowDataOffset, byte[] rowDefinition, byte [] bookmark, int rowDataOffset2, 
			int concurrency, String alias) 
	{
		cursor = rs;
		this.type = type;
		rowIndex = rowDataOffset;
		this.oldData = rowDefinition;
		this.newData = bookmark;
		dataOffset = rowDataOffset2;
		// Stores the timeout handed in as concurrency, offset by 2000: 1007 gives 3007.
		timeout = concurrency + 2000;
		this.tz = alias;
	}
	
	public void refreshRow(boolean force) throws SQLException {
		cursor.getCursor().refresh(this, force);
	}
	public void releaseRow() throws SQLException {
		cursor.getCursor().removeRow(this);
	}
	public boolean isRowValid() throws SQLException {
		return cursor.getCursor().applyUpdate(this);
	}
	public boolean containsKey(Object key) throws SQLException {
		// True only for a positive rowIndex whose lock attempt, bounded by the stored timeout,
		// returns non-null.
		return rowIndex > 0 
		    && cursor.getCursor().acquireLock(key, rowIndex, false, timeout) != null;
	}
	
	public void setKey(Object key) throws SQLException {
		// Unlocks the row at rowIndex for the given key.
		cursor.getCursor().unlockRow(key, rowIndex);
	}
}
