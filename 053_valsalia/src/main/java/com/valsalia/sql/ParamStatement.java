/*
 * Holds the ColumnName, an options list and a value converted to an ObjectList for an UPDATE
 * statement, with its type code fixed at construction.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.ColumnName;

class ParamStatement extends AbstractStatement {
	protected ColumnName connection;
	protected com.valsalia.global.ObjectList options;
	protected com.valsalia.global.ObjectList sqlValue;

	protected ParamStatement(ColumnName connection,
			com.valsalia.global.ObjectList options, Object value) {
		// SymbolID.UPDATE
		type = 76;
		this.connection = connection;
		this.options = options;
		this.sqlValue = com.valsalia.util.ValueConverter.toObjectList(value, 63);
	}
}
