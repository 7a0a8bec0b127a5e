package com.valsalia.sql.common;

import java.sql.ResultSet;
import java.sql.SQLException;

/** A result the engine reads back row by row, as ExpressionBinder2 merges the results of a set operation. */
public interface CommonResultSet extends ResultSet {
	/** The values of the current row, one per column. */
	Object[] currentRow() throws SQLException;

	ColumnDescriptor[] getColumns();
}
