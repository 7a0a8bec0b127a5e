package com.valsalia.sql;

/**
 * The columns a query returns, as its parse built them.
 */
class QueryColumns {

	Object[] columns;

	QueryColumns(Object[] columns) {
		this.columns = columns;
	}
}
