package com.valsalia.sql;

/**
 * A walk over a row set's columns (missing from the first commit, written from
 * AbstractRowSet2.createIterator, which makes one with the type and scale its _rowid_ column
 * reports).
 */
class ColumnIterator {
	final RowSource rows;
	final int type;
	final int scale;

	ColumnIterator(RowSource rows, int type, int scale) {
		this.rows = rows;
		this.type = type;
		this.scale = scale;
	}
}
