package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A connection's open table.
 */
public interface TableCursor {
	String getTableName();

	/** Gives the table back; code says why (-1: done with it). */
	void close(int code) throws SQLException;
}
