package com.valsalia.e;

import com.valsalia.expression.NamedExpression;

/**
 * A column named in an expression, as an index definition lists it.
 */
public class ColumnExpression extends NamedExpression {
	public ColumnExpression(String name) {
		super(name);
	}

	public String getName() {
		return getFullName();
	}
}
