/*
 * Exposes the owning table's current row id as a column named __rowid__, converting the long value
 * to this column's size and encoding on every read, and printing itself as that name.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class RowIdExpression extends SourceColumn {

	protected RowIdExpression(BaseTable ownerTable, int columnIndex,
			int sourceIndex) throws SQLException {
		super(ownerTable, ownerTable, -16777217, "__rowid__", columnIndex, 1, sourceIndex, 0, 0, null);
	}

	@Override
	public Object getValue(int row, String encoding) throws SQLException {
		Object rowSource = Long.valueOf(((BaseTable)this.getTable()).getRowId());
		return com.dorlafen.sql.SqlTypeUtil.convertObject(rowSource, size(), encoding);
	}

	@Override
	public StringBuffer appendTo(StringBuffer dest) {
		return dest.append("__rowid__");
	}
}
