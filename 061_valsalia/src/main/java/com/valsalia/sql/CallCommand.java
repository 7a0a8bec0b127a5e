package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.expr.ColumnRef;

/**
 * Statement 184 (in no file), a stored procedure call, written from ParserActions, which makes it
 * from the procedure name and its parameters, with the column reference one form of the call
 * gives before the name (null in the other form), and the connection, which hands it to the
 * callable statement.
 */
class CallCommand extends BaseIndex {
	ColumnRef target;
	String name;
	ObjectArrayList parameters;

	protected CallCommand(ColumnRef target, String name, ObjectArrayList parameters) {
		type = 184;
		this.target = target;
		this.name = name;
		this.parameters = parameters;
	}
}
