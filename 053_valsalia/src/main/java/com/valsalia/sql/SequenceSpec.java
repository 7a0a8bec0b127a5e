package com.valsalia.sql;

import com.valsalia.sql.common.ColumnName;

/**
 * CREATE SEQUENCE as the parser reduces it: its name, flag and options by SymbolID.
 */
class SequenceSpec extends AbstractStatement {
	ColumnName target;
	Boolean flag;
	com.valsalia.global.IntHashMap options;

	SequenceSpec(ColumnName target, Boolean flag, com.valsalia.global.IntHashMap options) {
		type = SymbolID.CREATE_SEQUENCE;
		this.target = target;
		this.flag = flag;
		this.options = options;
	}
}
