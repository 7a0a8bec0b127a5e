package com.valsalia.sql.excel;

import com.valsalia.sql.CellParser;
import com.valsalia.sql.common.ColumnMeta;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Puts a value into a row of a sheet's table at a column, as ExcelTable writes an inserted or
 * updated row: text given to a DATE, TIME or TIMESTAMP column is read as its type (CellParser, as
 * ExcelTable.convertValue reads such a cell), another value is kept as it is.
 */
class ValueSetter {
	private final ExcelTable table;

	ValueSetter(ExcelTable table) {
		this.table = table;
	}

	void setAt(Object[] row, int column, Object value) throws SQLException {
		ColumnMeta field = table.getField(column);
		if (value instanceof String && field != null) {
			switch (field.size()) {
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				value = CellParser.parseCell((String) value, field, null);
			}
		}
		row[column] = value;
	}
}
