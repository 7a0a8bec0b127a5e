package com.valsalia.sql;

import java.sql.SQLException;

/**
 * The base of a table's index set (in no file), written from IndexedTable, which extends it, and
 * AbstractTable, which holds its table's index set as one and closes it when the table's
 * resources go.
 */
public abstract class IndexSetBase {
	public abstract void close() throws SQLException;
}
