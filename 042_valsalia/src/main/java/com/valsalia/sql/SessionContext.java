package com.valsalia.sql;

import java.sql.SQLException;

/**
 * The row that a column reads its value from: its key index, whether it is the null row, and the
 * value of a column in it. Written from its callers (ParameterRow is the row of a statement's
 * parameters; an Access column is bound to one).
 */
public interface SessionContext {
	int getKeyIndex() throws SQLException;

	boolean isNullRow() throws SQLException;

	Object getColumnValue(ColumnValue c, int flags, String encoding) throws SQLException;
}
