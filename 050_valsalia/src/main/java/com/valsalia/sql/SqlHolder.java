/*
 * Command with type code 75 keeping a table name and the filter's operands as flattened by
 * ExpressionUtil.flattenOperands with code 61.
 */
package com.valsalia.sql;

import com.valsalia.expr.ExpressionUtil;
import com.valsalia.global.ObjectList;
import com.valsalia.sql.common.TableName;

class SqlHolder extends Command {

	protected TableName tableName;

	protected ObjectList ranges;

	protected SqlHolder(TableName tablename, Object filter) {
		type = 75;
		this.tableName = tablename;
		ranges = ExpressionUtil.flattenOperands(filter, 61);
	}
}
