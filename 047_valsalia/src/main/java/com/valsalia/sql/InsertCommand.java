package com.valsalia.sql;

/**
 * A bound INSERT (command type 62) as AbstractConnection runs a batch of it: its rows of values
 * (parameters and expressions), the table columns they go to, and its source (a SELECT, or none
 * for VALUES). Written from AbstractConnection.
 */
class InsertCommand extends BoundStatement {
	static final class Source {
		SelectCommand select;
	}

	Object[][] values;
	int[] columnIndexes;
	final Source source = new Source();
}
