package com.valsalia.expression;

import java.sql.SQLException;

/**
 * Columns combined by one arithmetic operator (1051-1055: + - * / %), as an index over several columns keys on
 * their sum (1051), written from its caller (ColumnDef).
 */
public class CompositeExpression {

	private final int operator;

	private final ColumnReference[] operands;

	public CompositeExpression(int operator, ColumnReference[] operands) {
		this.operator = operator;
		this.operands = operands;
	}

	/** The operands' names joined by the operator's sign. */
	String toSqlText() throws SQLException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < operands.length; i++) {
			if (i > 0)
				sb.append("+-*/%".charAt(operator - 1051));
			sb.append(Expressions.toSqlText(operands[i]));
		}
		return sb.toString();
	}
}
