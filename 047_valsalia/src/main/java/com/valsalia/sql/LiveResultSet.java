package com.valsalia.sql;

import com.valsalia.sql.common.MemoryResultSet;
import com.valsalia.sql.common.ResultSetBase;

import java.sql.SQLException;

/**
 * A result set that reads its query's rows as it goes (what a subquery's query gives when the
 * statement engine runs it): a shared subquery refreshes it before each read, and one that is not
 * shared keeps an in-memory copy of its rows in its place. The statement engine that makes one is
 * in no file (ResultSetFactory), so no class of this release is one. Written from Subquery.
 */
public abstract class LiveResultSet extends ResultSetBase {
	protected LiveResultSet(int id) {
		super(id);
	}

	/** Reads the query's rows again, as they are now. */
	public abstract void refresh() throws SQLException;

	/** The rows, all read, held in memory, from before the first. */
	public abstract MemoryResultSet toCachedResultSet() throws SQLException;
}
