package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A source of column values: a table, a result set or a cursor over one of them, which gives
 * the value of a column (BaseRecord) at its current row. Written from its implementations
 * (RecordHandle, TableCursor, RowCursor2, RowCursor3, the tables) and the columns that read
 * through it.
 */
public interface Database {
	Object getValue(BaseRecord column, int type, String encoding) throws SQLException;
}
