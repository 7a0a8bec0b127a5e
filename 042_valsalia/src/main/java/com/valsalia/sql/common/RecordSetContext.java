package com.valsalia.sql.common;

/**
 * A record set named in a statement, such as a table in a FROM clause; it keeps the alias that
 * the statement gives it.
 */
public class RecordSetContext {
	protected String alias;

	public void setAlias(String alias) {
		this.alias = alias;
	}
}
