/*
 * Holds one row (its key bytes, row values and values) together with its table, and implements
 * Lockable by handing each call to the table's engine. The calls map as follows: rollback updates
 * the record, commit deletes it, validate inserts it, matches locks it and store matches a row
 * against the key. Every call goes through owner, so owner must not be null.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class ArrayCell extends ObjectRow implements Lockable{
	public byte[] rowKey;
	
	public DbTable owner;
	
	public ArrayCell(DbTable owner,int chunkIndex, byte[] rowByte,Object[] row,Object[] values, int rowSerialForException,int Tag,String sql) {
		this.owner=owner;
		this.typeCode=chunkIndex;
		rowKey=com.valsalia.global.ArrayUtil.copyOf(rowByte);
		rowValues=row;
		this.values=values;
		this.precision=rowSerialForException;
		// The stored lock wait (flags) is the given tag plus 2000, as in Cell.
		this.flags=Tag+2000;
		this.name=sql;				
	}
	public void rollback(boolean onoff) throws SQLException{
		owner.getEngine().updateRecord(this,onoff);
	}
	
	public void commit() throws SQLException{
		owner.getEngine().deleteRecord(this);
	}

	public boolean validate()throws SQLException{
		return owner.getEngine().insertRecord(this);
	}
	 
	public boolean matches(Object o) throws SQLException {
		AbstractTable4 table = owner.getEngine();
		// If the key length is zero or less, no lock is tried and the result is false. Otherwise
		// the result is true when lockRecord returns non-null.
		return table.keyLength(rowKey) > 0 && table.lockRecord(o, rowKey, false, flags)!=null;
	}
	public void store(Object row) throws SQLException{
		owner.getEngine().matchesRecord(row,rowKey);				
	}	
}
