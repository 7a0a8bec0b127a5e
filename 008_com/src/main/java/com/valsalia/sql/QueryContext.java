package com.valsalia.sql;

/**
 * The context of the session a query runs in.
 */
class QueryContext {

	/** The join conditions of the query the session runs. */
	ConstraintSet binding;
}
