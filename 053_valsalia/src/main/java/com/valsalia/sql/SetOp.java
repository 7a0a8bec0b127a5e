package com.valsalia.sql;

import com.valsalia.sql.common.ColumnName;

/**
 * A statement of rule 411 (symbol 41) on a name, with its flag.
 */
class SetOp extends AbstractStatement {
	ColumnName target;
	Boolean flag;

	SetOp(ColumnName target, Boolean flag) {
		this.target = target;
		this.flag = flag;
	}
}
