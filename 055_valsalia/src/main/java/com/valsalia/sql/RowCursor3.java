/*
 * Cursor over one record identified by an integer id within a QueryResultSet. Each operation
 * fetches the handle through getQueryHandle, which throws once the result set's table handle is
 * gone.
 */
package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Cursor that identifies its row by an integer id.
 */
public class RowCursor3 extends BinaryRowBuffer implements ResultCursor
{
  public int cursorId;
  public com.valsalia.sql.QueryResultSet resultSet;
  public RowCursor3(com.valsalia.sql.QueryResultSet resultSet, int type, int cursorId, byte[] originalKey, byte[] values,
  				int  lockingMode, String cursorName)
  {
    this.resultSet = resultSet;
    this.index = type;
    this.cursorId = cursorId;
    this.keyBytes = originalKey;
    this.valueBytes = values;
    // Like BinaryRowCursor, keeps the locking mode offset by 2000 and passes it to acquireLock in
    // matches.
    this.lockMode = lockingMode + 2000;
    this.label = cursorName;
  }

  public void setUpdatable(boolean updatable) throws SQLException
  {
  	resultSet.getQueryHandle().commitChange(this,updatable) ;
	}
  public void closeCursor() throws SQLException
  {
  	resultSet.getQueryHandle().writeRow(this);
  }
	public boolean isAvailable() throws SQLException
	{
		return resultSet.getQueryHandle().applyChange(this) ;
	}




	public boolean matches(Object key) throws SQLException
	{
		// Ids of zero or below never match, and no lock call is made for them.
		return cursorId>0&&resultSet.getQueryHandle().acquireLock(
			key, cursorId, false,  lockMode)!=null;
	}
	public void apply(Object key) throws SQLException
	{
		resultSet.getQueryHandle().releaseLockIfOwned(key, cursorId);
	}
}
