package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.ConnectionInfo;

/**
 * Statement 184 (in no file), a stored procedure call, written from ParserActions, which makes it
 * from the procedure name and its parameters, and the connection, which hands it to the callable
 * statement.
 */
class CallCommand extends BaseIndex {
	ConnectionInfo target;
	String name;
	ObjectArrayList parameters;

	protected CallCommand(ConnectionInfo target, String name, ObjectArrayList parameters) {
		type = 184;
		this.target = target;
		this.name = name;
		this.parameters = parameters;
	}
}
