/*
 * Row that also records its position in the row buffer, which QueryResultSet.getCellValue uses to
 * index the per-row flags and values. copyFrom casts its argument, so the source must be a
 * TypedColumn.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.ColumnBase;
import com.valsalia.sql.common.TableInfo;

public class TypedColumn extends Row
{
	 transient int columnIndex;
	public TypedColumn(ValueReader rowLocator, int columnIndex,
											final TableInfo tableInfo, int dataType,
											final String typeName, final ColumnBase lmcolumn,
											final String alias)
	{
		super(rowLocator, tableInfo, dataType, typeName, lmcolumn);
		setAlias(alias);
		this.columnIndex = columnIndex;
	}

  protected TypedColumn(){
  }

	public void copyFrom(Row column)
	{
		super.copyFrom(column);
		this.columnIndex = ( (TypedColumn) column).columnIndex;
	}
}
