/*
 * Expression node with operation code 6 that holds a name and a Boolean flag.
 */
package com.valsalia.sql;

class NamedFlagExpr extends ExpressionBase {
	protected String name;
	protected Boolean flag;

	protected NamedFlagExpr(String name, Boolean flag) {
		opCode = 6;
		this.name = name;
		this.flag = flag;
	}
}
