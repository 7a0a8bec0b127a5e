/*
 * Reads row values one at a time, with a test for more rows and the current position.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public interface ResultSource
{
	Object fetchValue (ResultValue buf, int catchFlags, String snap) throws SQLException;

	boolean hasMoreRows () throws SQLException;

	long getPosition () throws SQLException;
}
