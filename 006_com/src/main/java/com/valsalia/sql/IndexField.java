package com.valsalia.sql;

/**
 * An index over a table's fields: its key expression and condition with their text, its flags
 * (2 unique, 4 primary key) and the descending order of each key part.
 */
public abstract class IndexField {
	public Object expression;
	public String expressionText;
	public Object condition;
	public String conditionText;
	public int flags;
	public boolean[] descending;

	/** The index's name under the identifier cid. */
	public abstract String getIndexName(String cid);
}
