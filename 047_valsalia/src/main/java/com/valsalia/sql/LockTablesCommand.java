package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

/** A LOCK TABLES (command type 12): the tables to lock, which AbstractConnection hands to its executor. */
class LockTablesCommand extends SqlCommand {
	final ObjectArrayList tables;

	LockTablesCommand(ObjectArrayList tables) {
		commandType = 12;
		this.tables = tables;
	}
}
