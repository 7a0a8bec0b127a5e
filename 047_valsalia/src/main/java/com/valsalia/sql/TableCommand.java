package com.valsalia.sql;

/** A table statement (command type 2), which AbstractConnection hands to its executor. */
class TableCommand extends SqlCommand {
	TableCommand() {
		commandType = 2;
	}
}
