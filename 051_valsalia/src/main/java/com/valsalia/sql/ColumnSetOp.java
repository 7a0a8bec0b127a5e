/*
 * Command node with opcode 61 that holds a target identifier, a list of values and a single value,
 * stored as given.
 */
package com.valsalia.sql;

import com.valsalia.global.FileList;
import com.valsalia.sql.common.ObjectId;

class ColumnSetOp extends SqlCommand {
	protected ObjectId target ;
	protected FileList values ;
	protected Object value ;
	protected ColumnSetOp(ObjectId target,FileList values,Object value){
		this.opcode = 61 ;
		this.target = target ;
		this.values = values ;
		this.value = value ;
	}
}
