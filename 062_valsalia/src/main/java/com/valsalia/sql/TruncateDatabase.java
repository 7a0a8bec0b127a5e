/*
 * Builds a TRUNCATE DATABASE statement with command type 16. Its command entry holds the statement
 * name, the keyword, the database name and the inherited text, and is added before the
 * superclass's entries.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

/**
 * TRUNCATE DATABASE statement.
 */
class TruncateDatabase extends AbstractWriter {
	protected TruncateDatabase(String name, Boolean force) {
		commandType = 16;
		databaseName = name;
		ifExists = force;
	}

	protected String databaseName;

	protected Boolean ifExists;

	protected void appendTo(ObjectArrayList command) {
		command.add((Object) new Object[] { "TRUNCATE DATABASE", "DATABASE", databaseName, text });
		super.appendTo(command);
	}
}
