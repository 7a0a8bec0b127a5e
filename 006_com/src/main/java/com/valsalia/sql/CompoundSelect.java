/*
 * Chains set operations over queries and writes their token records into a shared list. Each
 * addOperation pairs an operation code with an operand. appendSql writes the parent first, which
 * may itself be a compound, so a chain comes out left to right. It then writes an operator record
 * followed by the operand for each pair. Codes 1013 and 1015 give INTERSECT and EXCEPT, and any
 * other code is written as UNION.
 */
package com.valsalia.sql;

import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectArrayList;

class CompoundSelect {
	protected Object parent;
	protected IntList operationCodes;
	protected ObjectArrayList queries;

	protected CompoundSelect(Object parent, int operationCode, Object query) {
		this.parent = parent;
		this.operationCodes = new IntList(5);
		this.queries = new ObjectArrayList(5);
		this.addOperation(operationCode, query);
	}

	protected void addOperation(int operationCode, Object query) {
		this.operationCodes.add(operationCode);
		this.queries.add(query);
	}

	protected void appendSql(ObjectArrayList out, String separator) {
		// A parent or operand that is neither a CompoundSelect nor a SelectBuilder adds nothing.
		if (this.parent instanceof CompoundSelect) {
			((CompoundSelect) this.parent).appendSql(out, separator);
		} else if (this.parent instanceof SelectBuilder) {
			((SelectBuilder) this.parent).writeTo(out);
		}
		for (int index = 0; index < this.operationCodes.size(); index++) {
			String opName;
			switch (this.operationCodes.get(index)) {
			case 1013:
				opName = "INTERSECT";
				break;
			case 1015:
				opName = "EXCEPT";
				break;
			default:
				opName = "UNION";
				break;
			}
			out.add(new Object[] { "SELECT", "UNION", opName, separator });
			Object operand = this.queries.get(index);
			if (operand instanceof CompoundSelect) {
				((CompoundSelect) operand).appendSql(out, separator);
			} else if (operand instanceof SelectBuilder) {
				((SelectBuilder) operand).writeTo(out);
			}
		}
	}
}
