package com.valsalia.sql.common;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A result the engine reads back row by row, as ExpressionBinder2 merges the results of a set
 * operation and ConcatResultSet chains two of them.
 */
public interface CommonResultSet extends ResultSet {
	/** The values of the current row, one per column. */
	Object[] currentRow() throws SQLException;

	ColumnDescriptor[] getColumns();

	ColumnDescriptor[] getFields();

	void setType(int type);

	int getRowCount(boolean fetch) throws SQLException;

	/** The name of the table the result reads; null where it reads none. */
	String getName();

	/** The number of columns, as a subquery checks it against its row value. */
	default int getColumnCount() {
		return getFields().length;
	}

	/** The JDBC type of a column (1-based), as a subquery casts a value to compare to it. */
	default int getColumnDataType(int column) {
		return getFields()[column - 1].getType();
	}
}
