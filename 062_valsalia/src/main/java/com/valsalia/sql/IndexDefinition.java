package com.valsalia.sql;

/**
 * An index of a table (missing from the first commit, written from its callers): the expression
 * its keys are made of, its flags (2 a unique index, 4 a primary key, as TableConstraint writes it
 * back as SQL) and each key column's descending order. UniqueKeyIndex and RowFilter3 keep their
 * keys in memory, and take and drop them while active: an index is open until it is closed.
 */
public abstract class IndexDefinition {
	protected String expression;
	protected int flags;
	protected boolean[] descending;
	protected boolean active = true;

	/** The index's state as UniqueKeyIndex and RowFilter3 give it: 256 while active, 128 closed. */
	public abstract int getFlags();

	/** What the index is keyed on, as it was made. */
	protected abstract Object getKey();
}
