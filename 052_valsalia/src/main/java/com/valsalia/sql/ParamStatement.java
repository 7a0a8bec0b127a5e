/*
 * Carries a TransactionOptions value as a cursor of type 158.
 */
package com.valsalia.sql;

class ParamStatement extends CursorBase {
	TransactionOptions options;

	protected ParamStatement(TransactionOptions options) {
		type = 158;
		this.options = options;
	}
}
