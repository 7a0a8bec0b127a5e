/*
 * Wraps a single operand as a BaseIndex node with type code 0xB7.
 */
package com.valsalia.sql;

import com.valsalia.sql.common.ConnectionInfo;

class OperandOp extends BaseIndex {
	protected ConnectionInfo operand;
	
	protected OperandOp(ConnectionInfo operand) {
		this.type = 0xB7;

		this.operand = operand;
	}
}
