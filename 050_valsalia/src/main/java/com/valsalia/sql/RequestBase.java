package com.valsalia.sql;

import com.valsalia.global.IntHashMap;
import com.valsalia.sql.common.TableName;

class RequestBase extends Command {
	// The name of the table to use
	protected TableName owner;
	// The alteration to apply
	protected IntHashMap request;


	protected RequestBase(TableName table, IntHashMap op) {
		// The type is always ALTER; table and operation are stored as given.
		type = SymbolID.ALTER;
		owner = table;
		request = op;
	}
}
