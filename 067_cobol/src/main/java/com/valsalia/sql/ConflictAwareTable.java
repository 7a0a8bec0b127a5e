package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A table that decides itself whether a duplicate key found on insert is a conflict: it returns
 * the conflicting record number, or 0.
 */
public interface ConflictAwareTable extends DataTable {
	int resolveConflict(int conflictRecord, byte[] key, Object keyValue, RecordBuffer record, IndexKey index,
			int evalMode, String charset) throws SQLException;
}
