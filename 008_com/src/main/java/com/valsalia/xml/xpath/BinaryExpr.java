/*
 * Represents an expression with two operands that can print itself back to text and evaluate
 * itself. Evaluation computes both sides and passes the two values to XPathUtils.evaluateOperator.
 * The static create factory avoids building deep trees: it folds an op-83 chain into its existing
 * left node, and for several other ops it lets an adjacent NaryExpr take in the new operand. For
 * ops 11 and 22, a null on either side makes the result null.
 */
package com.valsalia.xml.xpath;

import com.valsalia.xml.ExprNode;

public class BinaryExpr implements ExprNode {

	public String toString() {
		return toString(false);
	}

	public String toString(boolean abbr) {
		StringBuffer buf = new StringBuffer();
		XPathUtils.appendValue(buf, left, abbr);
		// Ops 11, 12, 21 and 22 get a space on each side of their symbol. Ops 83 and 84 wrap the
		// right operand as " ( " ... ")* ". Any other op's symbol is written directly between the
		// two operands.
		switch (op) {
		case 11: // '\013'
		case 12: // '\f'
		case 21: // '\025'
		case 22: // '\026'
			buf.append(' ');
			buf.append(XPathUtils.operatorSymbol(op));
			buf.append(' ');
			break;

		case 83: // 'S'
		case 84: // 'T'
			buf.append(" ( ");
			break;

		default:
			buf.append(XPathUtils.operatorSymbol(op));
			break;
		}
		XPathUtils.appendValue(buf, right, abbr);
		switch (op) {
		case 83: // 'S'
		case 84: // 'T'
			buf.append(")* ");
			break;
		}
		return buf.toString();
	}

	/**
	 * Example: create(83, L, X), where L is an op-83 node with right side R, rewrites L's right
	 * side to create(84, R, X) and returns L itself. The right NaryExpr is tried only when left is
	 * not an NaryExpr. So a left NaryExpr with a different op yields a new BinaryExpr and the
	 * right NaryExpr is never checked.
	 */
	public static ExprNode create(int op, ExprNode left, ExprNode right) {
		switch (op) {
		case 83: // 'S'
			if (left instanceof BinaryExpr && ((BinaryExpr) left).op == 83) {
				BinaryExpr expr = (BinaryExpr) left;
				// This mutates the existing left node in place, so anything else holding it sees
				// the new right side.
				expr.right = create(84, expr.right, right);
				return expr;
			}
			break;

		case 1: // '\001'
		case 3: // '\003'
		case 11: // '\013'
		case 12: // '\f'
		case 21: // '\025'
		case 22: // '\026'
		case 84: // 'T'
			if (left instanceof NaryExpr) {
				NaryExpr expr = (NaryExpr) left;
				// With prepend false, the new operand goes after the list's existing operands.
				// From the right side, prepend true puts left before them.
				if (expr.extend(op, right, false))
					return expr;
			} else if (right instanceof NaryExpr) {
				NaryExpr expr = (NaryExpr) right;
				if (expr.extend(op, left, true))
					return expr;
			}
			break;
		}
		return new BinaryExpr(op, left, right);
	}

	public BinaryExpr(int op, ExprNode left, ExprNode right) {
		this.op = op;
		this.left = left;
		this.right = right;
	}

	/**
	 * The left side is evaluated first. For ops 11 and 22 a null left returns at once, and the
	 * right side is never evaluated. For other ops, null values go on to evaluateOperator.
	 */
	public Object evaluate(Object current, EvalContext ctx) {
		Object leftValue = XPathUtils.evaluateWithContext(current, left, ctx);
		if (null == leftValue)
			switch (op) {
			case 11: // '\013'
			case 22: // '\026'
				return null;
			}
		Object rightValue = XPathUtils.evaluateWithContext(current, right, ctx);
		if (null == rightValue)
			switch (op) {
			case 11: // '\013'
			case 22: // '\026'
				return null;
			}
		return XPathUtils.evaluateOperator(op, leftValue, rightValue, ctx);
	}

	protected int op;
	protected ExprNode left;
	protected ExprNode right;

}
