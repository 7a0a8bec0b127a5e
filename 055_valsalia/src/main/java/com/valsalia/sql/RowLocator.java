/*
 * Holds one row's key and values for a LockingTableBase, set through setKeyAndValues before any
 * read. Every read except getRowKey goes through getOpenHandle, which throws with code 393216 when
 * the handle's isLocked() reports true. The values feed isBeforeFirst and readValue, and the key
 * feeds isAfterLast and available.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * Store the cursor, keys and values
 */
public class RowLocator implements ValueReader
{
	private transient LockingTableBase cursorHandle;

	public transient byte[] rowKey;
	private transient Object[] rowValues;

	/**
	 * Gets the handle for this object, or throws if the table has been closed.
	 */
	 private LockingTableBase getOpenHandle() throws SQLException
	 {
		 if(cursorHandle.isLocked())
			 throw SQLState.SQLException(
				 new StringBuffer().append("Failed to access table ")
						 .append(cursorHandle.getName())
						 .append(" for it has been closed.")
						 .toString(),
					 393216);
		 return cursorHandle;
	 }

	 public byte[] getRowKey()
	 {
		 return rowKey;
	 }
	public int available() {
		// A closed handle or any SQLException from getRowLength is swallowed and reported as 0
		// bytes.
		try {
			return getOpenHandle().getRowLength(rowKey);
		} catch (SQLException ex) {
		}
		return 0;
	}	
	 
	public RowLocator(LockingTableBase cursorHandle)
	{
		this.cursorHandle = cursorHandle;
	}

	public void setKeyAndValues(byte[] rowKey, Object[] rowValues)
	{
		this.rowKey = rowKey;
		this.rowValues = rowValues;
	}

	public boolean isBeforeFirst() throws SQLException
	{
		return getOpenHandle().isNullArray(rowValues);
	}

	public boolean isAfterLast() throws SQLException
	{
		return getOpenHandle().isLocked(rowKey);
	}

	public Object readValue(Row column, int columnIndex, String cursorName) throws SQLException
	{
		return getOpenHandle().fetchColumnValue(rowValues, column, columnIndex, cursorName);
	}
}
