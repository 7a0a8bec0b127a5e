/*
 * Records a DROP SEQUENCE statement's sequence name, IF EXISTS flag and options under command type
 * 6, and renders them into a list of pieces.
 */
package com.valsalia.sql;

/**
 * A DROP SEQUENCE statement
 */
class DropSequenceStatement extends AbstractWriter{
	protected com.valsalia.sql.common.ObjectName sequenceName;
	protected Boolean ifExists;
	protected com.valsalia.global.HashTable options;

	protected DropSequenceStatement(com.valsalia.sql.common.ObjectName _sequenceName,Boolean _ifExists,com.valsalia.global.HashTable _options){
		commandType=6;
		sequenceName=_sequenceName;
		ifExists=_ifExists;
		options=_options;

	}

	protected void appendTo(com.valsalia.global.ObjectArrayList strings){
		// This entry goes into the list before whatever the superclass appendTo adds.
		strings.add((Object)new Object[]{"DROP SEQUENCE","SEQUENCE",sequenceName,text});
		super.appendTo(strings);
	}

}
