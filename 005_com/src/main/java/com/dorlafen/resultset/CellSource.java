package com.dorlafen.resultset;

import java.sql.SQLException;

/**
 * Supplies a cell value given both the column index and the column name.
 */
public interface CellSource {
	/** @param column the column index
	 * @param colname the column name
	 */
	public Object getValue(int column, String colname) throws SQLException;
}
