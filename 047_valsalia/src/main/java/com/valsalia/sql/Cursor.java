package com.valsalia.sql;

/**
 * A search condition on an index, as the query hands it to an index page: the positions of the
 * index keys it constrains and the values given for them. Its two forms are QueryResult (one
 * operator over the keys) and RowDescriptor (an operator per key). Written from the Access index
 * code (IndexPage, TableDefinition, ParameterSet).
 */
public abstract class Cursor {
	/** Positions, among the index keys, of the keys the condition gives values for. */
	public int[] paramIndexes;
	/** The values given, one per key position. */
	public Object[] labels;

	protected Cursor(int[] paramIndexes, Object[] labels) {
		this.paramIndexes = paramIndexes;
		this.labels = labels;
	}
}
