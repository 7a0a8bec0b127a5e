package com.valsalia.sql;

import java.sql.SQLException;
import java.sql.Types;

/**
 * The _LockFlag_ pseudo column of a row set (AbstractRowSet.findColumn): whether the record the row
 * set stands on is locked by another process, as its table tells.
 */
class LockFlagColumn extends ResultColumn {
	private final AbstractRowSet rows;

	LockFlagColumn(AbstractRowSet rows) {
		super(rows, rows, 0, "_LockFlag_", Types.BOOLEAN, 0, 1, 0, 10, rows.asText());
		this.rows = rows;
	}

	public Object getValue(int flags, String charset) throws SQLException {
		TableBase table = rows.parent;
		return Boolean.valueOf(table.getCursor().isRowLocked(table.getConnectionHandle(), rows.getRecordCount(), 0));
	}
}
