package com.valsalia.expression;

import com.valsalia.global.ObjectList;

/**
 * Operations on parsed expressions. Written from its callers (ExpressionValues keeps a statement's
 * condition as the list of its terms joined by AND, code 63). The binary expression nodes that an
 * AND builds are in no file of this part, so a condition here is one term: no condition gives
 * null, a list is taken as the terms already, anything else is a list of that one term.
 */
public final class Operators {
	private Operators() {
	}

	public static ObjectList toList(Object expression, int operator) {
		if (expression == null || expression instanceof ObjectList) {
			return (ObjectList) expression;
		}
		ObjectList terms = new ObjectList(1);
		terms.add(expression);
		return terms;
	}
}
