package com.valsalia.data;

/** A unary node of an expression, as RowUtil.makeUnary builds it: its operator and its one operand. */
public class UnaryExpression implements com.dorlafen.syntax.SyntaxNode {
	public int operator;
	public Object operand;

	public UnaryExpression(int operator, Object operand) {
		this.operator = operator;
		this.operand = operand;
	}
}
