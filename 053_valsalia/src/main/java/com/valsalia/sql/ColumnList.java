package com.valsalia.sql;

import com.valsalia.sql.common.ColumnName;

/**
 * A statement on a name and its column list, as the parser reduces it (rule 344).
 */
class ColumnList extends AbstractStatement {
	ColumnName target;
	com.valsalia.global.ObjectList columns;

	ColumnList(ColumnName target, com.valsalia.global.ObjectList columns) {
		this.target = target;
		this.columns = columns;
	}
}
