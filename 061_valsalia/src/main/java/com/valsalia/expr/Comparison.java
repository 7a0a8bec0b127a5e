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

	/**
	 * A node of a list of items with no operator yet (0): the aggregate cursor builds one with the
	 * pivot column on the left and the projected columns on the right.
	 */
	public static Comparison create(Object left, Object operator, Object right) {
		return new Comparison(operator == null ? 0 : ((Number) operator).intValue(), left, right);
	}

	/**
	 * The value of a node's right side for the row: with no operator, the values of its items as
	 * ParamUtil.convert gives them.
	 */
	public static Object evaluate(int operator, Object right, int row, String encoding)
			throws java.sql.SQLException {
		if (operator != 0)
			throw com.valsalia.global.SQLState.SQLException("Inner error on operator " + operator, 393216);
		return ParamUtil.convert(right, row, encoding);
	}
}
