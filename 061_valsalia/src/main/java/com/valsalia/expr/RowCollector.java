package com.valsalia.expr;

import java.sql.SQLException;

/**
 * What gathers the rows of a table (in no file), written from AbstractTable2.writeTo, which hands
 * it the table's current row: the table's saved state of that row (which puts the table back on
 * it), the row ids given with it, and the place they take.
 */
public interface RowCollector {
	void add(byte[] state, byte[] rowIds, int index) throws SQLException;
}
