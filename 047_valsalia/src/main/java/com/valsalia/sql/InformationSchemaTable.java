package com.valsalia.sql;

import com.valsalia.sql.common.TableName;

/**
 * The built-in tables of the INFORMATION_SCHEMA schema (AbstractConnection.openTable). No file of
 * this release defines one: create gives null for every name, and the connection looks the name
 * up as a table of the database. Written from AbstractConnection.
 */
public abstract class InformationSchemaTable extends AbstractTableCursor {
	protected InformationSchemaTable(String name) {
		super(name);
	}

	static InformationSchemaTable create(AbstractConnection connection, TableName name) {
		return null;
	}
}
