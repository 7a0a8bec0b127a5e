/*
 * DDL node of type 159 that writes a COMMENT entry carrying its name, then the base entries.
 */
package com.valsalia.sql;

import com.dorlafen.global.ObjectArrayList;

class CommentDdl extends BaseDdl{
	protected CommentDdl(){
		type = 159;
	}
	protected void writeTo(ObjectArrayList entries) {
		entries.add(new Object[]{"COMMENT",null,null,name});
		super.writeTo(entries);
	}
}
