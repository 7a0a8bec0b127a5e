package com.valsalia.sql;

import com.valsalia.collect.IntObjectMap;
import com.valsalia.collect.ObjectList;
import com.valsalia.sql.common.ColumnDef;

/**
 * A DROP SEQUENCE command.
 */
class DropSequenceStatement2 extends BaseSqlCommand
{
	protected ColumnDef sequenceName;
	protected Boolean ifExists;
	protected IntObjectMap sequenceOptions;
	
	protected DropSequenceStatement2(ColumnDef sequenceName, Boolean ifExists, IntObjectMap options)
	{
		commandType= 10;
		
		this.sequenceName= sequenceName;
		this.ifExists= ifExists;
		sequenceOptions= options;
	}
	
	/**
	 * Adds this command's parts first, then whatever the base class appends.
	 */
	protected void writeSql(ObjectList parts)
	{
		parts.add((Object) new Object[] {
				"DROP SEQUENCE",	"SEQUENCE",
				sequenceName,	sqlText,
		});
		super.writeSql(parts);
	}
}
