package com.valsalia.sql;

/**
 * One column of CREATE INDEX as the parser builds it (missing from the first commit, written from
 * SqlParseActions): the key expression and its label, the index name (its value, or literal where
 * the statement names it), its flags (1 plain, 2 total, 4 unique), each key's descending order and
 * the order given with the name. CreateIndexStatement hands it on as a column definition.
 */
class IndexColumn extends ColumnDefinition {
	protected Object expr;
	protected Object literal;
	protected String name;
	protected int indexFlags;
	protected boolean[] descending;
	protected int order;

	/** Seeds a compound index column with the first column's flags and name. */
	protected void add(IndexColumn column) {
		this.indexFlags = column.indexFlags;
		this.name = column.name;
	}

	public String describe() {
		return name;
	}
}
