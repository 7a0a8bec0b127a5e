package com.valsalia.sql;

import com.valsalia.sql.common.ColumnName;

/**
 * CREATE INDEX as the parser reduces it: the table, its text, the ORDERED flag, the index
 * name part and its columns.
 */
class CreateIndexSpec extends AbstractStatement {
	ColumnName table;
	String preparse;
	Boolean ordered;
	Object name;
	IndexColumn[] columns;

	CreateIndexSpec(ColumnName table, String preparse, Boolean ordered, Object name, IndexColumn[] columns) {
		type = SymbolID.CREATE_INDEX;
		this.table = table;
		this.preparse = preparse;
		this.ordered = ordered;
		this.name = name;
		this.columns = columns;
	}
}
