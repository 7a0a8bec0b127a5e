package com.valsalia.sql;

import com.valsalia.sql.common.ColumnName;

/**
 * A statement on a name with its query or value, as the parser reduces it (rule 39).
 */
class SubqueryRequest extends AbstractStatement {
	ColumnName target;
	Object value;

	SubqueryRequest(ColumnName target, Object value) {
		this.target = target;
		this.value = value;
	}
}
