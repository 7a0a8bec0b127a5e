/*
 * Holds a table name, a Boolean enabled state and a context map, set once at construction under
 * type code 7.
 */
package com.valsalia.sql;

class TableFlagCommand extends RecordBase{
	protected com.valsalia.sql.common.QualifiedName table;
	
	protected Boolean enabled;
	
	protected com.valsalia.global.IntObjectMap context;
	
	protected TableFlagCommand(com.valsalia.sql.common.QualifiedName tableName,Boolean triggerState,com.valsalia.global.IntObjectMap triggerContext){
		typeCode=7;
		table=tableName;
		enabled=triggerState;
		context=triggerContext;
	}
	
}
