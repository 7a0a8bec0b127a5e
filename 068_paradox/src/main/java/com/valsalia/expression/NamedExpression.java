package com.valsalia.expression;

/**
 * An expression that stands for a named thing, such as a column.
 */
public class NamedExpression {
	private String name;

	public NamedExpression(String name) {
		this.name = name;
	}

	/** The full name, qualifier included. */
	public String getFullName() {
		return name;
	}

	/** Renames the expression. */
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
