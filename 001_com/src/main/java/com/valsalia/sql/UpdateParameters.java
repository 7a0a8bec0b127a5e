package com.valsalia.sql;

import java.util.Hashtable;

/**
 * An update's tables, the table names and aliases that identify them, the columns set and their
 * new values.
 */
class UpdateParameters extends InsertParameters {

	protected UpdateParameters(Hashtable tableIds, TableInfo[] tables, int[] columnIndexes, Object[] values) {
		super(tables, columnIndexes, values);
		this.parameters = tableIds;
	}
}
