package com.valsalia.sql;

import java.sql.SQLException;

import com.valsalia.concurrent.ObjectList;

public class PageRequest extends ArgumentBuffer {
	public int index;

	public TableResultSet owner;

	public PageRequest(TableResultSet owner, ObjectList locators, int mode, int index, Object[] firstRow, Object[] lastRow, int flags, int rowCount, String collator) {
		this.owner = owner;
		this.locators = locators;
		this.mode = mode;
		this.index = index;
		this.firstRow = firstRow;
		this.lastRow = lastRow;
		this.flags = flags;
		// The limit is 2000 rows past the given count; 500 gives 2500.
		rowLimit = rowCount + 2000;
		this.collator = collator;
	}

	public void releaseWith(boolean release) throws SQLException {
		owner.getExecutor().release(this, release);
	}

	public void releaseRequest() throws SQLException {
		owner.getExecutor().terminate(this);
	}

	/**
	 * Clearing the locators makes repeat calls do nothing, so the executor is cancelled at most
	 * once.
	 */
	public void cancel() throws SQLException {
		if (locators != null) {
			owner.getExecutor().cancel(index, locators);
			locators = null;
		}
	}
}
