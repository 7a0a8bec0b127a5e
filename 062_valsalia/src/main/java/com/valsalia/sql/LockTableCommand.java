package com.valsalia.sql;

/**
 * A LOCK TABLE statement, which BaseConnection runs under command type 12 by locking the table
 * (UnlockTableStatement, type 13, frees it).
 */
class LockTableCommand extends AbstractWriter {
	protected com.valsalia.sql.common.ObjectName table;

	protected LockTableCommand(com.valsalia.sql.common.ObjectName _table) {
		commandType = 12;
		table = _table;
	}

	protected void appendTo(com.valsalia.global.ObjectArrayList strings) {
		strings.add((Object) new Object[] { "LOCK TABLE", "TABLE", table, text });
		super.appendTo(strings);
	}
}
