package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

/**
 * CREATE SCHEMA statement, as BaseConnection runs it under command type 7.
 */
class CreateSchemaCommand extends AbstractWriter {
	protected String catalogName;
	protected Boolean ifNotExists;

	protected CreateSchemaCommand(String name, Boolean ifNotExists) {
		commandType = 7;
		catalogName = name;
		this.ifNotExists = ifNotExists;
	}

	protected void appendTo(ObjectArrayList command) {
		command.add((Object) new Object[] { "CREATE SCHEMA", "SCHEMA", catalogName, text });
		super.appendTo(command);
	}
}
