/*
 * Holds one operator applied across a flat array of operands, grown by BinaryExpr.create through
 * extend. extend flattens what it receives, so nested OpExpr, BinaryExpr or NaryExpr nodes with
 * the same op are unwrapped recursively rather than kept as children. Evaluation folds the operand
 * values left to right with XPathUtils.evaluateOperator.
 */
package com.valsalia.xml.xpath;

import com.dorlafen.global.ObjectArrayList;
import com.valsalia.xml.ExprNode;

public class NaryExpr implements ExprNode {

	public NaryExpr(int op, Object operands[]) {
		this.operands = operands;
		this.op = op;
	}

	/**
	 * If op differs from this node's op, it returns false and leaves the node unchanged. Example:
	 * with operands [a,b] and op 11, extend(11, BinaryExpr(11,c,d), false) gives [a,b,c,d]; with
	 * prepend true it gives [c,d,a,b].
	 */
	protected boolean extend(int op, Object operand, boolean prepend) {
		if (op == this.op) {
			ObjectArrayList vec = new ObjectArrayList();
			flatten(vec, op, operand);
			if (prepend)
				vec.addArray(operands);
			else
				vec.insertArray(0, operands, 0, operands.length);
			operands = vec.toArray();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A same-op OpExpr is dropped and only its single operand is kept. Nodes with another op, and
	 * all other values, are appended whole.
	 */
	private static void flatten(ObjectArrayList vec, int op, Object operand) {
		if (operand instanceof OpExpr) {
			OpExpr opExpr = (OpExpr) operand;
			if (opExpr.op == op)
				flatten(vec, op, opExpr.operand);
			else
				vec.append(operand);
		} else if (operand instanceof BinaryExpr) {
			BinaryExpr binary = (BinaryExpr) operand;
			if (binary.op == op) {
				flatten(vec, op, binary.left);
				flatten(vec, op, binary.right);
			} else
				vec.append(operand);
		} else if (operand instanceof NaryExpr) {
			NaryExpr nary = (NaryExpr) operand;
			if (nary.op == op) {
				for (int i = 0; i < nary.operands.length; i++)
					flatten(vec, op, nary.operands[i]);

			} else
				vec.append(operand);
		} else
			vec.append(operand);
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		return toString(false);
	}

	public String toString(boolean abbr) {
		StringBuffer buf = new StringBuffer();
		// The spaced operator symbol appears only between operands, never before the first one.
		for (int n = 0; n < operands.length; n++) {
			if (n > 0) {
				buf.append(' ');
				buf.append(XPathUtils.operatorSymbol(op));
				buf.append(' ');
			}
			XPathUtils.appendValue(buf, operands[n], abbr);
		}

		return buf.toString();
	}

	/**
	 * operands must hold at least one element, since index 0 is read without a check. For ops 11
	 * and 22, any null value returns null at once. For ops 12 and 21, a null operand after the
	 * first is skipped. Example: with op 12 and values [x, null, y], the result is
	 * evaluateOperator(12, x, y). A null first value is not skipped.
	 */
	public Object evaluate(Object current, EvalContext ctx) {
		Object result = XPathUtils.evaluateWithContext(current, (ExprNode) operands[0],
				ctx);
		if (null == result)
			switch (op) {
			case 11: // '\013'
			case 22: // '\026'
				return null;
			}
		for (int n = 1; n < operands.length; n++) {
			Object operand = XPathUtils.evaluateWithContext(current,
					(ExprNode) operands[n], ctx);
			if (null == operand)
				switch (op) {
				case 11: // '\013'
				case 22: // '\026'
					return null;
				case 12: // '\f'
				case 21: // '\025'
					continue;
				}
			result = XPathUtils.evaluateOperator(op, result, operand, ctx);
		}

		return result;
	}

	protected int op;
	protected Object operands[];
}
