package com.valsalia.sql;

import com.valsalia.global.ByteUtil;

import java.sql.SQLException;
import java.sql.Types;

/**
 * The _LockFlag_ column of a table row (in no file), written from AbstractTableRow.columnByName,
 * which gives it when a statement asks for that column, and has the row's cursor read rows
 * without waiting for their locks: whether the row the table row stands on is locked, the row
 * being the table row's saved state (its record number), as the _rowid_ column reads it.
 */
class LockFlagColumn extends ColumnDef {

	LockFlagColumn(AbstractTableRow row) {
		super(row, row, -1, "_LockFlag_", null, (String) null);
		setSqlType(Types.BIT);
	}

	public Object evaluate(int type, String encoding) throws SQLException {
		AbstractTableRow row = (AbstractTableRow) source;
		AbstractTable table = row.table.getHandle();
		return Boolean.valueOf(table instanceof TableBase
				&& ((TableBase) table).isLocked(ByteUtil.readInt(row.saveState())));
	}
}
