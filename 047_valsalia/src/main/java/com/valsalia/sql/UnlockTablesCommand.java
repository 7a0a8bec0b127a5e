package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;

/** An UNLOCK TABLES (command type 13): the tables to unlock, which AbstractConnection hands to its executor. */
class UnlockTablesCommand extends SqlCommand {
	final ObjectArrayList tables;

	UnlockTablesCommand(ObjectArrayList tables) {
		commandType = 13;
		this.tables = tables;
	}
}
