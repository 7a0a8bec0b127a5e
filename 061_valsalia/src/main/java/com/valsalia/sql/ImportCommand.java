package com.valsalia.sql;

import com.valsalia.global.AbstractHashTable;
import com.valsalia.sql.common.ConnectionInfo;

/**
 * Statement 116 (in no file), written from ParserActions, which makes it from a table and its
 * options, and the connection, which hands both to alterTable.
 */
class ImportCommand extends BaseIndex {
	ConnectionInfo table;
	AbstractHashTable source;

	protected ImportCommand(ConnectionInfo table, AbstractHashTable source) {
		type = 116;
		this.table = table;
		this.source = source;
	}
}
