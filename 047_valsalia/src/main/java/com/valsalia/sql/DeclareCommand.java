package com.valsalia.sql;

/** A variable declaration (command type 155), which AbstractConnection hands to its executor. */
class DeclareCommand extends SqlCommand {
	DeclareCommand() {
		commandType = 155;
	}
}
