package com.valsalia.sql;

import com.valsalia.sql.common.ColumnName;

/**
 * A statement on one named object as the parser reduces it (rule 386).
 */
class ColumnExpr extends AbstractStatement {
	ColumnName target;

	ColumnExpr(ColumnName target) {
		this.target = target;
	}
}
