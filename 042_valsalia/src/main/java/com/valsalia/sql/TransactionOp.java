package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A step of a transaction on a table: applied, undone, and checked that it still holds. Written
 * from its callers (RowLogEntry is one step; the Access table adds them to its transaction).
 */
public interface TransactionOp {
	void apply(boolean skipJournaling) throws SQLException;

	void revert() throws SQLException;

	boolean verify() throws SQLException;
}
