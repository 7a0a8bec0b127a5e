package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Record operations that BinaryRowCursor and RowCursor3 both implement by forwarding to their
 * table.
 */
public interface ResultCursor
{
	public boolean isAvailable() throws SQLException;

	public void closeCursor() throws SQLException;

	public void setUpdatable(boolean updatable) throws SQLException;

}
