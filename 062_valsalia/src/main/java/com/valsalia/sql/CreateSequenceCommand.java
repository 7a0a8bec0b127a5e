package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

/**
 * CREATE SEQUENCE statement, as BaseConnection runs it under command type 6.
 */
class CreateSequenceCommand extends AbstractWriter {
	protected com.valsalia.sql.common.ObjectName sequenceName;
	protected Boolean ifNotExists;
	protected com.valsalia.global.HashTable options;

	protected CreateSequenceCommand(com.valsalia.sql.common.ObjectName name, Boolean ifNotExists, com.valsalia.global.HashTable options) {
		commandType = 6;
		sequenceName = name;
		this.ifNotExists = ifNotExists;
		this.options = options;
	}

	protected void appendTo(ObjectArrayList command) {
		command.add((Object) new Object[] { "CREATE SEQUENCE", "SEQUENCE", sequenceName, text });
		super.appendTo(command);
	}
}
