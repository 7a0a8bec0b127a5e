package com.a;

import java.util.Set;

/**
 * Holder for an index bound to a table.
 */
public class IndexHolder extends bf {

	private g table = null; // Related table

	IndexHolder( g table, String name, String definition ) {
		super( name, definition );

		this.table = table;
	}

	void a( MemoryDatabase session ) throws Exception {
	}

	/**
	 * Returns the set provided by the related table.
	 */
	public Set a() {
		// Reads through the current table on each call, so setTable changes the result; the table
		// must be non-null.
		return table.for__2();
	}

	public g getTable() {
		return table;
	}

	public void setTable( g table ) {
		this.table = table;
	}

}
