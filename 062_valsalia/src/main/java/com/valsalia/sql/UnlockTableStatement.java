/*
 * Holds the table of an UNLOCK TABLE statement under command type 13 and adds its entry to a list
 * of pieces ahead of the superclass's.
 */
package com.valsalia.sql;

/**
 * A UNLOCK TABLE statement
 */
class UnlockTableStatement extends AbstractWriter{
	protected com.valsalia.sql.common.ObjectName table;

	protected UnlockTableStatement(com.valsalia.sql.common.ObjectName _table){
		commandType=13;
		table=_table;
	}

	protected void appendTo(com.valsalia.global.ObjectArrayList strings){
		strings.add((Object)new Object[]{"UNLOCK TABLE","TABLE",table,text});
		super.appendTo(strings);
	}
}
