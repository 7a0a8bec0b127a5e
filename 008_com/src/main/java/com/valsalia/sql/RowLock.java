/*
 * Holds a lock on one row of a TableHandle from construction until release. A successful release
 * clears the table field, so later calls, including the one from finalize, do nothing.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.SqlErrors;

/**
 * <p>用于锁定一行</p>
 */

class RowLock{

	private TableHandle table;
	private Object key;
	private Object lockId;
	
	protected RowLock(TableHandle table, Object key, Object rowId)
		throws SQLException{

		// A null from acquireLock means the row is held elsewhere, so no RowLock is built.
		if(table.acquireLock(key, rowId) == null){
			throw SqlErrors.create(
				"Failed to lock row " + ByteConverter.toDisplayString(rowId) + 
				" because it has been locked by another process", 721152);
		}
		this.table = table;
		this.key = key;
		this.lockId = ByteConverter.toStorageKey(rowId);
	}

	protected void release() throws SQLException{
		if(table != null){
			table.unlock(key, lockId);
			table = null;
		}
	}

	@Override
	protected void finalize(){
		try{
			release();
		}
		catch(SQLException e){}
	}
}
