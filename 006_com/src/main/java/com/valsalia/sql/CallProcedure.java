/*
 * Holds a parsed CALL statement with type code 153: the procedure expression, its name and an
 * argument array copied from the parser's list, or null when no list was given so that
 * argumentCount reports 0. writeTo adds a CALL PROCEDURE row before the base class adds its own
 * entries.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.expr.Expression;

/**
 * This class represents CallProcedure statement in parsed tree.
 * 
 */
class CallProcedure extends BaseDdl {

	Expression procedure;
	String procedureName;
	Expression[] arguments;

	protected CallProcedure(Expression expression, String name, ObjectArrayList arg) {
		this.type = 153;
		this.procedure = expression;
		this.procedureName = name;
		if (arg != null) {
			this.arguments = new Expression[arg.size()];
			arg.toArray(this.arguments);
		}
	}

	protected int argumentCount() {
		return this.arguments == null ? 0 : this.arguments.length;
	}

	protected void writeTo(ObjectArrayList list) {
		list.add(new Object[] { "CALL", "PROCEDURE", this.procedureName, this.name });
		super.writeTo(list);
	}

}
