/*
 * Builds a chain of set operations where owner is the query on the left and each added operand is
 * joined by an operator code. appendSql emits the owner's pieces first, recursing through nested
 * UnionQuery owners. Then, for each operator, it adds a marker array naming the set operation and
 * the identifier quote, followed by that operand's pieces.
 */
package com.valsalia.sql;

import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectArrayList;

/*
* Union查询
*/
class UnionQuery {

	// 上次Union的查询
	protected Object owner;

	protected IntList opCodes;

	protected ObjectArrayList operands;

	protected UnionQuery(Object parent, int operator, Object child) {
		owner = parent;

		opCodes = new IntList(5);

		operands = new ObjectArrayList(5);
		addOperand(operator, child);

	}

	protected void addOperand(int operator, Object child) {
		opCodes.addValue(operator);
		operands.add(child);

	}

	// 生成该查询的SQL表示形式,并添加到数组列表中.

	protected void appendSql(ObjectArrayList sql, String identifierQuote) {
		if (owner instanceof UnionQuery) {
			((UnionQuery) owner).appendSql(sql, identifierQuote);
		} else if (owner instanceof SqlSource) {
			((SqlSource) owner).appendSql(sql);
		}
		String oper;
		for (int r = 0; r < opCodes.size(); r++) {
			// 1013 gives INTERSECT, 1015 gives EXCEPT and any other code gives UNION.
			switch (opCodes.get3(r)) {
			case 1013: {
				oper = "INTERSECT";
				break;
			}
			case 1015: {
				oper = "EXCEPT";
				break;
			}
			default: {
				oper = "UNION";
			}
			}
			sql.add(new Object[] { "SELECT", "UNION", oper, identifierQuote });
			Object operand = operands.get(r);
			if (operand instanceof UnionQuery) {
				((UnionQuery) operand).appendSql(sql, identifierQuote);
			} else if (operand instanceof SqlSource) {
				((SqlSource) operand).appendSql(sql);
			}
		}
	}

}
