package com.valsalia.sql;

import com.valsalia.expr.ExpressionUtil;
import com.valsalia.global.ObjectList;
import com.valsalia.sql.common.TableName;

class UpdateCommand extends Command {
	// The name of the table to use
	protected TableName owner;
	// The expressions to use for the sourceFile values
	protected ObjectList sourceFile;
	protected ObjectList parameter;
	
	protected UpdateCommand(TableName fromClause, ObjectList targetFields, Object whereClause) {
		// The type is always UPDATE, whatever arguments are passed; parameter holds flattened AND
		// operands, never the raw clause.
		type = SymbolID.UPDATE;
		owner = fromClause;
		sourceFile = targetFields;
		// Break up the where clause into its AND-connected operands
		parameter = ExpressionUtil.flattenOperands(whereClause, SymbolID.AND);
	}

}
