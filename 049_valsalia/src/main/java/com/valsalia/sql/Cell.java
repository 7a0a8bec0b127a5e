/*
 * Ties one row's bytes and key to a column of a scrollable result and implements Lockable by
 * forwarding to the result's statement. The calls map as follows: rollback sets or clears the
 * record lock, commit updates, validate deletes, matches acquires a lock and store unlocks the
 * column index.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class Cell extends BinaryRow implements Lockable{
	public int columnIndex;
	public ScrollableResult result;
	public Cell(ScrollableResult table,int chunkIndex, int columnIndex, byte[] rowByte,byte[] key, int rowSerialForException,int Tag,String sql) {
		this.result=table;
		this.typeCode=chunkIndex;
		this.columnIndex=columnIndex;
		rowBytes=rowByte;
		rowKey=key;			
		this.precision=rowSerialForException;
		// The stored lock wait (flags) is the given tag plus 2000, so a tag of 5 becomes 2005.
		this.flags=Tag+2000;
		this.name=sql;				
	}
	
	public void rollback(boolean onoff) throws SQLException{
		result.getStatement().setRecordLock(this,onoff);
	}
	
	public void commit() throws SQLException{
		result.getStatement().updateRecord(this);
	}

	public boolean validate()throws SQLException{
		return result.getStatement().deleteRecord(this);
	}
	 	
	public boolean matches(Object o) throws SQLException {
		// A column index of zero or below fails without trying the lock. Otherwise flags is passed
		// as the lock's wait, and success means a non-null result.
		return columnIndex>0 && result.getStatement().acquireLock(o, columnIndex,false, flags)!=null;
	}
	
	public void store(Object data) throws SQLException {
		result.getStatement().unlockIndex(data, columnIndex);
	}
}
