/*
 * A clause of kind 158 that carries the given transaction options.
 */
package com.valsalia.sql;

class UnaryExpression extends Clause {
	TransactionOptions options;
	protected UnaryExpression(TransactionOptions t) {
		this.kind = 158;
		this.options = t;
	}
}
