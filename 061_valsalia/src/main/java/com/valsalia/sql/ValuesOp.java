/*
 * Holds an operand and its value list as a BaseIndex node with type code 0x8F.
 */
package com.valsalia.sql;

import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.ConnectionInfo;

class ValuesOp extends BaseIndex {
	protected ConnectionInfo operand;
	protected ObjectArrayList values;

	protected ValuesOp(ConnectionInfo operand, ObjectArrayList values) {
		this.type = 0x8F;

		this.operand = operand;
		this.values = values;
	}
	

}
