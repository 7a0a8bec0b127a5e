/*
 * Command with type code 184 carrying a parent expression, a procedure name and its argument
 * expressions copied from a list.
 */
package com.valsalia.sql;

import com.valsalia.expr.ParameterExpression;
import com.valsalia.global.ObjectList;

class ExprArgs extends Command {

	ParameterExpression parent;

	String procedureName;

	ParameterExpression arguments[];

	protected ExprArgs(ParameterExpression parent, String name, ObjectList args) {
		type = 184;
		this.parent = parent;
		procedureName = name;
		if (args != null) {
			arguments = new ParameterExpression[args.size()];
			args.copyInto(arguments);
		}
	}

	/**
	 * A null argument list leaves arguments null, counted here as zero parts.
	 */
	protected int partCount() {
		return arguments == null ? 0 : arguments.length;
	}

}
