package com.valsalia.sql;

import com.valsalia.expr.ParameterExpression;
import com.valsalia.global.ObjectList;

class ExprArgs extends Command {

	ParameterExpression parent;

	String name2;

	ParameterExpression parts2[];

	protected ExprArgs(ParameterExpression parent, String name, ObjectList args) {
		type = 184;
		this.parent = parent;
		name2 = name;
		if (args != null) {
			parts2 = new ParameterExpression[args.size()];
			args.copyInto(parts2);
		}
	}

	protected int partCount() {
		return parts2 == null ? 0 : parts2.length;
	}

}
