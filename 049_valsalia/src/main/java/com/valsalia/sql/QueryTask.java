package com.valsalia.sql;

import com.valsalia.global.ObjectList;
import com.valsalia.sql.common.ColumnMeta;

class QueryTask extends ExpressionBase
{
	protected ColumnMeta target;
	protected String name;
	protected ObjectList sqlOptions;
	protected Boolean unique;
	
	protected QueryTask(ColumnMeta target, String catalog, ObjectList options,
			Boolean unique)
	{
		// Every instance gets opCode 4, and the catalog argument becomes name.
		opCode = 4;
		this.target = target;
		name = catalog;
		sqlOptions = options;
		this.unique = unique;
	}
}
