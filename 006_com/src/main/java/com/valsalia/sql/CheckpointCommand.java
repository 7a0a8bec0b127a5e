package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

/**
 * DROP DATABASE [IF EXISTS] name, the rule that follows CREATE DATABASE; opCode 19.
 */
class CheckpointCommand extends BaseDdl {
	protected Boolean ifExists;
	protected String databaseName;

	protected CheckpointCommand(Boolean ifExists, String databaseName) {
		type = 19;
		this.ifExists = ifExists;
		this.databaseName = databaseName;
	}

	protected void writeTo(ObjectArrayList list) {
		list.add(new Object[] { "DROP DATABASE", "DATABASE", databaseName, name });
		super.writeTo(list);
	}
}
