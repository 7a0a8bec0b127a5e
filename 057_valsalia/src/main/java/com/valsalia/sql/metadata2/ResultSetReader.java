/*
 * Callback contract for code that consumes an open JDBC ResultSet.
 */
package com.valsalia.sql.metadata2;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface ResultSetReader {

	public void read(ResultSet rset) throws SQLException;
}
