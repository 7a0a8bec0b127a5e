package com.valsalia.sql;

import com.valsalia.sql.common.ColumnName;

/**
 * A statement of rule 385 (symbol 8) on a name, with its flag.
 */
class UniqueSpec extends AbstractStatement {
	ColumnName target;
	Boolean flag;

	UniqueSpec(ColumnName target, Boolean flag) {
		this.target = target;
		this.flag = flag;
	}
}
