/*
 * Describes a DROP TABLE command with command type 78; writeSql adds one four-value row (statement
 * kind, object kind, table name, SQL text) and then calls the base writeSql.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.ColumnDef;
import com.valsalia.collect.ObjectList;

class DropTableCommand
		extends BaseSqlCommand {
	protected ColumnDef tableName;
	protected Boolean ifExists;

	protected DropTableCommand(ColumnDef tableName, Boolean ifExists) {
		commandType = 78;
		this.tableName = tableName;
		this.ifExists = ifExists;
	}

	protected void writeSql(ObjectList sb) {
		sb.add(new Object[] {
		   "DROP TABLE", "TABLE", this.tableName, sqlText}
		);
		super.writeSql(sb);
	}
}
