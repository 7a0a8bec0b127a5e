/*
 * Records an UPDATE command: target table, list of assignments and WHERE condition. When written,
 * it adds a table row, then one row per assigned column, then the base command's rows.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.ExprUtil;
import com.valsalia.collect.ObjectList;
import com.valsalia.sql.common.ColumnDef;

/**
 * An UPDATE command.
 */
class TableUpdateWriter extends BaseSqlCommand 
{
	protected ColumnDef table; 
	protected ObjectList updates;
	protected ObjectList where;  

	
	protected TableUpdateWriter( ColumnDef table, ObjectList updates, Object where )
	{
		this.commandType = 76;
		
		this.table = table;
		this.updates = updates;
		this.where = ExprUtil.toList( where, 63 );			
	} 

	protected void writeSql( ObjectList to )
	{
		to.add( new Object[] { "UPDATE","TABLE", table, sqlText } );
		
		// updated columns
		for ( int i=0; i < updates.size(); i++ )
		{
			// The first element of each update entry is its column list; an entry listing two
			// columns adds two COLUMN rows.
			ObjectList columns = (ObjectList) ( (Object[]) updates.get( i ) )[0];
			
			for ( int i0=0; i0 < columns.size(); i0++ )
			{
				to.add( new Object[] { "UPDATE", "COLUMN", columns.get( i0 ), sqlText } ); 				
			}
		}
		
		super.writeSql(to);  		
	}
}
