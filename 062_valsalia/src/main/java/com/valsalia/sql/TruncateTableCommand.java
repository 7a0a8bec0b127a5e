package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

/**
 * TRUNCATE TABLE statement, as BaseConnection runs it under command type 18.
 */
class TruncateTableCommand extends AbstractWriter {
	protected com.valsalia.sql.common.ObjectName tableName;
	protected Boolean ifExists;

	protected TruncateTableCommand(com.valsalia.sql.common.ObjectName name, Boolean ifExists) {
		commandType = 18;
		tableName = name;
		this.ifExists = ifExists;
	}

	protected void appendTo(ObjectArrayList command) {
		command.add((Object) new Object[] { "TRUNCATE TABLE", "TABLE", tableName, text });
		super.appendTo(command);
	}
}
