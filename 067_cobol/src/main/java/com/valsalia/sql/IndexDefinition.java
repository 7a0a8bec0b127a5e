package com.valsalia.sql;

/**
 * An index as CREATE INDEX defines it: its name, key expression, condition and key length (0
 * until known).
 */
public class IndexDefinition {
	protected String name;
	public Object expression;
	public Object condition;
	public int keyLength;

	public IndexDefinition(String name, Object expression, Object condition) {
		this.name = name;
		this.expression = expression;
		this.condition = condition;
	}

	public String getName(boolean caseSensitive) {
		return caseSensitive ? name : name.toUpperCase();
	}

	/** Trims the texts of the expression and condition before they are compiled. */
	public void prepare() {
		if (expression instanceof String)
			expression = ((String) expression).trim();
		if (condition instanceof String)
			condition = ((String) condition).trim();
	}
}
