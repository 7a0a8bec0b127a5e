/*
 * Presents a file column as a result column: a DbfColumn with an expression is labelled by that
 * expression, nullable DbfColumns widen positive resolve results by one, and count() values 2 or 3
 * add one to the size.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.QualifiedName;
import com.dorlafen.sql.DbValue;
import com.valsalia.sql.ColumnWrapper;
import com.valsalia.sql.RowReader;

import java.sql.SQLException;

final class DbfIndexCursor extends ColumnWrapper {

	protected DbfIndexCursor(RowReader owner, QualifiedName qualifiedName, int index, DbValue fileColumn, String encoding) {
		super(owner, qualifiedName, index, fileColumn.asString(encoding), fileColumn, encoding);
		if (fileColumn instanceof DbfColumn) {
			String expr = ((DbfColumn) fileColumn).getExpression(encoding);
			if (expr != null)
				setColumnLabel(expr);
		}
	}

	public int resolve(final int offset, int extra) throws SQLException {
		int ret = super.resolve(offset, extra);
		// Zero or negative results pass through unchanged, as do columns that are not DbfColumns.
		if (ret > 0 && unwrap() instanceof DbfColumn)
			if (((DbfColumn) unwrap()).nullable)
				ret++;
		return ret;
	}

	public int getColumnSize() {
		switch (count()) {
		case 2:
		case 3:
			return getPrecision() + 1;
		default:
			return getPrecision();
		}
	}

}
