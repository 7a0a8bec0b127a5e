package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A table as a query walks it: it stands on one row at a time, and is the source its columns read
 * their values from.
 */
public abstract class BaseTable implements RowSource {

	/** The key of the row it stands on. */
	public abstract Object getKey() throws SQLException;

	/** The row id of the row it stands on. */
	public abstract long getRowId() throws SQLException;
}
