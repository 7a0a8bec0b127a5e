/*
 * A key range tied to one record number of a ResultCursor. Each method passes this position to the
 * cursor's AbstractTable core, so auto-close, close, open checks, assign and setObject all go
 * through that core's row and record locking.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class CursorPosition extends KeyRange implements CursorControl{
	public int recordNumber;
	public ResultCursor table;
	public CursorPosition( ResultCursor table, int keyIndex, int recordNumber, byte[] minKey, byte[] maxKey, int timeout,
			String keyName ) {
		this.table = table;
		this.keyIndex = keyIndex;
		this.recordNumber = recordNumber;
		this.minKey = minKey;
		this.maxKey = maxKey;
		// The stored timeout is 2000 more than the value passed in.
		this.timeout = timeout + 2000;
		this.keyName = keyName;
	}

	public void setAutoClose( boolean autoClose )
			throws SQLException {
		table.getCore().setRowLocked( this, autoClose );
	}

	public void closeCursor( ) throws SQLException
	{
		table.getCore().releaseRow( this );
	}

	public boolean isOpen( ) throws SQLException
	{
		return table.getCore().lockRow( this );
	}

	public boolean assign( Object o ) throws SQLException
	{
		// A recordNumber of 0 or less fails without asking the table.
		return this.recordNumber > 0
			&& ( table.getCore().lockRecord( o, this.recordNumber, false, this.timeout ) != null );
	}

	public void setObject( Object keyValue ) throws SQLException
	{
		// The result of tryLock is not returned to the caller.
		table.getCore().tryLock(keyValue, this.recordNumber);
	}

	
}
