package com.valsalia.sql;

import com.valsalia.sql.common.TableName;

/** DROP CATALOG [IF EXISTS] name, as ParserActions builds it and DatabaseConnection runs it (type 78). */
class DropCatalogCommand extends Command {
	protected TableName table;
	/** Non-null when IF EXISTS was given. */
	protected Boolean ifExists;

	protected DropCatalogCommand(TableName table, Boolean ifExists) {
		type = 78;
		this.table = table;
		this.ifExists = ifExists;
	}
}
