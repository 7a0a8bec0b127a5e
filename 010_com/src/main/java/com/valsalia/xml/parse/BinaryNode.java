package com.valsalia.xml.parse;

/**
 * An operator applied to two operands of an XPath expression.
 */
public class BinaryNode {
	public final Object left;
	public final int operator;
	public final Object right;

	public BinaryNode(Object left, int operator, Object right) {
		this.left = left;
		this.operator = operator;
		this.right = right;
	}
}
