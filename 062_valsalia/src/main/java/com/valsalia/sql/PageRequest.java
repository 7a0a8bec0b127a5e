/*
 * Holds one row request for a TableResultSet in fields inherited from ArgumentBuffer. It passes
 * itself to the owner's executor to commit, roll back or finish. The constructor stores firstRow
 * as values, lastRow as oldValues, flags as columns and collator as extra.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.valsalia.concurrent.ObjectList;

public class PageRequest extends ArgumentBuffer {
	public int index;

	public TableResultSet owner;

	public PageRequest(TableResultSet owner, ObjectList locators, int mode, int index, Object[] firstRow, Object[] lastRow, int flags, int rowCount, String collator) {
		this.owner = owner;
		target = owner;
		this.lock = locators;
		this.kind = mode;
		this.index = index;
		this.values = firstRow;
		this.oldValues = lastRow;
		this.columns = flags;
		// The row lock is waited for 2000 ms past the given timeout; 500 gives 2500.
		timeout = rowCount + 2000;
		this.extra = collator;
	}

	public void apply() throws SQLException {
		owner.getExecutor().commitRecord(this);
	}

	public void undo(boolean release) throws SQLException {
		owner.getExecutor().rollbackRecord(this, release);
	}

	public void finish() throws SQLException {
		owner.getExecutor().terminate(this);
	}

	public void cancel() throws SQLException {
		// Clearing lock after the release makes a second cancel do nothing.
		if (lock != null) {
			owner.getExecutor().releaseRowLock(index, lock);
			lock = null;
		}
	}
}
