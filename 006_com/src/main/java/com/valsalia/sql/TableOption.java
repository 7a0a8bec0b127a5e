package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

/**
 * TRUNCATE TABLE table with its optional flag; opCode 17, which the connection runs by
 * applyTableCommand.
 */
class TableOption extends BaseDdl {
	protected Boolean condition;
	protected ConnectionProperties table;

	protected TableOption(Boolean condition, ConnectionProperties table) {
		type = 17;
		this.condition = condition;
		this.table = table;
	}

	protected void writeTo(ObjectArrayList list) {
		list.add(new Object[] { "TRUNCATE TABLE", "TABLE", table, name });
		super.writeTo(list);
	}
}
