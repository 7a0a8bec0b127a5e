package com.valsalia.sql;

import com.valsalia.sql.common.ColumnName;

/**
 * CREATE TABLE as the parser reduces it: the name, its flag, the column
 * definitions and table constraints (null when none), and the query it is made from.
 */
class CreateTableStatement extends AbstractStatement {
	ColumnName target;
	Boolean flag;
	com.valsalia.global.ObjectList columns;
	com.valsalia.global.ObjectList constraints;
	Object query;

	CreateTableStatement(ColumnName target, Boolean flag, com.valsalia.global.ObjectList columns, com.valsalia.global.ObjectList constraints, Object query) {
		type = SymbolID.CREATE;
		this.target = target;
		this.flag = flag;
		this.columns = columns;
		this.constraints = constraints;
		this.query = query;
	}
}
