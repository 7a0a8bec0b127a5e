package com.valsalia.sql;

import com.valsalia.sql.common.ConnectionInfo;

class OperandOp extends StatementBase {
	protected ConnectionInfo operand;
	
	protected OperandOp(ConnectionInfo operand) {
		// Each op class sets its own fixed kind value; this one is 0xB7.
		this.kind = 0xB7;

		this.operand = operand;
	}
}
