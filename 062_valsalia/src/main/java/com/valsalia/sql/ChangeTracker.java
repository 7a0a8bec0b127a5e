package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A result set that keeps its own changes until its transaction commits (missing from the first
 * commit, written from ExcelTable, which hands it every change under the deferring modes 2, 4 and
 * 8): each change logged (61 insert, 64 update, 65 delete) with its row and values, the record
 * number a new row takes, a queued change taken back, and a record's values with the pending
 * changes merged into the stored ones.
 */
public interface ChangeTracker {
	void logChange(int kind, IndexKey change) throws SQLException;

	int allocateRowId() throws SQLException;

	void rollbackChange(PageRequest request) throws SQLException;

	Object[] buildRecordValues(int recordNumber, Object[] stored) throws SQLException;
}
