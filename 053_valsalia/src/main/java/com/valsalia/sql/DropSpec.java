package com.valsalia.sql;

import com.valsalia.sql.common.ColumnName;

/**
 * DROP of a named object as the parser reduces it, with its flag.
 */
class DropSpec extends AbstractStatement {
	ColumnName target;
	Boolean flag;

	DropSpec(ColumnName target, Boolean flag) {
		type = SymbolID.DROP;
		this.target = target;
		this.flag = flag;
	}
}
