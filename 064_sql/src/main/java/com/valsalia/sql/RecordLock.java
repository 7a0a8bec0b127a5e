/*
 * Holds the lock and saved bytes of one changed record for a table statement, and passes commit,
 * close and release to that statement's table.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.LockHandle;

import java.sql.SQLException;

/**
 * Lock of a changed record
 */
public class RecordLock extends LockCarrier
{
	
	public int slot; // record number
	
	public TableStatement table; // associated statement
	
	public RecordLock(TableStatement table, LockHandle alock, int pos,
	                  int slot, byte[] data, byte[] idColumns, int joinTag, int timeout, String what)
	{
		this.table = table;
		this.lock = alock;
		this.position = pos;
		this.slot = slot;
		this.data = data;
		this.keyData = idColumns;
		this.joinTag = joinTag;
		// The stored timeout is the caller's value plus 2000, so 500 becomes 2500.
		this.timeout = timeout + 2000;
		this.description = what;
	}
	
	/**
	 * close the lock through the table
	 */
	public void endLock(boolean sameAsBefore) throws SQLException
	{
		table.getTable().closeLock(this, sameAsBefore);
	}
	
	/**
	 * commit locked data
	 */
	public void commit() throws SQLException
	{
		table.getTable().commitLock(this);
	}
	
	/**
	 * release lock
	 */
	public void releaseLock() throws SQLException
	{
		if (lock != null)
		{
			// The slot is the key in the table's lock cache.
			table.getTable().releaseLock(slot, lock);
			// Clearing the lock makes a repeated call do nothing.
			lock = null;
		}
	}
	
}
