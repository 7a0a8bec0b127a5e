package com.valsalia.sql;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.global.ObjectArrayList;

/**
 * The temporary indexes of a table, as TableBase makes them for the queries over it
 * (findOrCreateIndex): each kept in memory on its expression, built by IndexBuilder.
 */
class IndexSet {
	protected final TableBase table;
	protected final int context;
	protected final ObjectArrayList indexes = new ObjectArrayList();

	protected IndexSet(TableBase table, int context) {
		this.table = table;
		this.context = context;
	}

	/** An index kept in memory on an expression, kind its flags. */
	static IndexDefinition createIndex(int kind, Object expression, ConnectionInfo info) {
		MemoryIndex index = new MemoryIndex(expression);
		index.flags = kind;
		return index;
	}

	/** The same, on the rows that meet a condition; text the expression's SQL. */
	static FilteredIndex createFilteredIndex(int kind, String text, Object expression, ConnectionInfo info) {
		FilteredIndex index = new FilteredIndex(expression);
		index.expression = text;
		index.flags = kind;
		return index;
	}
}
