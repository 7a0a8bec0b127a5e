package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.sql.common.TableName;

/**
 * CREATE TABLE name (columns, constraints) [AS query], as ParserActions builds it and
 * DatabaseConnection runs it through ExpressionBinder2.createTable (type 77, SymbolID.CREATE).
 */
class CreateTableCommand extends Command {
	protected TableName name;
	/** The parser's flag before the name; non-null when given. */
	protected Boolean query;
	protected ObjectList columns;
	/** The table constraints; null when none is listed. */
	protected ObjectList options;
	/** The query whose rows fill the table; null for none. */
	protected Object select;

	protected CreateTableCommand(TableName name, Boolean query, ObjectList columns, ObjectList options, Object select) {
		type = SymbolID.CREATE;
		this.name = name;
		this.query = query;
		this.columns = columns;
		this.options = options;
		this.select = select;
	}
}
