package com.valsalia.sql;

import java.sql.SQLException;

public class RowUpdate extends RowBase implements RowUpdatable {
	public CursorResultSet cursor;
	public int rowIndex;
	public RowUpdate(CursorResultSet rs, int type, int rowDataOffset, byte[] rowDefinition, byte [] bookmark, int rowDataOffset2, 
			int concurrency, String alias) 
	{
		cursor = rs;
		this.type = type;
		rowIndex = rowDataOffset;
		this.rowDefinition = rowDefinition;
		this.bookmark = bookmark;
		dataOffset = rowDataOffset2;
		// Stores concurrency offset by 2000. For example, concurrency 1007 gives mode 3007.
		mode = concurrency + 2000;
		this.alias = alias;
	}
	
	public void refreshRow(boolean force) throws SQLException {
		cursor.getCursor().reloadRow(this, force);
	}
	public void releaseRow() throws SQLException {
		cursor.getCursor().freeRow(this);
	}
	public boolean isRowValid() throws SQLException {
		return cursor.getCursor().isValidRow(this);
	}
	public boolean containsKey(Object key) throws SQLException {
		// Rows at index 0 or below are never locked, so the key is reported absent.
		return rowIndex > 0 
		    && cursor.getCursor().acquireLock(key, rowIndex, false, mode) != null;
	}
	
	public void setKey(Object key) throws SQLException {
		cursor.getCursor().unlockRow(key, rowIndex);
	}
}
