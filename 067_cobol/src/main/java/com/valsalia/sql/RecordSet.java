package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A table opened by a connection.
 */
public interface RecordSet {
	String getTableName();

	/** Gives the table back; mode -1 closes it whatever it holds. */
	void close(int mode) throws SQLException;
}
