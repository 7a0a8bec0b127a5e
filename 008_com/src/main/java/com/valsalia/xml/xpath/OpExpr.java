/*
 * A unary node: an op code applied to a single operand. create simplifies trivial cases, and build
 * turns an alternating list of operands and op codes into nodes. Ops 31, 32 and 76 evaluate as a
 * named step: the operand is resolved once into a LocationStep cached on the instance, then
 * evalStep looks that name up on the current value. Op 101 yields the current value unchanged.
 * Other ops delegate to XPathUtils.
 */
package com.valsalia.xml.xpath;

import com.dorlafen.global.JdbcTypes;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectList;
import com.valsalia.xml.ExprNode;

public class OpExpr implements ExprNode {

	public int op;
	public ExprNode operand;

	// Op 1 leaves the operand unchanged; op 2 applied twice cancels out.
	public static ExprNode create(int op, ExprNode operand) {
		switch (op) {
		case '\001':
			return operand;
		case '\002':
			if (operand instanceof OpExpr && ((OpExpr)operand).op == '\002')
				return ((OpExpr)operand).operand;
			break;
		}
		return new OpExpr(op, operand);
	}

	/**
	 * vec alternates an optional leading ExprNode with pairs of (op Number, ExprNode). Example:
	 * [E0, 5, E1, 7, E2] has size 5, giving 3 items: E0, OpExpr(5,E1) and OpExpr(7,E2). A lone
	 * Number gives an OpExpr with a null operand. A single item is returned unwrapped, and several
	 * are wrapped in a GroupExpression.
	 */
	public static ExprNode build(ObjectArrayList vec) {
		ExprNode items[] = new ExprNode[(vec.size() + 1) / 2];
		int j = 0;
		int i = 0;
		Object obj = vec.get(0);
		if (obj instanceof ExprNode) {
			items[j++] = (ExprNode) obj;
			i++;
		} else if (vec.size() == 1) {
			items[j++] = new OpExpr(((Number) obj).intValue(), null);
			i++;
		}
		for (; j < items.length; j++) {
			int op = ((Number) vec.get(i++)).intValue();
			ExprNode operand = (ExprNode) vec.get(i++);
			// A NameNode keeps its place, with the op wrapped around its inner operand instead. A
			// NodeSetExpr is stored as is, and its op is dropped.
			if (operand instanceof NameNode) {
				NameNode nameNode = (NameNode) operand;
				nameNode.setOperand(new OpExpr(op, nameNode.getOperand()));
				items[j] = nameNode;
			} else if (operand instanceof NodeSetExpr) {
				items[j] = operand;
			} else {
				items[j] = new OpExpr(op, operand);
			}
		}

		return items.length != 1 ? new GroupExpression(items) : items[0];
	}

	/**
	 * For op 76 the constructor mutates a LocationStep operand, marking it as an attribute step.
	 */
	protected OpExpr(int op, ExprNode operand) {
		this.op = op;
		this.operand = operand;
		switch (op) {
		case 76:
			if (operand instanceof LocationStep) {
				LocationStep s = (LocationStep) operand;
				if (!s.isAttribute())
					s.setAttributeFlag(Boolean.TRUE);
			}
			break;
		}
	}

	public String toString() {
		return toString(false);
	}

	public String toString(boolean abbr) {
		StringBuffer buf = new StringBuffer();
		// Ops 31, 32 and 101 print only their operand, with no symbol.
		switch (op) {
		case '\037':
		case ' ':
		case 'e':
			break;
		default:
			buf.append(XPathUtils.operatorSymbol(op));
			break;
		}
		XPathUtils.appendValue(buf, operand, abbr);
		return buf.toString();
	}

	public Object evaluate(Object current, EvalContext et) {
		switch (op) {
		case 31: // '\037'
		case ' ':
		case 76:
			if (operand == null)
				return current;
			// Resolve the operand into a location step only once
			if (!(cache instanceof LocationStep) && !resolved) {
				resolved = true;
				if (operand instanceof LocationStep)
					cache = (LocationStep) operand;
				else
				if (operand instanceof com.dorlafen.global.TypeUtil)
					cache = new LocationStep(((com.dorlafen.global.TypeUtil)operand).getName());
				else
				{
					Object s = XPathUtils.resolveValue(operand, et);
					if (s instanceof String)
						cache = new LocationStep((String)s);
				}
			}
			// When a cached step exists but evalStep returns null, the method returns null. It
			// does not fall back to evaluating the operand.
			if (cache instanceof LocationStep) {
				Object result = evalStep(current, (LocationStep) cache, et);
				if (result != null)
					return result;
			} else if (operand instanceof ExprNode) {
				ExprNode expr = operand;
				return expr.evaluate(current, et);
			}
			return null;
		case 101: // 'e'
			return current;
		}
		return XPathUtils.evaluateWithContext(current, operand, et);
	}

	/**
	 * Checks run in this order. A null path, or a first component that is empty or "*", returns v.
	 * Next come an attribute lookup on an AttributeHolder, then a TypeUtil whose name matches.
	 * After that, any function id above 100002 is invoked. Last, an ObjectList is dispatched by
	 * its type code. Anything else gives null.
	 */
	public static Object evalStep(Object v, LocationStep path, EvalContext c) {
		if (path == null)
			return v;
		String s = path.toStringComponent(0);
		if (s.length() == 0 || "*".equals(s))
			return v;
		if (path.isAttribute() && (v instanceof com.dorlafen.json.AttributeHolder))
			return ((com.dorlafen.json.AttributeHolder) v).getAttribute(
					path.toStringComponent(0), path, c.ignoreCase);
		if ((v instanceof com.dorlafen.global.TypeUtil)&&com.dorlafen.json.Finder.matchesName((com.dorlafen.global.TypeUtil)v, s, c.ignoreCase))
			return v;
		int opCode = FunctionTable.idOf(s);
		if (opCode > 100001 && opCode != 100002)
			return FunctionTable.invoke(v, opCode, c.ignoreCase);
		if (v instanceof ObjectList) {
			ObjectList list2 = (ObjectList) v;
			switch (list2.nextByte()) {
			case 33: // '!'
				ObjectArrayList result = null;
				Object value = null;
				// Items are read until Finder.getItem returns the JdbcTypes.LOCK sentinel. With no
				// matches the result is null, with one match the bare value, and otherwise a list
				// tagged with type code 33.
				for (int count = 0; (value = com.dorlafen.json.Finder.getItem(v, count)) != JdbcTypes.LOCK; count++) {
					Object value2 = XPathUtils.findNamed(value, s, path, true);
					if (value2 != null) {
						if (result == null) {
							result = new ObjectArrayList();
							result.setTypeCode((byte) 33);
						}
						result.append(value2);
					}
				}

				if (result == null)
					return null;
				if (result.size() == 1)
					return result.get(0);
				else
					return result;
			case 34: // '"'
			case 35: // '#'
			case 32: // ' '
			case 31: // '\037'
			case -92:
			case -93:
				return XPathUtils.findNamed(v, s, path, true);
			}
		}
		return null;
	}

	/**
	 * Op 76 is always constant. Ops 31 and 32 are constant only through a nested constant OpExpr.
	 * Op 101 and all other ops are not.
	 */
	public boolean isConstant() {
		switch (op) {
		case 31: // '\037'
		case ' ':
		case 'e':
			if ((op == 31 || op == ' ') && (operand instanceof OpExpr))
				return ((OpExpr) operand).isConstant();
			break;
		case 76:
			return true;
		}
		return false;
	}

	private Object cache;
	private boolean resolved;
}
