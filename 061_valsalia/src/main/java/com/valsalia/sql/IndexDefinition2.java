package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.ConnectionInfo;

/**
 * Statement 4 (in no file), written from ParserActions, which makes it from the table, an index
 * name, a list of names and a flag, and the connection, which hands them to createWithLink: the
 * text database drops those index files with them (SharedTextTable.dropIndex, where the flag makes a
 * missing index file no failure).
 */
class IndexDefinition2 extends BaseIndex {
	ConnectionInfo table;
	String indexName;
	ObjectArrayList columnNames;
	Boolean ifNotExists;

	protected IndexDefinition2(ConnectionInfo table, String indexName, ObjectArrayList columnNames,
			Boolean ifNotExists) {
		type = 4;
		this.table = table;
		this.indexName = indexName;
		this.columnNames = columnNames;
		this.ifNotExists = ifNotExists;
	}
}
