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

	/**
	 * Adds the targets of each operand, as SelectBuilder.appendTo adds its own: a select's tables,
	 * columns and out file under its own text, a nested clause's operands in turn.
	 */
	protected void appendTargets(ObjectArrayList target, String text) {
		for (int i = 0; i < operands.size(); i++) {
			Object operand = operands.get(i);
			if (operand instanceof QueryClause)
				((QueryClause) operand).appendTargets(target, text);
			else if (operand instanceof AbstractWriter)
				((AbstractWriter) operand).appendTo(target);
		}
	}

	private void addOperand(int operator, Object operand) {
		operators.add(operator);
		operands.add(operand);
	}
}
