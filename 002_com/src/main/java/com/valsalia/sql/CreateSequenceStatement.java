/*
 * Holds a parsed sequence command, made of a name, an existence flag and an option map, and writes
 * it as one entry of keyword strings, the name and the command text to a parts list. The base
 * class then adds its own parts to the same list.
 */
package com.valsalia.sql;

import com.valsalia.collect.IntObjectMap;
import com.valsalia.collect.ObjectList;
import com.valsalia.sql.common.ColumnDef;

/**
 * A CREATE SEQUENCE command.
 */
class CreateSequenceStatement extends BaseSqlCommand
{
	protected ColumnDef sequenceName;
	protected Boolean ifExists;
	protected IntObjectMap sequenceOptions;
	
	protected CreateSequenceStatement(ColumnDef sequenceName, Boolean ifExists, IntObjectMap options)
	{
		commandType= 10;
		
		this.sequenceName= sequenceName;
		this.ifExists= ifExists;
		sequenceOptions= options;
	}
	
	protected void writeSql(ObjectList parts)
	{
		parts.add(new Object[] {
				"DROP SEQUENCE",	"SEQUENCE",
				sequenceName,	sqlText,
		});
		super.writeSql(parts);
	}
}
