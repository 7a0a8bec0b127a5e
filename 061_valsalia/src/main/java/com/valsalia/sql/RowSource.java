/*
 * Source of rows whose column values are read through fetch, with hasMore and rowCount.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public interface RowSource {
	public Object fetch(ColumnDef file, int type, String encoding) throws SQLException;
	
	public boolean hasMore() throws SQLException;
	
	public int rowCount() throws SQLException;
}
