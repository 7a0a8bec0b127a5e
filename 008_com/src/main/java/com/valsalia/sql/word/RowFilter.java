package com.valsalia.sql.word;

import java.sql.SQLException;

import com.dorlafen.sql.Column;

/**
 * The values a row of a Word table is written with: one value per column, the given columns in
 * order, or where none are given the table's own columns (its ColumnSet).
 */
class RowFilter {
	final ColumnSet columnSet;
	final Column[] columns;
	final Object[] values;

	RowFilter(ColumnSet columnSet, Column[] columns, Object[] values) {
		this.columnSet = columnSet;
		this.columns = columns;
		this.values = values;
	}

	/** The place of the value whose column has the code, or -1. */
	int indexOfCode(int code) throws SQLException {
		for (int i = 0; i < values.length; i++) {
			if ((columns != null ? columns[i] : columnSet.getColumn(i)).getColumnIndex() == code)
				return i;
		}
		return -1;
	}

	/** The place of the value whose column has the name (in any case), or -1. */
	int indexOfName(String name) throws SQLException {
		for (int i = 0; i < values.length; i++) {
			if ((columns != null ? columns[i] : columnSet.getColumn(i)).asString().equalsIgnoreCase(name))
				return i;
		}
		return -1;
	}
}
