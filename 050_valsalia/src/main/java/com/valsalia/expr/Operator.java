/*
 * Expression nodes implement this, so an operand that binds weaker than its enclosing operator
 * gets parentheses.
 */
package com.valsalia.expr;

public interface Operator {

	/**
	 * Higher numbers bind tighter.
	 */
	public int getPrecedence();

	public boolean isPredicate();
}
