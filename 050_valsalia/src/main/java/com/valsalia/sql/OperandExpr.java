package com.valsalia.sql;

import com.valsalia.sql.common.TableName;

/**
 * Encapsulate a sub reference expression
 */
class OperandExpr extends Command {
	/** Name of this sub reference */
	protected TableName operand;

	/**
	 * Constructing a sub reference expression
	 */
	protected OperandExpr(TableName name) {
		// Command type 183 tags this node; operand keeps the referenced name.
		type=183;
		operand=name;
	}
}
