package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.parser.ParseEntry;
import com.valsalia.sql.common.ObjectName;

/**
 * A CREATE TABLE ... AS SELECT statement (missing from the first commit, written from
 * SqlParseActions, which builds it from the table kind's token, the name, the column names or null
 * and the SELECT statement).
 */
class CreateTableAsCommand extends AbstractWriter {
	protected ParseEntry type;
	protected ObjectName name;
	protected ObjectArrayList columns;
	protected AbstractWriter select;

	protected CreateTableAsCommand(ParseEntry type, ObjectName name, ObjectArrayList columns, AbstractWriter select) {
		this.type = type;
		this.name = name;
		this.columns = columns;
		this.select = select;
	}
}
