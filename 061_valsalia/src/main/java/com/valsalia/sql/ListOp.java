/*
 * Holds an operand, its value list, and a second list built by ParamUtil.toList from the type
 * argument and 59, as a BaseIndex node with type code 71.
 */
package com.valsalia.sql;

import com.valsalia.expr.ParamUtil;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.sql.common.ConnectionInfo;

class ListOp extends BaseIndex {
	protected ConnectionInfo operand;
	protected ObjectArrayList values;
	protected ObjectArrayList encoded;
	
	protected ListOp(ConnectionInfo operand, ObjectArrayList values,Object type) {
		this.type = 71;

		this.operand = operand;
		this.values = values;
		this.encoded = ParamUtil.toList(type, 59);
	}
	
}
