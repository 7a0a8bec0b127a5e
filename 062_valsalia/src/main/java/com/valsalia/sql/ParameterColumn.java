package com.valsalia.sql;

import com.valsalia.sql.common.ColumnMeta;
import com.valsalia.sql.common.ObjectName;

/**
 * A column a table's rows hold at a fixed place (missing from the first commit, written from
 * ExcelColumn2, which is one, and StatementCursor and PreparedStatementBase, which read values
 * through one): a ResultColumn of its row source with the length of its data in the row.
 */
public class ParameterColumn extends ResultColumn {
	protected int length;

	public ParameterColumn(RowSource rowSource, int position, ObjectName name, int length, String label,
			ColumnMeta meta, String tableName) {
		super(rowSource, name, position, label, meta, tableName);
		this.length = length;
	}

	protected ParameterColumn() {
	}

	public void copyFrom(ResultColumn from) {
		super.copyFrom(from);
		if (from instanceof ParameterColumn)
			this.length = ((ParameterColumn) from).length;
	}
}
