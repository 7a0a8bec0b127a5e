/*
 * Carries an insert's column indexes and values, passing the tables to the parent with a null
 * first argument; release() clears both arrays after the parent's release.
 */
package com.valsalia.sql;

class InsertParameters extends DeleteParameters {
	protected transient int[] columnIndexes;

	protected transient Object[] values;

	protected InsertParameters(TableInfo[] tables, int[] columnIndexes, Object[] values) {
		super(null, tables);
		this.columnIndexes = columnIndexes;
		this.values = values;
	}

	protected void release() {
		super.release();
		columnIndexes = null;
		values = null;
	}
}
