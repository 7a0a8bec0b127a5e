package com.valsalia.sql;

import com.valsalia.sql.common.ConnectionInfo;

/**
 * Statement 74 (in no file), written from ParserActions, which makes it from a table and a flag,
 * and the connection, which hands both to dropTable.
 */
class TablesCommand extends BaseIndex {
	ConnectionInfo tableName;
	Boolean option;

	protected TablesCommand(ConnectionInfo tableName, Boolean option) {
		type = 74;
		this.tableName = tableName;
		this.option = option;
	}
}
