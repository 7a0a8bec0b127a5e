/*
 * A ColumnWrapper that keeps its owning RecordTable. When a table is set and the unwrapped cached
 * hash is below 100001, the table supplies the column size; otherwise the wrapper's own size
 * applies.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.QualifiedName;
import com.dorlafen.sql.DbValue;

final class ViewStatement extends ColumnWrapper {
	transient RecordTable recordTable;

	protected ViewStatement(RecordTable ownerTable, RowReader rowCache, QualifiedName getter, int columnCount,
			DbValue driver, String col) throws SQLException {
		// The column's display name is driver.asString(col).
		super(rowCache, getter, columnCount, driver.asString(col), driver, col);
		this.recordTable = ownerTable;
	}

	@Override
	public void copyFrom(DbValue value) {
		super.copyFrom(value);
		// When value is not a ViewStatement, the current recordTable is kept.
		if (value instanceof ViewStatement) {
			recordTable = ((ViewStatement) value).recordTable;
		}
	}

	@Override
	public int getColumnSize() {
		if (this.recordTable != null && unwrap().getCachedHash() < 100001)
			return recordTable.getMaxColumnLength(unwrap().getCachedHash());
		else
			return super.getColumnSize();
	}
}
