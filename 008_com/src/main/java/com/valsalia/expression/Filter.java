package com.valsalia.expression;

/**
 * A node of a parsed expression: an operator code over a left and a right operand.
 */
public class Filter {

	public int operator;

	public Object left;

	public Object right;

	public Filter(int operator, Object left, Object right) {
		this.operator = operator;
		this.left = left;
		this.right = right;
	}
}
