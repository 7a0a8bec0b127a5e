package com.valsalia.sql;

/**
 * A statement on one table with an optional condition flag; opCode 17, which the connection runs
 * by applyTableCommand.
 */
class TableCommand extends BaseDdl {
	protected Boolean condition;
	protected ConnectionProperties table;

	protected TableCommand(Boolean condition, ConnectionProperties table) {
		type = 17;
		this.condition = condition;
		this.table = table;
	}
}
