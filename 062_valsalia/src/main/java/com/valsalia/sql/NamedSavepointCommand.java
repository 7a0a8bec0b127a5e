package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

/**
 * A SAVEPOINT statement, which BaseConnection runs under command type 147 by setting a savepoint
 * of the given name (the same type releases one when the statement is a SavepointCommand).
 */
class NamedSavepointCommand extends AbstractWriter {
	String savepointName;

	protected NamedSavepointCommand(String savepointName) {
		commandType = 147;
		this.savepointName = savepointName;
	}

	protected void appendTo(ObjectArrayList list) {
		list.add((Object) new Object[] { "SAVEPOINT", "SAVEPOINT", savepointName, text });
		super.appendTo(list);
	}
}
