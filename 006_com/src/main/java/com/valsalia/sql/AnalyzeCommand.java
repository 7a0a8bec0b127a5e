package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

/**
 * LOCK TABLE table, the counterpart of UnlockTableStatement; opCode 12.
 */
class AnalyzeCommand extends BaseDdl {
	protected ConnectionProperties table;

	protected AnalyzeCommand(ConnectionProperties table) {
		type = 12;
		this.table = table;
	}

	protected void writeTo(ObjectArrayList list) {
		list.add(new Object[] { "LOCK TABLE", "TABLE", table, name });
		super.writeTo(list);
	}
}
