package com.valsalia.sql;

import com.valsalia.expr.ExprNode;
import com.valsalia.global.ObjectList;

class ExprArgs extends Command {

	ExprNode parent;

	String name2;

	ExprNode parts2[];

	protected ExprArgs(ExprNode parent, String name, ObjectList args) {
		type = 184;
		this.parent = parent;
		name2 = name;
		if (args != null) {
			parts2 = new ExprNode[args.size()];
			args.copyInto(parts2);
		}
	}

	protected int partCount() {
		return parts2 == null ? 0 : parts2.length;
	}

}
