package com.valsalia.sql;

import com.valsalia.sql.common.TableName;

/**
 * CREATE [UNIQUE] INDEX name ON table (key, ...), as ParserActions builds it and
 * DatabaseConnection runs it (type 3): each key one TempIndexInfo.
 */
class CreateIndex extends Command {
	protected TableName table;
	protected String indexName;
	/** Non-null for UNIQUE. */
	protected Boolean unique;
	/** The parser's optional flag before UNIQUE; non-null when given. */
	protected Object ifNotExists;
	protected TempIndexInfo[] columns;

	protected CreateIndex(TableName table, String indexName, Boolean unique, Object ifNotExists,
			TempIndexInfo[] columns) {
		type = 3;
		this.table = table;
		this.indexName = indexName;
		this.unique = unique;
		this.ifNotExists = ifNotExists;
		this.columns = columns;
	}
}
