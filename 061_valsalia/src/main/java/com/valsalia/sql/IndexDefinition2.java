package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.ConnectionInfo;

/**
 * Statement 4, CREATE INDEX (in no file), written from ParserActions, which makes it from the
 * table, the index name, its columns and the IF NOT EXISTS flag, and the connection, which hands
 * them to createWithLink.
 */
class IndexDefinition2 extends BaseIndex {
	ConnectionInfo table;
	String columnLink;
	ObjectArrayList configJson;
	Boolean header;

	protected IndexDefinition2(ConnectionInfo table, String columnLink, ObjectArrayList configJson,
			Boolean header) {
		type = 4;
		this.table = table;
		this.columnLink = columnLink;
		this.configJson = configJson;
		this.header = header;
	}
}
