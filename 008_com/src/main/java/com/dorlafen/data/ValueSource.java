package com.dorlafen.data;

import java.sql.SQLException;

/**
 * Gives a column's value at a row.
 */
public interface ValueSource {

	/** The value at the row, read for the given encoding. */
	public Object getValue(int row, String encoding) throws SQLException;
}
