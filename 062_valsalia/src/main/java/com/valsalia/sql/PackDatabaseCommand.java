package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

/**
 * PACK DATABASE statement, as BaseConnection runs it under command type 14.
 */
class PackDatabaseCommand extends AbstractWriter {
	protected String databaseName;
	protected Boolean ifExists;

	protected PackDatabaseCommand(String name, Boolean ifExists) {
		commandType = 14;
		databaseName = name;
		this.ifExists = ifExists;
	}

	protected void appendTo(ObjectArrayList command) {
		command.add((Object) new Object[] { "PACK DATABASE", "DATABASE", databaseName, text });
		super.appendTo(command);
	}
}
