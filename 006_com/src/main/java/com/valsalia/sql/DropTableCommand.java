package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

/**
 * DROP TABLE [IF EXISTS] table; opCode 23. ifExists is a Boolean and may be null.
 */
class DropTableCommand extends BaseDdl {
	protected Boolean ifExists;
	protected ConnectionProperties table;

	protected DropTableCommand(Boolean ifExists, ConnectionProperties table) {
		type = 23;
		this.ifExists = ifExists;
		this.table = table;
	}

	protected void writeTo(ObjectArrayList list) {
		list.add(new Object[] { "DROP TABLE", "TABLE", table, name });
		super.writeTo(list);
	}
}
