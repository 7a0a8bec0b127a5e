package com.valsalia.expr;

import com.valsalia.global.ObjectArrayList;

/**
 * Helpers over the expression tree, written from their callers.
 */
public final class ParamUtil {
	private ParamUtil() {
	}

	/**
	 * The items of a list joined by the operator (59 is ';'): every operand of a chain of
	 * Comparison nodes of that operator, in order; any other node is a list of itself, and null
	 * stays null.
	 */
	public static ObjectArrayList toList(Object node, int operator) {
		if (node == null)
			return null;
		ObjectArrayList list = new ObjectArrayList(5);
		addItems(list, node, operator);
		return list;
	}

	private static void addItems(ObjectArrayList list, Object node, int operator) {
		if (node instanceof Comparison && ((Comparison) node).operator == operator) {
			addItems(list, ((Comparison) node).left, operator);
			addItems(list, ((Comparison) node).right, operator);
		} else {
			list.add(node);
		}
	}
}
