/*
 * Describes a DROP VIEW command with command type 13; writeSql adds one four-value row naming the
 * view and then calls the base writeSql.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.ColumnDef;
import com.valsalia.collect.ObjectList;

class DropViewCommand
		extends BaseSqlCommand {
	protected ColumnDef viewName;
	protected Boolean ifExists;

	protected DropViewCommand(ColumnDef viewName, Boolean ifExists) {
		commandType = 13;
		this.viewName = viewName;
		this.ifExists = ifExists;
	}

	protected void writeSql(ObjectList sb) {
		sb.add(new Object[] {
		   "DROP VIEW", "TABLE", this.viewName, sqlText}
		);
		super.writeSql(sb);
	}

}
