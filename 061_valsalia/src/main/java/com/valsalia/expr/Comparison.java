package com.valsalia.expr;

import java.io.Serializable;

/**
 * A binary node of the expression tree: an operator code with its left and right operands (33 is
 * the equality that USING and NATURAL joins add; 59 joins the items of a ';' list).
 */
public class Comparison implements Serializable {
	public int operator;
	public Object left;
	public Object right;

	public Comparison(int operator, Object left, Object right) {
		this.operator = operator;
		this.left = left;
		this.right = right;
	}
}
