package com.valsalia.sql;

import com.valsalia.global.AbstractHashTable;
import com.valsalia.sql.common.ConnectionInfo;

/**
 * Statement 8 (in no file), written from ParserActions, which makes it from a sequence, a flag and
 * its options, and the connection, which runs it as a column query.
 */
class ColumnQueryCommand extends BaseIndex {
	ConnectionInfo name;
	Boolean option;
	AbstractHashTable value;

	protected ColumnQueryCommand(ConnectionInfo name, Boolean option, AbstractHashTable value) {
		type = 8;
		this.name = name;
		this.option = option;
		this.value = value;
	}
}
