package com.valsalia.sql;

import com.valsalia.global.IntArrayList;
import com.valsalia.global.ObjectArrayList;

/**
 * Selects joined by set operators, as SqlParseActions builds them and a SelectBuilder wraps them
 * (missing from the first commit, written from its callers): the operands in order, each a
 * SelectBuilder or a nested clause, and the operator code between each two of them.
 */
class QueryClause {
	protected ObjectArrayList operands = new ObjectArrayList(2);
	protected IntArrayList operators = new IntArrayList(1);

	protected QueryClause(Object left, int operator, Object right) {
		operands.add(left);
		addOperand(operator, right);
	}

	protected void addJoin(int operator, Object right) {
		addOperand(operator, right);
	}

	protected void addNestedJoin(int operator, QueryClause nested) {
		addOperand(operator, nested);
	}

	private void addOperand(int operator, Object operand) {
		operators.add(operator);
		operands.add(operand);
	}
}
