/*
 * Command of type 188 for one table; writeSql adds a single UNLOCK TABLE entry with the table and
 * sqlText, then the superclass's entries.
 */
package com.valsalia.sql;

import com.valsalia.collect.ObjectList;
import com.valsalia.sql.common.ColumnDef;

class UnlockTableStatement extends BaseSqlCommand {
	protected ColumnDef table;

	protected UnlockTableStatement(ColumnDef table) {
		commandType = 188;
		this.table = table;
	}

	protected void writeSql(ObjectList result) {
		result.add(new Object[] { "UNLOCK TABLE", "TABLE", table,
				sqlText });
		super.writeSql(result);
	}
}
