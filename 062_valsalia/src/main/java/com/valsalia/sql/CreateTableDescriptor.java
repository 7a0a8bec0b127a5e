package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.parser.ParseEntry;
import com.valsalia.sql.common.ObjectName;

/**
 * CREATE TABLE, as SqlParseActions builds it and BaseConnection runs it under command type 2
 * through QueryExecutor.executeCreateTable (missing from the first commit, written from its
 * callers): the table kind the statement began with, the table's name, IF NOT EXISTS, the column
 * definitions and table constraints where a list was given, and the source the table is made
 * from otherwise.
 */
class CreateTableDescriptor extends AbstractWriter {
	protected ParseEntry tableType;
	protected ObjectName tableName;
	protected Boolean ifNotExists;
	protected ObjectArrayList columns;
	protected ObjectArrayList constraints;
	protected Object source;

	protected CreateTableDescriptor(ParseEntry tableType, ObjectName tableName, Boolean ifNotExists,
			ObjectArrayList columns, ObjectArrayList constraints, Object source) {
		commandType = 2;
		this.tableType = tableType;
		this.tableName = tableName;
		this.ifNotExists = ifNotExists;
		this.columns = columns;
		this.constraints = constraints;
		this.source = source;
	}

	protected void appendTo(ObjectArrayList list) {
		list.add((Object) new Object[] {"CREATE TABLE", "TABLE", tableName, text});
		super.appendTo(list);
	}
}
