package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.sql.common.TableName;

/**
 * DROP INDEX [IF EXISTS] name ON table, as ParserActions builds it and DatabaseConnection.dropIndex
 * runs it (type 4).
 */
class DropIndexCommand extends Command {
	protected TableName table;
	protected String indexName;
	/** The list the parser gives with the name. */
	protected ObjectList existing;
	/** Non-null when IF EXISTS was given. */
	protected Boolean ifExists;

	protected DropIndexCommand(TableName table, String indexName, ObjectList existing, Boolean ifExists) {
		type = 4;
		this.table = table;
		this.indexName = indexName;
		this.existing = existing;
		this.ifExists = ifExists;
	}
}
