package com.valsalia.sql;

import com.valsalia.sql.common.TableName;

/** DROP TABLE [IF EXISTS] name, as ParserActions builds it and DatabaseConnection runs it (type 76). */
class DropTableCommand extends Command {
	protected TableName table;
	/** Non-null when IF EXISTS was given. */
	protected Boolean ifExists;

	protected DropTableCommand(TableName table, Boolean ifExists) {
		type = 76;
		this.table = table;
		this.ifExists = ifExists;
	}
}
