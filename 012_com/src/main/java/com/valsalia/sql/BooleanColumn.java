/*
 * Holds a column with an optional Boolean flag and a column descriptor, built on ColumnBase with
 * the fixed argument 8.
 */
package com.valsalia.sql;

class BooleanColumn extends ColumnBase
{
	protected Boolean flag; // null or Boolean
	protected com.valsalia.aggregate.ColumnDescriptor descriptor;

	protected BooleanColumn(
				Boolean flag, String name,
	 		 	com.valsalia.aggregate.ColumnDescriptor descriptor )
 	{
 		super( 8, name );
 		this.flag = flag;
 		this.descriptor = descriptor;
 	}
}
