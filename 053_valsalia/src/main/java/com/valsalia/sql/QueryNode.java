package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A query's row source as the set operations see it: its row count, the current row's id (as an
 * int and as bytes) and its label. Written from its callers (RowCounter, IntArrayValue,
 * BinaryValue, SqlActionMapper, IndexUpdater); DbfConnection.createNode hands a catalog table on
 * as one.
 */
public interface QueryNode
{
	int getCount() throws SQLException;

	int currentRow() throws SQLException;

	byte[] getBytesValue() throws SQLException;

	void setName(String label);

	int getRowCount(boolean expandIfNeeded) throws SQLException;
}
