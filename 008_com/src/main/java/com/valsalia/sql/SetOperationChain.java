/*
 * Collects a sequence of set-operator codes with their operands and writes them as SQL pieces into
 * a list. appendSql writes the owner first, recursing when it is another chain, then for each
 * stored pair appends an operator entry followed by the operand.
 */
package com.valsalia.sql;

import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectArrayList;

/**
 * Accumulates UNION/INTERSECT/EXCEPT operator chains for SQL generation.
 */
class SetOperationChain {

	protected Object owner;
	protected IntList operators;
	protected ObjectArrayList operands;


	protected SetOperationChain(Object owner, int op, Object targetArg) {
		super();
		this.owner = owner;
		operators = new IntList(5);
		operands = new ObjectArrayList(5);
		addOperand(op, targetArg);
	}

	/**
	 * Appending to both lists together keeps operator i paired with operand i.
	 */
	protected void addOperand(int op, Object targetArg) {
		operators.addInt(op);
		operands.append(targetArg);
	}

	protected void appendSql(ObjectArrayList sb, Object encoding) {
		String op;
		if (owner instanceof SetOperationChain)
			((SetOperationChain) owner).appendSql(sb, encoding);
		else if (owner instanceof SelectQuery)
			((SelectQuery) owner).writeTo(sb);
		for (int i = 0; i < operators.size(); i++) {
			op = null;
			switch (operators.at(i)) {
			case 1013: // INTERSECT
				op = "INTERSECT";
				break;
			case 1015: // EXCEPT
				op = "EXCEPT";
				break;
			// Any code other than 1013 or 1015 becomes UNION.
			default:
				op = "UNION";
			}
			sb.append(new Object[] { "SELECT", "UNION", op, encoding });
			Object targetArg = operands.get(i);
			// Operands that are neither chains nor queries add only the operator entry.
			if (targetArg instanceof SetOperationChain)
				((SetOperationChain) targetArg).appendSql(sb, encoding);
			else if (targetArg instanceof SelectQuery)
				((SelectQuery) targetArg).writeTo(sb);
		}
	}
}
