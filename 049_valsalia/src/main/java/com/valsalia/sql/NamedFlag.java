/*
 * An expression node with op code 2 that carries a name and a Boolean flag, which may be null.
 */
package com.valsalia.sql;

class NamedFlag extends ExpressionBase {
	protected String name;
	protected Boolean flag;
	protected NamedFlag(String name,Boolean flag)
	{
		opCode = 2;
		this.name=name;
		this.flag=flag;
	}
}
