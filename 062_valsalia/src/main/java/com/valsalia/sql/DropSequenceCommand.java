package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

/**
 * DROP SEQUENCE statement, as BaseConnection runs it under command type 21.
 */
class DropSequenceCommand extends AbstractWriter {
	protected com.valsalia.sql.common.ObjectName sequenceName;
	protected Boolean ifExists;

	protected DropSequenceCommand(com.valsalia.sql.common.ObjectName name, Boolean ifExists) {
		commandType = 21;
		sequenceName = name;
		this.ifExists = ifExists;
	}

	protected void appendTo(ObjectArrayList command) {
		command.add((Object) new Object[] { "DROP SEQUENCE", "SEQUENCE", sequenceName, text });
		super.appendTo(command);
	}
}
