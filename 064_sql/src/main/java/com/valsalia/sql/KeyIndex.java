package com.valsalia.sql;

import java.sql.SQLException;

/**
 * An index of a table: its key columns and the id under which the table's index registry knows
 * it.
 */
public interface KeyIndex {
	int getKeyCount();

	/** Column of the index for its key part x. */
	int getColumnIndex(int x);

	/** Key part that holds the named column, or -1. */
	int findKey(String column);

	int indexOfKey(String column);

	/** 1 for a plain index, 2 for a unique one, 4 for a primary key. */
	int getKeyType();

	String getIndexId();

	int getOptions();

	int getKeyColumn(int keyPart);

	/** Table column of the index's column x. */
	int getFieldIndex(int x);

	IndexFields getFields() throws SQLException;
}
