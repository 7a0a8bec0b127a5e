package com.valsalia.expression;

import java.sql.SQLException;

/**
 * What a row set hands its current row to (missing from the first commit, written from
 * AbstractRowSet2.writeTo): the row's data, its key and the caller's option.
 */
public interface RowCollector {
	void collect(byte[] row, byte[] key, int option) throws SQLException;
}
