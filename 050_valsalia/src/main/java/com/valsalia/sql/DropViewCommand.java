package com.valsalia.sql;

import com.valsalia.sql.common.TableName;

/** DROP VIEW [IF EXISTS] name, as ParserActions builds it and DatabaseConnection.dropView runs it. */
class DropViewCommand extends Command {
	protected TableName viewName;
	/** Non-null when IF EXISTS was given. */
	protected Boolean ifExists;

	protected DropViewCommand(TableName viewName, Boolean ifExists) {
		type = 11;
		this.viewName = viewName;
		this.ifExists = ifExists;
	}
}
