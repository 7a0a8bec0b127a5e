package com.valsalia.expr;

/**
 * A parameter marker of a statement: the slot of the statement's parameter row its value is in
 * (getParameterIndex), as AbstractConnection reads a batch insert's markers and
 * CallableStatementImpl a procedure call's arguments (which named it getOffset). Written from them.
 */
public class BoundExpression {
	private final int parameterIndex;

	public BoundExpression(int parameterIndex) {
		this.parameterIndex = parameterIndex;
	}

	public int getParameterIndex() {
		return parameterIndex;
	}
}
