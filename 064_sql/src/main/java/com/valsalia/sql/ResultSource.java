package com.valsalia.sql;

/**
 * A result whose rows are those of a query.
 */
public abstract class ResultSource {
	public abstract Query getTable();
}
