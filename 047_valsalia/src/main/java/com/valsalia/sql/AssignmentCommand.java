package com.valsalia.sql;

/** An assignment to a connection variable (command type 73), which AbstractConnection hands to its executor. */
class AssignmentCommand extends SqlCommand {
	AssignmentCommand() {
		commandType = 73;
	}
}
