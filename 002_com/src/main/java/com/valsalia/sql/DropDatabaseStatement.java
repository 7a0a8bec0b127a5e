/*
 * Command of type 6 naming a database; writeSql adds one entry tagged DROP DATABASE and DATABASE,
 * with sqlText, before the superclass's entries.
 */
package com.valsalia.sql;

import com.valsalia.collect.ObjectList;

class DropDatabaseStatement extends BaseSqlCommand {
	protected String database;

	protected Boolean ifExists;

	protected DropDatabaseStatement(String database, Boolean ifExists) {
		commandType = 6;
		this.database = database;
		this.ifExists = ifExists;
	}

	protected void writeSql(ObjectList result) {
		result.add(new Object[] { "DROP DATABASE", "DATABASE", database, sqlText });
		super.writeSql(result);
	}
}
