/*
 * Records an ALTER TABLE command for one table and, when written, puts a table description row
 * ahead of the rows the base command adds.
 */
package com.valsalia.sql;

import com.valsalia.collect.IntObjectMap;
import com.valsalia.collect.ObjectList;
import com.valsalia.sql.common.ColumnDef;

/**
 * An ALTER TABLE command.
 */
class AlterTableWriter extends BaseSqlCommand 
{
	protected ColumnDef table; 
	protected IntObjectMap context;  


	protected AlterTableWriter(ColumnDef table, IntObjectMap context )
	{
		this.commandType = 121;
		
		this.table = table;
		this.context = context; 
	} 

	protected void writeSql( ObjectList to )
	{
		// Each row is a four-element array of command keyword, element kind, table definition and
		// the inherited SQL text.
		to.add( new Object[] { "ALTER TABLE","TABLE", table, sqlText } );
		
		super.writeSql(to);  		
	}
}
