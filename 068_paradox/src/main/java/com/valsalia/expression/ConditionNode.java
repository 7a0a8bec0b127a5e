package com.valsalia.expression;

/**
 * A comparison of two operands in a WHERE clause.
 */
public class ConditionNode {
	private Object left;
	private Object right;
	private final int operator;

	public ConditionNode(Object left, int operator, Object right) {
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	/** Swaps the operands, so that the column stands first. */
	public void swapOperands() {
		Object t = left;
		left = right;
		right = t;
	}

	public Object getLeft() {
		return left;
	}

	public Object getRight() {
		return right;
	}

	public int getOperator() {
		return operator;
	}
}
