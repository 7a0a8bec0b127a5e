package com.valsalia.sql;

class ExpressionNode extends Command {
	SqlExpression expression;

	/**
	 * Command of type 167 carrying a single SqlExpression.
	 */
	protected ExpressionNode(SqlExpression expression) {
		super();
		this.type = 167;
		this.expression = expression;
	}
}
