/*
 * Holds the ColumnName and IntHashMap configuration for an ALTER statement, with its type code
 * fixed at construction.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.ColumnName;

class ParamBinder extends AbstractStatement {
	protected ColumnName connection;
	protected com.valsalia.global.IntHashMap config;

	protected ParamBinder(ColumnName connection, com.valsalia.global.IntHashMap configuration) {
		// SymbolID.ALTER
		type = 119;
		this.connection = connection;
		this.config = configuration;
	}
}
