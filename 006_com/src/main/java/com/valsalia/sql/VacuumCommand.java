package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

/**
 * PACK DATABASE [IF EXISTS] name, which compacts the database file; opCode 14.
 */
class VacuumCommand extends BaseDdl {
	protected Boolean ifExists;
	protected String databaseName;

	protected VacuumCommand(Boolean ifExists, String databaseName) {
		type = 14;
		this.ifExists = ifExists;
		this.databaseName = databaseName;
	}

	protected void writeTo(ObjectArrayList list) {
		list.add(new Object[] { "PACK DATABASE", "DATABASE", databaseName, name });
		super.writeTo(list);
	}
}
