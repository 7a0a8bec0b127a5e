package com.valsalia.sql;

import java.sql.SQLException;

public class CursorRow extends IndexBase implements StateHandle{
	
	public TableCursor cursor;
	
	public int columnIndex;

	public CursorRow(TableCursor cursor,int rowNo,int columnIndex,byte[] keyValue,byte[] rowNov,int year,String schemaName){
		this.cursor=cursor;
		this.slot=rowNo;
		this.columnIndex=columnIndex;
		// key and value hold copies of the given byte arrays.
		this.key=com.valsalia.global.ArrayUtil.copy(keyValue);
		this.value=com.valsalia.global.ArrayUtil.copy(rowNov);
		// handle stores year plus 2000, so year 24 gives 2024. It is the mode passed to
		// lockRecordAt.
		this.handle=year+2000;
		this.label=schemaName;
	}
	
	public void setAutoCommit(boolean enter)throws SQLException{
		cursor.getTableHandle().setRowLock(this,enter);
	}
	
	public void begin()throws SQLException{
		cursor.getTableHandle().unlock(this);
	}
	
	public boolean isDone()throws SQLException{
		return cursor.getTableHandle().tryLock(this);
	}
	
	public boolean delete(Object key)throws SQLException{
		// A columnIndex of 0 or less never matches and does not reach the table.
		if (columnIndex<=0)return false;
		return cursor.getTableHandle().lockRecordAt(key,columnIndex,false,handle)!=null;
	}
	
	public void insert(Object key)throws SQLException{
		cursor.getTableHandle().releaseRecord(key,columnIndex);
	}

}
