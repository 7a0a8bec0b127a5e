/*
 * Command of type 167 that carries a single TransactionSpec.
 */
package com.valsalia.sql;

class ExpressionNode extends Command {
	TransactionSpec expression;

	protected ExpressionNode(TransactionSpec expression) {
		super();
		this.type = 167;
		this.expression = expression;
	}
}
