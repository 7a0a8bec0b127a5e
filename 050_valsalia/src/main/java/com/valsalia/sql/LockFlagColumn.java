package com.valsalia.sql;

import com.valsalia.sql.common.ColumnDescriptor;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * The _LockFlag_ column of a table's result (AbstractResultSet.findColumn): whether the current
 * record is locked, by a row lock or the table's; UPDATE ... SET _LockFlag_ locks and releases it
 * (ExpressionBinder2).
 */
class LockFlagColumn extends ColumnDescriptor {
	private final AbstractResultSet result;

	LockFlagColumn(AbstractResultSet result) {
		super(result, -1, "_LockFlag_", Types.BOOLEAN, ResultSetMetaData.columnNoNulls, 1, 1, 0, null);
		this.result = result;
	}

	@Override
	public Object getValue(int mode, String encoding) throws SQLException {
		BaseTable table = result.cursorSource.getHandle();
		return table instanceof TableBase && ((TableBase) table).isRowLocked(result.getRecordNumber());
	}
}
