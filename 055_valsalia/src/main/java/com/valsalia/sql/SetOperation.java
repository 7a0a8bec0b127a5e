package com.valsalia.sql;

import com.valsalia.global.IntList;
import com.valsalia.global.ObjectArrayList;

/**
 * A chain of SELECTs joined by set operators (UNION, INTERSECT, EXCEPT, by the parser's operator
 * codes): operands holds the selects and nested chains in source order, operators the code
 * between operand i and i + 1.
 */
class SetOperation {
	protected final ObjectArrayList operands = new ObjectArrayList(4);

	protected final IntList operators = new IntList(3);

	/** left (a BetweenNode or a SetOperation) operator right. */
	protected SetOperation(Object left, int operator, Object right) {
		operands.add(left);
		operators.add(operator);
		operands.add(right);
	}

	protected void appendSelect(int operator, BetweenNode select) {
		operators.add(operator);
		operands.add(select);
	}

	protected void appendSetOperation(int operator, SetOperation chain) {
		operators.add(operator);
		operands.add(chain);
	}
}
