package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.ObjectName;

/**
 * The table statement BaseConnection runs under command type 17 with its table's name and IF
 * EXISTS (missing from the first commit, written from BaseConnection and SqlParseActions, which
 * builds it from the flag and the name beside TRUNCATE TABLE).
 */
class VacuumCommand extends AbstractWriter {
	protected ObjectName tableName;
	protected Boolean ifExists;

	protected VacuumCommand(ObjectName tableName, Boolean ifExists) {
		commandType = 17;
		this.tableName = tableName;
		this.ifExists = ifExists;
	}

	protected void appendTo(ObjectArrayList list) {
		list.add((Object) new Object[] {"VACUUM", "TABLE", tableName, text});
		super.appendTo(list);
	}
}
