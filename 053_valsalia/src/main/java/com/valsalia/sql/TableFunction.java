package com.valsalia.sql;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.global.ObjectList;

/**
 * A function in a FROM list, as rule 177 reduces it: its name, arguments and the list before
 * them, in the session and under the parser's name.
 */
class TableFunction {
	String name;
	ObjectList arguments;
	ObjectList function;
	ConnectionInfo session;
	String parserName;

	TableFunction(String name, ObjectList arguments, ObjectList function, ConnectionInfo session,
			String parserName) {
		this.name = name;
		this.arguments = arguments;
		this.function = function;
		this.session = session;
		this.parserName = parserName;
	}
}
