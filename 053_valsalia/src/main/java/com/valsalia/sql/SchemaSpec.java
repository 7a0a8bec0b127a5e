package com.valsalia.sql;

import com.valsalia.sql.common.ColumnName;

/**
 * A statement on a schema's name as the parser reduces it (rule 387).
 */
class SchemaSpec extends AbstractStatement {
	ColumnName target;

	SchemaSpec(ColumnName target) {
		this.target = target;
	}
}
