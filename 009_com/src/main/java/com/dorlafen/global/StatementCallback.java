/*
 * Callback given a database statement, row and string; it may throw SQLException.
 */
package com.dorlafen.global;

import java.sql.SQLException;

public interface StatementCallback {

	public void execute(DbStatement stmt, DataRow row, String str)
			throws SQLException;
}
