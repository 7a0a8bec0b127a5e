/*
 * Expression node that carries an option name and a nullable Boolean flag, with its type code
 * fixed at 2.
 */
package com.valsalia.sql;

/**
 *A named query option
 */
class NamedOption extends ExpressionBase {

	protected String name;
	protected Boolean flag;

	protected NamedOption(String name, Boolean flag) {
		this.type = 2;

		this.name = name;
		this.flag = flag;
	}
}
