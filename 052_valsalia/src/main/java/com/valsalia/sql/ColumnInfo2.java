/*
 * Column metadata that also carries a column position, which ResultCursor.getCellValue uses as the
 * column index into a row buffer's cached values and loaded flags.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.ColumnBase;
import com.valsalia.sql.common.QualifiedName;

public class ColumnInfo2 extends ColumnMeta2
{
	transient int columnIndex;

	public ColumnInfo2( ColumnSource table, int columnIndex, QualifiedName name, int jdbcType, String sqlTypex, ColumnBase colDef, String alias )
	{
		super( table, name, jdbcType, sqlTypex, colDef, alias );
		this.columnIndex = columnIndex;
	}

	protected ColumnInfo2( )
	{
		;
	}


	public void copyFrom( ColumnMeta2 src )
	{
		super.copyFrom( src );
		// src must be a ColumnInfo2, or the cast throws ClassCastException.
		this.columnIndex = ((ColumnInfo2)src).columnIndex;
	}

}
