package com.valsalia.sql;

import com.valsalia.sql.common.ColumnName;

/**
 * INSERT as the parser reduces it: the table, its column list (null for all) and the values or query.
 */
class InsertSpec extends AbstractStatement {
	ColumnName target;
	com.valsalia.global.ObjectList columns;
	Object values;

	InsertSpec(ColumnName target, com.valsalia.global.ObjectList columns, Object values) {
		type = SymbolID.INSERT;
		this.target = target;
		this.columns = columns;
		this.values = values;
	}
}
