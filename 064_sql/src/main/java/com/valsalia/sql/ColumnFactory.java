package com.valsalia.sql;

import com.valsalia.sql.common.ColumnMeta;
import com.valsalia.sql.common.ResultColumn;

/**
 * Result columns that describe table columns.
 */
public final class ColumnFactory {
	private ColumnFactory() {
	}

	public static ResultColumn create(ColumnMeta column, String encoding) {
		ResultColumn c = new ResultColumn(null, 0, column.getName(), column.getSqlType(), column.getNullable(),
				column.getPrecision(), column.getScale(), column.getLength(), encoding);
		c.setBinary(column.isBinary());
		return c;
	}
}
