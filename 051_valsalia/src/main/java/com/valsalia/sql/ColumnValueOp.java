/*
 * Command node with opcode 64 that holds a target identifier; its value is turned into an
 * expression list by ExpressionUtil.toList with argument 58.
 */
package com.valsalia.sql;

import com.valsalia.global.FileList;
import com.valsalia.sql.common.ObjectId;

class ColumnValueOp extends SqlCommand {
	protected ObjectId target ;
	protected FileList expression ;
	protected ColumnValueOp(ObjectId target,Object value){
		this.opcode = 64 ;
		this.target = target ;
		this.expression = com.valsalia.d.ExpressionUtil.toList(value,58) ;
	}
}
