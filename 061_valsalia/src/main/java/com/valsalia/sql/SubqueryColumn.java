/*
 * Column of a joined table that mirrors a base column's name and SQL type, copying the base's
 * expression only when it differs from the base's name.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.ConnectionInfo;

class SubqueryColumn extends ColumnDef {
	protected ColumnDef baseColumn;
	
	SubqueryColumn(JoinedTable table,ConnectionInfo ctx,int ordinal, ColumnDef base) {
		super(table,ctx,ordinal, base.getName(), base, base.getSqlType());
		this.baseColumn = base;
		if (!this.baseColumn.getExpression().equals(this.baseColumn.getName())) {
			setExpression(this.baseColumn.getExpression());
		}
	}
}
