/*
 * Reads field values by column from the current row and reports exhaustion and the row number.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public interface RowReader {
	public Object getFieldValue(ColumnDescriptor column, int numChars, String forceSingle)
			throws SQLException;

	public boolean isExhausted() throws SQLException;

	public long getRowNumber() throws SQLException;
}
