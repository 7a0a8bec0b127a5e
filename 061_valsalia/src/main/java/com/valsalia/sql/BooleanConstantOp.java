/*
 * Holds an operand and a Boolean flag as a BaseIndex node with type code 76.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.ConnectionInfo;

class BooleanConstantOp extends BaseIndex {
	protected ConnectionInfo operand;
	protected Boolean flag;
	
	protected BooleanConstantOp(ConnectionInfo operand, Boolean flag) {
		this.type = 76;

		this.operand = operand;
		this.flag = flag;
	}
}
